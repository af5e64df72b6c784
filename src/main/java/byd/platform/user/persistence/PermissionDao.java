/*
 * Reads permissions through the shared SqlMapClient, using named statements from the Permission
 * namespace; any SQLException passes straight to the caller.
 */
package byd.platform.user.persistence;

import byd.platform.common.RunningEnvironment;
import byd.platform.user.domain.Permission;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionDao {

    public List<Permission> getAllPermissions() throws SQLException {
        // The result list is raw in iBatis, so the element type is not checked until a caller
        // reads the elements.
        return InnerIbatis.sqlMapper.queryForList("Permission.getAllPermissions");
    }

    /**
     * 用户在当前运行系统（bps/webConfig.properties 的 system）中的权限
     */
    public List<Permission> getUserPermissionsInCurrentSystem(String userId) throws SQLException {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userid", userId);
        // The statement is given two parameters, the user id and the system id taken from the
        // running environment, so the same user can get different lists in different deployments.
        map.put("subsystemid", RunningEnvironment.getSystemID());
        return InnerIbatis.sqlMapper.queryForList("Permission.getUserPermissionsInCurrentSystem", map);
    }

    /**
     * 用户在所有系统中的权限
     */
    public List<Permission> getUserAllPermissions(String userId) throws SQLException {
        // Here the user id alone is the statement parameter, with no system filter.
        return InnerIbatis.sqlMapper.queryForList("Permission.getUserAllPermissions", userId);
    }
}
