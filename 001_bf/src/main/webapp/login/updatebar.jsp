<%@ include file="/WEB-INF/bf.jspf" %><%
    String barname = request.getParameter("barname");
%><html>
<head><title>BarFly: update a bar</title></head>
<body>
<h1>Update a bar</h1>
<% if ("emptyField".equals(request.getParameter("errorcode"))) { %><p>Fill in every field.</p><% } %>
<% if ("screwYouToo".equals(request.getParameter("errorcode"))) { %><p>The coordinates and the radius must be numbers, and the logo a GIF, JPEG or PNG picture.</p><% } %>
<% if ("done".equals(request.getParameter("errorcode"))) { %><p>Bar saved.</p><% } %>
<form method="get" action="updatebar.jsp">
Bar: <input name="barname" value="<%= h(barname) %>"> <input type="submit" value="Choose">
</form>
<% if (barname != null && barname.length() > 0) { %>
<%-- UpdateBar takes the bar's name from the address and the fields in this order, the logo last --%>
<form method="post" action="../servlet/UpdateBar?barname=<%= java.net.URLEncoder.encode(barname, "UTF-8") %>" enctype="multipart/form-data" accept-charset="ISO-8859-1">
Address: <input name="address"><br>
Phone: <input name="phone"><br>
Category: <input name="category"><br>
Open: <input name="openhours"><br>
X: <input name="x_coord"><br>
Y: <input name="y_coord"><br>
Radius: <input name="radius"><br>
Logo: <input type="file" name="logo"><br>
<input type="submit" value="Update <%= h(barname) %>">
</form>
<% } %>
<p><a href="profile.jsp">My profile</a> | <a href="addbar.jsp">Add a bar</a> | <a href="../search.jsp">Search</a></p>
</body>
</html>
