/*
 * Role that carries the list of permissions assigned to it.
 */
package byd.platform.user.domain;

import byd.platform.IBeans.IRole;

import java.util.List;

public class Role extends IRole {

    private List<Permission> permissions;

    /**
     * Returns the held list itself, as a raw List.
     */
    public List getPermissions() {
        return permissions;
    }

    public void setPermissions(List<Permission> permissions) {
        this.permissions = permissions;
    }
}
