package com.dorlenex.oslc.core.rdf;

import java.util.Iterator;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Represents an RDF model (collection of statements).
 * <p>
 * A model manages RDF statements, resources, and namespaces. It provides methods
 * for creating and querying RDF resources, working with containers, and managing
 * namespace prefixes.
 *
 */
public interface Model {

    // ============ Namespace Management ============

    /**
     * Returns the namespace prefix mappings for this model.
     * <p>
     * Each prefix (short name) maps to a namespace URI (long form).
     *
     * @return an unmodifiable map of prefixes to namespace URIs
     */
    Map<String, String> getNsPrefixMap();

    /**
     * Returns the namespace prefix for a given URI.
     * <p>
     * If the URI is a resource within this namespace the prefix for that namespace is returned.
     *
     * @param uri what resource the namespace is for
     * @return null if no prefix is currently defined for this URI
     */
    String getNsURIPrefix(String uri);

    /**
     * Sets a namespace prefix mapping.
     * <p>
     * Three conditions:
     * <ul>
     *   <li>if the prefix is already in the model</li>
     *   <li>if the prefix is null - this is for the default namespace(s) which have no short form prefix</li>
     *   <li>if there is an inverted entry for the URI in the model</li>
     * </ul>
     *
     * @param prefix the short form prefix of the full namespace URI
     * @param uri    the full length URI of the namespace
     */
    void setNsPrefix(String prefix, String uri);

    // ============ Resource and Container Creation ============

    /**
     * Creates a new <code>Alt</code> with no members.
     *
     * @return the new <code>Alt</code> instance
     */
    Container createAlt();

    /**
     * Creates a new <code>Bag</code> with no members.
     *
     * @return the new <code>Bag</code> instance
     */
    Container createBag();

    /**
     * Creates a new <code>List</code> with the given members.
     * <p>
     * If the members list is empty (or null), then the object will represent the empty list.
     *
     * @param members iterator over members, or null if none to include; handles clean up after extraction
     * @return the new <code>List</code> instance
     */
    Resource createList(Iterator<? extends RDFNode> members);

    /**
     * Creates a new <code>Seq</code> with no members.
     *
     * @return the new <code>Seq</code> instance
     */
    Container createSeq();

    /**
     * Creates a new, anonymous resource in the model.
     *
     * @return the new resource
     */
    Resource createResource();

    /**
     * Creates a new resource in the model with a given URI.
     *
     * @param uri URI of the new resource
     * @return the new resource
     */
    Resource createResource(String uri);

    /**
     * Creates a new typed resource in the model with a given URI and type.
     * <p>
     * The only requirement is that the type is a valid RDFResource object.
     * The type does not need to exist in model when this method is called.
     *
     * @param uri  URI of the new resource
     * @param type existing, valid RDFResource to be used as the type of the new resource
     * @return the new resource with the designated type
     */
    Resource createResource(String uri, Resource type);

    /**
     * Returns a property with a given URI.
     * <p>
     * Equivalent to calling ResFactory.createProperty(uri).
     *
     * @param uri the URI of the property to be returned
     * @return a Property instance that represents a property with URI uri
     */
    Property createProperty(String uri);

    /**
     * Returns a property with a given namespace URI and local name.
     * <p>
     * Equivalent to calling ResFactory.createProperty(nameSpace, localName).
     *
     * @param nameSpace the base URI of the property URI
     * @param localName the local name of the property
     * @return a Property instance that represents the property with URI = nameSpace + localName
     */
    Property createProperty(String nameSpace, String localName);

    // ============ Resource Lookup ============

    /**
     * Returns a resource that represents a remote object.
     * <p>
     * If the Model already contains a resource based on the argument URI, that
     * instance is returned, otherwise a new resource with the URI is created.
     *
     * @param uri the URI of the required resource
     * @return a Resource which accesses the data at resource uri
     * @throws RDFException if the URI is illegal
     */
    Resource getResource(String uri);

    /**
     * Returns a new copy of a Resource in this model.
     *
     * @param res original Resource from which to create the new instance
     * @return the new Resource in this RDFModel having the same URI as the given Resource
     */
    Resource createResource(Resource res);

