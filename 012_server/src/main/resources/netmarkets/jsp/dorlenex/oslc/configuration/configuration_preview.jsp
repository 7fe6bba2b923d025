<%@ page contentType="text/html;charset=UTF-8" import="com.dorlenex.oslc.domain.config.model.Configuration, jakarta.json.Json, jakarta.json.JsonValue, java.io.StringReader, wt.inf.container.WTContainer"
%><%@ include file="../common/oslc.jspf"
%><%
    // set by the configuration service; the contributors (a JSON array of names and URIs) only when there are some
    Configuration configuration = (Configuration) request.getAttribute("configuration");
    WTContainer container = (WTContainer) request.getAttribute("container");
    String contributors = (String) request.getAttribute("contributors");
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= h(configuration.getTitle()) %></title></head>
<body>
<h1>Configuration <%= h(configuration.getTitle()) %></h1>
<table>
<tr><th>Identifier</th><td><%= h(request.getAttribute("identifier")) %></td></tr>
<tr><th>Container</th><td><%= h(container.getName()) %></td></tr>
<tr><th>Filter</th><td><%= h(request.getAttribute("windchillFilter")) %></td></tr>
<tr><th>Modified</th><td><%= h(configuration.getModified()) %></td></tr>
<tr><th>Description</th><td><%= h(configuration.getDescription()) %></td></tr>
<tr><th>Contributors</th><td><%
    if (contributors != null) {
        for (JsonValue contributor : Json.createReader(new StringReader(contributors)).readArray()) {
            %><a href="<%= h(contributor.asJsonObject().getString("uri")) %>"><%= h(contributor.asJsonObject().getString("name")) %></a> <%
        }
    }
%></td></tr>
</table>
</body></html>
