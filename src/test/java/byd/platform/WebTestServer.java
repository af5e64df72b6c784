package byd.platform;

import byd.platform.service.IService;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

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
 * port, on the in-memory database of the tests. Its default servlet stands for the platform's pages.
 */
public class WebTestServer {

    public final Server server;
    public final int port;

    /**
     * @param mode a folder whose bps/webConfig.properties comes before the main one, or null
     * @param overrideDescriptor a descriptor applied after the main one, or null
     */
    public WebTestServer(String descriptor, String mode, String overrideDescriptor) throws Exception {
        TestDatabase.load();
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        server = new Server(new InetSocketAddress("127.0.0.1", port));
        final WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
        webapp.setDescriptor(descriptor);
        if (overrideDescriptor != null) {
            webapp.addOverrideDescriptor(overrideDescriptor);
        }
        if (mode != null) {
            webapp.setExtraClasspath(mode);
        }
        webapp.setParentLoaderPriority(mode == null);
        webapp.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
        webapp.addBean(new AbstractLifeCycle() {
            @Override
            protected void doStart() throws Exception {
                new JettyJasperInitializer().onStartup(null, webapp.getServletContext());
            }
        }, true);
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
            response.setCharacterEncoding("UTF-8");
            response.getWriter().print("page " + request.getRequestURI() + " of " + request.getSession().getAttribute("userid"));
            if (request.getRequestURI().equals("/app/me")) {
                response.getWriter().print(" " + PlatformServicesTest.describe(IService.getService(IUserContext.class)));
            }
        }
    }

    /** A browser: its own cookies, bound to a loopback address, redirects not followed unless asked. */
    public static HttpClient browser(String bindAddress) throws Exception {
        HttpClient client = new HttpClient(new SslContextFactory.Client());
        client.setBindAddress(new InetSocketAddress(bindAddress, 0));
        client.setFollowRedirects(false);
        client.start();
        return client;
    }

    public static ContentResponse post(HttpClient browser, String url, String... nameValues) throws Exception {
        Fields fields = new Fields();
        for (int i = 0; i < nameValues.length; i += 2) {
            fields.put(nameValues[i], nameValues[i + 1]);
        }
        Request request = browser.POST(url).content(new FormContentProvider(fields));
        return request.send();
    }
}
