/*
 * Turns an RDF model into a TrackedResourceSet when that exact class is requested. read finds a
 * subject typed trs:TrackedResourceSet, and readTrackedResourceSet copies its URI and base link.
 * It then hands the change-log resource to a new ChangeLogMessageBodyReader, which builds the
 * ChangeLog. A model without such a subject yields null.
 */
package com.dorlenex.oslc.core.trs.internal.provider;

import com.dorlenex.oslc.core.rdf.Model;
import com.dorlenex.oslc.core.rdf.Property;
import com.dorlenex.oslc.core.rdf.Resource;
import com.dorlenex.oslc.core.rdf.Statement;
import com.dorlenex.oslc.core.rdf.jena.JenaProvider;

import java.net.URISyntaxException;
import java.util.Iterator;

import org.eclipse.lyo.core.trs.ChangeLog;
import org.eclipse.lyo.core.trs.TrackedResourceSet;

public class TrsMessageBodyReader extends AbstractMessageBodyReader {

    private static final Resource TYPE_TRACKED_RESOURCE_SET = JenaProvider.resources().createResource("http://open-services.net/ns/core/trs#TrackedResourceSet");
    private static final Property PROPERTY_BASE = JenaProvider.resources().createProperty("http://open-services.net/ns/core/trs#base");
    private static final Property PROPERTY_CHANGE_LOG = JenaProvider.resources().createProperty("http://open-services.net/ns/core/trs#changeLog");

    @Override
    protected boolean isSupported(Class<?> type) {
        // Only an exact class match counts; subclasses are not handled by this reader.
        if (TrackedResourceSet.class == type) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected Object read(Model model) {
        // read tracked set
        Iterator<Resource> iterator = model.listSubjectsWithProperty(JenaProvider.resources().RDF_TYPE(), TYPE_TRACKED_RESOURCE_SET);
        // Only the first tracked resource set the iterator yields is read; any others in the model
        // are ignored.
        if (iterator.hasNext()) {
            return readTrackedResourceSet(iterator.next());
        }
        return null;
    }

    private TrackedResourceSet readTrackedResourceSet(Resource trsResource) {
        TrackedResourceSet trs = new TrackedResourceSet();
        trs.setAbout(getURI(trsResource));
        trs.setBase(getURI(trsResource.getProperty(PROPERTY_BASE)));

        // read change-log
        Statement statement = trsResource.getProperty(PROPERTY_CHANGE_LOG);
        // Without a trs:changeLog statement the change log stays unset instead of failing; when
        // present, the statement's object is read as a resource.
        if (statement != null) {
            ChangeLog changeLog = new ChangeLogMessageBodyReader().readChangeLog(statement.getResource());
            try {
                trs.setChangeLog(changeLog);
            } catch (URISyntaxException e) {
                throw new RuntimeException(e);
            }
        }
        return trs;
    }

}
