/*
 * Serializable bean for a user group, holding its type, its code, the code of the group above it,
 * and its data as one string.
 */
package byd.platform.IBeans;

import java.io.Serializable;

/**
 * 用户组：类型、代码、上级代码及其数据
 */
public class IUserGroup implements Serializable {

    /**
     * Unlike the other beans in this package, this class has no clone, so a copy has to be made
     * field by field.
     */
    private String groupType;
    private String groupCode;
    private String pgroupCode;
    /**
     * Kept as one opaque string; nothing here parses it or checks its format.
     */
    private String groupData;

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public String getGroupCode() {
        return groupCode;
    }

    public void setGroupCode(String groupCode) {
        this.groupCode = groupCode;
    }

    public String getPgroupCode() {
        return pgroupCode;
    }

    public void setPgroupCode(String pgroupCode) {
        this.pgroupCode = pgroupCode;
    }

    public String getGroupData() {
        return groupData;
    }

    public void setGroupData(String groupData) {
        this.groupData = groupData;
    }
}
