/*
 * Adapts a Jena Model to the OSLC model interface. Arguments are unwrapped by casting them to this
 * package's wrapper classes and reading their Jena object, and results are wrapped again through
 * JenaObjects. Two static values resolved once at class load, a DOM factory and a reflective
 * factory method, enable a fast way to build XML literals; if either is null, creation falls back
 * to Jena's typed-literal path. Readers and writers come from casting the wrapped model to Jena's
 * reader and writer factory interfaces.
 */
package com.dorlenex.oslc.core.rdf.jena.internal;

import com.dorlenex.oslc.core.rdf.Container;
import com.dorlenex.oslc.core.rdf.ExtendedIterator;
import com.dorlenex.oslc.core.rdf.Literal;
import com.dorlenex.oslc.core.rdf.Property;
import com.dorlenex.oslc.core.rdf.RDFDataType;
import com.dorlenex.oslc.core.rdf.RDFNode;
import com.dorlenex.oslc.core.rdf.RDFReader;
import com.dorlenex.oslc.core.rdf.RDFWriter;
import com.dorlenex.oslc.core.rdf.ReifiedStatement;
import com.dorlenex.oslc.core.rdf.Resource;
import com.dorlenex.oslc.core.rdf.Statement;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.jena.datatypes.RDFDatatype;
import org.apache.jena.graph.Node;
import org.apache.jena.graph.Node_Literal;
import org.apache.jena.graph.impl.LiteralLabel;
import org.apache.jena.graph.impl.LiteralLabelFactory;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.RDFReaderF;
import org.apache.jena.rdf.model.RDFWriterF;
import org.apache.jena.rdfxml.xmloutput.impl.RDFXML_Abbrev;
import org.apache.jena.rdf.model.impl.ModelCom;
import org.apache.jena.rdf.model.impl.ReifierStd;
import org.apache.jena.util.JenaXMLInput;
import org.apache.jena.vocabulary.RDF;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.DocumentFragment;

/**
 * Argument types passed to these methods must be this package's wrappers, since each is cast
 * before unwrapping. Any other implementation of the OSLC interfaces causes a ClassCastException.
 */
class ModelImpl extends JenaObject<Model> implements com.dorlenex.oslc.core.rdf.Model {

  private static final Logger LOGGER = LoggerFactory.getLogger(ModelImpl.class);

  /**
   * Shared by every instance. Null after a failed creation, which makes createXmlPlainTextLiteral
   * return empty for all models.
   */
  private static final DocumentBuilderFactory DOCUMENT_BUILDER_FACTORY = createDocumentBuilderFactory();
  /**
   * Handle to the public static createIncludingValue(String, Object, RDFDatatype). getMethod finds
   * only public methods, and null here disables the fast XML literal path.
   */
  private static final Method LITERAL_LABEL_FACTORY_CREATE_INCLUDING_VALUE_METHOD = getLiteralLabelFactoryCreateIncludingValueMethod();

  private static DocumentBuilderFactory createDocumentBuilderFactory() {
    try {
      return JenaXMLInput.newDocumentBuilderFactory();
    } catch (ParserConfigurationException e) {
      // not expected
      LOGGER.warn("Failed to build a javax.xml.parsers.DocumentBuilderFactory. Performance will be degraded when creating well-formed XML literal.", e);
      return null;
    }
  }

  private static Method getLiteralLabelFactoryCreateIncludingValueMethod() {
    try {
      return LiteralLabelFactory.class.getMethod("createIncludingValue", String.class, Object.class, RDFDatatype.class);
    } catch (NoSuchMethodException e) {
      // not expected
      LOGGER.warn("Jena does not provide a method to create XML literals known to be well-fromed. Performance will be degraded.", e);
      return null;
    }
  }

  /**
   * @param model The Jena model
   */
  ModelImpl(Model model) {
    super(model);
  }

  @Override
  public Map<String, String> getNsPrefixMap() {
    return getJenaObject().getNsPrefixMap();
  }

  @Override
  public String getNsURIPrefix(String uri) {
    return getJenaObject().getNsURIPrefix(uri);
  }

