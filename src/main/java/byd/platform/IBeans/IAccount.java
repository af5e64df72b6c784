/*
 * Holds one login account as a user id and password pair that can be copied and serialized. clone
 * makes a field-for-field copy, and because both fields are Strings, setting a field on the copy
 * leaves the original unchanged.
 */
package byd.platform.IBeans;

import java.io.Serializable;

/**
 * 用户账号
 */
public class IAccount implements Cloneable, Serializable {

    private String userid;
    private String password;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public IAccount clone() {
        try {
            return (IAccount) super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new RuntimeException(ex);
        }
    }
}
