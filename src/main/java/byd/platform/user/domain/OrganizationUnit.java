/*
 * Adds no fields or behaviour to the organization unit bean; it only gives it a type in the domain
 * package.
 */
package byd.platform.user.domain;

import byd.platform.IBeans.IOrganizationUnit;

public class OrganizationUnit extends IOrganizationUnit {
}
