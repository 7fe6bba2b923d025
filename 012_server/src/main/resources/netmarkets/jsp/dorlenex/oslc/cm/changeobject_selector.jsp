<%@ page contentType="text/html;charset=UTF-8"
%><%@ include file="../common/oslc.jspf"
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Select a change object</title></head>
<body>
<h1>Select a change object of <a href="<%= h(request.getAttribute("providerUri")) %>" target="_blank"><%= h(request.getAttribute("providerId")) %></a></h1>
<p><label>Type <select id="type">
<option value="ChangeRequest" title="<%= h(request.getAttribute("changeRequestUri")) %>">Change request</option>
<option value="ChangeNotice" title="<%= h(request.getAttribute("changeNoticeUri")) %>">Change notice</option>
<option value="ProblemReport" title="<%= h(request.getAttribute("problemReportUri")) %>">Problem report</option>
</select></label></p>
<ul id="changes" data-query-uri="<%= h(request.getAttribute("queryUri")) %>"></ul>
<p><button type="button" onclick="oslcRespond([])">Cancel</button></p>
<%@ include file="../common/dialog.jspf" %>
<script>
// set by the CM service: the selection query of the service provider, to which the chosen type is added
var changes = document.getElementById("changes"), type = document.getElementById("type");
function load() {
  oslcResources(changes.dataset.queryUri + "&type=" + type.value)
    .then(function (found) { oslcList(changes, found, function (change) { oslcRespond([change]); }); }, oslcFail);
}
type.onchange = load;
load();
</script>
</body></html>
