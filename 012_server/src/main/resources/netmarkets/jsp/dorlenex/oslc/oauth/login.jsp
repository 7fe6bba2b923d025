<%@ page contentType="text/html;charset=UTF-8"
%><%@ include file="../common/oslc.jspf"
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= h(request.getParameter("applicationName")) %>: sign in</title></head>
<body>
<h1>Sign in to <%= h(request.getParameter("applicationName")) %></h1>
<form id="login" data-login="<%= h(request.getContextPath()) %>/oslc-connect/oauth/login" data-callback="<%= h(request.getParameter("callback")) %>">
<p><label>User <input name="id" required></label></p>
<p><label>Password <input name="password" type="password"></label></p>
<p><button>Sign in</button></p>
</form>
<p id="message"></p>
<script>
// the connector checks the credentials and keeps the identity in the session, then the page goes back to where the user came from
document.getElementById("login").onsubmit = function (event) {
  event.preventDefault();
  var form = event.target, callback = new URL(form.dataset.callback || "/", location.href);
  // the connector's login path is protected: the credentials go as Basic sign-in too
  var basic = btoa(unescape(encodeURIComponent(form.elements.id.value + ":" + form.elements.password.value)));
  fetch(form.dataset.login, { method: "POST", headers: { "X-XSRF-TOKEN": String(Math.random()), "Authorization": "Basic " + basic },
      body: new URLSearchParams(new FormData(form)) })
    .then(function (response) {
      if (response.ok) location.assign(callback.origin === location.origin ? callback.href : "/");
      else response.text().then(function (text) { document.getElementById("message").textContent = text; });
    });
};
</script>
</body></html>
