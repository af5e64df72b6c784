/*
 * Implements IControlledResources by passing each lookup to a newly created DAO: group members
 * through UserDAO, a person by worker id through SysAccessDao, and a worker's organization unit
 * through OrgDAO.
 */
package byd.platform.exchange;

import byd.platform.IBeans.IOrganizationUnit;
import byd.platform.IBeans.IPersonalInfo;
import byd.platform.IControlledResources;
import byd.platform.user.persistence.OrgDAO;
import byd.platform.user.persistence.SysAccessDao;
import byd.platform.user.persistence.UserDAO;

import java.util.List;

/**
 *	提供给Service层使用的接口IControlledResources的实现类
 */
public class ControlledResources implements IControlledResources {

    /**
     * No state is kept between calls, and every result comes straight from the DAO.
     */
    public List<IPersonalInfo> getUsersUnderUserGroup(String userGroupId) {
        return new UserDAO().getUsersUnderUserGroup(userGroupId);
    }

    public IPersonalInfo getUserByWorkerId(String id) {
        return new SysAccessDao().getPersonalInfoByWorkerId(id);
    }

    public IOrganizationUnit getOrgByUserWorkerId(String workerId) {
        return new OrgDAO().getOrgByWorkerId(workerId);
    }
}
