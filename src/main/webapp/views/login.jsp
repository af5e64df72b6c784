<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"
        import="byd.platform.IAuthenticationService,byd.platform.service.IService" %><%!
    private static String html(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
%><%
    String returnUrl = request.getParameter("returnUrl");
    String error = null;
    if ("POST".equals(request.getMethod())) {
        try {
            IService.getService(IAuthenticationService.class).login(request.getParameter("username"), request.getParameter("password"));
            response.sendRedirect(returnUrl == null || returnUrl.length() == 0 ? request.getContextPath() + "/" : returnUrl);
            return;
        } catch (Exception ex) {
            error = ex.getMessage();
        }
    }
%><html>
<head><title>登录</title></head>
<body>
<p class="error"><%= html(error) %></p>
<form method="post" action="<%= request.getContextPath() %>/views/login.jsp">
    <input type="hidden" name="returnUrl" value="<%= html(returnUrl) %>">
    用户名 <input type="text" name="username">
    密码 <input type="password" name="password">
    <input type="submit" value="登录">
</form>
</body>
</html>
