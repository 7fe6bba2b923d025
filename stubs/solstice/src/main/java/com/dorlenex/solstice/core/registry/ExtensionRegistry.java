/*
 * Stand-in for the maker's Solstice core library (not served by any registry): contributions read from plugin.xml files.
 */
package com.dorlenex.solstice.core.registry;

import com.dorlenex.solstice.core.util.XmlFactories;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * The extension registry: every {@code plugin.xml} at the root of the class path (one per jar or classes folder) holds
 * {@code <extension point="id">} elements whose child elements are the contributions to that extension point.
 * <p>
 * The files are read once, by the class loader of the thread that first asks for the registry (the web application's
 * in a container), else by the class loader of this class.
 */
public final class ExtensionRegistry {

    private static final Logger LOGGER = LoggerFactory.getLogger(ExtensionRegistry.class);

    private static final String PLUGIN_XML = "plugin.xml";

    private static ExtensionRegistry instance;

    private final Map<String, List<ConfigurationElement>> contributions;

    public static synchronized ExtensionRegistry getInstance() {
        if (instance == null) {
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            instance = new ExtensionRegistry(classLoader != null ? classLoader : ExtensionRegistry.class.getClassLoader());
        }
        return instance;
    }

    private ExtensionRegistry(ClassLoader classLoader) {
        Map<String, List<ConfigurationElement>> map = new LinkedHashMap<>();
        try {
            DocumentBuilder builder = XmlFactories.newDocumentBuilder();
            Enumeration<URL> files = classLoader.getResources(PLUGIN_XML);
            while (files.hasMoreElements()) {
                URL file = files.nextElement();
                read(builder, file, classLoader, map);
            }
        } catch (IOException | ParserConfigurationException e) {
            LOGGER.error("Cannot read the {} files of the class path", PLUGIN_XML, e);
        }
        this.contributions = map;
    }

    private static void read(DocumentBuilder builder, URL file, ClassLoader classLoader, Map<String, List<ConfigurationElement>> map) {
        String contributor = file.toExternalForm();
        try (InputStream input = file.openStream()) {
            Element root = builder.parse(input, contributor).getDocumentElement();
            for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node instanceof Element extension && "extension".equals(extension.getTagName())) {
                    String point = extension.getAttribute("point");
                    if (point.isEmpty()) {
                        LOGGER.warn("An extension without point is ignored in {}", contributor);
                        continue;
                    }
                    List<ConfigurationElement> elements = map.computeIfAbsent(point, p -> new ArrayList<>());
                    for (Node child = extension.getFirstChild(); child != null; child = child.getNextSibling()) {
                        if (child instanceof Element element) {
                            elements.add(new ConfigurationElement(element, contributor, classLoader));
                        }
                    }
                }
            }
            LOGGER.debug("Read contributions of {}", contributor);
        } catch (IOException | SAXException e) {
            LOGGER.error("Cannot read contributions of {}", contributor, e);
        }
    }

    /** The contributions to the extension point, in class path order; empty when there is none. */
    public ConfigurationElement[] getConfigurationElementsFor(String extensionPointId) {
        return contributions.getOrDefault(extensionPointId, Collections.emptyList()).toArray(new ConfigurationElement[0]);
    }
}
