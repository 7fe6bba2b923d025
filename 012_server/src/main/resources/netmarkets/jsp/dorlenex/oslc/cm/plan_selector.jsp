<%@ page contentType="text/html;charset=UTF-8"
%><%@ include file="../common/oslc.jspf"
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Select a plan</title></head>
<body>
<h1>Select a change notice (implementation plan)</h1>
<ul id="plans" data-service-provider="<%= h(request.getParameter("serviceProvider")) %>"></ul>
<p><button type="button" onclick="oslcRespond([])">Cancel</button></p>
<%@ include file="../common/dialog.jspf" %>
<script>
// the change notices of the service provider named by the request, from the CM selection query beside this dialog
var plans = document.getElementById("plans");
oslcResources("../selectionDialog/query?type=ChangeNotice&serviceProvider=" + encodeURIComponent(plans.dataset.serviceProvider))
  .then(function (found) { oslcList(plans, found, function (plan) { oslcRespond([plan]); }); }, oslcFail);
</script>
</body></html>
