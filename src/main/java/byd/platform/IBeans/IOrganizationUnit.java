/*
 * Serializable bean for one organization unit, holding a numeric id, a code and a name, with a
 * clone that copies all three fields.
 */
package byd.platform.IBeans;

import java.io.Serializable;

/**
 * 组织
 */
public class IOrganizationUnit implements Cloneable, Serializable {

    private long id;
    private String code;
    private String name;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public IOrganizationUnit clone() {
        try {
            return (IOrganizationUnit) super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Joins code and name with a single space, so code D01 and name Sales give "D01 Sales"; a
     * field that was never set prints as null.
     */
    @Override
    public String toString() {
        return code + " " + name;
    }
}