  @Override
  public void setNsPrefix(String prefix, String uri) {
    getJenaObject().setNsPrefix(prefix, uri);
  }

  @Override
  public Container createAlt() {
    return JenaObjects.container(getJenaObject().createAlt());
  }

  @Override
  public Container createBag() {
    return JenaObjects.container(getJenaObject().createBag());
  }

  @Override
  public Resource createList(final Iterator<? extends RDFNode> members) {
    // Adapter iterator that unwraps each member only when Jena asks for it. A member that does not
    // extend JenaObject raises a ClassCastException while the list is being built.
    return JenaObjects.resource(getJenaObject().createList(new Iterator<org.apache.jena.rdf.model.RDFNode>() {

      @Override
      public boolean hasNext() {
        return members.hasNext();
      }

      @Override
      public org.apache.jena.rdf.model.RDFNode next() {
        return (org.apache.jena.rdf.model.RDFNode) ((JenaObject<?>) members.next()).getJenaObject();
      }
    }));
  }

  @Override
  public Container createSeq() {
    return JenaObjects.container(getJenaObject().createSeq());
  }

  @Override
  public Resource createResource() {
    return JenaObjects.resource(getJenaObject().createResource());
  }

  @Override
  public Resource createResource(String uri) {
    return JenaObjects.resource(getJenaObject().createResource(uri));
  }

  @Override
  public Resource createResource(String uri, Resource type) {
    // The type is unwrapped from its ResourceImpl before Jena creates the typed resource.
    return JenaObjects.resource(getJenaObject().createResource(uri, (org.apache.jena.rdf.model.Resource) getJenaObject((ResourceImpl) type)));
  }

  @Override
  public Resource createResource(Resource type) {
    return JenaObjects.resource(getJenaObject().createResource((org.apache.jena.rdf.model.Resource) getJenaObject((ResourceImpl) type)));
  }

  @Override
  public Property createProperty(String uri) {
    return JenaObjects.property(getJenaObject().createProperty(uri));
  }

  @Override
  public Property createProperty(String nameSpace, String localName) {
    return JenaObjects.property(getJenaObject().createProperty(nameSpace, localName));
  }

  @Override
  public Literal createLiteral(String value) {
    return JenaObjects.literal(getJenaObject().createLiteral(value));
  }

  /**
   * A false flag gives a plain string literal. True gives an rdf:XMLLiteral, so "abc" becomes a
   * string literal with false and an XML literal with true.
   */
  @Override
  public Literal createLiteral(String lexicalForm, boolean wellFormed) {
    if (!wellFormed) {
      return createLiteral(lexicalForm);
    }
    return createXmlLiteral(lexicalForm);
  }

  private Literal createXmlLiteral(String lexicalForm) {
    // "hello" has none of the three characters and tries the fast path. "<b>x</b>" goes straight
    // to Jena's typed literal. The fallback at the end also runs when the fast path returns empty.
    if (!containsXmlSpecialCharacters(lexicalForm)) {
      // if lexical form does not contain any XML characters, it can be created as an already parsed XML literal,
      // which avoids parsing this XML literal to return it as a String lexical form of the literal
      Optional<Literal> literal = createXmlPlainTextLiteral(lexicalForm);
      if (literal.isPresent()) {
        return literal.get();
      }
    }

    return JenaObjects.literal(getJenaObject().createTypedLiteral(lexicalForm, RDF.dtXMLLiteral));
  }

