/*
 * Looks up the people under a user group, one person by worker id, and the organization unit a
 * worker belongs to.
 */
package byd.platform;

import byd.platform.IBeans.IOrganizationUnit;
import byd.platform.IBeans.IPersonalInfo;

import java.util.List;

/**
 * 受控资源查询
 */
public interface IControlledResources {

    List<IPersonalInfo> getUsersUnderUserGroup(String userGroupId);

    IPersonalInfo getUserByWorkerId(String id);

    IOrganizationUnit getOrgByUserWorkerId(String workerId);
}
