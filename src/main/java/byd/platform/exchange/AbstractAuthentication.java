/*
 * Base class for authentication services. It answers whether the current request context holds a
 * logged-in user and can redirect a request back to its own URL. isLocalLogin walks from
 * UserBaseContext to Credential to user id and treats any missing link as not logged in. It throws
 * when the account is outside its validity period.
 */
package byd.platform.exchange;

import byd.platform.user.domain.Account;
import byd.platform.user.domain.Credential;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 凡是和用户身份验证相关的类都要继承此类
 */
public abstract class AbstractAuthentication {

    public static final String USERID_USERBASE = "USERID_USERBASE";

    /**
     * 判断是否用户已经在本地登录
     */
    public boolean isLocalLogin() {

        UserBaseContext userBase = RequestContext.getUserContext();
        if (userBase == null) {
            return false;
        }

        Credential credential = userBase.getLoginInfo();
        if (credential == null) {
            return false;
        }

        String userid = credential.getUserid();

        if (userid == null || userid.trim().length() == 0) {
            return false;
        }

        // Reached only with a non-blank user id. An out-of-period account raises an exception here
        // instead of returning false.
        Account account = userBase.getLoginInfo().getAccount();
        if (account.inValidPeriod() == false) {
            throw new RuntimeException("当前用户账户不在有效期范围内");
        }

        return true;
    }

    /**
     * 确定登录无误后加载用户人员信息
     */
    protected void loadPersonalInfo() {
        ;
    }

    protected void checkLoginStatus(HttpServletRequest hRequest, HttpServletResponse httpResponse) {

        // getSession(false) never creates a session. Without an existing session the method
        // returns without redirecting.
        HttpSession session = hRequest.getSession(false);

        if (session == null) {
            return;
        }

        String queryString = hRequest.getQueryString();
        // Example: context /app, servlet /home and query a=1 give /app/home?a=1. A null query
        // string adds no question mark.
        String returnUrl = hRequest.getContextPath() + hRequest.getServletPath()
                + (queryString != null ? "?" + queryString : "");

        try {
            httpResponse.sendRedirect(returnUrl);
        } catch (IOException ex) {
            throw new RuntimeException("在重定向至页面" + returnUrl + "时发生异常");
        }
    }
}
