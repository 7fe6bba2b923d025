/*
 * Renders HTML pages from templates stored beside this class by replacing ${name} placeholders
 * with given values, and provides the escaping helpers callers apply to values beforehand. The
 * alert variants reuse "show-alert.html" with a title, a message and an alert-type class.
 * error(Exception) HTML-escapes the exception text before binding it into a translated message.
 * call() loads the template, substitutes every variable and returns it as a 200 text/html response
 * with caching disabled.
 */
package com.dorlenex.oslc.server.internal.oauth.services;

import com.dorlenex.oslc.server.internal.nls.Messages;
import com.dorlenex.solstice.core.util.Escapers;
import com.dorlenex.solstice.core.util.NLS;
import com.dorlenex.solstice.core.util.Strings;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import jakarta.ws.rs.core.Response;

class HtmlRenderer implements Callable<Response> {

    static String escapeHtml(String value) {
        return Escapers.HTML.apply(value);
    }

    static String escapeJsQuotes(String value) {
        // Backslashes are doubled before quotes are escaped so the backslashes added for quotes
        // are not doubled again; e.g. a"b\c becomes a\"b\\c.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    static final HtmlRenderer of(String templateLocation, Map<String, String> variables) {
        return new HtmlRenderer(templateLocation, variables);
    }

    private static HtmlRenderer alert(String type, String title, String message) {
        Map<String, String> variables = new HashMap<>();
        variables.put("title", title);
        variables.put("message", message);
        variables.put("alert-type", type);
        return of("show-alert.html", variables);
    }

    static HtmlRenderer info(String title, String message) {
        return alert("alert-info", title, message);
    }

    static HtmlRenderer error(String title, String message) {
        return alert("alert-danger", title, message);
    }

    static HtmlRenderer error(Exception e) {
        // Falls back to toString() when Strings.isEmpty reports the message empty, so the page
        // still shows the exception type.
        String exceptionDisplay = e.getMessage();
        if (Strings.isEmpty(exceptionDisplay)) {
            exceptionDisplay = e.toString();
        }

        Messages messages = Messages.getInstance();
        String title = messages.OslcOAuthService_OAUTH_GENERIC_ERROR_TITLE;
        String message = NLS.bind(messages.OslcOAuthService_OAUTH_GENERIC_ERROR_MESSAGE, new Object[] { Escapers.HTML.apply(exceptionDisplay) });
        return error(title, message);

    }

    private String templateLocation;
    private Map<String, String> variables;

    private HtmlRenderer(String templateLocation, Map<String, String> variables) {
        this.templateLocation = templateLocation;
        this.variables = variables;
    }

    private HtmlRenderer() {
    }

    public Response call() throws IOException {
        // A relative name resolves against this class's package, e.g. "authorize.html" is looked
        // up next to HtmlRenderer; a missing template throws IllegalArgumentException.
        URL template = HtmlRenderer.class.getResource(templateLocation);
        if (template == null) {
            throw new IllegalArgumentException("No such template: " + templateLocation);
        }
        try (InputStream stream = template.openStream())
        {
            String html = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
            // Each placeholder is replaced wherever it occurs, and values are inserted as given,
            // so callers must escape them first; a null value would make String.replace throw.
            for (Map.Entry<String, String> variable : variables.entrySet()) {
                html = html.replace("${" + variable.getKey() + "}", variable.getValue());
            }
            return Response.ok(html)
                    .header("Cache-Control", "no-cache")
                    .header("Content-Type", "text/html")
                    .build();
        }
    }
}
