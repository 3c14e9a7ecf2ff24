<%@ page contentType="text/html; charset=UTF-8" %>
<%!
    // The request's value of a field, for an input's value attribute.
    String field(javax.servlet.http.HttpServletRequest request, String name) {
        String value = request.getParameter(name);
        if (value == null)
            return "";
        return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }
%>
<html>
<head><title>Edit Listen Socket</title></head>
<body>
<form method="post" action="EditLS">
<input type="hidden" name="INSTANCE_NAME" value="<%= field(request, "INSTANCE_NAME") %>">
<input type="hidden" name="oldPort" value="<%= field(request, "port") %>">
<% String[] names = {"id", "ip", "port", "servername", "defaultvs", "servercertnickname",
                     "clientauth", "ssl2", "ssl3", "tls", "tlsrollback", "security",
                     "acceptorthreads", "family"};
   for (int i = 0; i < names.length; i++) { %>
<%= names[i] %> <input name="<%= names[i] %>" value="<%= field(request, names[i]) %>"><br>
<% } %>
<% String[] boxes = {"defaultssl2ciphers", "defaultssl3tlsciphers"};
   for (int i = 0; i < boxes.length; i++) { %>
<%= boxes[i] %> <input type="checkbox" name="<%= boxes[i] %>" value="1"
  <%= request.getParameter(boxes[i]) != null ? "checked" : "" %>><br>
<% } %>
<input type="submit" value="Save">
</form>
</body>
</html>
