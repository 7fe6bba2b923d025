/*
 * Writes the property shapes the reader produces: single Links, Link collections and URI
 * SequenceLists. isUnsupported routes exactly these values to the writers here. The Jena writer
 * adds one statement per link and reifies that statement to carry the title; for sequences it
 * builds an RDF container and numbers its members. The JSON writer puts each value under a
 * "prefix:local" key, as rdf:resource objects with an optional dcterms:title, or as an rdf:Seq
 * array inside its own object.
 */
package com.dorlenex.oslc.core.provider;

import com.google.common.base.Strings;
import com.hp.hpl.jena.rdf.model.Container;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.ReifiedStatement;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.dorlenex.oslc.core.model.SequenceList;

import java.net.URI;
import java.util.Collection;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;
import org.eclipse.lyo.oslc4j.core.model.IExtendedResource;
import org.eclipse.lyo.oslc4j.core.model.Link;

public class DefaultUnsupportedPropertiesWriter extends UnsupportedPropertiesWriter {

  /**
   * Only the first element decides the type; an empty collection or a non-collection gives false.
   */
  protected static boolean isCollectionOfType(Object value, Class<?> clazz) {
    if (value instanceof Collection<?> && !((Collection<?>) value).isEmpty() && clazz.isInstance(((Collection<?>) value).iterator().next())) {
      return true;
    }
    return false;
  }

  @Override
  protected boolean isUnsupported(IExtendedResource resource, Map.Entry<QName, Object> property) {
    Object value = property.getValue();
    if (value instanceof Link) {
      return true;
    }
    if (isCollectionOfType(value, Link.class)) {
      return true;
    }
    // A URI collection counts only when it is a SequenceList; other URI lists are not claimed
    // here.
    if (value instanceof SequenceList<?> && isCollectionOfType(value, URI.class)) {
      return true;
    }
    return false;
  }

  @Override
  protected JenaUnsupportedPropertyWriter createJenaWriter(ProviderBindingEvent event) {
    return new DefaultJenaUnsupportedPropertyWriter();
  }

  @Override
  protected JsonUnsupportedPropertyWriter createJsonWriter(ProviderBindingEvent event) {
    return new DefaultJsonUnsupportedPropertyWriter();
  }

  protected static class DefaultJenaUnsupportedPropertyWriter extends JenaUnsupportedPropertyWriter {

    @Override
    public void write(IExtendedResource resource, Map.Entry<QName, Object> property, Model model, Resource jenaResource) {
      QName name = property.getKey();
      Object value = property.getValue();
      // handle a Linked value
      if (value instanceof Link) {
        createLink(model, jenaResource, name, (Link) value);
      }
      // handle Linked collections
      if (isCollectionOfType(value, Link.class)) {
        Collection<Link> links = (Collection<Link>) value;
        if (links instanceof SequenceList<?>) {
          // index is incremented before each add, so the first member gets 1, the second 2, and so
          // on.
          Container sequence = createSequence(model, name, jenaResource);
          int index = 0;
          for (Link link : links) {
            RDFNode targetNode = model.createResource(((URI) link.getValue()).toString());
            index++;
            Statement seqStatement = addSequenceMember(sequence, index, targetNode);
            // For sequence members the title is reified on the membership statement instead of on
            // a direct property statement.
            createLinkTitle(model, link, seqStatement);
          }
        } else {
          // Without a SequenceList each link becomes its own statement on the same property, and
          // no order is recorded.
          for (Link link : links) {
            createLink(model, jenaResource, name, link);
          }
        }
      } else if (isCollectionOfType(value, URI.class) && value instanceof SequenceList<?>) {
        Collection<URI> uris = (Collection<URI>) value;
        Container sequence = createSequence(model, name, jenaResource);
        int index = 0;
        for (URI uri : uris) {
          RDFNode targetNode = model.createResource(uri.toString());
          index++;
          addSequenceMember(sequence, index, targetNode);
        }
      }
    }

