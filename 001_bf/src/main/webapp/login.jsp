<%@ include file="/WEB-INF/bf.jspf" %><%
    String msg = "";
    String ip = request.getRemoteAddr();
    if (request.getParameter("logout") != null) {
        if (session.getAttribute("name") != null) {
            openDb();
            mysqlhandler.logoutUser(session.getAttribute("name").toString());
            mysqlhandler.closeConnection();
            Location.removeUser(ip);
            session.removeAttribute("name");
        }
        msg = "Logged out.";
    } else if (request.getParameter("username") != null) {
        String username = request.getParameter("username");
        openDb();
        boolean ok = mysqlhandler.loginUser(username, request.getParameter("password"), ip);
        mysqlhandler.closeConnection();
        if (ok) {
            session.setAttribute("name", username);
            Location.addUser(ip);
            response.sendRedirect("login/profile.jsp");
            return;
        }
        msg = "Wrong username or password.";
    } else if ("true".equals(request.getParameter("register"))) {
        msg = "You are registered: log in.";
    }
%><html>
<head><title>BarFly: log in</title></head>
<body>
<h1>BarFly</h1>
<p><%= msg %></p>
<form method="post" action="login.jsp">
Username: <input name="username"><br>
Password: <input type="password" name="password"><br>
<input type="submit" value="Log in">
</form>
<p><a href="register.jsp">Register</a> | <a href="search.jsp">Search</a> |
<a href="addbar.jsp">Add a bar</a> | <a href="updatebar.jsp">Update a bar</a></p>
</body>
</html>
