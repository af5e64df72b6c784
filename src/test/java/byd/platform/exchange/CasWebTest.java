package byd.platform.exchange;

import static byd.platform.WebTestServer.browser;
import static byd.platform.WebTestServer.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import byd.platform.WebTestServer;

import org.eclipse.jetty.client.HttpClient;
import org.eclipse.jetty.client.api.ContentResponse;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * CAS 3.1.12 mode (web-cas.xml, src/main/modes/cas) against the stand-in CAS server.
 */
public class CasWebTest {

    private static Process cas;
    private static WebTestServer web;

    @BeforeClass
    public static void start() throws Exception {
        cas = WebTestServer.startCasStandIn();
        web = new WebTestServer("src/main/webapp/WEB-INF/web-cas.xml", "src/main/modes/cas",
                "<context-param><param-name>serverName</param-name><param-value>http://127.0.0.1:PORT</param-value></context-param>");
    }

    @AfterClass
    public static void stop() throws InterruptedException {
        // Only the CAS process is stopped; waitFor blocks until it has really exited rather than
        // just being signalled.
        cas.destroy();
        cas.waitFor();
    }

    /**
     * Makes the client chase every redirect, including the hops out to CAS and back, and returns
     * only the final response.
     */
    private static ContentResponse follow(HttpClient browser, String path) throws Exception {
        return browser.newRequest(web.url(path)).followRedirects(true).send();
    }

    @Test
    public void withoutSignOnOneGatewayRoundTripGivesTheAnonymousVisitor() throws Exception {
        HttpClient browser = browser("127.0.0.1");
        // The Location header is read from this answer, so the browser must not follow it; the
        // first request is expected to come back as a redirect to CAS.
        ContentResponse toCas = browser.GET(web.url("/views/home/probe?x=1"));
        String casLogin = toCas.getHeaders().get("Location");
        // gateway=true makes CAS send the visitor straight back without showing its form, which is
        // what lets a visitor who has not signed on through as anonymous.
        assertTrue(casLogin, casLogin.startsWith("https://localhost:8443/cas/login?service=") && casLogin.endsWith("&gateway=true"));
        ContentResponse back = browser.GET(casLogin);
        // With no sign-on cookie CAS adds no ticket, so it redirects to exactly the original URL,
        // query string included.
        assertEquals(web.url("/views/home/probe?x=1"), back.getHeaders().get("Location"));
        assertEquals("page /views/home/probe of anonymous x=1", browser.GET(back.getHeaders().get("Location")).getContentAsString());
        // Anonymous visitors get views pages, but an /app page answers with the no-permission
        // notice for its scope.
        assertTrue(follow(browser, "/app/pages/a").getContentAsString().startsWith("您无操作权限 scope: /app/pages/a"));
    }

    @Test
    public void signedOnUserIsLoadedEvenInAnAnonymousSessionAndLogoutEndsTheSession() throws Exception {
        HttpClient browser = browser("127.0.0.1");
        assertTrue(follow(browser, "/views/home/probe").getContentAsString().contains("of anonymous"));
        // Signing on directly at CAS only sets the CASTGC cookie in this client; the application
        // session that began anonymous still loads the user on the next /app request.
        assertEquals(200, post(browser, "https://localhost:8443/cas/login", "username", "100001").getStatus());
        String me = follow(browser, "/app/me").getContentAsString();
        assertTrue(me, me.startsWith("page /app/me of 100001 cas:100001 张三 信息部 [审核员, 操作员]") && me.contains("order.approve:true"));

        assertTrue(browser.GET(web.url("/views/logout.jsp")).getHeaders().get("Location").endsWith("/views/login.jsp"));
        // After logout the next /app page goes back to CAS login instead of being served, so the
        // application session really ended.
        assertTrue(browser.GET(web.url("/app/pages/a")).getHeaders().get("Location").startsWith("https://localhost:8443/cas/login"));
    }

    @Test
    public void expiredPasswordIsToBeChangedFromTheFirstPageOn() throws Exception {
        HttpClient browser = browser("127.0.0.1");
        assertEquals(200, post(browser, "https://localhost:8443/cas/login", "username", "100002").getStatus());
        assertTrue(follow(browser, "/app/pages/a").getContentAsString().contains("密码已过期，需要重置密码"));
        // Asked for a second time: the notice keeps coming on every page, not just on the first
        // one after sign-on.
        assertTrue(follow(browser, "/app/pages/a").getContentAsString().contains("密码已过期，需要重置密码"));
    }
}
