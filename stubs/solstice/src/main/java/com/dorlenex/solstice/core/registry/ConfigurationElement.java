/*
 * Stand-in for the maker's Solstice core library (not served by any registry): one element of a plugin.xml contribution.
 */
package com.dorlenex.solstice.core.registry;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * An element contributed under an {@code <extension point="...">} of a {@code plugin.xml}: its name, attributes and
 * child elements, and the contribution (the plugin.xml) it comes from.
 */
public final class ConfigurationElement {

    private final String name;
    private final Map<String, String> attributes;
    private final List<ConfigurationElement> children;
    private final String contributor;
    private final ClassLoader classLoader;

    ConfigurationElement(Element element, String contributor, ClassLoader classLoader) {
        this.name = element.getTagName();
        this.contributor = contributor;
        this.classLoader = classLoader;
        Map<String, String> attributeMap = new LinkedHashMap<>();
        NamedNodeMap nodes = element.getAttributes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Attr attribute = (Attr) nodes.item(i);
            attributeMap.put(attribute.getName(), attribute.getValue());
        }
        this.attributes = Collections.unmodifiableMap(attributeMap);
        List<ConfigurationElement> childList = new ArrayList<>();
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element childElement) {
                childList.add(new ConfigurationElement(childElement, contributor, classLoader));
            }
        }
        this.children = Collections.unmodifiableList(childList);
    }

    public String getName() {
        return name;
    }

    /** The attribute value, or {@code null} when the element has no such attribute. */
    public String getAttribute(String attributeName) {
        return attributes.get(attributeName);
    }

    public ConfigurationElement[] getChildren() {
        return children.toArray(new ConfigurationElement[0]);
    }

    /** The location of the plugin.xml the element comes from. */
    public String getContributor() {
        return contributor;
    }

    /**
     * Creates an instance of the class named by the attribute (no-argument constructor, loaded by the class loader of
     * the contribution). When the class is an {@link ExecutableExtension}, it is then handed this element, the attribute
     * name and the parameters of the child element named after the attribute
     * ({@code <class class="..."><parameter name="..." value="..."/></class>}).
     *
     * @throws InvocationTargetException when the attribute is missing, the class cannot be loaded or created, or its
     *             initialisation fails; the cause tells why
     */
    public Object createExecutableExtension(String propertyName) throws InvocationTargetException {
        String className = getAttribute(propertyName);
        if (className == null || className.isBlank()) {
            throw new InvocationTargetException(new IllegalArgumentException(
                    "Attribute " + propertyName + " of element " + name + " is missing in " + contributor));
        }
        Object instance;
        try {
            instance = Class.forName(className.trim(), true, classLoader).getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException e) {
            throw e;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
            throw new InvocationTargetException(e, "Cannot create " + className + " contributed in " + contributor);
        }
        if (instance instanceof ExecutableExtension extension) {
            try {
                extension.setInitializationData(this, propertyName, getParameters(propertyName));
            } catch (RuntimeException e) {
                throw new InvocationTargetException(e, "Cannot initialize " + className + " contributed in " + contributor);
            }
        }
        return instance;
    }

    private Map<String, String> getParameters(String propertyName) {
        Map<String, String> parameters = new LinkedHashMap<>();
        for (ConfigurationElement child : children) {
            if (child.getName().equals(propertyName)) {
                for (ConfigurationElement parameter : child.children) {
                    if ("parameter".equals(parameter.getName()) && parameter.getAttribute("name") != null) {
                        parameters.put(parameter.getAttribute("name"), parameter.getAttribute("value"));
                    }
                }
            }
        }
        return parameters;
    }

    @Override
    public String toString() {
        return name + attributes + " in " + contributor;
    }
}
