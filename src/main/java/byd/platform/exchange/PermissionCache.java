/*
 * Loads permission records through PermissionDao and answers whether a path, a path plus action,
 * or a permission code is allowed. A static initializer reads every permission once into a shared
 * lookup keyed "scope?method" and collects the public path prefixes from type "0" records. Each
 * per-user instance from getUserPermissions calls refreshCache, which sorts that user's records
 * into denied actions, allowed actions, allowed path prefixes and authorized codes, then swaps the
 * new maps in under the instance lock. valid(scope, action) checks public paths, then denials
 * before grants, then path prefixes, and refreshes once before answering false.
 */
package byd.platform.exchange;

import byd.platform.user.domain.Permission;
import byd.platform.user.persistence.PermissionDao;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 权限缓存，仅在权限系统内部可见
 *
 */
class PermissionCache {

    /**
     * 公共资源，无权限控制
     */
    private static final String PublicResource = "0";
    /**
     * 动作权限，动作编码支持多个，竖线分隔
     */
    private static final String yesAction = "1";
    /**
     * 页面权限
     */
    private static final String yesPage = "2";
    /**
     * 禁止的动作
     */
    private static final String noAction = "3";
    /**
     * Type "4" records carry a code that refreshCache registers; a record with an operation
     * becomes an action grant, and one without becomes a path grant.
     */
    private static final String standardAction = "4";
    /**
     * refreshCache skips records of this type when building its scope maps.
     */
    private static final String temp = "-100";
    /**
     * 全部权限，按 "资源?方法" 索引
     */
    private static volatile Map<String, Permission> lookup =
            new HashMap<String, Permission>();
    /**
     * Filled only by the static initializer; any scope equal to or starting with an entry passes
     * every valid check, for every instance.
     */
    private static final Set<String> publicPath = new HashSet<String>();

    /**
     * Shared instance for visitors who are not logged in: only public paths pass, its own maps
     * stay empty, and it never refreshes, so valid(code) is always false for it.
     */
    private static final PermissionCache anonymousPermissionCache = new PermissionCache() {
        @Override
        public boolean valid(String scope, String action) {
            if (publicPath.contains(scope)) {
                return true;
            }
            for (String key : publicPath) {
                if (scope.startsWith(key)) {
                    return true;
                }
            }
            return false;
        }
    };

    public static PermissionCache getAnonymousPermissions() {
        return anonymousPermissionCache;
    }

    /**
     * A null method is looked up as "", giving a key such as "/page?"; returns null when nothing
     * was registered under the key.
     */
    public static Permission getPermission(String scope, String method) {
        if (method == null) {
            method = "";
        }
        return lookup.get(getActionKey(scope, method));
    }

