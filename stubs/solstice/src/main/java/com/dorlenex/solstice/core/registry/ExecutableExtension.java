/*
 * Stand-in for the maker's Solstice core library (not served by any registry): an extension class told its contribution.
 */
package com.dorlenex.solstice.core.registry;

import java.util.Map;

/**
 * Implemented by a contributed class that wants to read its contribution once
 * {@link ConfigurationElement#createExecutableExtension(String)} created it.
 */
public interface ExecutableExtension {

    /**
     * @param config the element naming the class
     * @param propertyName the attribute that names the class
     * @param data the {@code <parameter name="..." value="..."/>} entries of the child element named after the
     *            attribute; empty when there is none
     */
    void setInitializationData(ConfigurationElement config, String propertyName, Map<String, String> data);
}
