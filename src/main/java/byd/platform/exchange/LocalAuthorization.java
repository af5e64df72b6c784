/*
 * A guard service that passes a request (returns 1) when the current user context is authorized
 * for the servlet path and action. A denied request is redirected to the no-permission page if the
 * response is committed. Otherwise it gets an HTML page naming the escaped scope and action and
 * the stored permission, if any. Both denial branches return Integer.MAX_VALUE, so Guard stops
 * without calling the chain.
 */
package byd.platform.exchange;

import byd.platform.IAuthorizationService;
import byd.platform.common.RunningEnvironment;
import byd.platform.user.domain.Permission;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LocalAuthorization implements IAuthorizationService {
	@Override
	public boolean condition(String scope, String action) {
		return RequestContext.getUserContext().authorizedTo(scope, action);
	}
	
	@Override
	public int trueAction(HttpServletRequest httpRequest, HttpServletResponse httpResponse) {
		return 1;
	}
	
	public int falseAction(HttpServletRequest httpRequest, HttpServletResponse httpResponse) {
		if (httpResponse.isCommitted()){//response has already been committed! 
			try {
				httpResponse.sendRedirect(
					httpResponse.encodeRedirectURL(
							httpRequest.getContextPath() + RunningEnvironment.getNoPermissionURL())
				);
			} catch (IOException ex){
				throw new RuntimeException("返回无权限页面时报错" + ex);
			}
		}
		else {
			try {
				String scope = httpRequest.getServletPath();
				// Only __METHOD is read here, with no fallback to the method parameter.
				String action = httpRequest.getParameter("__METHOD");
				StringBuilder builder = new StringBuilder();
				builder.append("您无操作权限");
				builder.append(" scope: ").append(escapeHtml(scope)).append("<br/>");
				builder.append(" action: ").append(escapeHtml(action)).append("<br/>");
				
				// A null lookup result is reported as a permission not yet maintained in the
				// system.
				Permission permission = PermissionCache.getPermission(scope, action);
				if(permission == null) 
					builder.append("该权限尚未在系统中维护");
				else
					builder.append("该权限在系统中的权限为：" + permission).append("<br/>");
				
				builder.append("<br/>");
				builder.append("<br/>");
				
				// The writer is obtained before reset. reset clears the buffer and headers, so the
				// content type is set again before writing.
				Writer writer = httpResponse.getWriter();
				
				httpResponse.reset();
				httpResponse.setContentType("text/html;charset=UTF-8");
				writer.write(builder.toString());
				writer.flush();
				writer.close();
				
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		}
		return Integer.MAX_VALUE;
	}

	// escapes request-supplied text before it is written into an HTML page
	private static String escapeHtml(String text) {
		// Replacing & first keeps produced entities intact, e.g. "a<b" becomes "a&lt;b". Null
		// passes through unchanged.
		if (text == null) return null;
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}
	
	/**
	 * HTML text explaining permission type values 0 to 4: public path, allowed operation, all
	 * operations on a page, forbidden operation, and actions controlled by permission code.
	 */
	private static final String explains;
	static {
		StringBuilder builder = new StringBuilder();
		builder.append(" 权限类型值说明如下: ").append("<br/>");
		builder.append(" 0: ").append("公共页面路径或目录").append("<br/>");
		builder.append(" 1: ").append("允许的操作").append("<br/>");
		builder.append(" 2: ").append("允许页面上的所有操作").append("<br/>");
		builder.append(" 3: ").append("禁止的操作").append("<br/>");
		builder.append(" 4: ").append("通过“权限代码”控制的动作，同时如果有操作字段，则同时会加入允许操作列表").append("<br/>");
		explains = builder.toString();
	}
	
}
