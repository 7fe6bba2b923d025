/*
 * Stand-in for the maker's Solstice server library (not served by any registry): the help pages resource.
 */
package com.dorlenex.solstice.server.help.services;

import com.dorlenex.solstice.core.registry.ConfigurationElement;
import com.dorlenex.solstice.core.registry.ExtensionRegistry;
import com.dorlenex.solstice.core.util.Escapers;
import com.dorlenex.solstice.core.util.XmlFactories;
import com.dorlenex.solstice.server.help.model.TocProvider;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.UriInfo;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Serves the help: {@code GET} on the resource path renders the table of contents of every contributed
 * {@link TocProvider} (query parameter {@code topic} names the topic shown first), {@code GET topic/{providerId}/{path}}
 * returns one topic. Subclasses give the resource path ({@code @Path("help")}).
 */
public class HelpServices {

    private static final Logger LOGGER = LoggerFactory.getLogger(HelpServices.class);

    /** Display options of the help pages. */
    public static class HelpOptions {

        private boolean hideUniqueTocNode;
        private URL bannerLocation;
        private URI faviconLocation;

        public boolean isHideUniqueTocNode() {
            return hideUniqueTocNode;
        }

        /** When the table of contents has a single top node, its children are shown in its place. */
        public void setHideUniqueTocNode(boolean hideUniqueTocNode) {
            this.hideUniqueTocNode = hideUniqueTocNode;
        }

        public URL getBannerLocation() {
            return bannerLocation;
        }

        /** An HTML fragment shown at the top of the index page. */
        public void setBannerLocation(URL bannerLocation) {
            this.bannerLocation = bannerLocation;
        }

        public URI getFaviconLocation() {
            return faviconLocation;
        }

        public void setFaviconLocation(URI faviconLocation) {
            this.faviconLocation = faviconLocation;
        }
    }

    private record TocNode(String label, String href, List<TocNode> children) {
    }

    private final HelpOptions options;

    @Context
    private UriInfo uriInfo;

    public HelpServices(HelpOptions options) {
        this.options = options;
    }

    public HelpOptions getOptions() {
        return options;
    }

    @GET
    @Produces(MediaType.TEXT_HTML)
    public Response index() {
        List<TocNode> nodes = new ArrayList<>();
        getProviders().forEach((id, provider) -> provider.getToc().ifPresent(toc -> nodes.addAll(readToc(id, toc))));
        List<TocNode> shown = nodes;
        if (options.isHideUniqueTocNode() && nodes.size() == 1 && !nodes.get(0).children().isEmpty()) {
            shown = nodes.get(0).children();
        }
        String topic = uriInfo == null ? null : uriInfo.getQueryParameters().getFirst("topic");
        String first = topic == null ? null : findHref(nodes, topic);
        if (first == null && !nodes.isEmpty()) {
            first = firstHref(nodes);
        }
        StringBuilder page = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>Help</title>");
        if (options.getFaviconLocation() != null) {
            page.append("<link rel=\"icon\" href=\"").append(Escapers.HTML.apply(options.getFaviconLocation().toString())).append("\">");
        }
        page.append("</head><body>");
        if (options.getBannerLocation() != null) {
            page.append(read(options.getBannerLocation()));
        }
        page.append("<nav class=\"toc\">");
        appendNodes(page, shown);
        page.append("</nav>");
        if (first != null) {
            page.append("<iframe name=\"topic\" class=\"topic\" src=\"").append(Escapers.HTML.apply(first)).append("\"></iframe>");
        }
        page.append("</body></html>\n");
        return Response.ok(page.toString(), MediaType.TEXT_HTML_TYPE.withCharset("UTF-8")).build();
    }

    @GET
    @Path("topic/{providerId}/{path:.*}")
    public Response topic(@PathParam("providerId") String providerId, @PathParam("path") String href) {
        TocProvider provider = getProviders().get(providerId);
        if (provider == null || href == null || href.contains("..")) {
            return Response.status(Response.Status.NOT_FOUND).build();
        }
        return getResource(provider.getResource(href).orElse(null));
    }