    private static void createLink(Model model, Resource jenaResource, QName name, Link link) {
      RDFNode targetNode = model.createResource(((URI) link.getValue()).toString());
      // The property URI is the namespace and local part joined directly, so the namespace must
      // end in its separator, for example "/" or "#".
      Property property = model.createProperty(name.getNamespaceURI() + name.getLocalPart());
      Statement statement = model.createStatement(jenaResource, property, targetNode);
      model.add(statement);
      createLinkTitle(model, link, statement);
    }

    private static void createLinkTitle(Model model, Link link, Statement statement) {
      // A null or empty label adds no reified statement, so the link is written as a plain triple.
      if (Strings.isNullOrEmpty(link.getLabel())) {
        // no title to add
        return;
      }
      ReifiedStatement reifiedStatement = statement.createReifiedStatement();
      setTitle(reifiedStatement, link.getLabel());
    }

  }

  protected static class DefaultJsonUnsupportedPropertyWriter extends JsonUnsupportedPropertyWriter {

    @Override
    protected void write(IExtendedResource resource, Map.Entry<QName, Object> property, JSONObject rootObject, JSONObject jsonObject) {
      try {
        QName name = fixMissingPrefix(rootObject, property.getKey());
        Object value = property.getValue();
        // handle a Linked value
        if (value instanceof Link) {
          JSONObject linkObject = createLinkObject((Link) value);
          // The key joins prefix and local part, so prefix "oslc" and local part "uses" give
          // "oslc:uses".
          jsonObject.put(new StringBuilder(name.getPrefix()).append(':').append(name.getLocalPart()).toString(), linkObject);
          ensureNamespacePrefixIsSet(rootObject, name);
        }
        // handle Linked collections
        else if (isCollectionOfType(value, Link.class)) {
          Collection<Link> links = (Collection<Link>) value;
          if (links instanceof SequenceList<?>) {
            JSONArray sequence = createSequence(rootObject, jsonObject, name);
            for (Link link : links) {
              sequence.add(createLinkObject(link));
            }
          } else {
            JSONArray array = new JSONArray();
            jsonObject.put(new StringBuilder(name.getPrefix()).append(':').append(name.getLocalPart()).toString(), array);
            ensureNamespacePrefixIsSet(rootObject, name);
            for (Link link : links) {
              array.add(createLinkObject(link));
            }
          }
        } else if (isCollectionOfType(value, URI.class) && value instanceof SequenceList<?>) {
          Collection<URI> uris = (Collection<URI>) value;
          JSONArray sequence = createSequence(rootObject, jsonObject, name);
          for (URI uri : uris) {
            JSONObject member = new JSONObject();
            // Plain URI members carry only rdf:resource, with no title.
            member.put("rdf:resource", uri.toString());
            sequence.add(member);
          }
        }
      } catch (JSONException e) {
        // JSON failures are rethrown unchecked, which aborts the write of this property.
        throw new RuntimeException(e);
      }
    }

    private static JSONObject createLinkObject(Link link) throws JSONException {
      JSONObject object = createRDFResource(((URI) link.getValue()).toString());
      if (!Strings.isNullOrEmpty(link.getLabel())) {
        object.put("dcterms:title", link.getLabel());
      }
      return object;
    }

    protected static JSONArray createSequence(JSONObject rootObject, JSONObject owner, QName name) throws JSONException {
      JSONObject sequence = new JSONObject();
      // This produces {"prefix:local": {"rdf:Seq": [...]}}. The array is returned empty so that
      // callers append members in order.
      owner.put(new StringBuilder(name.getPrefix()).append(':').append(name.getLocalPart()).toString(), sequence);
      ensureNamespacePrefixIsSet(rootObject, name);
      JSONArray sequenceArray = new JSONArray();
      sequence.put("rdf:Seq", sequenceArray);
      return sequenceArray;
    }

  }

}
