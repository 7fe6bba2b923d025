<%@ page contentType="text/html;charset=UTF-8" import="com.dorlenex.oslc.core.model.Person"
%><%@ include file="../common/oslc.jspf"
%><%
    // set by the person service
    Person person = (Person) request.getAttribute("person");
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= h(person.getName()) %></title></head>
<body>
<h1><%= h(person.getName()) %></h1>
<table>
<tr><th>User</th><td><%= h(person.getLogin()) %></td></tr>
<tr><th>Given name</th><td><%= h(person.getGivenName()) %></td></tr>
<tr><th>Family name</th><td><%= h(person.getFamilyName()) %></td></tr>
<tr><th>E-mail</th><td><%= h(person.getEmail()) %></td></tr>
</table>
</body></html>
