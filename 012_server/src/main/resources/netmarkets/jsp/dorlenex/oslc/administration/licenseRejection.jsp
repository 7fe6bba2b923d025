<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>OSLC Connect for Windchill: license</title></head>
<body>
<h1>License not valid</h1>
<p>OSLC Connect for Windchill has no valid license for this server, so its OSLC services are refused. An administrator
sets the license from the setup page of the connector.</p>
</body></html>
