/*
 * Authentication service that relies on a CAS assertion already placed in the HTTP session.
 * condition reports isLocalLogin. When that is false, falseAction reads the assertion's principal
 * name and makes the request context a user with that id, or an anonymous user when no id is
 * found. login is unsupported, and logout removes the assertion and invalidates the session.
 */
package byd.platform.exchange;

import byd.platform.IAuthenticationService;
import byd.platform.service.ServiceException;
import byd.platform.user.domain.Account;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.jasig.cas.client.validation.Assertion;

public class CAS_client_3_1_12 extends AbstractAuthentication implements IAuthenticationService {

    /**
     * Session attribute name holding the CAS Assertion. Both retrieveUserID and logout rely on it.
     */
    private static final String user_ID_key = "_const_cas_assertion_";

    public void login(String username, String password) throws ServiceException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void logout(String... userid) throws ServiceException {
        // getSession(true) creates a session if none exists. Any failure, such as a session that
        // is already invalidated, is ignored, and the userid arguments are never read.
        try {
            HttpSession session = RequestContext.getRequest().getSession(true);
            session.removeAttribute(user_ID_key);
            session.invalidate();
        } catch (Exception ex) {
            //任何操作不需要
        }
    }

    /**
     * isLocalLogin can throw a RuntimeException for an account outside its validity period, and
     * that exception passes through here.
     */
    public boolean condition(String scope, String action) throws ServiceException {
        return isLocalLogin();
    }

    public int trueAction(HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws ServiceException {
        return 1;
    }

    public int falseAction(HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws ServiceException {

        String userID = retrieveUserID();

        if (userID == null) {
            RequestContext.anonymousToUser();
        } else {
            // Only the user id is set on the new Account before it is handed to RequestContext.
            Account credential = new Account();
            credential.setUserid(userID);

            RequestContext.webVisitorToUser(credential);
        }

        return 1;
    }

    /**
     * Each missing step yields null: no request, no session, no assertion, or a blank principal
     * name. falseAction turns that null into an anonymous user.
     */
    private String retrieveUserID() {

        HttpServletRequest request = RequestContext.getRequest();
        if (request == null) {
            return null;
        }
        HttpSession session = request.getSession(false);
        if (session == null) {
            return null;
        }

        Assertion assertion = (Assertion) session.getAttribute(user_ID_key);
        if (assertion == null) {
            return null;
        }

        String userID = assertion.getPrincipal().getName();
        if (userID == null || userID.trim().length() == 0) {
            return null;
        }

        return userID;
    }
}