  private Optional<Literal> createXmlPlainTextLiteral(String lexicalForm) {
    if (DOCUMENT_BUILDER_FACTORY == null) {
      return Optional.empty();
    }
    if (LITERAL_LABEL_FACTORY_CREATE_INCLUDING_VALUE_METHOD == null) {
      return Optional.empty();
    }

    try {
      // With no '<', '>' or '&' in the lexical form, the text becomes a single text node. That
      // gives a DOM value matching the lexical form, which Jena stores with the label.
      DocumentFragment fragment = DOCUMENT_BUILDER_FACTORY.newDocumentBuilder().newDocument().createDocumentFragment();
      fragment.setTextContent(lexicalForm);
      // Invoked with a null receiver because the method is static. The label carries the lexical
      // form, the fragment value and the XMLLiteral datatype together.
      LiteralLabel label = (LiteralLabel) LITERAL_LABEL_FACTORY_CREATE_INCLUDING_VALUE_METHOD.invoke(null, lexicalForm, fragment, RDF.dtXMLLiteral);

      // the Node_Literal constructor is not accessible, hence the use of reflection
      Constructor<Node_Literal> constructor = Node_Literal.class.getDeclaredConstructor(LiteralLabel.class);
      constructor.setAccessible(true);
      Node node = constructor.newInstance(label);

      // The cast requires the wrapped model to be a Jena ModelCom. The literal is bound to this
      // model.
      return Optional.of(JenaObjects.literal(new org.apache.jena.rdf.model.impl.LiteralImpl(node, (ModelCom) getJenaObject())));

    } catch (ReflectiveOperationException | ParserConfigurationException e) {
      // not expected
      LOGGER.warn("Failed to create a well-formed XML literal. Performance will be degraded.", e);
      // Returning empty sends createXmlLiteral to its fallback, so the caller still receives a
      // literal.
      return Optional.empty();
    }
  }

  @Override
  public Literal createTypedLiteral(Object value) {
    return JenaObjects.literal(getJenaObject().createTypedLiteral(value));
  }

  @Override
  public Literal createTypedLiteral(int value) {
    return JenaObjects.literal(getJenaObject().createTypedLiteral(value));
  }

  private boolean containsXmlSpecialCharacters(String lexicalForm) {
    // Checks only '<', '>' and '&'. "a & b" gives true and "a b" gives false.
    return lexicalForm.chars().anyMatch(c -> (c == '<') || (c == '>') || (c == '&'));
  }

  @Override
  public Literal createTypedLiteral(String lexicalForm, RDFDataType datatype) {
    // Only this overload routes rdf:XMLLiteral through createXmlLiteral. The Object and type-URI
    // overloads below pass straight to Jena.
    if (datatype.getURI().equals(RDF.dtXMLLiteral.getURI())) {
      return createXmlLiteral(lexicalForm);
    }
    // Non-XML datatypes must be RDFDataTypeImpl instances so their Jena datatype can be unwrapped.
    return JenaObjects.literal(getJenaObject().createTypedLiteral(lexicalForm, getJenaObject((RDFDataTypeImpl) datatype)));
  }

  @Override
  public Literal createTypedLiteral(Object value, RDFDataType datatype) {
    return JenaObjects.literal(getJenaObject().createTypedLiteral(value, getJenaObject((RDFDataTypeImpl) datatype)));
  }

  @Override
  public Literal createTypedLiteral(String lexicalForm, String typeURI) {
    return JenaObjects.literal(getJenaObject().createTypedLiteral(lexicalForm, typeURI));
  }

  @Override
  public Statement createStatement(Resource subject, Property property, RDFNode object) {
    // The object is cast to the common JenaObject base, so either a resource or a literal wrapper
    // is accepted.
    return JenaObjects.statement(getJenaObject().createStatement((org.apache.jena.rdf.model.Resource) getJenaObject((ResourceImpl) subject), getJenaObject((PropertyImpl) property),
        (org.apache.jena.rdf.model.RDFNode) getJenaObject((JenaObject<?>) object)));
  }

  @Override
  public boolean contains(Statement statement) {
    return getJenaObject().contains(getJenaObject((StatementImpl) statement));
  }

  @Override
  public void add(Statement statement) {
    getJenaObject().add(getJenaObject((StatementImpl) statement));
  }

  @Override
  public void remove(Statement statement) {
    getJenaObject().remove(getJenaObject((StatementImpl) statement));
  }

  @Override
  public Resource getResource(String uri) {
    return JenaObjects.resource(getJenaObject().getResource(uri));
  }

  @Override
  public Property getProperty(String uri) {
    return JenaObjects.property(getJenaObject().getProperty(uri));
  }

  @Override
  public ExtendedIterator<Resource> listSubjectsWithProperty(Property property) {
    // The raw cast lets Jena's typed iterator be handed to ExtendedIteratorImpl under the OSLC
    // element type.
    return new ExtendedIteratorImpl<Resource>(
        (org.apache.jena.util.iterator.ExtendedIterator) getJenaObject().listSubjectsWithProperty(getJenaObject((PropertyImpl) property)));
  }

