<%@ page import="byd.platform.IAuthenticationService,byd.platform.service.IService" %><%
    IService.getService(IAuthenticationService.class).logout();
    response.sendRedirect(request.getContextPath() + "/views/login.jsp");
%>
