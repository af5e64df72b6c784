/*
 * Queries organization units by id, code or worker id, and lists the divisions and the children of
 * one unit.
 */
package byd.platform;

import byd.platform.IBeans.IOrganizationUnit;

import java.util.List;

/**
 * 组织查询
 */
public interface OrganizationService {

    IOrganizationUnit getOrgById(long orgId);

    List<IOrganizationUnit> getDivisions();

    List<IOrganizationUnit> getChilden(long id);

    IOrganizationUnit getOrgByCode(String orgCode);

    IOrganizationUnit getOrgByWorkerId(String workerId);
}