    /**
     * Returns a property with a given URI from this model.
     * <p>
     * Similar to ResFactory.createProperty(uri) except tries to return a property instance
     * from the model, if possible. The returned RDFProperty will not have a value set.
     *
     * @param uri the URI of the required property
     * @return a Property which accesses the data at property uri
     * @throws RDFException if the URI is illegal
     */
    Property getProperty(String uri);

    // ============ Literal Creation ============

    /**
     * Returns a new RDFLiteral with value objValue.
     * <p>
     * Equivalent to ResFactory.createLiteral(value).
     *
     * @param value the lexical value of the new Literal
     * @return a new Literal with a plain lexical value
     */
    Literal createLiteral(String value);

    /**
     * Returns a new RDFLiteral with lexical value objValue.
     * <p>
     * Equivalent to ResFactory.createLiteral(value, wellFormed).
     * Iff wellFormed is true, then language is set to empty string and datatype to XMLLiteral;
     * wellFormed is ignored if value is already flagged as an XMLLiteral and no error is raised;
     * language and datatype are undetermined.
     *
     * @param value      the lexical value of the new Literal
     * @param wellFormed if true the XMLLiteral will be well-formed XML
     * @return a new Literal with an XMLLiteral value
     */
    Literal createLiteral(String value, boolean wellFormed);

    // ============ Typed Literal Creation ============

    /**
     * Returns a new RDFLiteral with value objValue.
     * <p>
     * Equivalent to ResFactory.createTypedLiteral(value, null).
     *
     * @param value the lexical value of the new Literal
     * @return a new Literal for an Object
     */
    Literal createTypedLiteral(Object value);

    /**
     * Returns a new RDFLiteral with value intValue.
     * <p>
     * Equivalent to ResFactory.createTypedLiteral(value).
     *
     * @param value integer value
     * @return a new Literal with integer value for value
     */
    Literal createTypedLiteral(int value);

    /**
     * Returns a RDFLiteral with a lexical form and type specified by the datatype.
     * <p>
     * Equivalent to ResFactory.createTypedLiteral(lex, dtype).
     *
     * @param lexicalForm lexical form
     * @param datatype    the (Java) datatype of the lexical form
     * @return a new Literal instance of this type
     */
    Literal createTypedLiteral(String lexicalForm, RDFDataType datatype);

    /**
     * Returns a RDFLiteral with value a typed Object and type specified by the datatype.
     * <p>
     * Equivalent to ResFactory.createTypedLiteral(value, dtype).
     *
     * @param value    the value
     * @param datatype the (Java) datatype of the lexical form
     * @return a new Literal instance of this type
     */
    Literal createTypedLiteral(Object value, RDFDataType datatype);

    /**
     * Returns a RDFLiteral with a lexical form and type specified by the typeUri.
     * <p>
     * Equivalent to ResFactory.createTypedLiteral(lex, typeUri).
     *
     * @param lexicalForm lexical form
     * @param typeUri     the URI of the type of the lexical form
     * @return a new Literal instance of this type
     */
    Literal createTypedLiteral(String lexicalForm, String typeUri);

    // ============ Statement Management ============

    /**
     * Creates a Statement instance representing a statement with the given subject, property and value.
     * <p>
     * Equivalent to ResFactory.createStatement(subj, prop, obj).
     *
     * @param subject   the subject for the new statement
     * @param predicate the predicate for the new statement
     * @param object    the value for the new statement
     * @return newly created RDFStatement which has not been added to this model
     */
    Statement createStatement(Resource subject, Property predicate, RDFNode object);

    /**
     * Tests whether a statement is contained in the model.
     * <p>
     * The statement to test for is presented as a component terms Subject, Predicate and Object.
     * The statement is in the model iff all of the component terms are equal to the
     * corresponding component terms in the statement.
     *
     * @param statement the RDFStatement to be tested
     * @return true if the logical statement is in the model
     */
    boolean contains(Statement statement);

    /**
     * Adds a RDFStatement to this model.
     * <p>
     * Only URI statements will be added to the RDFModel. The set semantics of a model
     * means that if the model already contains the statement, then this operation has no effect.
     *
     * @param statement the RDFStatement to be added
     */
    void add(Statement statement);

    /**
     * Removes a RDFStatement from this model.
     * <p>
     * The set semantics of a model means that the statement need not be in the model for this
     * method to succeed and have no effect.
     *
     * @param st the RDFStatement to be removed
     */
    void remove(Statement st);

    // ============ Query Methods ============

