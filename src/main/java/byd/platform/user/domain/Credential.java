/*
 * Serializable login record linking a user id to its Account and to the moment the record was
 * created.
 */
package byd.platform.user.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * 登录凭证：登录账号及登录时间
 */
public class Credential implements Serializable {

    private String userid;
    private Account account;
    /**
     * Set once when the object is built and final, so it records when the credential was
     * constructed, not when the setters later fill it in.
     */
    private final Date loginTime = new Date();

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public Date getLoginTime() {
        return loginTime;
    }
}
