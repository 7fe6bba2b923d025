/*
 * Tests ResourceProperties reading and writing the properties of a Person by name. Declared
 * properties go through the bean's getters and setters. Extended properties with several values
 * come back as a collection that writes through to the resource. Asking for a list of a
 * single-valued declared property fails with ClassCastException.
 */
package com.dorlenex.oslc.core.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.URI;
import java.util.Collection;
import java.util.List;

import javax.xml.namespace.QName;

import org.eclipse.lyo.oslc4j.core.model.Link;
import org.junit.jupiter.api.Test;

class ResourcePropertiesTest {

    private static final String RELATION = "http://purl.org/dc/terms/relation";

    @Test
    void declaredPropertiesGoThroughTheirGetterAndSetter() {
        Person person = new Person();

        ResourceProperties.setString(person, Foaf.PROPERTY_NAME, "Jane");
        ResourceProperties.setURI(person, Foaf.PROPERTY_IMG, URI.create("http://example.com/jane.png"));

        assertEquals("Jane", person.getName());
        assertEquals("Jane", ResourceProperties.getString(person, Foaf.qname("name")));
        assertEquals(URI.create("http://example.com/jane.png"), person.getPhoto());
    }

    @Test
    void multipleValuesOfAnExtendedPropertyAreALiveList() {
        Person person = new Person();
        // One Link is stored under dc:relation. getURIs returns a collection backed by that
        // extended property, so adding b makes the stored collection hold two values, and getURI
        // still gives the first, a.
        Resources.setExtendedProperty(person, Namespace.parseQName(RELATION), new Link(URI.create("http://example.com/a"), "A"));

        Collection<URI> relations = ResourceProperties.getURIs(person, RELATION);
        relations.add(URI.create("http://example.com/b"));

        assertEquals(List.of(URI.create("http://example.com/a"), URI.create("http://example.com/b")), relations);
        assertEquals(2, ((Collection<?>) person.getExtendedProperties().get(new QName("http://purl.org/dc/terms/", "relation"))).size());
        assertEquals(URI.create("http://example.com/a"), ResourceProperties.getURI(person, RELATION));
    }

    @Test
    void aSingleValuedDeclaredPropertyHasNoValueList() {
        assertThrows(ClassCastException.class, () -> ResourceProperties.getStrings(new Person(), Foaf.PROPERTY_NAME));
    }

}
