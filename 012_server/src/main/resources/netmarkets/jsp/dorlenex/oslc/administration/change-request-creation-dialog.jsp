<%@ page contentType="text/html;charset=UTF-8"
%><%@ include file="../common/oslc.jspf"
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>New change request</title></head>
<body>
<h1>New change request</h1>
<form id="creation" data-service-provider="<%= h(request.getAttribute("serviceProvider")) %>" data-usage="<%= h(request.getAttribute("oslcUsage")) %>"
    data-config-context="<%= h(request.getAttribute("oslcConfigContext")) %>">
<p><label>Title <input name="title" required></label></p>
<p><label>Description <textarea name="description"></textarea></label></p>
<p><button>Create</button> <button type="button" onclick="oslcRespond([])">Cancel</button></p>
</form>
<%@ include file="../common/dialog.jspf" %>
<script>
function xml(text) {
  return text.replace(/&/g, "&amp;").replace(/</g, "&lt;").replace(/>/g, "&gt;");
}
document.getElementById("creation").onsubmit = function (event) {
  event.preventDefault();
  // set by the CM service, URL-encoded; the usage and the configuration context only when the request has them
  var form = event.target, set = form.dataset, headers = { "Content-Type": "application/rdf+xml" };
  if (set.configContext) headers["Configuration-Context"] = decodeURIComponent(set.configContext);
  var body = '<rdf:RDF xmlns:rdf="' + RDF + '" xmlns:dcterms="' + DCTERMS + '"><rdf:Description>'
      + '<rdf:type rdf:resource="http://namespaces.dorlenex.com/windchill/cm/1.0#WindchillChangeRequest"/>'
      + '<dcterms:title>' + xml(form.elements.title.value) + '</dcterms:title><dcterms:description>' + xml(form.elements.description.value)
      + '</dcterms:description></rdf:Description></rdf:RDF>';
  // the change request creation factory of the service provider, beside this dialog's path
  oslcFetch("../changeRequest?serviceProvider=" + set.serviceProvider + (set.usage ? "&oslc:usage=" + set.usage : ""), { method: "POST", headers: headers, body: body })
    .then(function (answer) { oslcRespond([{ title: form.elements.title.value, about: answer.response.headers.get("Location") }]); }, oslcFail);
};
</script>
</body></html>
