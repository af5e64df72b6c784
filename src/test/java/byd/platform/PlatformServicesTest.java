/*
 * Tests the platform services by calling them directly, off the web, against the test database.
 * The database is loaded and the three services are looked up once per class. Helper methods then
 * check refusals by matching message text and walking the cause chain. The tests share the same
 * service instances and the same signed-in state, so each one logs in its own account before using
 * the others.
 */
package byd.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import byd.platform.IBeans.ILifePolicy;
import byd.platform.IBeans.IPersonalInfo;
import byd.platform.IBeans.IRole;
import byd.platform.IBeans.IUserSession;
import byd.platform.service.IService;
import byd.platform.user.domain.Account;
import byd.platform.user.persistence.Encrypt;
import byd.platform.user.persistence.SysAccessDao;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.util.Set;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The services as the platform's own code calls them, off the web.
 */
public class PlatformServicesTest {

    private static ISystemAccess access;
    private static IUserContext user;
    private static ISelfMaintenance self;

    @BeforeClass
    public static void data() throws Exception {
        // The data must be loaded before the services are fetched, because the services read
        // accounts from that database.
        TestDatabase.load();
        access = IService.getService(ISystemAccess.class);
        user = IService.getService(IUserContext.class);
        self = IService.getService(ISelfMaintenance.class);
    }

    /** What the current user shows, in one line; the web test prints it from a page too. */
    public static String describe(IUserContext user) {
        // TreeSet sorts the role names, and TreeMap sorts the filter keys, so the line is the same
        // on every run, whatever order the roles and filter entries come in.
        Set<String> roles = new TreeSet<String>();
        for (IRole role : user.getRoles()) {
            roles.add(role.getName());
        }
        // Expects the user to be signed in: each part is read from the current context, so an
        // empty field would show up as null, or as a NullPointerException when the organization or
        // account is missing.
        return user.getPersonalInfo().getName() + " " + user.getOrgnizationUnit().getName() + " " + roles
                + " " + user.getAccount().getUserid() + " " + new java.util.TreeMap(user.getDataFilter()) + " " + user.getVendorCode()
                + " G1:" + user.underUserGroup("G1") + " G2:" + user.underUserGroup("G2")
                + " order.approve:" + user.authorizedTo("order.approve") + " other.code:" + user.authorizedTo("other.code");
    }

    /**
     * Works like Runnable but may throw checked exceptions, so calls that throw ServiceException
     * can be passed as lambdas.
     */
    interface Call {
        void run() throws Exception;
    }

    /**
     * Catches Exception only, so an AssertionError thrown inside the call is not caught here and
     * fails the test directly.
     */
    private static Exception assertFails(String message, Call call) {
        try {
            call.run();
        } catch (Exception expected) {
            // Matches part of the message, not all of it, so a longer message that contains the
            // text still passes.
            assertTrue(expected.getMessage(), expected.getMessage().contains(message));
            return expected;
        }
        // Reached only when the call returned normally, which is a failure because an exception
        // was expected.
        throw new AssertionError(message);
    }

    /** Off the web a refusal comes as 未知错误, with the reason under the account loading failure. */
    private static void assertRefused(String reason, Call call) {
        // Off the web a refusal comes as three nested layers: the outer generic message, then the
        // account-loading failure as its cause, then the actual reason as that cause's cause.
        Exception refused = assertFails("未知错误", call);
        assertEquals("未知错误", refused.getMessage());
        assertEquals("加载用户账户信息失败", refused.getCause().getMessage());
        assertEquals(reason, refused.getCause().getCause().getMessage());
    }

    @Test
    public void signInOffTheWeb() throws Exception {
        // A user id made only of spaces counts as empty and is refused before any password check.
        assertFails("用户名为空", () -> access.login(" ", "x"));
        assertFails("密码为空", () -> access.login("100001", ""));
        // Unlike an empty user id, a wrong password is refused from inside the account loading, so
        // it arrives in the nested form.
        assertRefused("登录账号100001密码错误", () -> access.login("100001", "definitely-wrong"));
        assertRefused("账号状态为冻结", () -> access.login("100003", "Passw0rd!"));
        // Once login succeeds, the shared user context reflects this account: sorted roles, data
        // filter, vendor code, group membership and permission codes.
        access.login("100001", "Passw0rd!");
        assertEquals("张三 信息部 [审核员, 操作员] 100001 {creator=100001, vendorCode=V1,V2} V1 G1:true G2:false"
                + " order.approve:false other.code:false", describe(user));
        access.logout("100001");
        // After logout, self-maintenance calls refuse with the not-logged-in message.
        assertFails("用户未登录", () -> self.changePassword("Passw0rd!", "N3w!pass"));
    }

