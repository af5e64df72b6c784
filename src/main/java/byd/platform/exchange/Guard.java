/*
 * A servlet filter that binds each HTTP session to the client's remote address and then runs the
 * guard services loaded in init in list order. Each service's condition, tested on the trimmed
 * servlet path and action parameter, picks its trueAction or falseAction, and the returned integer
 * steers the loop. After the loop the chain runs unless a service ended the request or the user
 * context refuses it. Any exception becomes an HTML error report. The finally block always hands
 * the saved user context back to RequestContext.
 */
package byd.platform.exchange;

import byd.platform.IGuardService;
import byd.platform.common.RunningEnvironment;

import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class Guard implements Filter {
	private volatile boolean inited = false;
	
	private static final String OPERATION = "__METHOD";
	private static final String Action = "method";
	/**
	 * Starts as an empty array, so a request filtered before init runs no services.
	 */
	IGuardService[] actionProcess = new IGuardService[0];
	
	
	public synchronized void init(FilterConfig filterConfig) throws ServletException {
		if (inited) return;
		
		List<IGuardService> guardServices = RunningEnvironment.getGuardService();
		// Because the passed array has length 0, toArray allocates a new array of the list's size,
		// and the list order becomes the order in which services run.
		actionProcess = guardServices.toArray(actionProcess);
		
		inited = true;
	}

	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		
		HttpServletRequest hRequest = (HttpServletRequest) request;
		HttpServletResponse hResponse = (HttpServletResponse) response;
		response.setContentType("text/html;charset=UTF-8");
		
		String scope = hRequest.getServletPath();
		String action = hRequest.getParameter(OPERATION);
		String strutsAction = hRequest.getParameter(Action);
		
		if (scope != null){
			scope = scope.trim();
		}
		
		// __METHOD takes precedence over method. With both present __METHOD wins, and with
		// neither, action stays null.
		if (action != null){
			action = action.trim();
		}
		else if(strutsAction != null){
			action = strutsAction.trim();		
		}
		
		HttpSession session = hRequest.getSession(false);
		if (session == null){
			synchronized (this) {
				
				// Checked again under the filter's lock before creating. A freshly created session
				// has every attribute removed, so it starts empty.
				session = hRequest.getSession(false);
				if (session == null) {
					session = hRequest.getSession(true);
					
					@SuppressWarnings("unchecked")
					Enumeration<String> attr = session.getAttributeNames();
					if(attr != null) {
						while(attr.hasMoreElements())
							session.removeAttribute(attr.nextElement());
					}
				}
			
			}
		}
		
		// The first request stores the remote address. A later request from a different address
		// invalidates the session and redirects to the same URL, so the repeated request starts
		// with a fresh session.
		String sessionIp = (String) session.getAttribute(IP);
		String clientIp = hRequest.getRemoteAddr();
		if (sessionIp == null){//如果session中IP值为null则赋值 
			session.setAttribute(IP, clientIp);
		}
		else if (!sessionIp.equals(clientIp)){//如果session中IP值与IP不相等，使session失效并重定向到当前请求地址
			session.removeAttribute("USER_CONTEXT");
			session.invalidate();

			// With context /app, servlet path /order.do and query id=5, this yields
			// /app/order.do?id=5. Path info is not included.
			StringBuffer returnURL = new StringBuffer();
			returnURL.append(hRequest.getContextPath());
			returnURL.append(hRequest.getServletPath());
			String queryString = hRequest.getQueryString();
			if(queryString != null)
				returnURL.append("?" + queryString);
			
			
			hResponse.sendRedirect(returnURL.toString());
			return;
		}
		

		// Reread after the possible store above, so a fresh session now holds the client address.
		sessionIp = (String)session.getAttribute(IP);
		if (!sessionIp.equals(clientIp)){//如果此时sessionIP与客户端IP仍不相同，则抛出RuntimeException
			throw new RuntimeException("检测到客户端IP与服务器端保存IP不一致，请重新登录");
		}
		
		
		// The returned context is kept so the finally block can pass it back to RequestContext.
		UserBaseContext userContext = RequestContext.init(hRequest, hResponse);
		try{
			
		IGuardService service = null;
		int result = 1;
		boolean goThrough = true;
		// Services are tried until the array ends or one sets goThrough false.
		for(int i = 0; i < actionProcess.length && goThrough; i++){
			service = actionProcess[i];
			
			result = (service.condition(scope, action)
					? service.trueAction(hRequest, hResponse)
					: service.falseAction(hRequest, hResponse));
			// 0: retry the same service, MAX_VALUE - 1: skip the remaining services, MAX_VALUE: stop the request
			switch(result){
			case 1:
				break;
			case 0:
				i--;
				break;
			case Integer.MAX_VALUE - 1:
				goThrough = false;
				break;
			case Integer.MAX_VALUE:
				return;
			}
		}
		
		// Read again after the services ran. With no context the chain always runs. With a context
		// it runs only when applyIndividualService is true.
		userContext = RequestContext.getUserContext();
		if (userContext == null)
			chain.doFilter(request, response);
		else if (userContext.applyIndividualService()){
			chain.doFilter(request, response);
		}
		if  (response.isCommitted()){
			return;
		}
		}catch (Exception e) {
		    // Builds an HTML report from the hash of the request string, user id, escaped scope
		    // and action, thread id, session id, session attribute names and the message chain.
		    String userid = null;
            String reqId = null;

		    try {
		        reqId = hRequest.toString();
		        session = hRequest.getSession(false);

                // A failure here is printed, and the report is still built in finally.
                if(session != null) userid = RequestContext.getUserContext().getLoginInfo().getUserid();
		    } catch (Exception ex) {
		        ex.printStackTrace();
		    } finally{
	            StringBuffer report = new StringBuffer(reqId.hashCode() + "<br/>");
                report.append("用户:" + userid + "<br/>");
                report.append("在访问此方法过程中报错：" + escapeHtml(scope) + "---" + escapeHtml(action) + "<br/>");
                report.append("请求线程：" + Thread.currentThread().getId() + "<br/>");
	            if (session != null){
	                report.append("sessionId:" + session.getId() + "<br/>");
	                
	                @SuppressWarnings("unchecked")
	                Enumeration<String> attr = session.getAttributeNames();
	                String key = null;
	                Object attribute = null;
	                
	                while(attr.hasMoreElements()) {
                        attribute = attr.nextElement();
	                    key = attribute == null ? null : attribute.toString();
	                    
                        report.append(
                                "key:" + key + "<br/>");
	                }
	            }
	            
	            String msg = e.getLocalizedMessage();
	            Throwable cause = e;
	            report.append("<br/>信息如下：<br/>");
	            report.append(escapeHtml(msg) + "<br/>");
	            // Walks every cause. A null localized message falls back to getMessage, and a
	            // cause is skipped when that is null or its localized message is blank.
	            while((cause = cause.getCause())!=null) {
	                msg = cause.getLocalizedMessage();
	                if (msg == null ? (msg = cause.getMessage()) == null : msg.trim().length() == 0){
	                    continue;
	                }
                    report.append(escapeHtml(msg) + "<br/>");
	            }
	            
	            
	            e.printStackTrace();
	            // getWriter is taken before reset. reset clears buffer and headers, so the content
	            // type is set again. If writing fails, the original exception is rethrown wrapped.
	            if (!response.isCommitted()){
	                try {
	                    Writer writer = response.getWriter();
	                    response.reset();
	                    response.setContentType("text/html;charset=UTF-8");
	                    writer.write(report.toString());
	                    writer.flush();
	                    writer.close();
	                } catch (Exception ex) {
	                    throw new RuntimeException(e);
	                }
	            }
		    }
			
		} finally {
			// If the services or chain left no user context, the saved one is reinstalled before
			// restore.
			if (RequestContext.getUserContext() == null)
				RequestContext.init(hRequest, hResponse, userContext);
			
			RequestContext.restore(hRequest, hResponse, userContext);
		}
	}

	// escapes request-supplied text before it is written into an HTML page
	private static String escapeHtml(String text) {
		// & is replaced first so later entities are not escaped twice, e.g. "<a&b>" becomes
		// "&lt;a&amp;b&gt;". Null is returned as is and appends as "null".
		if (text == null) return null;
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

	public void destroy() {
	}

	public static final String IP = "client_IP";
}
