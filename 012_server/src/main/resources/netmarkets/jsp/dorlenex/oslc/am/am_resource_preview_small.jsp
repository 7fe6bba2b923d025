<%@ page contentType="text/html;charset=UTF-8" import="com.dorlenex.oslc.app.wc.server.am.model.WindchillPart"
%><%@ include file="../common/oslc.jspf"
%><%
    // set by the part service; the configuration context only when the request has one
    WindchillPart part = (WindchillPart) request.getAttribute("amResource");
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= h(part.getTitle()) %></title></head>
<body>
<h1>Part <%= h(part.getTitle()) %></h1>
<table>
<tr><th>Number</th><td><%= h(part.getNumber()) %></td></tr>
<tr><th>Name</th><td><%= h(part.getName()) %></td></tr>
<tr><th>Version</th><td><%= h(part.getVersion()) %></td></tr>
<tr><th>State</th><td><%= h(part.getState()) %></td></tr>
<tr><th>View</th><td><%= h(part.getView()) %></td></tr>
<tr><th>Container</th><td><%= h(request.getAttribute("containerLabel")) %></td></tr>
<tr><th>Configuration</th><td><%= h(request.getAttribute("configContext")) %></td></tr>
</table>
</body></html>
