/*
 * Runs the web application with the Yale CAS filter against a separate CAS server process. Setup
 * starts that process and then the web server, with the filter's serverName given as extra
 * configuration. A helper sends a new browser to a protected page, signs on at the CAS URL it is
 * redirected to, and returns the page it ends up on. One test loads a user known to the
 * application; the other gives a CAS user the application does not know and expects the
 * single-sign-on error report.
 */
package byd.platform.exchange;

import static byd.platform.WebTestServer.browser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import byd.platform.WebTestServer;

import org.eclipse.jetty.client.HttpClient;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Yale CAS filter mode (web-yale.xml, src/main/modes/yale) against the stand-in CAS server.
 */
public class YaleWebTest {

    private static Process cas;
    private static WebTestServer web;

    @BeforeClass
    public static void start() throws Exception {
        cas = WebTestServer.startCasStandIn();
        web = new WebTestServer("src/main/webapp/WEB-INF/web-yale.xml", "src/main/modes/yale",
                "<filter><filter-name>CASFilter</filter-name><init-param><param-name>edu.yale.its.tp.cas.client.filter.serverName</param-name>"
                + "<param-value>127.0.0.1:PORT</param-value></init-param></filter>");
    }

    @AfterClass
    public static void stop() throws InterruptedException {
        // The process is destroyed and then waited for, so it has exited before the class is
        // finished.
        cas.destroy();
        cas.waitFor();
    }

    /** Sends a new visitor to a page, signs on as the user at the CAS page it is sent to, and follows back. */
    private static String signOnAndOpen(String user, String path) throws Exception {
        HttpClient browser = browser("127.0.0.1");
        String casLogin = browser.GET(web.url(path)).getHeaders().get("Location");
        assertTrue(casLogin, casLogin.startsWith("https://localhost:8443/cas/login?service="));
        // The CAS login URL still holds the service parameter, so posting the user name to it
        // yields a ticket redirect; the body returned is the application page, so post is expected
        // to follow that redirect back through the filter.
        return WebTestServer.post(browser, casLogin, "username", user).getContentAsString();
    }

    @Test
    public void userSignedOnAtCasIsLoaded() throws Exception {
        // The page shows the session user and the CAS user, both 100001.
        assertEquals("page /app/pages/a of 100001 cas:100001", signOnAndOpen("100001", "/app/pages/a"));
    }

    @Test
    public void casUserUnknownHereGetsTheErrorReport() throws Exception {
        // CAS accepts any typed name, so the failure comes from the application's own user lookup,
        // which reports that the user name does not exist.
        String report = signOnAndOpen("ghost", "/app/pages/a");
        assertTrue(report, report.contains("单一登录失败") && report.contains("用户名不存在"));
    }
}
