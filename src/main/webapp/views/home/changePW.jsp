<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"
        import="byd.platform.ISelfMaintenance,byd.platform.service.IService" %><%
    Object message = request.getAttribute("error");
    if ("POST".equals(request.getMethod())) {
        try {
            IService.getService(ISelfMaintenance.class).changePassword(request.getParameter("oldPassword"), request.getParameter("newPassword"));
            message = "密码修改成功";
        } catch (Exception ex) {
            message = ex.getMessage();
        }
    }
%><html>
<head><title>修改密码</title></head>
<body>
<p class="message"><%= message == null ? "" : message %></p>
<form method="post" action="<%= request.getContextPath() %>/views/home/changePW.jsp">
    原密码 <input type="password" name="oldPassword">
    新密码 <input type="password" name="newPassword">
    <input type="submit" value="修改密码">
</form>
</body>
</html>
