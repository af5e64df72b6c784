/*
 * Holds one user's state: personal and organization data, roles, a permission cache, named user
 * sessions, group membership, an operation history and lazily built data-filter settings. The
 * permission cache and user groups are write-once: a later permission cache is ignored, and a
 * second group list throws. applyIndividualService runs the registered individual services in
 * order to decide whether the request goes on to its resource, while newOperation records each
 * request into the history. The package-private constructor limits creation to this package, such
 * as the anonymous subclass.
 */
package byd.platform.exchange;

import byd.platform.IBeans.ILifePolicy;
import byd.platform.IBeans.IUserSession;
import byd.platform.inner.service.IndividualService;
import byd.platform.user.domain.Credential;
import byd.platform.user.domain.Operation;
import byd.platform.user.domain.OperationHistory;
import byd.platform.user.domain.OrganizationUnit;
import byd.platform.user.domain.PersonalInfo;
import byd.platform.user.domain.Role;
import byd.platform.user.domain.UserGroup;
import byd.platform.user.io.memory.UserOPSession;
import byd.platform.user.persistence.SysAccessDao;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 用户基本信息
 */
public class UserBaseContext implements Serializable
{
    private static final long serialVersionUID = 42;

    private PersonalInfo personal = new PersonalInfo();// 用户个人信息

    private OrganizationUnit mainOrgUnit = new OrganizationUnit();// 用户主要组织信息

    private Set<OrganizationUnit> minorOrgUnit = new HashSet<OrganizationUnit>();// 用户次要组织信息

    private Credential loginInfo = new Credential();

    private Set<Role> roles = new HashSet<Role>();

    private PermissionCache permissionCache = null;

    /**
     * Seeded with a session under the null key that is held until the session dies;
     * UserContext.getSession() with no name returns this entry.
     */
    private Map<String, IUserSession> sessionMap = new HashMap<String, IUserSession>()
    {
        {
            put(null, new UserOPSession(ILifePolicy.HOLD_UNTIL_SESSION_DIE));
        }
    };

    private List<UserGroup> userGroups = null;

    private OperationHistory history = new OperationHistory(5);

    /**
     * Volatile so that a map assigned in getDataFilterConfigs becomes visible to other threads
     * once it is set.
     */
    private volatile Map dataFilterConfigs = null;// 组织权限过滤器

    private List<IndividualService> individualServices = null;// 用户个性化服务列表

    UserBaseContext()
    {
    }

    /**
     * The list is created on the first registration; services keep their registration order and
     * duplicates are not filtered.
     */
    public void registerIndividualService(IndividualService service)
    {
        if(individualServices==null)
            individualServices=new LinkedList<IndividualService>();
        individualServices.add(service);
    }

    /**
     * Returns true when nothing is registered; otherwise the list is kept or cleared depending on
     * the results traced below.
     */
    public boolean applyIndividualService()
    {
        if (individualServices == null)
            return true;
        boolean goToResources = false;
        // forward：前往资源并继续；straightForward：前往资源并结束；finish：直接结束
        services:
        for (IndividualService service : individualServices)
        {
            try
            {
                // forward marks the request for its resource and goes on to the next service;
                // straightForward marks it and leaves the loop; finish falls out of the switch to
                // the return below. For example, [forward, forward] returns true and clears the
                // list, while [forward, finish] returns false and keeps it.
                switch (service.execute(this))
                {
                case IndividualService.forward:
                    goToResources = true;
                    continue;
                case IndividualService.straightForward:
                    goToResources = true;
                    break services;
                case IndividualService.finish:
                    break;
                default:
                    throw new RuntimeException("没有实现的用户个性化服务结果判断逻辑");
                }
                // Reached only on finish, so the list is not cleared and the same services run
                // again on the next call.
                return false;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                throw e;
            }
        }
        // Cleared only after a full pass or a straightForward, so those services do not run a
        // second time.
        individualServices = null;
        return goToResources;
    }
    
    /**
     * Throws when no permission cache has been set; the anonymous subclass overrides this to avoid
     * the cache entirely.
     */
    boolean authorizedTo(String scope,String action)
    {
        if(permissionCache==null)
            throw new RuntimeException("当前用户权限配置为空");
        return permissionCache.valid(scope,action);
    }

    public PersonalInfo getPersonal()
    {
        return personal;
    }

    public void setPersonal(PersonalInfo personal)
    {
        this.personal = personal;
    }

