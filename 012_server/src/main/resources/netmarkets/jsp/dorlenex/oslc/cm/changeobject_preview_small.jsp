<%@ page contentType="text/html;charset=UTF-8" import="com.dorlenex.oslc.app.wc.server.cm.model.WindchillChangeObject, com.dorlenex.oslc.core.model.Person"
%><%@ include file="../common/oslc.jspf"
%><%
    // set by the change request, change notice and problem report services
    WindchillChangeObject change = (WindchillChangeObject) request.getAttribute("changeObject");
    Person creator = (Person) request.getAttribute("creator");
    Person contributor = (Person) request.getAttribute("contributor");
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= h(change.getTitle()) %></title></head>
<body>
<h1><%= h(request.getAttribute("typeLabel")) %> <%= h(change.getTitle()) %></h1>
<table>
<tr><th>Status</th><td><%= h(change.getStatus()) %></td></tr>
<tr><th>Container</th><td><%= h(request.getAttribute("containerLabel")) %></td></tr>
<tr><th>Creator</th><td><%= creator == null ? "" : h(creator.getName()) %></td></tr>
<tr><th>Contributor</th><td><%= contributor == null ? "" : h(contributor.getName()) %></td></tr>
<tr><th>Created</th><td><%= h(change.getCreated()) %></td></tr>
<tr><th>Modified</th><td><%= h(change.getModified()) %></td></tr>
<tr><th>Description</th><td><%= h(change.getDescription()) %></td></tr>
</table>
</body></html>