    static {
        // Runs once at class load; an SQLException from getAllPermissions is printed and leaves
        // lookup and publicPath empty for the life of the class.
        try {
            List<Permission> list = new PermissionDao().getAllPermissions();
            for (final Permission p : list) {
                String scopes = p.getScope();
                if (scopes == null) {
                    continue;
                }
                String type = p.getType();
                if (type == null || type.trim().length() == 0) {
                    continue;
                }
                type = type.trim();

                // Scopes are "|"-separated, so "/a|/b" yields two entries.
                String[] scopeArray = scopes.split("\\|");
                String[] methodArray = new String[0];
                String op = p.getOperation();

                // Public scopes are added untrimmed, so surrounding spaces become part of the
                // prefix that valid matches.
                if (type.equals(PublicResource)) {
                    publicPath.addAll(Arrays.asList(scopeArray));
                }

                // A blank or missing operation leaves methodArray empty, so the record is never
                // put into lookup, although a public one still reached publicPath above.
                if (op == null || op.trim().length() == 0);
                else {
                    methodArray = op.trim().split("\\|");
                }
                // Every scope is paired with every method: scopes "/a|/b" and operation "save|del"
                // give four keys such as "/a?save"; a later record with the same key replaces the
                // earlier one.
                for (String page : scopeArray) {
                    for (String method : methodArray) {
                        lookup.put(getActionKey(page.trim(), method.trim()), p);
                    }
                }
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }
    /**
     * 该用户的ID
     */
    private String userId = null;
    /**
     * Set by valid after a miss triggers a refresh, so the retry that follows answers false
     * instead of refreshing again.
     */
    private boolean checkAgain = false;
    /**
     * These four maps are only ever replaced as a whole by refreshCache, never changed after being
     * assigned; keys are "scope?action" or a path prefix, values are record ids.
     */
    private volatile Map<String, Permission> authorized = new HashMap<String, Permission>();
    private volatile Map<String, Integer> notAllowedActions = new HashMap<String, Integer>();
    private volatile Map<String, Integer> allowedPaths = new HashMap<String, Integer>();
    private volatile Map<String, Integer> allowedActions = new HashMap<String, Integer>();

    private PermissionCache() {
    }

    /**
     * Each call builds a new instance and queries the database at once.
     */
    public static PermissionCache getUserPermissions(String userId) {
        PermissionCache userCache = new PermissionCache();
        userCache.userId = userId;
        userCache.refreshCache();
        return userCache;
    }

    /**
     * Builds everything in local maps first, so an SQLException or a null result returns early and
     * leaves the current maps untouched.
     */
    public void refreshCache() {
        PermissionDao permissionDao = new PermissionDao();
        {
            Set<Permission> refreshPermission = null;
            try {
                refreshPermission = new HashSet<Permission>(permissionDao.getUserPermissionsInCurrentSystem(userId));
            } catch (SQLException ex) {
                ex.printStackTrace();
                return;
            }
            if (refreshPermission == null) {
                return;
            }
            final Map<String, Integer> allowedActionsTemp = new HashMap<String, Integer>();
            final Map<String, Integer> allowedPathsTemp = new HashMap<String, Integer>();
            final Map<String, Integer> notAllowedActionsTemp = new HashMap<String, Integer>();
            final Map<String, Permission> authorizedActions = new HashMap<String, Permission>();
            for (Permission p : refreshPermission) {
                String type = p.getType();
                if (type == null || type.trim().equals("")) {
                    continue;
                }
                type = type.trim();
                // Type "4" needs a non-blank code or the whole refresh fails; when two records
                // share a code, the first one seen keeps it.
                if (type.equals(standardAction)) {
                    String code = p.getCode();
                    if (code == null) {
                        throw new RuntimeException("权限代码为空，或者存在重复的权限代码：" + p);
                    }
                    code = code.trim();
                    if (code.length() == 0) {
                        throw new RuntimeException("权限代码为空：" + p);
                    }

                    if (!authorizedActions.containsKey(code)) {
                        authorizedActions.put(code, p);
                    }
                }


                // Records without a scope contribute only their code, registered above.
                if (!(p.getScope() == null || p.getScope().trim().length() == 0)) {

                    String op = p.getOperation();
                    op = op == null ? "" : op;
                    op = op.trim();
                    Integer id = p.getId();
                    try {
                        // Type "1", or type "4" with an operation, is an action grant; checkAction
                        // rejects a type "1" record with a blank operation.
                        if (type.equals(yesAction)
                                || (type.equals(standardAction) && op.length() != 0)) {

                            checkAction(p);
                            // The operation is split before trimming, and each part is trimmed and
                            // blank parts skipped: scope "/x" with "add| edit" gives "/x?add" and
                            // "/x?edit".
                            String[] actions = p.getOperation().split("\\|");
                            String[] scopes = p.getScope().trim().split("\\|");

                            for (String action : actions) {
                                action = action.trim();
                                if (action.length() == 0) {
                                    continue;
                                }
                                for (String scope : scopes) {
                                    allowedActionsTemp.put(getActionKey(scope.trim(), action), id);
                                }
                            }
                        } else if (type.equals(yesPage)
                                || (type.equals(standardAction) && op.length() == 0)) {

                            String[] scopes = p.getScope().split("\\|");
                            for (String scope : scopes) {
                                scope = scope.trim();
                                if (scope.length() == 0) {
                                    continue;
                                }

                                allowedPathsTemp.put(scope, id);
                            }

                        } else if (type.equals(noAction)) {
                            checkAction(p);
                            String[] scopes = p.getScope().split("\\|");
                            String[] actions = p.getOperation().split("\\|");
                            for (String scope : scopes) {
                                scope = scope.trim();
                                if (scope.length() == 0) {
                                    continue;
                                }
                                for (String action : actions) {

                                    notAllowedActionsTemp.put(getActionKey(scope, action.trim()), id);

                                }
                            }
                        } else if (type.equals(temp)) {
                            continue;
                        } else {
                            continue;
                        }
                    } catch (Exception e) {
                        throw new RuntimeException("更新权限管控数据时发生异常，异常数据：" + p + " 异常原因: " + e);
                    }
                }
            }
            // The four new maps replace the old ones together under the instance lock.
            synchronized (this) {
                notAllowedActions = notAllowedActionsTemp;
                allowedPaths = allowedPathsTemp;
                allowedActions = allowedActionsTemp;
                authorized = authorizedActions;
            }
            // a separate copy, so the published map is not modified
            final Map<String, Permission> authorizedActions2 = new HashMap<String, Permission>(authorizedActions);
            try {
                // Second pass: codes from every record returned for the user are added unless the
                // record has type "3"; a later record replaces an earlier one with the same code.
                List<Permission> list = permissionDao.getUserAllPermissions(userId);
                // With no records the exception is printed and authorized keeps only the type "4"
                // codes from the first pass.
                if (list == null || list.size() == 0) {
                    new Exception("用户userid为" + userId + "的用户没有任何权限").printStackTrace();
                    return;
                }
                for (Permission p : list) {
                    String pCode = p.getCode();
                    if (pCode == null || pCode.trim().length() == 0) {
                        continue;
                    }
                    String type = p.getType();
                    // Only a non-blank type is trimmed; a null type is not "3", so such a record
                    // still adds its code.
                    if (type != null && type.trim().length() != 0) {
                        type = type.trim();
                    }
                    if (noAction.equals(type)) {
                        continue;
                    }
                    authorizedActions2.put(pCode.trim(), p);
                }

                synchronized (this) {
                    authorized = authorizedActions2;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 权限合法性校验
     */
    public boolean valid(String scope, String action) {
        // Public paths pass first, by exact match or prefix: an entry "/pub" lets "/pub/list"
        // through.
        if (publicPath.contains(scope)) {
            return true;
        }
        for (String key : publicPath) {
            if (scope.startsWith(key)) {
                return true;
            }
        }
        // For the same "scope?action" key a denial wins over a grant; with a null action only path
        // checks apply.
        if (action != null) {
            String key = getActionKey(scope, action);
            if (notAllowedActions.containsKey(key)) {
                return false;
            } else if (allowedActions.containsKey(key)) {
                return true;
            }
        }

        if (allowedPaths.containsKey(scope)) {
            return true;
        }

        // A path grant covers every scope that starts with it, so "/order" also admits
        // "/order/edit".
        Iterator iter = allowedPaths.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = entry.getKey().toString();
            if (scope.startsWith(key)) {
                return true;
            }
        }


        // On a miss the cache is refreshed and the check repeated once; the repeated miss clears
        // the flag and returns false. If the repeat succeeds the flag stays set, so the next miss
        // returns false without refreshing.
        if (checkAgain) {
            checkAgain = false;
            return false;
        } else {
            refreshCache();
            checkAgain = true;
            return valid(scope, action);
        }
    }

    /**
     * Null or blank codes are false; otherwise the trimmed code is looked up among authorized
     * codes.
     */
    public boolean valid(String permissionCode) {
        return ((permissionCode != null) && (permissionCode.trim().length() != 0)) ? authorized.containsKey(permissionCode.trim()) : false;
    }

    /**
     * Joins scope and action with "?", e.g. "/order" and "save" become "/order?save".
     */
    private static String getActionKey(String scope, String action) {
        return scope + "?" + action;
    }

    /**
     * Throws when the operation is null or blank; used for type "1" and type "3" records.
     */
    private static void checkAction(Permission p) {
        if (p.getOperation() == null || p.getOperation().trim().length() == 0) {
            throw new RuntimeException("存在权限管控配置错误," + "没有配置方法字段：" + p);
        }
    }
}
