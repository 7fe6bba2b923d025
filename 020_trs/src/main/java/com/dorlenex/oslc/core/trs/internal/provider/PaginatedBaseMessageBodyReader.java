/*
 * Turns an RDF model into a PaginatedBase when that exact class is requested. read picks the
 * container resource, and readBase copies its URI, cutoff event and next-page link, then collects
 * member URIs from the container's statements whose predicate is accepted by getMemberPredicates.
 * When the container itself has no next-page link, the whole model is searched for one, so a link
 * stated on another subject is still picked up.
 */
package com.dorlenex.oslc.core.trs.internal.provider;

import com.dorlenex.oslc.core.rdf.Model;
import com.dorlenex.oslc.core.rdf.Property;
import com.dorlenex.oslc.core.rdf.Resource;
import com.dorlenex.oslc.core.rdf.Statement;
import com.dorlenex.oslc.core.rdf.jena.JenaProvider;
import com.dorlenex.oslc.core.trs.model.PaginatedBase;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PaginatedBaseMessageBodyReader extends AbstractMessageBodyReader {

    private static final Resource TYPE_CONTAINER = JenaProvider.resources().createResource("http://www.w3.org/ns/ldp#Container");
    private static final Resource TYPE_DIRECT_CONTAINER = JenaProvider.resources().createResource("http://www.w3.org/ns/ldp#DirectContainer");

    private static final Property PROPERTY_HAS_MEMBER_RELATION = JenaProvider.resources().createProperty("http://www.w3.org/ns/ldp#hasMemberRelation");
    private static final Property PROPERTY_CUTOFF_EVENT = JenaProvider.resources().createProperty("http://open-services.net/ns/core/trs#cutoffEvent");
    private static final Property PROPERTY_NEXT_PAGE = JenaProvider.resources().createProperty("http://www.w3.org/ns/ldp#nextPage");

    @Override
    protected boolean isSupported(Class<?> type) {
        // Only an exact class match counts; subclasses of PaginatedBase are not handled by this
        // reader.
        if (PaginatedBase.class == type) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected Object read(Model model) {

        // read ldp containers
        Iterator<Resource> ldpContainerIterator = model.listSubjectsWithProperty(JenaProvider.resources().RDF_TYPE(), TYPE_CONTAINER);
        // ldp:Container typing is checked first, so if a model has subjects of both kinds, the
        // Container subject wins; only the first subject the iterator yields is read.
        if (ldpContainerIterator.hasNext()) {
            return readBase(model, ldpContainerIterator.next());
        }
        // read ldp direct containers
        Iterator<Resource> directLdpContainerIterator = model.listSubjectsWithProperty(JenaProvider.resources().RDF_TYPE(), TYPE_DIRECT_CONTAINER);
        if (directLdpContainerIterator.hasNext()) {
            return readBase(model, directLdpContainerIterator.next());
        }

        // If neither container type is found, the caller gets null rather than an empty
        // PaginatedBase.
        return null;
    }

    private URI findNextPageInModel(Model model) {
        // Returns on the first ldp:nextPage statement, whatever its subject, so with several such
        // statements the pick depends on the model's iteration order; no match gives null.
        for (Iterator<Statement> iterator = model.listStatements(null, PROPERTY_NEXT_PAGE, null); iterator.hasNext();) {
            Statement statement = iterator.next();
            return getURI(statement);
        }
        return null;
    }

    private PaginatedBase readBase(Model model, Resource baseResource) {
        PaginatedBase paginatedBase = new PaginatedBase();
        paginatedBase.setAbout(getURI(baseResource));
        paginatedBase.setCutoffEvent(getURI(baseResource.getProperty(PROPERTY_CUTOFF_EVENT)));
        paginatedBase.setNextPageURI(getURI(baseResource.getProperty(PROPERTY_NEXT_PAGE)));
        // This fallback keeps a next-page link that is attached to a subject other than the
        // container.
        if (paginatedBase.getNextPageURI() == null) {
            // scan whole model
            paginatedBase.setNextPageURI(findNextPageInModel(model));
        }

        // The set is built once, so every statement of the base resource is tested against the
        // same accepted predicates.
        Set<URI> memberPredicates = getMemberPredicates(baseResource);

        List<URI> members = new ArrayList<>();
        // Only statements whose subject is the base resource are considered; each match adds its
        // object's URI, in the order listProperties returns them.
        baseResource.listProperties().toList().stream() //
                .filter(statement -> memberPredicates.contains(getURI(statement.getPredicate()))) //
                .forEach(statement -> members.add(getURI(statement)));
        paginatedBase.setMembers(members);

        return paginatedBase;
    }

    private Set<URI> getMemberPredicates(Resource baseResource) {
        Set<URI> memberPredicates = new HashSet<>();
        // rdfs:member is always accepted; ldp:member unless a member relation is declared
        memberPredicates.add(URI.create("http://www.w3.org/2000/01/rdf-schema#member"));
        Statement memberRelationStatement = baseResource.getProperty(PROPERTY_HAS_MEMBER_RELATION);
        if (memberRelationStatement == null) {
            memberPredicates.add(URI.create("http://www.w3.org/ns/ldp#member"));
        } else {
            // The object's string form is taken as the predicate URI. For example,
            // hasMemberRelation trs:member gives {rdfs:member, trs:member}, so ldp:member
            // statements are then ignored; only one hasMemberRelation value is read.
            memberPredicates.add(URI.create(memberRelationStatement.getObject().toString()));
        }
        return memberPredicates;
    }
}
