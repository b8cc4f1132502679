<%@ include file="/WEB-INF/bf.jspf" %><html>
<head><title>BarFly: update a bar</title></head>
<body>
<h1>Update a bar</h1>
<% if ("emptyField".equals(request.getParameter("errorcode"))) { %><p>Fill in every field.</p><% } %>
<form method="post" action="servlet/UpdateBar">
Bar: <input name="barname"><br>
Address: <input name="address"><br>
Phone: <input name="phone"><br>
Category: <input name="category"><br>
Open: <input name="openhours"><br>
X: <input name="x_coord"><br>
Y: <input name="y_coord"><br>
Radius: <input name="radius"><br>
<input type="submit" value="Update">
</form>
<p><a href="login.jsp">Log in</a> | <a href="login/updatebar.jsp">Update a bar with a logo</a> | <a href="search.jsp">Search</a></p>
</body>
</html>
