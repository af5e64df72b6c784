/*
 * Runs the web application with its own login page, using the plain web.xml, and checks session
 * handling through Jetty clients acting as browsers. A helper logs in by posting to login.jsp and
 * asserts the redirect to the return URL. The tests cover pages that need no login, failed logins
 * and their messages, permission checks by scope and action, grants revoked in the database during
 * a session, HTML-escaped error reports, sessions replayed from another address, forced password
 * changes and logout. Some tests write to the test database, such as changing the password of user
 * 100002 and deleting the roles of user 100006.
 */
package byd.platform.exchange;

import static byd.platform.WebTestServer.browser;
import static byd.platform.WebTestServer.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import byd.platform.TestDatabase;
import byd.platform.WebTestServer;
import byd.platform.user.persistence.Encrypt;
import byd.platform.user.persistence.SysAccessDao;

import java.sql.Connection;

import org.eclipse.jetty.client.HttpClient;
import org.eclipse.jetty.client.api.ContentResponse;
import org.junit.BeforeClass;
import org.junit.Test;

public class LocalLoginWebTest {

    private static WebTestServer web;

    @BeforeClass
    public static void start() throws Exception {
        // No mode directory and no extra configuration, so the default web.xml and its local login
        // page are used.
        web = new WebTestServer("src/main/webapp/WEB-INF/web.xml", null, null);
    }

    private static ContentResponse get(HttpClient browser, String path) throws Exception {
        return browser.GET(web.url(path));
    }

    /**
     * Returns a browser whose session holds the user. A successful login must answer with a 302 to
     * the returnUrl; the regex strips the scheme and host, so only the path is compared.
     */
    private static HttpClient loggedIn(String userid, String password) throws Exception {
        HttpClient browser = browser("127.0.0.1");
        ContentResponse response = post(browser, web.url("/views/login.jsp"), "username", userid, "password", password, "returnUrl", "/app/pages/start");
        // The page body is the assertion message, so a failed login shows the login page's error
        // text.
        assertEquals(response.getContentAsString(), 302, response.getStatus());
        assertEquals("/app/pages/start", response.getHeaders().get("Location").replaceFirst("^http://[^/]*", ""));
        return browser;
    }

    private static void assertSentToLogin(ContentResponse response) {
        assertEquals(302, response.getStatus());
        // Checks only that the target contains the login path with a returnUrl parameter, so the
        // scheme, host and the encoded value are left to the callers.
        assertTrue(response.getHeaders().get("Location"), response.getHeaders().get("Location").contains("/views/login.jsp?returnUrl="));
    }

    @Test
    public void freePagesPassAndOthersAreSentToLogin() throws Exception {
        HttpClient browser = browser("127.0.0.1");
        ContentResponse response = get(browser, "/app/pages/a?x=1");
        assertSentToLogin(response);
        // The full original path and query go URL-encoded into returnUrl: /app/pages/a?x=1 becomes
        // %2Fapp%2Fpages%2Fa%3Fx%3D1.
        assertTrue(response.getHeaders().get("Location").endsWith("returnUrl=%2Fapp%2Fpages%2Fa%3Fx%3D1"));
        assertTrue(get(browser, "/views/login.jsp").getContentAsString().contains("name=\"password\""));
        // Pages under /public are served without any login, and the session user prints as null.
        assertEquals("page /public/a.html of null", get(browser, "/public/a.html").getContentAsString());
        assertTrue(get(browser, "/").getStatus() != 302);
    }

    @Test
    public void loginServesThePageAndFillsTheSession() throws Exception {
        HttpClient browser = loggedIn("100001", "Passw0rd!");
        assertEquals("page /app/pages/start of 100001", get(browser, "/app/pages/start").getContentAsString());
        // One page shows the user, department, roles, data rules, group membership and permission
        // checks; every part must match exactly, so a change in any lookup breaks this assertion.
        assertEquals("page /app/me of 100001 张三 信息部 [审核员, 操作员] 100001 {creator=100001, vendorCode=V1,V2} V1 G1:true G2:false"
                + " order.approve:true other.code:true request:true", get(browser, "/app/me").getContentAsString());
    }

    @Test
    public void failedLoginsShowWhyAndLogNobodyIn() throws Exception {
        // Each case is {user name, password, expected message}. The password " " has to count as
        // empty, so blank input is trimmed before it is checked.
        String[][] cases = {
            {"", "x", "用户名为空"}, {"100001", " ", "密码为空"}, {"100001", "wrong", "登录账号100001密码错误"},
            {"nobody", "x", "用户名不存在"}, {"100003", "Passw0rd!", "账号状态为冻结"}, {"100004", "Passw0rd!", "账号不在有效期内"}};
        HttpClient browser = browser("127.0.0.1");
        for (String[] c : cases) {
            ContentResponse response = post(browser, web.url("/views/login.jsp"), "username", c[0], "password", c[1]);
            // A failed login shows the login page again with status 200, not a redirect.
            assertEquals(200, response.getStatus());
            assertTrue(c[2], response.getContentAsString().contains(c[2]));
        }
        // After all six failures the same client is still sent to login, so no failed attempt left
        // a user in the session.
        assertSentToLogin(get(browser, "/app/pages/start"));
    }

