<%@ page contentType="text/html;charset=UTF-8"
%><%@ include file="../common/oslc.jspf"
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Select a part</title></head>
<body>
<h1>Select a part of <a href="<%= h(request.getAttribute("providerUri")) %>" target="_blank"><%= h(request.getAttribute("providerId")) %></a></h1>
<form id="search" data-query-uri="<%= h(request.getAttribute("queryUri")) %>" data-configuration="<%= h(request.getAttribute("configurationUri")) %>">
<p><label>Title <input name="term"></label> <button>Search</button></p>
</form>
<ul id="parts"></ul>
<p><button type="button" onclick="oslcRespond([])">Cancel</button></p>
<%@ include file="../common/dialog.jspf" %>
<script>
// set by the AM service: the selection query of the service provider, and the configuration when the request has one
var search = document.getElementById("search");
search.onsubmit = function (event) {
  if (event) event.preventDefault();
  var set = search.dataset, url = set.queryUri + "&title=" + encodeURIComponent(search.elements.term.value);
  oslcResources(url, set.configuration ? { headers: { "Configuration-Context": set.configuration } } : {})
    .then(function (found) { oslcList(document.getElementById("parts"), found, function (part) { oslcRespond([part]); }); }, oslcFail);
};
search.onsubmit();
</script>
</body></html>
