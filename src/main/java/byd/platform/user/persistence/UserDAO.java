/*
 * Fetches personal info for the members of a user group through InnerIbatis, returning null when
 * the query throws SQLException.
 */
package byd.platform.user.persistence;

import byd.platform.IBeans.IPersonalInfo;

import java.sql.SQLException;
import java.util.List;

public class UserDAO {

    public List<IPersonalInfo> getUsersUnderUserGroup(String userGroupId) {
        try {
            return InnerIbatis.sqlMapper.queryForList("User.getUsersUnderUserGroup", userGroupId);
        } catch (SQLException ex) {
            return null;
        }
    }
}
