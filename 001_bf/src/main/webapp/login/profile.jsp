<%@ include file="/WEB-INF/bf.jspf" %><%
    if (session.getAttribute("name") == null) {
        response.sendRedirect("../login.jsp");
        return;
    }
    String name = session.getAttribute("name").toString();
    String ip = request.getRemoteAddr();
    openDb();
    if (request.getParameter("remove") != null) {
        mysqlhandler.logoutUser(name);
        mysqlhandler.removeUSer(name);
        mysqlhandler.closeConnection();
        Location.removeUser(ip);
        session.removeAttribute("name");
        response.sendRedirect("../login.jsp");
        return;
    }
    // username, firstname, lastname, logo, favmusic, favsong, tracking
    String[] me = new String[7];
    String[][] users = mysqlhandler.searchUser(name);
    for (int i = 0; i < users.length && users[i][0] != null; i++)
        if (users[i][0].equals(name)) me = users[i];
    double[] position = mysqlhandler.getLocation(ip);
    mysqlhandler.closeConnection();
%><html>
<head><title>BarFly: <%= h(name) %></title></head>
<body>
<h1><%= h(name) %></h1>
<% if ("empty_field".equals(request.getParameter("update"))) { %><p>Fill in every field.</p><% } %>
<% if ("false".equals(request.getParameter("password_match"))) { %><p>The passwords differ.</p><% } %>
<% if ("done".equals(request.getParameter("update"))) { %><p>Profile saved.</p><% } %>
<% if (request.getParameter("update_error") != null) { %><p><%= h(request.getParameter("update_error")) %></p><% } %>
<% if (me[3] != null && me[3].length() > 0) { %>
<img src="../pics/<%= java.net.URLEncoder.encode(name + "_" + me[3], "UTF-8").replace("+", "%20") %>" alt="picture"><br>
<% } %>
<p>Position: <%= position[0] %>, <%= position[1] %> (nearest bar: <%= h(BarPosition.findClosestBar(position[0], position[1])) %>)</p>
<%-- Upload reads the fields in this order, the picture last --%>
<form method="post" action="../servlet/Upload?request_type=update" enctype="multipart/form-data" accept-charset="ISO-8859-1">
First name: <input name="firstname" value="<%= h(me[1]) %>"><br>
Last name: <input name="lastname" value="<%= h(me[2]) %>"><br>
Password: <input type="password" name="passwd1"><br>
Password again: <input type="password" name="passwd2"><br>
Favourite music: <input name="music" value="<%= h(me[4]) %>"><br>
Favourite song: <input name="song" value="<%= h(me[5]) %>"><br>
Show me to others in bars: <select name="tracking"><option>yes</option><option <%= "0".equals(me[6]) ? "selected" : "" %>>no</option></select><br>
Picture: <input type="file" name="picture"><br>
<input type="submit" value="Save">
</form>
<p><a href="addbar.jsp">Add a bar</a> | <a href="updatebar.jsp">Update a bar</a> |
<a href="../search.jsp">Search</a> | <a href="../login.jsp?logout=true">Log out</a></p>
<form method="post" action="profile.jsp"><input type="submit" name="remove" value="Remove my account"></form>
</body>
</html>