    public OrganizationUnit getOrgUnit()
    {
        return mainOrgUnit;
    }

    public void setOrgUnit(OrganizationUnit orgUnit)
    {
        mainOrgUnit = orgUnit;
    }

    public Credential getLoginInfo()
    {
        return loginInfo;
    }

    public void setLoginInfo(Credential loginInfo)
    {
        this.loginInfo = loginInfo;
    }

    public Set<Role> getRoles()
    {
        return roles;
    }

    public PermissionCache getPermissionCache()
    {
        return permissionCache;
    }

    public void setPermissionCache(PermissionCache permissionCache)
    {
        // The first non-null cache wins and later calls are silently ignored.
        if (this.permissionCache == null)
            this.permissionCache = permissionCache;
    }

    public Set<OrganizationUnit> getMinorOrgUnit()
    {
        return minorOrgUnit;
    }

    public void setMinorOrgUnit(Set<OrganizationUnit> minorOrgUnit)
    {
        this.minorOrgUnit = minorOrgUnit;
    }

    public Map<String, IUserSession> getSessionMap()
    {
        return sessionMap;
    }

    public void setSessionMap(Map<String, IUserSession> sessionMap)
    {
        this.sessionMap = sessionMap;
    }


    /**
     * 根据用户id产生符合条件的过滤器（供应商编码与创建人）
     */
    public Map getDataFilterConfigs()
    {
        // Built once from the user id: vendorCode joins the non-blank supplier codes with commas,
        // so {"A", " ", null, "B"} gives "A,B". The key is absent when the DAO returns null or an
        // empty array, and creator is always set.
        if(dataFilterConfigs==null)
        {
            Map temp=new HashMap();
            String userid=personal.getUserID();
            SysAccessDao dao=new SysAccessDao();
            String[] suppCode=dao.getUserSuppCode(userid);
            if(suppCode!=null&&suppCode.length>0)
            {
                StringBuffer s=new StringBuffer();
                for(int i=0;i<suppCode.length;i++)
                {
                    if(suppCode[i]!=null&&suppCode[i].trim().length()!=0)
                        s.append(suppCode[i]).append(",");
                }
                // Drops the trailing comma; if every code was blank, vendorCode ends up as an
                // empty string.
                if(s.length()>0)
                    s.deleteCharAt(s.length()-1);
                temp.put("vendorCode",s.toString());
            }
            temp.put("creator",userid);
            dataFilterConfigs=temp;
        }
        // A copy is returned so that callers cannot alter the cached map's entries.
        return new HashMap(dataFilterConfigs);
    }

    public boolean underUserGroup(String userGroupId)
    {
        // Null or blank ids never match; otherwise the trimmed id is compared exactly with each
        // group's id, and the result is false while no groups are set.
        if(userGroupId==null)
            return false;
        userGroupId=userGroupId.trim();
        if(userGroupId.length()==0)
            return false;
        if(userGroups!=null)
        {
            for(UserGroup userGroup:userGroups)
            {
                if(userGroup.getUserGroupId().equals(userGroupId))
                {
                    return true;
                }
            }
        }
        return false;
    }

    public void setUserGroups(List<UserGroup> userGroups)
    {
        // Write-once: a second call throws even when it passes the same list.
        if(this.userGroups==null)
            this.userGroups=userGroups;
        else
            throw new RuntimeException("已设置用户组");
    }

    public OperationHistory getHistory()
    {
        return history;
    }
    
    private static final String OPERATION = "__METHOD";
    private static final String Action = "method";

    public void newOperation(HttpServletRequest hRequest,HttpServletResponse response)
    {
        String scope=hRequest.getServletPath();
        // The __METHOD parameter takes priority; the method parameter is used only when __METHOD
        // is absent.
        String action=hRequest.getParameter(OPERATION);
        String strutsAction=hRequest.getParameter(Action);
        
        if(scope!=null)
            scope=scope.trim();
        if(action!=null)
            action=action.trim();
        else if(strutsAction!=null)
            action=strutsAction.trim();
        Operation op=new Operation();
        op.setResource(scope);
        op.setAction(action);
        // The parameter map is copied into a new HashMap, and the request and response are kept on
        // the operation along with it.
        op.setRequestData(new HashMap(hRequest.getParameterMap()));
        op.setRequest(hRequest);
        op.setResponse(response);
        history.addOperation(op);
    }
}