    /** Returns the resource, its media type guessed from its name; 404 when it is {@code null} or unreadable. */
    protected Response getResource(URL resource) {
        if (resource == null) {
            return Response.status(Response.Status.NOT_FOUND).build();
        }
        byte[] content;
        try (InputStream input = resource.openStream()) {
            content = input.readAllBytes();
        } catch (IOException e) {
            LOGGER.debug("Cannot read help resource {}", resource, e);
            return Response.status(Response.Status.NOT_FOUND).build();
        }
        String type = URLConnection.guessContentTypeFromName(resource.getPath());
        if (type == null) {
            type = resource.getPath().endsWith(".css") ? "text/css"
                    : resource.getPath().endsWith(".js") ? "text/javascript"
                    : resource.getPath().endsWith(".svg") ? "image/svg+xml" : MediaType.APPLICATION_OCTET_STREAM;
        }
        return Response.ok(content, type).build();
    }

    /** The contributed providers by id, in class path order. */
    private static Map<String, TocProvider> getProviders() {
        Map<String, TocProvider> providers = new LinkedHashMap<>();
        for (ConfigurationElement element : ExtensionRegistry.getInstance().getConfigurationElementsFor(TocProvider.EXTENSION_POINT)) {
            try {
                if (element.createExecutableExtension("class") instanceof TocProvider provider) {
                    providers.putIfAbsent(element.getAttribute("id"), provider);
                }
            } catch (InvocationTargetException e) {
                LOGGER.error("Cannot create help provider {}", element, e.getCause());
            }
        }
        return providers;
    }

    private List<TocNode> readToc(String providerId, URL toc) {
        try (InputStream input = toc.openStream()) {
            Element root = XmlFactories.newDocumentBuilder().parse(input, toc.toExternalForm()).getDocumentElement();
            return List.of(readNode(providerId, root));
        } catch (Exception e) {
            LOGGER.error("Cannot read help table of contents {}", toc, e);
            return List.of();
        }
    }

    private TocNode readNode(String providerId, Element element) {
        String href = element.hasAttribute("href") ? element.getAttribute("href") : element.getAttribute("topic");
        List<TocNode> children = new ArrayList<>();
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element topic && "topic".equals(topic.getTagName())) {
                children.add(readNode(providerId, topic));
            }
        }
        return new TocNode(element.getAttribute("label"), href.isEmpty() ? null : topicUri(providerId, href), children);
    }

    private String topicUri(String providerId, String href) {
        if (uriInfo == null) {
            return "topic/" + providerId + "/" + href;
        }
        return uriInfo.getBaseUriBuilder().path(getClass()).path("topic").path(providerId).path(href).build().toString();
    }

    private static String findHref(List<TocNode> nodes, String topic) {
        for (TocNode node : nodes) {
            if (node.href() != null && node.href().endsWith("/" + topic)) {
                return node.href();
            }
            String found = findHref(node.children(), topic);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String firstHref(List<TocNode> nodes) {
        for (TocNode node : nodes) {
            String href = node.href() != null ? node.href() : firstHref(node.children());
            if (href != null) {
                return href;
            }
        }
        return null;
    }

    private static void appendNodes(StringBuilder page, List<TocNode> nodes) {
        if (nodes.isEmpty()) {
            return;
        }
        page.append("<ul>");
        for (TocNode node : nodes) {
            page.append("<li>");
            String label = Escapers.HTML.apply(node.label());
            if (node.href() != null) {
                page.append("<a target=\"topic\" href=\"").append(Escapers.HTML.apply(node.href())).append("\">").append(label).append("</a>");
            } else {
                page.append(label);
            }
            appendNodes(page, node.children());
            page.append("</li>");
        }
        page.append("</ul>");
    }

    private static String read(URL resource) {
        try (InputStream input = resource.openStream()) {
            return new String(input.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOGGER.warn("Cannot read help banner {}", resource, e);
            return "";
        }
    }
}
