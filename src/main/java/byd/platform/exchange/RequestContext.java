/*
 * Binds the current request, response, user context and a random request id to the thread through
 * inheritable thread locals, so code on that thread, and threads it starts, can reach them without
 * parameters. init binds them when a request begins and takes the user context from a Shell kept
 * in the HTTP session under USER_CONTEXT; clear unbinds them and restore decides whether the
 * session keeps its Shell. Shell records a session's login state and makes concurrent requests
 * wait while one of them loads the user, driven by webVisitorToUser and anonymousToUser.
 * systemToUser builds a user context on the thread only, without touching the session.
 */
package byd.platform.exchange;

import byd.platform.inner.service.IAuthService;
import byd.platform.inner.service.PasswordCheck;
import byd.platform.service.IService;
import byd.platform.user.domain.Account;
import byd.platform.user.domain.Credential;
import byd.platform.user.domain.OrganizationUnit;
import byd.platform.user.domain.PersonalInfo;
import byd.platform.user.domain.UserGroup;
import byd.platform.user.persistence.Encrypt;
import byd.platform.user.persistence.OrgDAO;
import byd.platform.user.persistence.RoleDao;
import byd.platform.user.persistence.SysAccessDao;
import byd.platform.user.persistence.UserGroupDao;

import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 用户上下文。线程绑定，隔离HTTP请求。
 *
 *
 */
class RequestContext {

    /**
     * Session attribute name under which each session's Shell is stored.
     */
    public static final String USER_CONTEXT = "USER_CONTEXT";
    /**
     * Inheritable, so a thread started from a request thread copies the parent's values when it is
     * created.
     */
    private static volatile InheritableThreadLocal<UserBaseContext> users =
            new InheritableThreadLocal<UserBaseContext>();
    private static volatile InheritableThreadLocal<HttpServletRequest> requests =
            new InheritableThreadLocal<HttpServletRequest>();
    private static volatile InheritableThreadLocal<HttpServletResponse> responses =
            new InheritableThreadLocal<HttpServletResponse>();
    /**
     * Holds a fresh random UUID for each init call.
     */
    private static volatile InheritableThreadLocal<String> reqIDs = new InheritableThreadLocal<String>();

    public static String getRequestID() {
        return reqIDs.get();
    }

    public static UserBaseContext getUserContext() {

        return users.get();
    }

    public static HttpServletRequest getRequest() {
        return requests.get();
    }

    public static HttpServletResponse getResponse() {
        return responses.get();
    }

    /**
     * Reads the thread's user and request before clear wipes them, falling back to the given
     * backups when the thread has none.
     */
    public static void restore(HttpServletRequest requestBackUp, HttpServletResponse responseBackUp, UserBaseContext userContextBackUp) {
        UserBaseContext userContext = users.get();
        HttpServletRequest request = requests.get();
        HttpSession session = (request == null) ? null : request.getSession(false);
        clear();
        // A request whose session is already gone keeps nothing.
        if (session == null) {
            if (request != null) {
                // session is gone, so should not be kept around any longer
                return;
            } else {
                System.out.println("abnormal request ");
                request = requestBackUp;
                if (request == null) {
                    System.out.println("abnormal requestBackup ");
                    return;
                }
                session = request.getSession(false);
                if (session == null) {
                    return;
                }
            }
        }
        if (userContext == null) {
            userContext = userContextBackUp;
        }
        // Logged in means a context with login info whose user id is not null.
        boolean login = false;
        if (userContext == null) {
            login = false;
        } else if (userContext.getLoginInfo()==null){
            login = false;
        }else {
            if (userContext.getLoginInfo().getUserid() == null) {
                login = false;
            } else {
                login = true;
            }
        }
        Shell shell = (Shell) session.getAttribute(USER_CONTEXT);
        // A logged-in user with no Shell gets a new empty Shell; when not logged in, a missing or
        // anonymous Shell is left alone and any other Shell is removed so the next request starts
        // over.
        if (login) {
            if (shell == null) {
                session.setAttribute(USER_CONTEXT, new Shell());
            }
        } else if (shell == null || shell.status == Shell.LOGIN_STATUS.ANONYMOUS) {
        } else {
            session.removeAttribute(USER_CONTEXT);
        }
    }

