<%@ include file="/WEB-INF/bf.jspf" %><html>
<head><title>BarFly: add a bar</title></head>
<body>
<h1>Add a bar</h1>
<% if ("emptyField".equals(request.getParameter("errorcode"))) { %><p>Fill in every field.</p><% } %>
<% if ("screwYouToo".equals(request.getParameter("errorcode"))) { %><p>The coordinates and the radius must be numbers, and the logo a GIF, JPEG or PNG picture.</p><% } %>
<% if ("done".equals(request.getParameter("update"))) { %><p>Bar saved.</p><% } %>
<%-- AddBar reads the fields in this order, the logo last --%>
<form method="post" action="../servlet/AddBar" enctype="multipart/form-data" accept-charset="ISO-8859-1">
Name: <input name="barname"><br>
Address: <input name="address"><br>
Phone: <input name="phone"><br>
Category: <input name="category"><br>
Open: <input name="openhours"><br>
X: <input name="x_coord"><br>
Y: <input name="y_coord"><br>
Radius: <input name="radius"><br>
Logo: <input type="file" name="logo"><br>
<input type="submit" value="Add">
</form>
<p><a href="profile.jsp">My profile</a> | <a href="updatebar.jsp">Update a bar</a> | <a href="../search.jsp">Search</a></p>
</body>
</html>
