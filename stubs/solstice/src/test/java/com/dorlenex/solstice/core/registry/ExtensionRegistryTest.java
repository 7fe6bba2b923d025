package com.dorlenex.solstice.core.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ExtensionRegistryTest {

    public static class Contribution implements ExecutableExtension {
        String label;
        Map<String, String> data;

        @Override
        public void setInitializationData(ConfigurationElement config, String propertyName, Map<String, String> data) {
            this.label = config.getAttribute("label");
            this.data = data;
        }
    }

    @Test
    void contributionsOfPluginXmlAreCreatedAndInitialized() throws InvocationTargetException {
        ConfigurationElement[] elements = ExtensionRegistry.getInstance().getConfigurationElementsFor("com.dorlenex.test.point");
        assertEquals(2, elements.length);
        assertEquals("contribution", elements[0].getName());
        Contribution contribution = (Contribution) elements[0].createExecutableExtension("class");
        assertEquals("first", contribution.label);
        assertEquals(Map.of("size", "3"), contribution.data);

        InvocationTargetException e = assertThrows(InvocationTargetException.class, () -> elements[1].createExecutableExtension("class"));
        assertInstanceOf(ClassNotFoundException.class, e.getCause());
        assertEquals(0, ExtensionRegistry.getInstance().getConfigurationElementsFor("com.dorlenex.other").length);
    }
}
