/*
 * Gives unauthenticated callers a fixed user context in which every personal field reads
 * "anonymous". Setters do nothing, collection getters return new empty sets, and group checks are
 * always false. Permission checks go to the shared anonymous permission set instead of a per-user
 * cache.
 */
package byd.platform.exchange;

import byd.platform.user.domain.Credential;
import byd.platform.user.domain.OrganizationUnit;
import byd.platform.user.domain.PersonalInfo;
import byd.platform.user.domain.Role;
import byd.platform.user.domain.UserGroup;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserBaseContext_Anonymous extends UserBaseContext
{
    private static final long serialVersionUID = 42;
    
    private static final String anonymous="anonymous";

    public UserBaseContext_Anonymous()
    {
        super();
        PersonalInfo personal=super.getPersonal();
        personal.setWorkerId(anonymous);
        personal.setEmail(anonymous);
        personal.setFirstName(anonymous);
        personal.setFullName(anonymous);
        personal.setId(anonymous);
        personal.setLastName(anonymous);
        personal.setMiddleName(anonymous);
        personal.setName(anonymous);
        personal.setTelephone(anonymous);
        personal.setUserID(anonymous);
    }
    
    @Override
    boolean authorizedTo(String scope,String action)
    {
        // Uses the shared anonymous permissions, so the base class's exception for a missing cache
        // never occurs here.
        return PermissionCache.getAnonymousPermissions().valid(scope,action);
    }

    @Override
    public void setPersonal(PersonalInfo personal)
    {}

    @Override
    public void setOrgUnit(OrganizationUnit orgUnit)
    {}

    @Override
    public void setLoginInfo(Credential loginInfo)
    {}

    @Override
    public Set<Role> getRoles()
    {
        // A new empty set on each call, so anything a caller adds to it is not kept.
        return new HashSet<Role>();
    }

    @Override
    public PermissionCache getPermissionCache()
    {
        // Returning null makes UserContext.authorizedTo(String) fail inside its try block and
        // report false.
        return null;
    }

    @Override
    public void setPermissionCache(PermissionCache permissionCache)
    {}

    @Override
    public Set<OrganizationUnit> getMinorOrgUnit()
    {
        return new HashSet<OrganizationUnit>();
    }

    @Override
    public void setMinorOrgUnit(Set<OrganizationUnit> minorOrgUnit)
    {}

    @Override
    public Map getDataFilterConfigs()
    {
        // Returns null instead of a filter map, so UserContext.getDataFilter returns null for
        // anonymous users.
        return null;
    }

    @Override
    public boolean underUserGroup(String userGroupId)
    {
        return false;
    }

    @Override
    public void setUserGroups(List<UserGroup> userGroups)
    {}
}
