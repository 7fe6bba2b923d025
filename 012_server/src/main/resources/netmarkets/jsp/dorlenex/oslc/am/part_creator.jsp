<%@ page contentType="text/html;charset=UTF-8"
%><%@ include file="../common/oslc.jspf"
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>New part</title></head>
<body>
<p>Parts of <%= h(request.getParameter("serviceProvider")) %> are created in Windchill, then linked with the selection dialog.
<button type="button" onclick="oslcRespond([])">Close</button></p>
<%@ include file="../common/dialog.jspf" %>
</body></html>