    @Test
    public void namedUserSessions() throws Exception {
        access.login("100001", "Passw0rd!");
        // Created without a policy, and the checks below show it can be read back only once:
        // testSession is true before getSession and false after it.
        IUserSession<String, String> once = user.CreateSession("once");
        assertTrue(user.testSession("once"));
        assertSame(once, user.getSession("once"));
        assertFalse(user.testSession("once"));

        IUserSession<String, String> kept = user.CreateSession("kept", ILifePolicy.HOLD_UNTIL_SESSION_DIE);
        // Entry policies override the session's own policy: "a" is gone after its first read,
        // while "b" survives repeated reads.
        kept.put("a", "1", ILifePolicy.USED_ONLY_ONCE);
        kept.put("b", "2", ILifePolicy.HOLD_UNTIL_SESSION_DIE);
        assertEquals("1", kept.get("a"));
        assertNull(kept.get("a"));
        assertEquals("2", kept.get("b"));
        assertEquals("2", kept.get("b"));
        assertSame(kept, user.getSession("kept"));
        // A second session with a name that already exists is refused.
        assertFails("已经存在名称为kept的session", () -> user.CreateSession("kept"));
        kept.lock();
        // Once locked, even a plain put with no policy throws.
        assertFails("user session已经被锁定", () -> kept.put("c", "3"));
        assertEquals(ILifePolicy.HOLD_UNTIL_SESSION_DIE, user.getSession().getLifePolicy());

        // read back as another run of the program would: its classes loaded anew
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(kept);
        // A null parent leaves only the bootstrap loader above it, so the platform's classes are
        // loaded afresh from target/classes instead of being shared with the test's loader.
        ClassLoader otherRun = new URLClassLoader(new URL[] {new File("target/classes").toURI().toURL()}, null);
        Object copy = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass type) throws ClassNotFoundException {
                // Resolves each class in the stream through the fresh loader; initialize is false,
                // so no static blocks run while the object is being read.
                return Class.forName(type.getName(), false, otherRun);
            }
        }.readObject();
        // Only "b" survives, because "a" was already consumed by the first read above.
        assertEquals("{b=2}", copy.toString());
        assertEquals(otherRun, copy.getClass().getClassLoader());
    }

    @Test
    public void changePasswordAndOwnInfo() throws Exception {
        access.login("100006", "Passw0rd!");
        // Blank input is refused before the stored password is checked.
        assertFails("新密码不能为空", () -> self.changePassword(" ", "N3w!pass"));
        assertFails("登录账号100006密码错误", () -> self.changePassword("wrong", "N3w!pass"));
        // The new password lacks the symbol that "N3w!pass" has, so it fails the content rule.
        assertFails("密码中必须包含", () -> self.changePassword("Passw0rd!", "N3wpass"));
        try (Connection other = TestDatabase.connect()) {
            // Auto-commit is off, so the UPDATE below stays uncommitted on the same account row
            // while the service tries its own write; the test expects that write to fail as a
            // database error.
            other.setAutoCommit(false);
            other.createStatement().execute("UPDATE SYS_ACCOUNT SET EMAIL = 'zhou@example.com' WHERE USERID = '100006'");
            assertFails("更新用户账户信息时，发生数据库错误", () -> self.changePassword("Passw0rd!", "N3w!pass"));
            // Rolling back releases the row, so the next changePassword succeeds.
            other.rollback();
        }
        self.changePassword("Passw0rd!", "N3w!pass");
        Account stored = new SysAccessDao().selectAccount("100006");
        // The stored value is the MD5 hex of the new password, and the flag asking for a password
        // change is now cleared.
        assertEquals(Encrypt.getMD5Value("N3w!pass"), stored.getPassword());
        assertFalse(stored.needUpdatePassword());

        IPersonalInfo info = user.getPersonalInfo();
        // Pointing the info at another account's user id does not redirect the update: that other
        // account's name stays unchanged, so only the signed-in user is written.
        info.setUserID("100001");
        info.setName("周新");
        self.updateSelfInfo(info);
        assertEquals("张三", new SysAccessDao().getPersonalInfoByUserId("100001").getName());
        // Signing in again reloads the personal info, which shows the updated name.
        access.login("100006", "N3w!pass");
        assertEquals("周新", user.getPersonalInfo().getName());
        access.logout("100006");
        assertFails("用户未登录", () -> self.updateSelfInfo(info));
    }
}
