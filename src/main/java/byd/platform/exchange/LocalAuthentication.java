/*
 * Serves as a guard service and the local login and logout handler. As a guard, its condition is
 * the inherited isLocalLogin. When that holds, it returns 1 so Guard moves on. Otherwise it
 * redirects to the login page with a returnUrl and returns Integer.MAX_VALUE so Guard ends the
 * request. login checks an MD5-hashed password against the account found by IAuthService, then
 * turns the web visitor into that user in RequestContext.
 */
package byd.platform.exchange;

import byd.platform.IAuthenticationService;
import byd.platform.common.RunningEnvironment;
import byd.platform.common.VisitorException;
import byd.platform.inner.service.IAuthService;
import byd.platform.service.IService;
import byd.platform.service.ServiceException;
import byd.platform.user.domain.Account;
import byd.platform.user.persistence.Encrypt;

import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LocalAuthentication extends AbstractAuthentication implements IAuthenticationService {
	public void login(String username, String password) throws ServiceException{
		if (username == null || username.trim().equals(""))
			throw VisitorException.getException(VisitorException.USERNAME_NULL);
		if (password == null || password.trim().equals(""))
			throw VisitorException.getException(VisitorException.PASSWORD_NULL);

		// Trimming before hashing means " abc " and "abc" give the same MD5 value.
		username = username.trim();
		password = password.trim();
		/* hash the password with MD5 */
		password = Encrypt.getMD5Value(password);
		
		Account account = new Account();
		account.setUserid(username);
		account.setPassword(password);
		
		IAuthService userService = IService.getService(IAuthService.class);
		account = userService.checkAccountAvailable(account);
		//如果账号存在且密码相同，账号合法
		String savedPassword = account.getPassword();
		// A missing stored password fails like a mismatch. The stored value is trimmed before
		// comparing to the hash.
		if (savedPassword == null || !savedPassword.trim().equals(password)){
			throw new RuntimeException("登录账号" + username + "密码错误");
		}
		
		RequestContext.webVisitorToUser(account);
	}
	
	public void logout(String... userid) throws ServiceException {
		try {
			// The userid arguments are not read. Only the current context's user id is cleared,
			// and any exception is swallowed.
			RequestContext.getUserContext().getLoginInfo().setUserid(null);
		} catch (Exception e) {
		}
	}

	@Override
	public boolean condition(String scope, String action) {
		return isLocalLogin();
	}

	@Override
	public int trueAction(HttpServletRequest httpRequest, HttpServletResponse httpResponse) {
		return 1;
	}
	
	@Override
	public int falseAction(HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws ServiceException {
		HttpServletRequest request = RequestContext.getRequest();
		
		// Built from RequestContext's request, not the parameter: context path, servlet path and
		// query.
		StringBuffer returnURL = new StringBuffer(
						request.getContextPath() + request.getServletPath()
					);
		String queryString = request.getQueryString();
		if(queryString != null) returnURL.append("?" + queryString);
		
		try {
			HttpServletResponse response = RequestContext.getResponse();
			// Single-argument URLEncoder.encode uses the platform charset. For example,
			// /app/order.do?id=5 becomes %2Fapp%2Forder.do%3Fid%3D5.
			response.sendRedirect(
					request.getContextPath() + RunningEnvironment.loginURL
					+ "?" + "returnUrl=" + URLEncoder.encode(returnURL.toString()));
			return Integer.MAX_VALUE;
		} catch (IOException ex) {
			// An IOException from the redirect is wrapped as NOT_KNOWN_ERROR with the original
			// attached.
			ServiceException e = VisitorException.getException(VisitorException.NOT_KNOWN_ERROR);
			e.setOriginalException(ex);
			throw e;
		}
	}
}
