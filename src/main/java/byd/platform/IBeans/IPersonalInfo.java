/*
 * Serializable, cloneable bean for a person's details: a String id, the user id and worker id that
 * link the person to an account and a worker record, name parts, email and telephone. Every field
 * is an independent String with a plain getter and setter, and nothing here derives one field from
 * another.
 */
package byd.platform.IBeans;

import java.io.Serializable;

/**
 * 个人信息
 */
public class IPersonalInfo implements Cloneable, Serializable {

    private String id;
    private String userID;
    private String workerId;
    /**
     * name, fullName and the three name parts are stored separately, so setting firstName or
     * lastName never changes fullName or name; a caller that wants them to agree must set each
     * one.
     */
    private String name;
    private String fullName;
    private String firstName;
    private String middleName;
    private String lastName;
    private String email;
    private String telephone;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getWorkerId() {
        return workerId;
    }

    public void setWorkerId(String workerId) {
        this.workerId = workerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    /**
     * A shallow copy is enough because every field is an immutable String, so changes to the
     * clone's fields never reach the original.
     */
    @Override
    public IPersonalInfo clone() {
        try {
            return (IPersonalInfo) super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new RuntimeException(ex);
        }
    }
}
