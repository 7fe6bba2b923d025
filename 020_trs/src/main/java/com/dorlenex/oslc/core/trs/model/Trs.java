/*
 * Holds the TRS vocabulary as URI constants, a single shared namespace object, suppliers for the
 * message body readers, and reflective access to the order of a ChangeEvent. The static
 * initializer looks up the order getter and setter once, when the class loads. getOrder and
 * setOrder then call those stored methods, so callers work with int whatever numeric type the
 * setter found there takes.
 */
package com.dorlenex.oslc.core.trs.model;

import com.dorlenex.oslc.core.model.Namespace;
import com.dorlenex.oslc.core.trs.internal.provider.ChangeLogMessageBodyReader;
import com.dorlenex.oslc.core.trs.internal.provider.PaginatedBaseMessageBodyReader;
import com.dorlenex.oslc.core.trs.internal.provider.TrsMessageBodyReader;

import jakarta.ws.rs.ext.MessageBodyReader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.Supplier;

import org.eclipse.lyo.core.trs.ChangeEvent;

public class Trs extends Namespace {
  public static final String NAMESPACE_URI                         = "http://open-services.net/ns/core/trs#";
  public static final String NAMESPACE_PREFIX                      = "trs";

  // @formatter:off
  public static final String TYPE_BASE                             = NAMESPACE_URI + "Base";
  public static final String TYPE_CHANGE_LOG                       = NAMESPACE_URI + "ChangeLog";
  public static final String TYPE_CREATION                         = NAMESPACE_URI + "Creation";
  public static final String TYPE_DELETION                         = NAMESPACE_URI + "Deletion";
  public static final String TYPE_MODIFICATION                     = NAMESPACE_URI + "Modification";
  public static final String TYPE_TRACKED_RESOURCE_SET             = NAMESPACE_URI + "TrackedResourceSet";
  public static final String TYPE_TRACKED_RESOURCE_SET_PROVIDER    = NAMESPACE_URI + "TrackedResourceSetProvider";

  /**
   * Property URIs follow the same pattern with lower-camel local names.
   */
  public static final String PROPERTY_BASE                         = NAMESPACE_URI + "base";
  public static final String PROPERTY_CHANGE_LOG                   = NAMESPACE_URI + "changeLog";
  public static final String PROPERTY_CHANGED                      = NAMESPACE_URI + "changed";
  public static final String PROPERTY_CHANGE                       = NAMESPACE_URI + "change";
  public static final String PROPERTY_CUTOFFEVENT                  = NAMESPACE_URI + "cutoffEvent";
  public static final String PROPERTY_ORDER                        = NAMESPACE_URI + "order";
  public static final String PROPERTY_PREVIOUS                     = NAMESPACE_URI + "previous";
  public static final String PROPERTY_TRACKED_RESOURCE_SET         = NAMESPACE_URI + "trackedResourceSet";
  public static final String PROPERTY_TRACKED_RESOURCE_SET_PROVIDER= NAMESPACE_URI + "trackedResourceSetProvider";
  // @formatter:on

  public static abstract class Readers {
    /**
     * With the private constructor and abstract modifier, Readers only groups constants and is
     * never instantiated.
     */
    private Readers() {
    }

    /**
     * Each get() on these suppliers builds a new reader instance through the constructor
     * reference.
     */
    public static final Supplier<MessageBodyReader<Object>> TRACKED_RESOURCE_SET = TrsMessageBodyReader::new;
    public static final Supplier<MessageBodyReader<Object>> CHANGE_LOG           = ChangeLogMessageBodyReader::new;
    public static final Supplier<MessageBodyReader<Object>> PAGINATED_BASE       = PaginatedBaseMessageBodyReader::new;
  }

  private static final Trs    INSTANCE;

  private static Method       ChangeEvent_getOrder;
  private static Method       ChangeEvent_setOrder;

  static {
    INSTANCE = new Trs();

    try {
      // A missing getOrder fails the whole class initialization, so no method of Trs is usable
      // afterwards.
      ChangeEvent_getOrder = ChangeEvent.class.getMethod("getOrder");
    } catch (NoSuchMethodException e) {
      throw new RuntimeException(e);
    }

    try {
      // The int setter is tried first, and the long form is looked up only if no int form exists.
      ChangeEvent_setOrder = ChangeEvent.class.getMethod("setOrder", int.class);
    } catch (NoSuchMethodException e) {
      // fall back on a setOrder(long) signature
      try {
        ChangeEvent_setOrder = ChangeEvent.class.getMethod("setOrder", long.class);
      } catch (NoSuchMethodException e2) {
        throw new RuntimeException(e);
      }
    }
  }

  public static Trs getInstance() {
    return INSTANCE;
  }

  private Trs() {
    super(NAMESPACE_URI, NAMESPACE_PREFIX);
  }

  /**
   * A null order maps to 0. Any Number is cut to int by intValue, so a long outside int range
   * keeps only its low 32 bits.
   */
  public static synchronized int getOrder(ChangeEvent changeEvent) {
    try {
      Object value = ChangeEvent_getOrder.invoke(changeEvent);
      if (value == null) {
        return 0;
      } else {
        return ((Number) value).intValue();
      }
    } catch (IllegalAccessException | IllegalArgumentException e) {
      throw new RuntimeException("Failed to invoke the ChangeEvent.getOrder() method", e);
    } catch (InvocationTargetException e) {
      // The exception thrown inside getOrder is unwrapped so the caller sees it as the cause, not
      // the reflection wrapper.
      throw new RuntimeException("Could not obtain the change event order", e.getCause() == null ? e : e.getCause());
    }
  }

  public static void setOrder(ChangeEvent changeEvent, int order) {
    try {
      // The int is boxed, and Method.invoke unboxes and widens it to long when the long setter was
      // found.
      ChangeEvent_setOrder.invoke(changeEvent, order);
    } catch (IllegalAccessException | IllegalArgumentException e) {
      throw new RuntimeException("Failed to invoke the ChangeEvent.setOrder() method", e);
    } catch (InvocationTargetException e) {
      throw new RuntimeException("Could not assign the change event order", e.getCause() == null ? e : e.getCause());
    }
  }
}
