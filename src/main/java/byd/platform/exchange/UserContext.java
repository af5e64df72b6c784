/*
 * Exposes the current request's user to application code by fetching the UserBaseContext from
 * RequestContext on every call, so no state is kept in this object. Personal, organization, role
 * and account data are returned as clones. Named user sessions live in the context's session map,
 * and any session with the USED_ONLY_ONCE policy is removed when it is fetched.
 */
package byd.platform.exchange;

import byd.platform.IBeans.IAccount;
import byd.platform.IBeans.ILifePolicy;
import byd.platform.IBeans.IOrganizationUnit;
import byd.platform.IBeans.IPersonalInfo;
import byd.platform.IBeans.IRole;
import byd.platform.IBeans.IUserSession;
import byd.platform.IUserContext;
import byd.platform.user.domain.Role;
import byd.platform.user.io.memory.UserOPSession;
import byd.platform.user.persistence.SysAccessDao;

import java.util.Map;
import java.util.Set;

public class UserContext implements IUserContext
{
    public UserContext()
    {
    }

    public IPersonalInfo getPersonalInfo()
    {
        return RequestContext.getUserContext().getPersonal().clone();
    }

    public IOrganizationUnit getOrgnizationUnit()
    {
        return RequestContext.getUserContext().getOrgUnit().clone();
    }

    public IRole[] getRoles()
    {
        Set<Role> roles = RequestContext.getUserContext().getRoles();
        IRole[] temp = new IRole[roles.size()];
        int i = 0;
        for (IRole role : roles)
            temp[i++] = role.clone();
        return temp;
    }

    public <K, V> IUserSession<K, V> CreateSession(String name, ILifePolicy policy)
    {
        // A null policy is rejected, and so is a name already in the map, including one that
        // getSession created earlier.
        if (policy == null || !ILifePolicy.class.isInstance(policy))
        {
            throw new RuntimeException("必须指定IUserSession " + name + " 的ILifePolicy");
        }
        Map<String, IUserSession> map = RequestContext.getUserContext().getSessionMap();
        if (map.containsKey(name))
            throw new RuntimeException("已经存在名称为" + name + "的session");
        IUserSession<K, V> session = new UserOPSession<K, V>(policy);
        map.put(name, session);
        return session;
    }

    public <K, V> IUserSession<K, V> CreateSession(String name)
    {
        return this.CreateSession(name, ILifePolicy.USED_ONLY_ONCE);
    }

    public <K, V> IUserSession<K, V> getSession(String name)
    {
        // For example, the first getSession("x") creates and stores a one-time session; the second
        // returns it and removes it; the third creates a fresh one.
        Map<String, IUserSession> map = RequestContext.getUserContext().getSessionMap();
        IUserSession<K, V> session;
        if (map.containsKey(name))
        {
            session = map.get(name);
            if (session.getLifePolicy() == ILifePolicy.USED_ONLY_ONCE)
                map.remove(name);
        }
        else
            session = this.CreateSession(name);
        return session;
    }

    public boolean testSession(String name)
    {
        return RequestContext.getUserContext().getSessionMap().containsKey(name);
    }

    public <K, V> IUserSession<K, V> getSession()
    {
        // Returns the null-keyed session placed in every UserBaseContext's session map.
        return RequestContext.getUserContext().getSessionMap().get(null);
    }

    public Map getDataFilter()
    {
        return RequestContext.getUserContext().getDataFilterConfigs();
    }

    public String getVendorCode()
    {
        // Queries the DAO on every call instead of using the cached filter, and returns the first
        // code as stored, or null when there is none.
        String userid = RequestContext.getUserContext().getPersonal().getUserID();
        SysAccessDao dao = new SysAccessDao();
        String[] codes = dao.getUserSuppCode(userid);
        if (codes == null || codes.length == 0)
            return null;
        return codes[0];
    }

    public IAccount getAccount()
    {
        return RequestContext.getUserContext().getLoginInfo().getAccount().clone();
    }

    public boolean authorizedTo(String PermissionCode)
    {
        // Any exception, including a null cache for anonymous users, is reported as not
        // authorized.
        try
        {
            return RequestContext.getUserContext().getPermissionCache().valid(PermissionCode);
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    public boolean underUserGroup(String userGroupId)
    {
        return RequestContext.getUserContext().underUserGroup(userGroupId);
    }

    public String getRequestID()
    {
        return RequestContext.getRequestID();
    }
}
