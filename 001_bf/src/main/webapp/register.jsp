<%@ include file="/WEB-INF/bf.jspf" %><html>
<head><title>BarFly: register</title></head>
<body>
<h1>Register</h1>
<% if ("true".equals(request.getParameter("empty_field"))) { %><p>Fill in every field.</p><% } %>
<% if ("false".equals(request.getParameter("password_match"))) { %><p>The passwords differ.</p><% } %>
<% if (request.getParameter("register_error") != null) { %><p><%= h(request.getParameter("register_error")) %></p><% } %>
<%-- Upload reads the fields in this order, the picture last --%>
<form method="post" action="servlet/Upload?request_type=register" enctype="multipart/form-data" accept-charset="ISO-8859-1">
First name: <input name="firstname"><br>
Last name: <input name="lastname"><br>
Username: <input name="username"><br>
Password: <input type="password" name="passwd1"><br>
Password again: <input type="password" name="passwd2"><br>
Favourite music: <input name="music"><br>
Favourite song: <input name="song"><br>
Show me to others in bars: <select name="tracking"><option>yes</option><option>no</option></select><br>
Picture: <input type="file" name="picture"><br>
<input type="submit" value="Register">
</form>
<p><a href="login.jsp">Log in</a></p>
</body>
</html>