  @Override
  public ExtendedIterator<Resource> listSubjectsWithProperty(Property property, RDFNode object) {
    return new ExtendedIteratorImpl<Resource>((org.apache.jena.util.iterator.ExtendedIterator) getJenaObject()
        .listSubjectsWithProperty(getJenaObject((PropertyImpl) property), (org.apache.jena.rdf.model.RDFNode) getJenaObject((JenaObject<?>) object)));
  }

  @Override
  public ExtendedIterator<Statement> listStatements() {
    return new ExtendedIteratorImpl<Statement>((org.apache.jena.util.iterator.ExtendedIterator) getJenaObject().listStatements());
  }

  @Override
  public ExtendedIterator<Statement> listStatements(Resource subject, Property property, RDFNode object) {
    return new ExtendedIteratorImpl<Statement>((org.apache.jena.util.iterator.ExtendedIterator) getJenaObject().listStatements(
        (org.apache.jena.rdf.model.Resource) getJenaObject((ResourceImpl) subject), getJenaObject((PropertyImpl) property),
        (org.apache.jena.rdf.model.RDFNode) getJenaObject((JenaObject<?>) object)));
  }

  @Override
  public ExtendedIterator<Statement> listStatements(Predicate<Statement> predicate) {
    // Each Jena statement is wrapped just before the predicate sees it. The test runs as the
    // returned iterator advances, not when this method is called.
    return new ExtendedIteratorImpl<Statement>(getJenaObject().listStatements().filterKeep(statement -> predicate.test(JenaObjects.statement(statement))));
  }

  @Override
  public ExtendedIterator<ReifiedStatement> listReifiedStatements() {
    // ReifierStd.allNodes finds the reification nodes in the graph, and each node is mapped to a
    // reified statement on this model.
    Model jenaObject = getJenaObject();
    return new ExtendedIteratorImpl<ReifiedStatement>(
        ReifierStd.allNodes(jenaObject.getGraph())
          .mapWith(n -> ReifiedStatementImpl.getReifiedStatement(jenaObject, n)));
  }

  @Override
  public ExtendedIterator<ReifiedStatement> listReifiedStatements(Statement statement) {
    // The search uses the graph of the statement's own model, which need not be this model.
    org.apache.jena.rdf.model.Statement jenaStatement = getJenaObject((StatementImpl) statement);
    return new ExtendedIteratorImpl<ReifiedStatement>(
        ReifierStd.allNodes(jenaStatement.getModel().getGraph(), jenaStatement.asTriple())
        .mapWith(n -> ReifiedStatementImpl.getReifiedStatement(jenaStatement.getModel(), n)));
  }

  @Override
  public boolean isIsomorphicWith(com.dorlenex.oslc.core.rdf.Model model) {
    // The argument must be a ModelImpl so its Jena model can be compared.
    return getJenaObject().isIsomorphicWith(getJenaObject((ModelImpl) model));
  }

  @Override
  public RDFReader getReader() {
    return getReader(null);
  }

  @Override
  public RDFReader getReader(String lang) {
    // Relies on the wrapped model also implementing Jena's RDFReaderF. The no-argument getReader
    // passes null here, leaving the language choice to Jena.
    RDFReaderF factory = (RDFReaderF) getJenaObject();
    return new RDFReaderImpl(factory.getReader(lang));
  }

  @Override
  public RDFWriter getWriter() {
    return getWriter(null);
  }

  @Override
  public RDFWriter getWriter(String lang) {
    // Only the exact name "RDF/XML-ABBREV" builds the abbreviating writer directly. Every other
    // name, including null, goes to Jena's writer factory.
    RDFWriterF factory = (RDFWriterF) getJenaObject();
    // Jena 5 maps "RDF/XML-ABBREV" to the default RDF/XML format (plain), so it is asked for by class
    return new RDFWriterImpl("RDF/XML-ABBREV".equals(lang) ? new RDFXML_Abbrev() : factory.getWriter(lang));
  }

}
