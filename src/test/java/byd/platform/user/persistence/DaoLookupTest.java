/*
 * Checks the lookups of ControlledResources, OrgDAO, RoleDao, UserGroupDao and SysAccessDao
 * against the test database loaded once before the tests. A helper turns each result list into
 * sorted key strings, so the tests do not depend on the order in which rows come back. One test
 * also writes to the account of user 100006 and reads it back.
 */
package byd.platform.user.persistence;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static java.util.Arrays.asList;

import byd.platform.IBeans.IOrganizationUnit;
import byd.platform.IBeans.IPersonalInfo;
import byd.platform.IBeans.IUserGroup;
import byd.platform.TestDatabase;
import byd.platform.exchange.ControlledResources;
import byd.platform.user.domain.Account;
import byd.platform.user.domain.Role;
import byd.platform.user.domain.UserGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class DaoLookupTest {

    @BeforeClass
    public static void data() throws Exception {
        TestDatabase.load();
    }

    /**
     * Takes each item's key by type: the id for Role, the group id for UserGroup, the code for
     * IOrganizationUnit and the user id for IPersonalInfo. Items of other types are skipped, and
     * the keys are sorted so that database row order does not matter.
     */
    private static List<String> ids(List<?> items) {
        List<String> ids = new ArrayList<String>();
        for (Object item : items) {
            if (item instanceof Role) ids.add(((Role) item).getId());
            else if (item instanceof UserGroup) ids.add(((UserGroup) item).getUserGroupId());
            else if (item instanceof IOrganizationUnit) ids.add(((IOrganizationUnit) item).getCode());
            else if (item instanceof IPersonalInfo) ids.add(((IPersonalInfo) item).getUserID());
        }
        Collections.sort(ids);
        return ids;
    }

    @Test
    public void controlledResources() {
        ControlledResources resources = new ControlledResources();
        assertEquals(asList("100001", "100002"), ids(resources.getUsersUnderUserGroup("G1")));
        assertEquals("张三", resources.getUserByWorkerId("W001").getName());
        assertEquals("信息部", resources.getOrgByUserWorkerId("W001").getName());
        // An unknown worker id gives null, not an error.
        assertNull(resources.getOrgByUserWorkerId("W999"));
        try {
            // A worker linked to two departments must throw a RuntimeException whose message says
            // so, not pick one of them.
            resources.getOrgByUserWorkerId("W005");
            fail("a worker in two departments");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().contains("同时隶属于多个部门"));
        }
    }

    @Test
    public void organisations() {
        OrgDAO orgs = new OrgDAO();
        assertEquals("D1-1", orgs.getOrgById(11).getCode());
        assertEquals(11, orgs.getOrgByCode("D1-1").getId());
        assertEquals(asList("D1", "D2"), ids(orgs.getDivisions()));
        assertEquals(asList("D1-1", "D1-2"), ids(orgs.getChilden(1)));
        // Organisations for a user are looked up by a numeric user id and, for user 100005, give
        // two units of division D1.
        assertEquals(asList("D1-1", "D1-2"), ids(orgs.getOrgByUserId(100005)));
    }

    @Test
    public void rolesOnlyOfTheRunningSystem() throws Exception {
        RoleDao roles = new RoleDao();
        assertEquals(asList("R1", "R2"), ids(roles.getRolesUsingPermission(2)));
        // Permission 6 gives no roles, as the test name says roles are taken only from the running
        // system.
        assertTrue(roles.getRolesUsingPermission(6).isEmpty());
        assertEquals(asList("R1", "R2"), ids(roles.getUserRoles("100001")));
    }

    @Test
    public void userGroups() {
        UserGroupDao groups = new UserGroupDao();
        assertEquals(asList("G1", "G3"), ids(groups.getUserGroups("100001")));
        List<IUserGroup> found = groups.getUserGroups("6", "A200", "6");
        assertEquals(2, found.size());
        // The three-argument lookup finds two groups, and the first one's group data is checked as
        // well.
        assertEquals("第一组", found.get(0).getGroupData());
    }

    @Test
    public void userCenterAccountsAndPersonalInfo() throws Exception {
        SysAccessDao dao = new SysAccessDao();
        Account account = dao.selectAccount("100006");
        assertEquals(Account.State.VALID, account.getState());
        assertTrue(account.inValidPeriod());
        assertEquals("0 1 0 0 0 0", account.getPwdLifeTime());
        account.setPassword("changed");
        account.setPwdBirthday(new Date(0));
        // Writes the password and the password birthday back, then reads the account again to show
        // that both columns were stored; a birthday of epoch 0 reads back as 0.
        dao.updateUser(account);
        Account stored = dao.selectAccount("100006");
        assertEquals("changed", stored.getPassword());
        assertEquals(0, stored.getPwdBirthday().getTime());
        assertNull(dao.selectAccount("nobody"));

        assertEquals("W001", dao.getPersonalInfoByUserId("100001").getWorkerId());
        assertEquals("100001", dao.getPersonalInfoByWorkerId("W001").getUserID());
        assertArrayEquals(new String[] {"V1", "V2"}, dao.getUserSuppCode("100001"));
        // A user with no supplier codes gives an empty array, while a blank user id gives null.
        assertArrayEquals(new String[0], dao.getUserSuppCode("100002"));
        assertNull(dao.getUserSuppCode(" "));
    }
}
