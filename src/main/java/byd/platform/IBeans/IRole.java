/*
 * Bean for a role with a String id and a display name; clone copies both, and because they are
 * Strings the copy is independent of the original.
 */
package byd.platform.IBeans;

import java.io.Serializable;

/**
 * 角色
 */
public class IRole implements Cloneable, Serializable {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public IRole clone() {
        try {
            return (IRole) super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new RuntimeException(ex);
        }
    }
}
