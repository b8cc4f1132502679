<%@ include file="/WEB-INF/bf.jspf" %><%!
    static String pic(String name, String logo) throws java.io.IOException {
        if (logo == null || logo.length() == 0 || logo.equals("null"))
            return "";
        return "<img src=\"pics/" + java.net.URLEncoder.encode(name + "_" + logo, "UTF-8").replace("+", "%20") + "\" height=\"40\" alt=\"\">";
    }
%><%
    String user = request.getParameter("user");
    String bar = request.getParameter("bar");
    String inbar = request.getParameter("inbar");
    String remove = request.getParameter("remove");
    String[][] users = null;
    String bars = null, inBar = null;
    if (user != null || bar != null || inbar != null || remove != null) {
        openDb();
        if (remove != null)
            mysqlhandler.removeBar(remove);
        if (user != null)
            users = mysqlhandler.searchUser(user);
        if (bar != null)
            bars = mysqlhandler.searchBar(bar);
        if (inbar != null)
            inBar = mysqlhandler.usersInBar(inbar);
        mysqlhandler.closeConnection();
    }
%><html>
<head><title>BarFly: search</title></head>
<body>
<h1>Search</h1>
<form method="get" action="search.jsp">Users: <input name="user" value="<%= h(user) %>"> <input type="submit" value="Search users"></form>
<form method="get" action="search.jsp">Bars: <input name="bar" value="<%= h(bar) %>"> <input type="submit" value="Search bars"></form>
<form method="get" action="search.jsp">Users in the bar: <input name="inbar" value="<%= h(inbar) %>"> <input type="submit" value="Who is there"></form>
<% if (remove != null) { %><p>Bar <%= h(remove) %> removed.</p><% } %>
<% if (users != null) { %>
<table border="1">
<tr><th>Username</th><th>Name</th><th>Music</th><th>Song</th><th>Picture</th></tr>
<% for (int i = 0; i < users.length && users[i][0] != null; i++) { %>
<tr><td><%= h(users[i][0]) %></td><td><%= h(users[i][1]) %> <%= h(users[i][2]) %></td><td><%= h(users[i][4]) %></td><td><%= h(users[i][5]) %></td><td><%= pic(users[i][0], users[i][3]) %></td></tr>
<% } %>
</table>
<% } %>
<% if (bars != null) { %>
<table border="1">
<tr><th>Name</th><th>Address</th><th>Phone</th><th>Category</th><th>Open</th><th>Logo</th><th>Comment</th><th></th></tr>
<% String[] rows = bars.split("%");
   for (int i = 0; i < rows.length; i++) {
       if (rows[i].length() == 0) continue;
       String[] b = rows[i].split("#"); %>
<tr><td><a href="search.jsp?inbar=<%= java.net.URLEncoder.encode(b[0], "UTF-8") %>"><%= h(b[0]) %></a></td><td><%= h(b[1]) %></td><td><%= h(b[2]) %></td><td><%= h(b[3]) %></td><td><%= h(b[4]) %></td>
<td><%= pic(b[0], b[5]) %></td><td><%= h(b[6]) %></td>
<td><form method="post" action="search.jsp"><input type="hidden" name="remove" value="<%= h(b[0]) %>"><input type="submit" value="Remove"></form></td></tr>
<% } %>
</table>
<% } %>
<% if (inBar != null) { %><p>In <%= h(inbar) %>:<br/><%= inBar %></p><% } %>
<p><a href="login.jsp">Log in</a> | <a href="login/profile.jsp">My profile</a></p>
</body>
</html>
