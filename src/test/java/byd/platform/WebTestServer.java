/*
 * Runs the webapp in an embedded Jetty server bound to a free loopback port, on the tests'
 * database. The constructor optionally merges an override descriptor and a mode folder, starts JSP
 * support and maps Page as the default servlet. Static helpers start an external CAS process and
 * make browser-like HTTP clients that keep their own cookies. Page writes the session user,
 * selected request and session attributes, and on /app/me the full user context line, so tests can
 * assert on plain text.
 */
package byd.platform;

import byd.platform.service.IService;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.client.HttpClient;
import org.eclipse.jetty.client.api.ContentResponse;
import org.eclipse.jetty.client.api.Request;
import org.eclipse.jetty.client.util.FormContentProvider;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.util.Fields;
import org.eclipse.jetty.util.component.AbstractLifeCycle;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The real webapp (src/main/webapp with the given descriptor) in an embedded Jetty on a loopback
 * port, on the in-memory database of the tests. Its default servlet stands for the platform's pages;
 * given an unknown order, one fails naming it.
 */
public class WebTestServer {

    /**
     * Public so tests can stop the server when they are done.
     */
    public final Server server;
    public final int port;

    /**
     * @param mode a folder whose bps/webConfig.properties and META-INF/services come before the main ones, or null
     * @param override the elements of a descriptor applied after the main one (PORT stands for the
     *        port), or null
     */
    public WebTestServer(String descriptor, String mode, String override) throws Exception {
        // Loading the database first means the webapp finds its data at startup.
        TestDatabase.load();
        // Binding port 0 lets the OS pick a free port; the socket is closed right away so Jetty
        // can bind that same port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        server = new Server(new InetSocketAddress("127.0.0.1", port));
        final WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
        webapp.setDescriptor(descriptor);
        if (override != null) {
            File file = File.createTempFile("override", ".xml");
            file.deleteOnExit();
            // Wraps the fragment in a web-app root and replaces PORT with the actual port, so
            // "<param-value>PORT</param-value>" on port 41234 becomes
            // "<param-value>41234</param-value>".
            Files.write(file.toPath(), ("<web-app xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" version=\"3.1\">"
                    + override.replace("PORT", "" + port) + "</web-app>").getBytes(StandardCharsets.UTF_8));
            webapp.addOverrideDescriptor(file.getPath());
        }
        if (mode != null) {
            webapp.setExtraClasspath(mode);
        }
        // With a mode folder, the webapp's own classes come first, so the folder's
        // bps/webConfig.properties and META-INF/services win over the test classpath; without one,
        // the parent loader is searched first.
        webapp.setParentLoaderPriority(mode == null);
        // Jasper looks up an InstanceManager in the context attributes to create JSP and tag
        // instances.
        webapp.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
        // Added as a managed bean, so it starts with the context and JSP support is set up on its
        // servlet context before requests arrive.
        webapp.addBean(new AbstractLifeCycle() {
            @Override
            protected void doStart() throws Exception {
                new JettyJasperInitializer().onStartup(null, webapp.getServletContext());
            }
        }, true);
        // Mapping to "/" makes Page the default servlet for every path no other mapping claims.
        webapp.addServlet(Page.class, "/");
        server.setHandler(webapp);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + port + path;
    }

    public static class Page extends HttpServlet {
        @Override
        protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
            // Any request with an order parameter throws, with a message that names the order
            // value.
            if (request.getParameter("order") != null) {
                throw new IllegalArgumentException("订单" + request.getParameter("order") + "不存在");
            }
            // The encoding must be set before getWriter, or the Chinese text in the reply would
            // not be sent as UTF-8.
            response.setCharacterEncoding("UTF-8");
            // getSession creates a session if none exists, so the reply reads "of null" before
            // login.
            response.getWriter().print("page " + request.getRequestURI() + " of " + request.getSession().getAttribute("userid"));
            Object original = request.getAttribute("x");
            // Prints only when the attribute is a String[], and then only its first element.
            if (original instanceof String[]) {
                response.getWriter().print(" x=" + ((String[]) original)[0]);
            }
            Object casUser = request.getSession().getAttribute("USERID_USERBASE");
            if (casUser != null) {
                response.getWriter().print(" cas:" + casUser);
            }
            // Only this path also prints the full user context line and whether a request ID is
            // present.
            if (request.getRequestURI().equals("/app/me")) {
                response.getWriter().print(" " + PlatformServicesTest.describe(IService.getService(IUserContext.class))
                        + " request:" + (IService.getService(IUserContext.class).getRequestID() != null));
            }
        }
    }

    /** Starts the stand-in CAS server as the README does, and trusts its certificate. */
    public static Process startCasStandIn() throws Exception {
        // Starts a single-file Java program with this JVM's own java binary, sharing this
        // process's console output.
        Process cas = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/CasServer.java").inheritIO().start();
        // Probes port 8443 up to 150 times, 200 ms apart, so it waits about 30 seconds at most,
        // then carries on even if nothing answered.
        for (int i = 0; i < 150; i++) {
            try (Socket probe = new Socket("localhost", 8443)) {
                break;
            } catch (IOException notYet) {
                Thread.sleep(200);
            }
        }
        // These are JVM-wide properties, so every TLS connection made later in this JVM trusts
        // that keystore.
        System.setProperty("javax.net.ssl.trustStore", "target/cas-stub.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        return cas;
    }

    /** A browser: its own cookies, bound to a loopback address, redirects not followed unless asked. */
    public static HttpClient browser(String bindAddress) throws Exception {
        // Each client has its own cookie store, so two browsers hold separate sessions.
        HttpClient client = new HttpClient(new SslContextFactory.Client());
        // Binding to a chosen loopback address with any local port lets the server tell browsers
        // apart by client address.
        client.setBindAddress(new InetSocketAddress(bindAddress, 0));
        client.setFollowRedirects(false);
        client.start();
        return client;
    }

    public static ContentResponse post(HttpClient browser, String url, String... nameValues) throws Exception {
        Fields fields = new Fields();
        // Reads nameValues as name, value pairs; "a","1","b","2" becomes two fields, and an odd
        // count throws ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < nameValues.length; i += 2) {
            fields.put(nameValues[i], nameValues[i + 1]);
        }
        // Redirects are followed only for https URLs; for http ones the redirect itself is
        // returned to the test.
        Request request = browser.POST(url).content(new FormContentProvider(fields)).followRedirects(url.startsWith("https:"));
        return request.send();
    }
}
