/*
 * Extends the user group bean with the group's own String id.
 */
package byd.platform.user.domain;

import byd.platform.IBeans.IUserGroup;

public class UserGroup extends IUserGroup {

    private String userGroupId;

    public String getUserGroupId() {
        return userGroupId;
    }

    public void setUserGroupId(String userGroupId) {
        this.userGroupId = userGroupId;
    }
}
