/*
 * Servlet filter that ties each HTTP session to the client address of its first request. It stores
 * the signed-in user ID, read from what a CAS client filter left in the session, under a session
 * attribute of its own. An address change ends the session and redirects to the same URL.
 * Otherwise the CAS key is detected once per filter instance and used to fill in the ID before the
 * chain runs.
 */
package byd.platform.service.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.jasig.cas.client.validation.Assertion;

/**
 * 通过SESSION检查用户ID,添加用户信息
 *
 */
public class UserIDRetriever implements Filter {

    /**
     * Session attribute holding the user ID this filter resolved. It is read first, so the CAS
     * lookup runs once per session.
     */
    public static final String USERID_USERBASE = "USERID_USERBASE";
    /**
     * Session attribute holding the remote address seen on the session's first request.
     */
    public static final String IP = "client_IP";
    /**
     * Starts as USERID_EMPTY. Once a CAS key is found in any session, it is switched for this
     * filter instance and never reset, so later requests skip detection.
     */
    public CAS CAS_USER_KEY = CAS.USERID_EMPTY;

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        HttpServletResponse httpResponse = (HttpServletResponse) response;
        HttpSession session = httpRequest.getSession(true);
        String session_ip = (String) session.getAttribute(IP);
        String client_ip = httpRequest.getRemoteAddr();
        
        // A later request from another address drops the session and is redirected to the same
        // path and query, which then opens a fresh session.
        if (session_ip == null) {
            session.setAttribute(IP, client_ip);
        } else if (!session_ip.equals(client_ip)) {
            session.invalidate();
            String queryString = httpRequest.getQueryString();
            String returnUrl = httpRequest.getContextPath() + httpRequest.getServletPath()
                + (queryString != null ? "?" + queryString : "");
            httpResponse.sendRedirect(returnUrl);
            return;
        }
        if (CAS_USER_KEY.equals(CAS.USERID_EMPTY)) {
            if (session.getAttribute(CAS.CAS_FILTER_USER_3_1_12.getSessionKey()) != null) {
                CAS_USER_KEY = CAS.CAS_FILTER_USER_3_1_12;
            } else if (session.getAttribute(CAS.CAS_FILTER_USER.getSessionKey()) != null) {
                CAS_USER_KEY = CAS.CAS_FILTER_USER;
            }
        }

        // With no CAS data found, requests pass through without any user ID being set.
        if (CAS_USER_KEY.equals(CAS.USERID_EMPTY)) {
            chain.doFilter(request, response);
        } else {
            String userid = (String) session.getAttribute(USERID_USERBASE);
            if (userid == null) {
                userid = CAS_USER_KEY.getUserID(session);
                session.setAttribute(USERID_USERBASE, userid);
            }
            chain.doFilter(request, response);
            // a logout during the chain has invalidated the session
            session = httpRequest.getSession(false);
            // The ID captured before the chain is written back if a session still exists, whether
            // it is the old one or one created downstream.
            if (session != null) {
                session.setAttribute(USERID_USERBASE, userid);
            }
        }

    }

    @Override
    public void destroy() {
    }

    /**
     * Each constant knows one session key and how to read the user ID under it. USERID_EMPTY only
     * marks that no key was detected, and it throws if used.
     */
    public static enum CAS {

        USERID_EMPTY {
            @Override
            public String getSessionKey() {
                throw new UnsupportedOperationException("Not supported yet.");
            }

            @Override
            public String getUserID(HttpSession session) {
                throw new UnsupportedOperationException("Not supported yet.");
            }
        },
        CAS_FILTER_USER {
            private String key = "edu.yale.its.tp.cas.client.filter.user";

            @Override
            public String getSessionKey() {
                return key;
            }

            @Override
            public String getUserID(HttpSession session) {
                return (String) session.getAttribute(key);
            }
        },
        CAS_FILTER_USER_3_1_12 {
            private String key = "_const_cas_assertion_";

            public String getSessionKey() {
                return key;
            }

            @Override
            public String getUserID(HttpSession session) {
                // Returns null when there is no assertion or when its principal name is blank.
                Assertion assertion = (Assertion) session.getAttribute(key);
                if (assertion == null) {
                    return null;
                } else {
                    String userID = assertion.getPrincipal().getName();
                    if (userID == null || userID.trim().length() == 0) {
                        return null;
                    } else {
                        return userID;
                    }
                }
            }
        };

        public abstract String getSessionKey();

        public abstract String getUserID(HttpSession session);
    }
}
