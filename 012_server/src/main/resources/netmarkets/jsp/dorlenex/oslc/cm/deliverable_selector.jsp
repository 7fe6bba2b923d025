<%@ page contentType="text/html;charset=UTF-8"
%><%@ include file="../common/oslc.jspf"
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Select a deliverable</title></head>
<body>
<h1>Select a deliverable</h1>
<ul id="deliverables" data-service-provider="<%= h(request.getParameter("serviceProvider")) %>"></ul>
<p><button type="button" onclick="oslcRespond([])">Cancel</button></p>
<%@ include file="../common/dialog.jspf" %>
<script>
// the deliverables of the product named by the request, from the deliverable service beside this dialog
var deliverables = document.getElementById("deliverables");
oslcResources("forProduct?productOid=" + encodeURIComponent(deliverables.dataset.serviceProvider))
  .then(function (found) { oslcList(deliverables, found, function (deliverable) { oslcRespond([deliverable]); }); }, oslcFail);
</script>
</body></html>
