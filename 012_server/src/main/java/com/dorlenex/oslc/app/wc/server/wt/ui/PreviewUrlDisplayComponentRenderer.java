/*
 * Renders a PreviewUrlDisplayComponent as one HTML anchor that opens the resource in a new window
 * and carries data attributes for a compact preview and a GC indicator. renderObject gets the
 * compact endpoint from CoreURIFactory and the indicator from getGcIndicatorSettingsJson, both
 * keyed by the component's artifact id and link type, and then fills PREVIEW_ANCHOR. Every value
 * except the indicator goes through escapeHtml, and the href passes through toHref first.
 */
package com.dorlenex.oslc.app.wc.server.wt.ui;

import com.ptc.core.components.rendering.AbstractRenderer;
import com.ptc.core.components.rendering.RenderingContext;
import com.ptc.core.components.rendering.RenderingException;
import com.dorlenex.oslc.app.wc.server.core.CoreURIFactory;
import com.dorlenex.oslc.app.wc.server.process.GCIndicatorSettings;
import com.dorlenex.oslc.app.wc.server.process.WindchillGlobalConfigurationResolver;
import com.dorlenex.oslc.core.process.model.LinkType;
import com.dorlenex.oslc.server.process.GlobalConfigurationResolver;
import com.dorlenex.oslc.server.process.model.ConfigurationTrace;

import java.io.PrintWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.util.WTException;

class PreviewUrlDisplayComponentRenderer extends AbstractRenderer {

    // Constants

    private static final Logger LOGGER = LoggerFactory.getLogger(PreviewUrlDisplayComponentRenderer.class);

    private static final long serialVersionUID = -6610654899777663007L;

    /**
     * Positional slots: 1 compact endpoint, 2 indicator JSON, 3 link type URI, 4 href, 5 visible
     * label. The first four sit inside double-quoted attributes and the last is the anchor body.
     */
    private static final String PREVIEW_ANCHOR =
            "<a data-compact=\"%1$s\" data-gc-indicator-template=\"%2$s\" data-link-type-uri=\"%3$s\" target=\"_blank\" href=\"%4$s\">%5$s</a>";

    public PreviewUrlDisplayComponentRenderer() {
    }

    // Implementation

    @Override
    protected void renderObject(Object obj, PrintWriter writer, RenderingContext context) throws RenderingException {

        // inline rendering, NOTE: use of inline data-compact URI

        PreviewUrlDisplayComponent component = (PreviewUrlDisplayComponent) obj;
        String resourceUrl = component.getLink();
        String label = component.getLabel();
        if (label == null) {
            label = "";
        }

        URI compactEndpoint = CoreURIFactory.getInstance().getLinkingServiceCompactURI(component.getArtifactId(), component.getLinkType());
        String gcIndicator = getGcIndicatorSettingsJson(component.getArtifactId(), component.getLinkType());
        // The indicator value skips escapeHtml because getGcIndicatorSettingsJson has already
        // turned its double quotes into &quot;.
        String string = String.format(PREVIEW_ANCHOR, escapeHtml(compactEndpoint.toString()), gcIndicator,
                escapeHtml(component.getLinkType().toString()), escapeHtml(toHref(resourceUrl)), escapeHtml(label));
        write(writer, string);
    }

    /**
     * Keeps a URL as the href only when it has no scheme or an http or https scheme. Null,
     * unparsable URLs and other schemes such as "ftp:x" give an empty href, so the anchor still
     * renders.
     */
    private static String toHref(String url) {
        if (url == null) {
            return "";
        }
        try {
            String scheme = new URI(url).getScheme();
            if (scheme == null || "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                return url;
            }
        } catch (URISyntaxException e) {
            // Unparsable input is only logged, and control falls through to the empty result
            // below.
            LOGGER.warn("Invalid resource URL {}.", url);
        }
        return "";
    }

    /**
     * Same five-character escaping as in DisabledHyperlinkDisplayComponentRenderer. Every caller
     * passes a non-null string, because the label defaults to empty and toHref never returns null.
     */
    private static String escapeHtml(String value) {
        StringBuilder builder = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&':
                    builder.append("&amp;");
                    break;
                case '<':
                    builder.append("&lt;");
                    break;
                case '>':
                    builder.append("&gt;");
                    break;
                case '"':
                    builder.append("&quot;");
                    break;
                case '\'':
                    builder.append("&#39;");
                    break;
                default:
                    builder.append(c);
            }
        }
        return builder.toString();
    }

    private String getGcIndicatorSettingsJson(String artifactId, URI linkTypeUri) {
        // Only the first link type registered for the property definition is used to resolve the
        // trace.
        Optional<LinkType> linkType = LinkType.forPropertyDefinition(linkTypeUri).stream().findFirst();
        if (linkType.isPresent()) {
            Optional<ConfigurationTrace> configurationTrace;
            try {
                // The shared resolver is cast to its Windchill implementation, whose resolve takes
                // the artifact id and a server-side LinkType wrapping the matched one.
                configurationTrace = ((WindchillGlobalConfigurationResolver) GlobalConfigurationResolver.getInstance())
                        .resolve(artifactId, new com.dorlenex.oslc.server.process.model.LinkType(linkType.get()));
                if (configurationTrace.isPresent()) {
                    // A resolved trace returns early. An empty trace falls through to the final
                    // warning and gives an empty indicator, just as an unknown link type does.
                    return escapeJsQuotes(GCIndicatorSettings.from(configurationTrace.get()).toString());
                }
            } catch (WTException e) {
                // A resolution failure is logged and shows up as an empty indicator attribute
                // instead of breaking the cell.
                LOGGER.warn("No Configuration Trace found for artifact {} and link type {}.", artifactId, linkTypeUri);
                return "";
            }
        }
        LOGGER.warn("No Configuration Trace found for artifact {}, Link type {} not found.", artifactId, linkTypeUri);
        return "";
    }

    /**
     * Turning double quotes into &quot; keeps the JSON inside the double-quoted data attribute.
     * The browser decodes them back when the attribute is read.
     */
    private static String escapeJsQuotes(String value) {
        return value.replace("\"", "&quot;");
    }

    @Override
    protected boolean isValidForObject(Object obj) {
        // Only PreviewUrlDisplayComponent instances pass, and the cast in renderObject depends on
        // that.
        return obj instanceof PreviewUrlDisplayComponent;
    }

}
