/*
 * Looks up user groups through InnerIbatis. One method takes a user id. The other packs group
 * type, code and parent code into an IUserGroup that serves as the query parameter. Both return
 * null on SQLException, and only the second logs it.
 */
package byd.platform.user.persistence;

import byd.platform.IBeans.IUserGroup;
import byd.platform.user.domain.UserGroup;

import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UserGroupDao {

    public List<UserGroup> getUserGroups(String userId) {
        try {
            return InnerIbatis.sqlMapper.queryForList("UserGroup.getUserGroups", userId);
        } catch (SQLException ex) {
            return null;
        }
    }

    public List<IUserGroup> getUserGroups(String groupType, String groupCode, String pgroupCode) {
        try {
            IUserGroup iug = new IUserGroup();
            iug.setGroupCode(groupCode);
            iug.setGroupType(groupType);
            iug.setPgroupCode(pgroupCode);
            return InnerIbatis.sqlMapper.queryForList("UserGroup.getUserGroupBygroup", iug);
        } catch (SQLException ex) {
            Logger.getLogger(UserGroupDao.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    /**
     * Manual check: prints the group data of the first group found for type "6", code "A200" and
     * parent "6". It throws if that lookup returns null or an empty list.
     */
    public static void main(String... s) throws SQLException {
        System.out.println("" + new UserGroupDao().getUserGroups("6", "A200", "6").get(0).getGroupData());
    }
}