    /**
     * Needs a request bound to the thread and creates a session if none exists; drops the
     * session's Shell and the thread's user.
     */
    public static void clearSession() {
        requests.get().getSession(true).removeAttribute(USER_CONTEXT);
        users.remove();
    }

    public static void clear() {
        requests.remove();
        responses.remove();
        users.remove();
        reqIDs.remove();
    }

    public static UserBaseContext init(HttpServletRequest request, HttpServletResponse response) {
        // Clears first so values left by an earlier request on a reused thread are not seen.
        clear();
        requests.set(request);
        responses.set(response);
        reqIDs.set(UUID.randomUUID().toString());
        // Without a session no user is bound and null is returned.
        HttpSession session = request.getSession(false);
        if (session == null) {
            return null;
        }
        // A missing Shell, or one without a context, ends in an exception caught here, so null is
        // returned while request, response and id stay bound.
        try {
            Shell shell = (Shell) session.getAttribute(USER_CONTEXT);
            UserBaseContext userContext = shell.getContext();
            users.set(userContext);
            userContext.newOperation(request, response);
            return userContext;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Binds the given context directly, without clearing first and without reading the session.
     */
    public static void init(final HttpServletRequest request, final HttpServletResponse response, final UserBaseContext userContext) {
        requests.set(request);
        responses.set(response);
        users.set(userContext);
        reqIDs.set(UUID.randomUUID().toString());
    }

    /**
     * Gets or creates the session's Shell aimed at LOGGED_IN; only the thread that needLogin moves
     * to LOGGING loads the user, while others wait or return at once. Loading checks the account,
     * reads personal info, loads org, groups, roles and permissions, then successed binds the
     * context and wakes waiting threads.
     */
    public static void webVisitorToUser(Account user) {
        Shell shell = getShellFromWebSession(Shell.LOGIN_STATUS.LOGGED_IN);
        UserBaseContext userContext = shell.getContext();
        if (shell.needLogin()) {
            String userid;
            try {
                user = IService.getService(IAuthService.class)
                        .checkAccountAvailable(user);
                userid = user.getUserid();
                Credential loginInfo = new Credential();
                loginInfo.setUserid(userid);
                userContext.setLoginInfo(loginInfo);
                loginInfo.setAccount(user);
            } catch (Exception e) {
                throw new RuntimeException("加载用户账户信息失败", e);
            }
            // 基本信息
            SysAccessDao dao = new SysAccessDao();
            try {
                PersonalInfo person = dao.getPersonalInfoByUserId(userid);
                if (person == null) {
                    // A user without personal info cannot be logged in this way.
                    throw new RuntimeException("该用户未维护个人信息");
                }
                person.setUserID(userid);
                userContext.setPersonal(person);
            } catch (SQLException ex) {
                throw new RuntimeException("查询用户基本信息时，发生数据库错误！",ex);
            }
            
            initUserSystemInfo(userContext);
            
            userContext.registerIndividualService(new PasswordCheck());
            userContext.newOperation(requests.get(), responses.get());
            shell.successed();
        }
    }
      /**
       * Builds a user context on this thread only; the session and its Shell are not touched.
       */
      public static void systemToUser(Account user) {

        final UserBaseContext userBase = getUserContext();

        if (userBase != null) {
            final Credential credential = userBase.getLoginInfo();

            // 登录不足3秒且账户、密码与当前登录一致时，不重复加载
            if (credential != null && (System.currentTimeMillis() - credential.getLoginTime().getTime() < 3000)) {

                // 有用户的情况或未失效的情况下
                String userid = credential.getUserid();

                if (userid != null && userid.trim().length() > 0) {

                    Account oldAccount = credential.getAccount();
                    if (oldAccount != null && oldAccount.inValidPeriod() && !oldAccount.needUpdatePassword()) {

                        String inputUserid = user.getUserid();
                        String inputPassword = user.getPassword();

                        if (inputUserid != null && inputUserid.equals(oldAccount.getUserid())
                                && inputPassword != null && Encrypt.getMD5Value(inputPassword).equals(oldAccount.getPassword())) {
                            return;
                        }
                    }
                }
            }
        }

        UserBaseContext userContext = new UserBaseContext();
        String userid;
        try {
            user = IService.getService(IAuthService.class)
                    .checkAccountAvailable(user);
            userid = user.getUserid();
            Credential loginInfo = new Credential();
            loginInfo.setUserid(userid);
            userContext.setLoginInfo(loginInfo);
            loginInfo.setAccount(user);
        } catch (Exception e) {
            throw new RuntimeException("加载用户账户信息失败", e);
        }
        // The new context is bound before personal info loads, so a later exception leaves it
        // bound with only the account set.
        users.set(userContext);
        // 基本信息
        SysAccessDao dao = new SysAccessDao();
        try {
            PersonalInfo person = dao.getPersonalInfoByUserId(userid);
            if (person == null) {
                throw new RuntimeException("该用户未维护个人信息");
            }
            person.setUserID(userid);
            userContext.setPersonal(person);

            // Organization and group failures are ignored; only the first organization returned is
            // kept.
            try {
                List<OrganizationUnit> orgs = new OrgDAO()
                        .getOrgByUserId(Integer.parseInt(person.getUserID()));
                if (orgs == null || orgs.size() == 0) {
                } else {
                    OrganizationUnit org = orgs.get(0);
                    userContext.setOrgUnit(org);
                }

            } catch (Exception e) {
            }
            //加载所属用户组信息
            try {
                List<UserGroup> groups = new UserGroupDao()
                        .getUserGroups(userid);
                userContext.setUserGroups(groups);
            } catch (Exception e) {
            }
        } catch (SQLException ex) {
            throw new RuntimeException("查询用户基本信息时，发生数据库错误！", ex);
        }

        RoleDao roleDao = new RoleDao();
        try {
            userContext.getRoles().addAll(roleDao.getUserRoles(userid));
        } catch (SQLException ex) {
            throw new RuntimeException("查询用户角色时，发生数据库错误！", ex);
        }
        // An expired password throws after the context is already bound with roles loaded; unlike
        // webVisitorToUser, no PermissionCache is set here.
        if (user.needUpdatePassword()) {
            throw new RuntimeException("用户" + user.getUserid() + "的密码已过期,需要更新密码");
        }
    }

    /**
     * 初始化系统用户信息
     *
     * @param userContext
     */
    public static void initUserSystemInfo(UserBaseContext userContext){
        // The user id must parse as an integer for the organization lookup; otherwise that step is
        // silently skipped.
        String userid=userContext.getLoginInfo().getUserid();
        try {
                List<OrganizationUnit> orgs = new OrgDAO()
                        .getOrgByUserId(Integer.parseInt(userid));
                if (orgs == null || orgs.size() == 0) {
                } else {
                    OrganizationUnit org = orgs.get(0);
                    userContext.setOrgUnit(org);
                }

            } catch (Exception e) {
            }
               //加载所属用户组信息
            try {
                List<UserGroup> groups = new UserGroupDao()
                        .getUserGroups(userid);
                userContext.setUserGroups(groups);
            } catch (Exception e) {
            }
            RoleDao roleDao = new RoleDao();
        // Role or permission loading failures are wrapped in a RuntimeException for the caller.
        try {
            userContext.getRoles().addAll(roleDao.getUserRoles(userid));

            //加载用户的系统权限
         userContext.setPermissionCache(PermissionCache
                    .getUserPermissions(userid));
       
        } catch (Exception ex) {
            throw new RuntimeException("查询用户角色时发生异常", ex);
        }
         
        try {
            userContext.setPermissionCache(PermissionCache
                    .getUserPermissions(userid));
        } catch (Exception ex) {
            throw new RuntimeException("查询用户权限时发生异常", ex);
        }
    }
    
    private static Shell getShellFromWebSession(Shell.LOGIN_STATUS targetStatus) {
        // Creates the session if needed; locking on it keeps two requests from each storing their
        // own Shell.
        final HttpSession session = requests.get().getSession(true);
        synchronized (session) {
            if (session.getAttribute(USER_CONTEXT) == null) {
                session.setAttribute(USER_CONTEXT, new Shell());
            }
        }
        Shell shell = (Shell) session.getAttribute(USER_CONTEXT);
        // Changing the target replaces the Shell's context with a fresh one for that target.
        if (shell.dest != targetStatus) {
            shell.promoteStatus(targetStatus);
        }
        return shell;
    }

    /**
     * Marks the anonymous context as reached without any loading or waiting.
     */
    public static void anonymousToUser() {
        Shell shell = getShellFromWebSession(Shell.LOGIN_STATUS.ANONYMOUS);
        if (!shell.contextLoaded()) {
            shell.successed();
        }
    }

    /**
     * status is the state reached so far, dest the state wanted, and userContext the context for
     * dest; linkedContext records each context that promoteStatus creates.
     */
    private static class Shell {

        public enum LOGIN_STATUS {

            NEW_VISITOR, LOGGING, ANONYMOUS, LOGGED_IN
        };
        private volatile LOGIN_STATUS status = LOGIN_STATUS.NEW_VISITOR;
        private volatile LOGIN_STATUS dest;
        private volatile UserBaseContext userContext;
        private List<UserBaseContext> linkedContext = new LinkedList<UserBaseContext>();

        public Shell() {
        }

        /**
         * Repeating the current target does nothing; only LOGGED_IN and ANONYMOUS are accepted.
         * status is left as it is, so contextLoaded stays false until successed.
         */
        public synchronized void promoteStatus(LOGIN_STATUS destination) {
            if (dest == destination) {
                return;
            }
            switch (destination) {
                case LOGGED_IN:
                    userContext = new UserBaseContext();
                    break;
                case ANONYMOUS:
                    userContext = new UserBaseContext_Anonymous();
                    break;
                default:
                    throw new RuntimeException("需要的用户上下文不明确");
            }
            dest = destination;
            linkedContext.add(userContext);
        }

        public UserBaseContext getContext() {
            return userContext;
        }

        /**
         * Returns true only to a caller that must load the user now. NEW_VISITOR or ANONYMOUS
         * moves to LOGGING and returns true; LOGGING waits up to 10 seconds for successed, and if
         * the state is still LOGGING afterwards this caller also gets true; LOGGED_IN returns
         * false.
         */
        public synchronized boolean needLogin() {
            if (status == dest) {
                return false;
            }
            switch (status) {
                case LOGGING:
                    try {
                        this.wait(10000);
                    } catch (InterruptedException ex) {
                        // Restores the interrupt flag so callers can still see it.
                        Thread.currentThread().interrupt();
                    }
                    break;
                case NEW_VISITOR:
                case ANONYMOUS:
                    status = LOGIN_STATUS.LOGGING;
                    break;
              
                case LOGGED_IN:
                        // nothing
                    break;
                default:
                    throw new RuntimeException("存在不可预知的用户登录状态" + status);
            }
            return status == LOGIN_STATUS.LOGGED_IN || status == LOGIN_STATUS.ANONYMOUS ? false : true;
        }

        /**
         * Marks the target as reached, binds the context to the current thread and wakes threads
         * waiting in needLogin.
         */
        private synchronized void successed() {
            status = dest;
            RequestContext.users.set(userContext);
            this.notifyAll();
        }

        private boolean contextLoaded() {
            return status == dest;
        }
    }

    private RequestContext() {
    }
}
