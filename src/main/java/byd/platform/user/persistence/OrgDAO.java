/*
 * Looks up organization units through the shared InnerIbatis mapper, with one named statement per
 * method. Every lookup returns null when the query throws SQLException. For the single-object
 * lookups, null also comes back when no row matches, so the two cases look alike to callers.
 */
package byd.platform.user.persistence;

import byd.platform.IBeans.IOrganizationUnit;
import byd.platform.IUserContext;
import byd.platform.OrganizationService;
import byd.platform.service.IService;
import byd.platform.user.domain.OrganizationUnit;

import java.sql.SQLException;
import java.util.List;

public class OrgDAO implements OrganizationService {

    @Override
    public IOrganizationUnit getOrgById(long orgId) {
        try {
            return (OrganizationUnit) InnerIbatis.sqlMapper.queryForObject("Org.getOrgById", orgId);
        } catch (SQLException ex) {
            return null;
        }
    }

    public List<OrganizationUnit> getOrgByUserId(long userId) {
        try {
            // The user id is passed to the statement as a String, not as a long.
            return InnerIbatis.sqlMapper.queryForList("Org.getOrgByUserId", userId + "");
        } catch (SQLException ex) {
            return null;
        }
    }

    @Override
    public List<IOrganizationUnit> getDivisions() {
        try {
            return InnerIbatis.sqlMapper.queryForList("Org.getDivisions");
        } catch (SQLException ex) {
            return null;
        }
    }

    @Override
    public List<IOrganizationUnit> getChilden(long id) {
        try {
            return InnerIbatis.sqlMapper.queryForList("Org.getChilden", id);
        } catch (SQLException ex) {
            return null;
        }
    }

    @Override
    public IOrganizationUnit getOrgByCode(String orgCode) {
        try {
            return (OrganizationUnit) InnerIbatis.sqlMapper.queryForObject("Org.getOrgByCode", orgCode);
        } catch (SQLException ex) {
            return null;
        }
    }

    /**
     * A worker id may match at most one organization. No rows gives null; two or more throw a
     * RuntimeException naming the worker and the rows found.
     */
    @Override
    public IOrganizationUnit getOrgByWorkerId(String workerId) {
        OrganizationUnit org = null;
        try {
            List list = InnerIbatis.sqlMapper.queryForList("Org.getOrgByWorkerId", workerId);
            if (list != null && !list.isEmpty()) {
                if (list.size() > 1) {
                    throw new RuntimeException("工号为" + workerId + "的用户同时隶属于多个部门" + list);
                }
                org = (OrganizationUnit) list.get(0);
            }
            return org;
        } catch (SQLException ex) {
            return null;
        }
    }

    /**
     * Manual check: prints one organization by code, then resolves IUserContext through IService
     * and asks about a user group.
     */
    public static void main(String... s) throws SQLException {
        System.out.println("" + new OrgDAO().getOrgByCode("2"));
        IUserContext userContext = IService.getService(IUserContext.class);
        userContext.underUserGroup("duizhangyuan");
    }
}