    @Test
    public void permissionsByType() throws Exception {
        HttpClient browser = loggedIn("100001", "Passw0rd!");
        // Both __METHOD and method carry the action name checked against the permission scope.
        assertEquals(200, get(browser, "/app/order?__METHOD=save").getStatus());
        assertEquals(200, get(browser, "/app/order?method=list").getStatus());
        assertEquals(200, get(browser, "/app/pages/any/thing").getStatus());
        assertEquals(200, get(browser, "/app/approve").getStatus());
        assertTrue(get(browser, "/views/home/changePW.jsp").getContentAsString().contains("oldPassword"));

        String denied = get(browser, "/app/order?__METHOD=remove").getContentAsString();
        // An action with no permission record shows the scope, the action and the notice that it
        // is not maintained, separated by <br/>.
        assertTrue(denied, denied.startsWith("您无操作权限 scope: /app/order<br/> action: remove<br/>该权限尚未在系统中维护"));
        denied = get(browser, "/app/pages/report?__METHOD=delete").getContentAsString();
        // An action that has a permission record the user does not hold shows that stored record
        // (id, scope and type) in the denial.
        assertTrue(denied, denied.contains("该权限在系统中的权限为：[id=4, scope=/app/pages/report, type=3"));
        assertTrue(get(browser, "/app/other").getContentAsString().startsWith("您无操作权限"));
    }

    @Test
    public void revokedGrantsEndAtTheNextRefresh() throws Exception {
        HttpClient browser = loggedIn("100006", "Passw0rd!");
        assertEquals(200, get(browser, "/app/pages/a").getStatus());
        try (Connection connection = TestDatabase.connect()) {
            // Deletes the user's role links straight in the database during the session; the next
            // two requests are denied without a new login, so grants are loaded again rather than
            // kept from the time of login.
            connection.createStatement().execute("DELETE FROM SYS_USER_ROLE WHERE USERID = '100006'");
        }
        assertTrue(get(browser, "/app/other").getContentAsString().startsWith("您无操作权限"));
        assertTrue(get(browser, "/app/pages/a").getContentAsString().startsWith("您无操作权限"));
    }

    @Test
    public void failingPageReportsItsErrorEscapedAndNoInternals() throws Exception {
        HttpClient browser = loggedIn("100001", "Passw0rd!");
        // The order value R&D makes the page fail; the report must show it as R&amp;D and must
        // hold no stack trace lines (a tab followed by "at ") and no "value:" text.
        String report = browser.newRequest(web.url("/app/pages/a")).param("order", "R&D").send().getContentAsString();
        assertTrue(report, report.contains("用户:100001<br/>") && report.contains("订单R&amp;D不存在<br/>"));
        assertFalse(report, report.contains("value:") || report.contains("\tat "));
    }

    @Test
    public void sessionUsedFromAnotherAddressIsInvalidated() throws Exception {
        HttpClient browser = loggedIn("100001", "Passw0rd!");
        HttpClient other = browser("127.0.0.2");
        String session = browser.getCookieStore().getCookies().get(0).getValue();
        // Replays the first browser's session cookie from 127.0.0.2. The server answers with a
        // redirect to the same URL instead of serving the page.
        ContentResponse response = other.newRequest(web.url("/app/pages/a?x=1")).header("Cookie", "JSESSIONID=" + session).send();
        assertEquals(302, response.getStatus());
        assertTrue(response.getHeaders().get("Location").endsWith("/app/pages/a?x=1"));
        // Replaying the session from another address also ends it for the first browser, which is
        // now sent to login.
        assertSentToLogin(get(browser, "/app/pages/a"));
    }

    @Test
    public void expiredPasswordMustBeChanged() throws Exception {
        HttpClient browser = loggedIn("100002", "Passw0rd!");
        assertTrue(get(browser, "/app/pages/a").getContentAsString().contains("密码已过期，需要重置密码"));
        String page = web.url("/views/home/changePW.jsp");
        // Three posts in order: a wrong old password, a new password without the required
        // character classes, and then a valid change. Only the last one is stored.
        assertTrue(post(browser, page, "oldPassword", "wrong", "newPassword", "N3w!pass").getContentAsString().contains("密码错误"));
        assertTrue(post(browser, page, "oldPassword", "Passw0rd!", "newPassword", "weakpass").getContentAsString().contains("密码中必须包含"));
        assertTrue(post(browser, page, "oldPassword", "Passw0rd!", "newPassword", "N3w!pass").getContentAsString().contains("密码修改成功"));
        // The account table stores the MD5 value of the new password, as given by
        // Encrypt.getMD5Value.
        assertEquals(Encrypt.getMD5Value("N3w!pass"), new SysAccessDao().selectAccount("100002").getPassword());
        // Once the password is changed the same session is served pages normally again, without a
        // new login.
        assertEquals("page /app/pages/a of 100002", get(browser, "/app/pages/a").getContentAsString());
    }

    @Test
    public void afterLogoutTheLoginPageComesBack() throws Exception {
        HttpClient browser = loggedIn("100001", "Passw0rd!");
        assertTrue(get(browser, "/views/logout.jsp").getHeaders().get("Location").endsWith("/views/login.jsp"));
        assertSentToLogin(get(browser, "/app/pages/start"));
    }
}
