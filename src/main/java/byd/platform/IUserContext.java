/*
 * Gives the current user's personal info, organization, roles, account and data filter, and
 * answers permission-code and user-group checks. Named sessions are created, tested and fetched
 * here. Their key and value types are chosen by the caller at each call and are not checked
 * against how the session was created.
 */
package byd.platform;

import byd.platform.IBeans.IAccount;
import byd.platform.IBeans.ILifePolicy;
import byd.platform.IBeans.IOrganizationUnit;
import byd.platform.IBeans.IPersonalInfo;
import byd.platform.IBeans.IRole;
import byd.platform.IBeans.IUserSession;

import java.util.Map;

/**
 * 当前用户
 */
public interface IUserContext {

    IPersonalInfo getPersonalInfo();

    IOrganizationUnit getOrgnizationUnit();

    IRole[] getRoles();

    <K, V> IUserSession<K, V> CreateSession(String name, ILifePolicy policy);

    <K, V> IUserSession<K, V> CreateSession(String name);

    <K, V> IUserSession<K, V> getSession(String name);

    boolean testSession(String name);

    <K, V> IUserSession<K, V> getSession();

    Map getDataFilter();

    String getVendorCode();

    IAccount getAccount();

    boolean authorizedTo(String permissionCode);

    boolean underUserGroup(String userGroupId);

    String getRequestID();
}
