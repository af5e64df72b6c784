/*
 * A STAND-IN for a CAS server, for development and tests only: a sign-in service that can't be had
 * here. It is not a CAS server and checks no password: whoever types a user name is signed on.
 *
 * It speaks the part of the CAS protocol that the application's filters use, over HTTPS on
 * localhost (the Yale filter validates over https only):
 *   /cas/login            a user-name form; a sign-on is remembered in the cookie CASTGC; with a
 *                         service it issues a one-use service ticket and redirects to
 *                         service?ticket=...; with gateway=true it redirects at once, with a ticket
 *                         when the cookie holds a sign-on and without one otherwise
 *   /cas/serviceValidate  the CAS 2.0 XML answer: cas:user for an unused ticket issued for that
 *                         service, the failure otherwise
 *   /cas/logout           ends the sign-on
 *
 * Start it from the project's root (JDK 11 or later):
 *   java stubs/CasServer.java [port, 8443] [keystore, target/cas-stub.p12]
 * On its first start it makes a self-signed certificate for localhost with keytool into the
 * keystore (PKCS12, password changeit); the application's JVM takes that file as its trust store.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CasServer {

    private static final char[] PASSWORD = "changeit".toCharArray();
    /** sign-on ticket (the CASTGC cookie) -> user */
    private static final Map<String, String> signOns = new ConcurrentHashMap<>();
    /** service ticket -> {service, user} */
    private static final Map<String, String[]> tickets = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        File keystore = new File(args.length > 1 ? args[1] : "target/cas-stub.p12");
        if (!keystore.exists()) {
            keystore.getAbsoluteFile().getParentFile().mkdirs();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                    "-genkeypair", "-alias", "cas", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                    "-keystore", keystore.getPath(), "-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IllegalStateException("keytool could not make " + keystore);
            }
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/cas/login", CasServer::login);
        server.createContext("/cas/serviceValidate", CasServer::serviceValidate);
        server.createContext("/cas/logout", CasServer::logout);
        server.start();
        System.out.println("CAS stand-in on https://localhost:" + port + "/cas");
    }

    private static void login(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        String service = params.get("service");
        String user = signOns.get(signOnCookie(exchange));
        String typed = params.get("username");
        // renew is ignored in this stub, unlike CAS, which asks for credentials again even when a
        // sign-on exists.
        if ("POST".equals(exchange.getRequestMethod()) && typed != null && !typed.trim().isEmpty()) {
            String signOn = "TGT-" + UUID.randomUUID();
            user = typed.trim();
            signOns.put(signOn, user);
            exchange.getResponseHeaders().add("Set-Cookie", "CASTGC=" + signOn + "; Path=/cas; Secure; HttpOnly");
        }
        if (service != null && (user != null || "true".equals(params.get("gateway")))) {
            String location = service;
            if (user != null) {
                String ticket = "ST-" + UUID.randomUUID();
                tickets.put(ticket, new String[] {service, user});
                location += (service.contains("?") ? "&" : "?") + "ticket=" + ticket;
            }
            exchange.getResponseHeaders().add("Location", location);
            send(exchange, 302, "text/html", "");
        } else if (user != null) {
            send(exchange, 200, "text/html", "<p>已登录：" + escape(user) + "</p>");
        } else {
            send(exchange, 200, "text/html", "<form method=\"post\" action=\"/cas/login\">"
                    + "<input type=\"hidden\" name=\"service\" value=\"" + escape(service == null ? "" : service) + "\">"
                    + "用户名 <input type=\"text\" name=\"username\"> <input type=\"submit\" value=\"登录\"></form>");
        }
    }

    private static void serviceValidate(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        String ticket = params.get("ticket");
        // Tickets here never expire. CAS limits a service ticket's lifetime.
        String[] issued = ticket == null ? null : tickets.remove(ticket);
        String answer;
        if (issued != null && issued[0].equals(params.get("service"))) {
            answer = "<cas:authenticationSuccess><cas:user>" + escape(issued[1]) + "</cas:user></cas:authenticationSuccess>";
        } else {
            // Every failure is INVALID_TICKET in this stub. The CAS 2.0 protocol answers a missing
            // parameter with INVALID_REQUEST and a service mismatch with INVALID_SERVICE.
            answer = "<cas:authenticationFailure code=\"INVALID_TICKET\">ticket " + escape(String.valueOf(ticket))
                    + " not recognized</cas:authenticationFailure>";
        }
        send(exchange, 200, "text/xml", "<cas:serviceResponse xmlns:cas=\"http://www.yale.edu/tp/cas\">" + answer + "</cas:serviceResponse>");
    }

    private static void logout(HttpExchange exchange) throws IOException {
        signOns.remove(signOnCookie(exchange));
        exchange.getResponseHeaders().add("Set-Cookie", "CASTGC=; Path=/cas; Max-Age=0; Secure; HttpOnly");
        send(exchange, 200, "text/html", "<p>已退出</p>");
    }

    private static String signOnCookie(HttpExchange exchange) {
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", Collections.emptyList())) {
            for (String cookie : header.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals("CASTGC")) {
                    return pair[1];
                }
            }
        }
        return "";
    }

    /** The query's parameters and, for a form post, the body's. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            String[] pair = part.split("=", 2);
            if (pair.length == 2) {
                params.put(URLDecoder.decode(pair[0], "UTF-8"), URLDecoder.decode(pair[1], "UTF-8"));
            }
        }
        return params;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", type + ";charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
