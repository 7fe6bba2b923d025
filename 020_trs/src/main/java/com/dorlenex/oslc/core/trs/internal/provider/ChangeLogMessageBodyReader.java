/*
 * Builds an Eclipse Lyo `ChangeLog` from a parsed TRS model. `read` takes the first subject typed
 * as a change log, and `readChangeLog` copies its own URI, its previous URI and each linked
 * change. Each change is built by `readChangeEvent`, which picks `Creation`, `Modification` or
 * `Deletion` from the RDF type and fills in the changed URI and the order. A static initializer
 * looks up `setOrder(BigInteger)` once by reflection, and `setOrder` uses it when present,
 * otherwise falling back to `Trs.setOrder` with an int.
 */
package com.dorlenex.oslc.core.trs.internal.provider;

import com.dorlenex.oslc.core.rdf.Literal;
import com.dorlenex.oslc.core.rdf.Model;
import com.dorlenex.oslc.core.rdf.Property;
import com.dorlenex.oslc.core.rdf.Resource;
import com.dorlenex.oslc.core.rdf.Statement;
import com.dorlenex.oslc.core.rdf.jena.JenaProvider;
import com.dorlenex.oslc.core.trs.model.Trs;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Iterator;
import java.util.Optional;

import org.eclipse.lyo.core.trs.ChangeEvent;
import org.eclipse.lyo.core.trs.ChangeLog;
import org.eclipse.lyo.core.trs.Creation;
import org.eclipse.lyo.core.trs.Deletion;
import org.eclipse.lyo.core.trs.Modification;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChangeLogMessageBodyReader extends AbstractMessageBodyReader {
  
  private static final Logger LOGGER = LoggerFactory.getLogger(ChangeLogMessageBodyReader.class);
  
  private static final Resource TYPE_CHANGE_LOG = JenaProvider.resources().createResource(Trs.TYPE_CHANGE_LOG);
  private static final Resource TYPE_CREATION = JenaProvider.resources().createResource(Trs.TYPE_CREATION);
  private static final Resource TYPE_DELETION = JenaProvider.resources().createResource(Trs.TYPE_DELETION);
  private static final Resource TYPE_MODIFICATION = JenaProvider.resources().createResource(Trs.TYPE_MODIFICATION);

  private static final Property PROPERTY_CHANGE = JenaProvider.resources().createProperty(Trs.PROPERTY_CHANGE);
  private static final Property PROPERTY_CHANGED = JenaProvider.resources().createProperty(Trs.PROPERTY_CHANGED);
  private static final Property PROPERTY_ORDER = JenaProvider.resources().createProperty(Trs.PROPERTY_ORDER);
  private static final Property PROPERTY_PREVIOUS = JenaProvider.resources().createProperty(Trs.PROPERTY_PREVIOUS);

  /**
   * Written only by the static block below. It is empty when the lookup throws, which sends every
   * order through the int path.
   */
  private static Optional<Method> setOrderBigIntegerMethod;
  static {
    try {
      Method method = ChangeEvent.class.getMethod("setOrder", BigInteger.class);
      setOrderBigIntegerMethod = Optional.of(method);
    }
    catch (NoSuchMethodException | SecurityException e) {
      // version of Eclipse Lyo without support of BigInteger for ChangeEvent.order
      setOrderBigIntegerMethod = Optional.empty();
    }
  }
  
  @Override
  protected boolean isSupported(Class<?> type) {
    // Only an exact class match is readable; subclasses of `ChangeLog` are not accepted.
    if (ChangeLog.class == type) {
      return true;
    }
    else {
      return false;
    }
  }

  @Override
  protected Object read(Model model) {
    // Returns null when the model holds no change log resource. Any further change logs after the
    // first are ignored.
    Iterator<Resource> iterator = model.listSubjectsWithProperty(JenaProvider.resources().RDF_TYPE(), TYPE_CHANGE_LOG);
    if (iterator.hasNext()) {
      // assume only one per file
      return readChangeLog(iterator.next());
    }
    return null;
  }
  
  ChangeLog readChangeLog(Resource changeLogResource) {
    ChangeLog changeLog = new ChangeLog();
    changeLog.setAbout(getURI(changeLogResource));
    changeLog.setPrevious(getURI(changeLogResource.getProperty(PROPERTY_PREVIOUS)));
    // The changes are added in the order the model lists the statements, not sorted by their order
    // value. Changes whose type is not recognised come back null and are skipped.
    for (Iterator<Statement> statements = changeLogResource.listProperties(PROPERTY_CHANGE); statements.hasNext();) {
      Statement changeStatement = statements.next();
      Resource changeResource = changeStatement.getResource();
      ChangeEvent change = readChangeEvent(changeResource);
      if (change != null) {
        changeLog.getChange().add(change);
      }
    }
    return changeLog;
  }

  private ChangeEvent readChangeEvent(Resource changeResource) {
    ChangeEvent change = createChangeEvent(changeResource);
    if (change == null) {
      return null;
    }
    change.setAbout(getURI(changeResource));
    change.setChanged(getURI(changeResource.getProperty(PROPERTY_CHANGED)));
    setOrder(change, changeResource);
    return change;
  }

  /**
   * Types are tested in the order creation, modification, deletion, so a resource carrying several
   * of them becomes the first match. A resource with none of these types yields null.
   */
  private ChangeEvent createChangeEvent(Resource changeResource) {
    if (changeResource.hasProperty(JenaProvider.resources().RDF_TYPE(), TYPE_CREATION)) {
      return new Creation();
    }
    else if (changeResource.hasProperty(JenaProvider.resources().RDF_TYPE(), TYPE_MODIFICATION)) {
      return new Modification();
    }
    else if (changeResource.hasProperty(JenaProvider.resources().RDF_TYPE(), TYPE_DELETION)) {
      return new Deletion();
    }
    else {
      return null;
    }
  }
  
  /**
   * A change without an order property keeps the object's default order.
   */
  private void setOrder(ChangeEvent change, Resource changeResource) {
    Statement orderStatement = changeResource.getProperty(PROPERTY_ORDER);
    if (orderStatement != null) {
      Literal literal = orderStatement.getObject().asLiteral();
      Object value = literal.getValue();
      // For example, an xsd:long literal 42 arrives as Long 42 and becomes BigInteger 42, which
      // then takes the reflective setter path below.
      if (value instanceof Long) { // normalize Long values to BigInteger
        value = BigInteger.valueOf((Long) value);
      }
      if (value instanceof BigInteger) {
        if (setOrderBigIntegerMethod.isPresent()) {
          try {
            setOrderBigIntegerMethod.get().invoke(change, value);
            return;
          }
          catch (IllegalAccessException | InvocationTargetException e) {
            // Reflection failures are rethrown unchecked, so the whole body read fails rather than
            // leaving the order unset.
            throw new RuntimeException(e);
          }
        }
        LOGGER.warn("This version of Eclipse Lyo does not enable using BigInteger as ChangeEvent order: {}", value);
      }
      // Reached when the value is neither Long nor BigInteger, or after the warning when the
      // BigInteger setter is absent. In both cases the order is set from the literal read as an
      // int.
      Trs.setOrder(change, literal.getInt());
    }
  }

}
