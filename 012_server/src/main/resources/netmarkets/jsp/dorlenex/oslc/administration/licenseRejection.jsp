<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Windchill OSLC connector: license</title></head>
<body>
<h1>License not valid</h1>
<p>The Windchill OSLC connector has no valid license for this server, so its OSLC services are refused. An administrator
sets the license from the setup page of the connector.</p>
</body></html>
