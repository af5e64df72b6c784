/*
 * Reads and updates user-center accounts and personal info through its own SqlMapClient, built
 * once when the class loads from bps/userCenterDataSource.xml. If that file cannot be read, class
 * initialization throws and the class cannot be used. Each method handles SQL errors differently.
 * updateUser wraps them in a RuntimeException. The select methods print or log them and return
 * null or an empty array. getPersonalInfoByUserId and updatePersonalInfo pass them on to the
 * caller.
 */
package byd.platform.user.persistence;

import byd.platform.IBeans.IPersonalInfo;
import byd.platform.user.domain.Account;
import byd.platform.user.domain.PersonalInfo;

import com.ibatis.common.resources.Resources;
import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.client.SqlMapClientBuilder;

import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SysAccessDao {

    private static SqlMapClient userCenterConnection;

    static {
        try {
            Reader reader = Resources.getResourceAsReader("bps/userCenterDataSource.xml");
            userCenterConnection = SqlMapClientBuilder.buildSqlMapClient(reader);
            reader.close();
        } catch (IOException e) {
            throw new RuntimeException("Something bad happened while building the SqlMapClient instance." + e, e);
        }
    }

    public void updateUser(Account user) {
        try {
            userCenterConnection.update("Access.updateUser", user);
        } catch (SQLException ex) {
            ex.printStackTrace();
            throw new RuntimeException("更新用户账户信息时，发生数据库错误！", ex);
        }
    }

    /**
     * On a SQL error, prints the vendor error code and stack trace and returns null.
     */
    public Account selectAccount(String userid) {
        Account p = null;
        try {
            p = (Account) userCenterConnection.queryForObject("Access.selectUser", userid);
        } catch (SQLException e) {
            System.out.println("errorcode=" + e.getErrorCode());
            e.printStackTrace();
        }
        return p;
    }

    /**
     * A null or blank userid gives null, and no rows gives an empty array. Otherwise each row's
     * CODE column becomes one element, in query order. After a logged SQLException the empty array
     * is returned.
     */
    public String[] getUserSuppCode(String userid) {
        if (userid != null && !userid.trim().equals("")) {
            String[] codes = new String[0];
            try {
                List<Map<String, String>> list = userCenterConnection.queryForList("Access.getSuppProp", userid);
                if (list == null || list.size() == 0) {
                    return codes;
                }
                List<String> codeList = new LinkedList<String>();
                for (Map<String, String> map : list) {
                    codeList.add(map.get("CODE"));
                }
                // The zero-length array only supplies the type; toArray allocates one of the
                // list's size.
                codes = codeList.toArray(codes);
            } catch (SQLException ex) {
                Logger.getLogger(SysAccessDao.class.getName()).log(Level.SEVERE, null, ex);
            }
            return codes;
        }
        return null;
    }

    public PersonalInfo getPersonalInfoByUserId(String userid) throws SQLException {
        return (PersonalInfo) userCenterConnection.queryForObject("Access.getUserById", userid);
    }

    public void updatePersonalInfo(IPersonalInfo info) throws SQLException {
        userCenterConnection.update("Access.updatePersonalInfo", info);
    }

    public PersonalInfo getPersonalInfoByWorkerId(String workerId) {
        try {
            return (PersonalInfo) userCenterConnection.queryForObject("Access.getUserByWorkerId", workerId);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
