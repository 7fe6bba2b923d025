<%@ page contentType="text/html;charset=UTF-8" import="com.dorlenex.oslc.app.wc.server.install.migration.Migration, com.dorlenex.oslc.app.wc.server.install.migration.MigrationManager"
%><%@ include file="../common/oslc.jspf"
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Windchill OSLC connector: migration</title></head>
<body>
<h1>Migration required</h1>
<p>The Windchill OSLC connector holds data of an earlier version. Its services are available again once an administrator
has run these migrations:</p>
<ul>
<% for (Migration migration : MigrationManager.getInstance().getRequiredMigrations()) { %>
<li><b><%= h(migration.getTitle()) %></b>: <%= h(migration.getDescription()) %></li>
<% } %>
</ul>
<p><button type="button" id="run" data-migration="<%= h(request.getContextPath()) %>/ptc1/dorlenex/setup/migration">Run the migrations</button></p>
<p id="message"></p>
<script>
// the migration service of the setup, as the signed-in Windchill administrator
document.getElementById("run").onclick = function (event) {
  fetch(event.target.dataset.migration, { method: "POST" }).then(function (response) {
    if (response.ok) location.reload();
    else response.text().then(function (text) { document.getElementById("message").textContent = response.status + " " + text; });
  });
};
</script>
</body></html>
