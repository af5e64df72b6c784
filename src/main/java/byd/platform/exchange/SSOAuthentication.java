/*
 * Authenticates through CAS single sign-on by comparing the user id CAS put in the session with
 * the locally logged-in user. condition reports whether isLocalLogin() holds and the two ids
 * match; when they do not, falseAction drops the session's Shell and logs the CAS user in locally
 * through RequestContext.webVisitorToUser. login does nothing, and logout clears only the local
 * user id.
 */
package byd.platform.exchange;

import byd.platform.IAuthenticationService;
import byd.platform.service.ServiceException;
import byd.platform.user.domain.Account;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import edu.yale.its.tp.cas.client.filter.CASFilter;

public class SSOAuthentication extends AbstractAuthentication implements IAuthenticationService {

    @Override
    public void login(String username, String password) throws ServiceException {
    }

    /**
     * The given ids are ignored; a missing user context makes the call end quietly.
     */
    @Override
    public void logout(String... userid) throws ServiceException {
        try {
            RequestContext.getUserContext().getLoginInfo().setUserid(null);
        } catch (Exception ex) {
        }
        // only the local login is cleared, the SSO session is kept
    }

    /**
     * Any exception, such as a null CAS user id reaching equals, is printed and counts as false.
     */
    @Override
    public boolean condition(String scope, String action)
            throws ServiceException {
        try {
            return isLocalLogin()
                    && retrieveUserID().equals(
                    RequestContext.getUserContext().getLoginInfo()
                            .getUserid());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public int trueAction(HttpServletRequest httpRequest,
            HttpServletResponse httpResponse) {
        return 1;
    }

    /**
     * Returns 1, as trueAction does; any failure, including a missing CAS user id, is thrown
     * wrapped instead.
     */
    @Override
    public int falseAction(HttpServletRequest httpRequest,
            HttpServletResponse httpResponse) {
        /**
         * Remove the user context from the session,
         * so it is loaded again for the SSO user.
         */
        RequestContext.clearSession();
        try {
            final String userID = retrieveUserID();
            if (userID == null || userID.trim().length() == 0) {
                throw new RuntimeException("无法获得userID");
            } else {
                Account credential = new Account();
                credential.setUserid(userID);
                RequestContext.webVisitorToUser(credential);
                return 1;
            }
        } catch (Exception e) {
            throw new RuntimeException("单一登录失败", e);
        }
    }

    /**
     * 从本地检索userID
     */
    private String retrieveUserID() {
        // Returns null without creating a session when the request, session or CAS attribute is
        // missing, or the id is blank after trimming.
        HttpServletRequest request = RequestContext.getRequest();
        if (request == null) {
            return null;
        }
        HttpSession session = request.getSession(false);
        if (session == null) {
            return null;
        }
        Object userObj = session.getAttribute(CASFilter.CAS_FILTER_USER);
        if (userObj == null) {
            return null;
        }
        String userID = userObj.toString().trim();
        if (userID == null || userID.length() == 0) {
            return null;
        }
        return userID;
    }
}
