/*
 * Reads roles through InnerIbatis.
 */
package byd.platform.user.persistence;

import byd.platform.common.RunningEnvironment;
import byd.platform.user.domain.Role;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoleDao {

    /**
     * Scopes the permission query to the running subsystem by passing
     * RunningEnvironment.getSystemID() as "subsystemid" next to "pid"; SQL errors give null.
     */
    public List<Role> getRolesUsingPermission(Integer permissionId) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("pid", permissionId);
        map.put("subsystemid", RunningEnvironment.getSystemID());
        try {
            return InnerIbatis.sqlMapper.queryForList("Role.selectRolesUsingPermission", map);
        } catch (SQLException ex) {
            return null;
        }
    }

    /**
     * Unlike the method above, this lets SQLException reach the caller.
     */
    public List<Role> getUserRoles(String userid) throws SQLException {
        return InnerIbatis.sqlMapper.queryForList("Role.selectRoleByUserID", userid);
    }
}
