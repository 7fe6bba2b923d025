<%@ page contentType="text/html;charset=UTF-8"
%><%@ include file="../common/oslc.jspf"
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Select a configuration</title></head>
<body>
<h1>Select a configuration</h1>
<h2>Components</h2>
<ul id="components"></ul>
<h2>Configurations</h2>
<ul id="configurations"></ul>
<p><button type="button" onclick="oslcRespond([])">Cancel</button></p>
<%@ include file="../common/dialog.jspf" %>
<script>
// the components, then the configurations of the chosen one, from the configuration services beside this dialog
oslcResources("component").then(function (components) {
  oslcList(document.getElementById("components"), components, function (component) {
    oslcResources("configuration?component=" + encodeURIComponent(component.identifier)).then(function (configurations) {
      oslcList(document.getElementById("configurations"), configurations, function (configuration) { oslcRespond([configuration]); });
    }, oslcFail);
  });
}, oslcFail);
</script>
</body></html>