    /**
     * Lists all distinct resources that have a property with the specified predicate.
     *
     * @param property predicate of statements
     * @return an iterator over subjects of matching statements
     */
    ExtendedIterator<Resource> listSubjectsWithProperty(Property property);

    /**
     * Lists all distinct resources that have a property with a specific predicate and object.
     *
     * @param property predicate of statements
     * @param object   object of statements to list
     * @return an iterator over subjects of matching statements
     */
    ExtendedIterator<Resource> listSubjectsWithProperty(Property property, RDFNode object);

    /**
     * Returns an iterator over all of the statements in this model.
     * <p>
     * The iteration is over all statements in this specific model, including statements
     * from models embedded into this model and any models reached through sameAs arcs;
     * it does not iterate over any other models reachable by possibly following rdfs:seeAlso arcs.
     * <p>
     * Statements added during iteration may or may not be returned by the iterator,
     * and will not be removable.
     *
     * @return an iterator over all the statements in this RDFModel, including those from sub models
     */
    ExtendedIterator<Statement> listStatements();

    /**
     * Provides an iterator over all the statements in this model.
     * <p>
     * Each triple is returned as an RDFStatement instance. RDFStatements can be
     * used to access the components of or remove statements.
     * <p>
     * If all of the arguments are null, all statements are returned.
     *
     * @param subject   returned statements must have this Subject as their subject, unless it is null
     * @param predicate returned statements must have this Property as their predicate, unless it is null
     * @param object    returned statements must have this RDFNode as their object, unless it is null
     * @return an iterator which only returns those statements matching the specification
     */
    ExtendedIterator<Statement> listStatements(Resource subject, Property predicate, RDFNode object);

    /**
     * Lists statements in this model that match the selection criteria.
     * <p>
     * Matches are based on the simple value type selector which can match any item,
     * match an item with a specific value, or specifically match on literal or resource types.
     * A more powerful selector may be implemented using a custom implementation.
     *
     * @param selector object to select statements to be returned
     * @return an iterator over selected statements
     */
    ExtendedIterator<Statement> listStatements(Predicate<Statement> selector);

    /**
     * Lists all reified statements which exist in this model.
     * <p>
     * To satisfy this request a search for statements matching the reification criteria is undertaken.
     *
     * @return an iterator over all reified RDFStatements in this model
     */
    ExtendedIterator<ReifiedStatement> listReifiedStatements();

    /**
     * Lists reified statements attached to a statement.
     * <p>
     * This may or may not include the primary use of reification, i.e. a reified statement.
     * To satisfy this request a search for statements matching the reification criteria is undertaken.
     * The statement searched for is any matching stmt, though the implementation is free to use statement equality
     * as a surrogate for identity when performing the search.
     *
     * @param stmt Statement to find reified forms of
     * @return an iterator over all reified RDFStatements of the argument stmt
     */
    ExtendedIterator<ReifiedStatement> listReifiedStatements(Statement stmt);

    /**
     * Tests whether this model is isomorphic to another.
     * <p>
     * Two models are equal if and only if there is a bijection between their nodes and arcs sets
     * that preserves statements, blank nodes, and labels on literal nodes.
     * <p>
     * Note that testing for containment of one model in another can be achieved by testing the target model for
     * isIsomorphicWith of the union of the two models.
     *
     * @param model the model to be tested for isomorphism
     * @return true if the given model is isomorphic to this
     */
    boolean isIsomorphicWith(Model model);

    // ============ Reader / Writer ============

    /**
     * Returns a RDFReader which can read RDF for this model.
     *
     * @return an RDFReader for this model
     */
    RDFReader getReader();

    /**
     * Returns an RDFReader instance identified by the language name argument, which may be case significant.
     *
     * @param lang the language name of the RDF sub-language to be used
     * @return an RDFReader for this model
     */
    RDFReader getReader(String lang);

    /**
     * Returns a writer which can write our this model in RDF/XML format.
     * <p>
     * See RDFWriter for more details of the RDF/XML format.
     *
     * @return an RDFWriter for this model
     */
    RDFWriter getWriter();

    /**
     * Returns an RDFWriter instance identified by the language name argument, which may be case significant.
     *
     * @param lang the language name of the RDF sub-language to be used
     * @return an RDFWriter for this model
     */
    RDFWriter getWriter(String lang);

}
