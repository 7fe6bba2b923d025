package com.dorlenex.oslc.server.process.query;

import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.process.internal.nls.Errors;
import com.dorlenex.solstice.core.util.NLS;

import java.lang.reflect.Array;
import java.net.URI;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import org.eclipse.lyo.core.query.BooleanValue;
import org.eclipse.lyo.core.query.ComparisonTerm;
import org.eclipse.lyo.core.query.DecimalValue;
import org.eclipse.lyo.core.query.LangedStringValue;
import org.eclipse.lyo.core.query.StringValue;
import org.eclipse.lyo.core.query.TypedValue;
import org.eclipse.lyo.core.query.UriRefValue;
import org.eclipse.lyo.core.query.Value;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base implementation for handling {@link ComparisonTerm} or {@link InTerm} from an OSLC where query. Supports several types for values.
 * 
 * @param <V> Type supported for property values. Must not be null. Could be an array of supported types. Supported types are:
 * 
 *            <pre>
 * Value
 * URI
 * String
 * Boolean
 * Date
 * Integer
 * Long
 * Float
 * Double
 * </pre>
 * 
 *            This is simply a conversion from {@link Value} to one of the supported types. Do not define more specific value when {@link Value} is sufficient, so converting more
 *            complex {@link Value} is not our responsibility, but it is yours if you start narrowing the type in supported types listed above. For instance, the property
 *            <code>stringProperty in ("foo", "bar")</code> can be handled with String[] type.
 * @param <C> Type of the context object associated to this handler.
 */
public abstract class QueryWhereTermHandler<V, C> {

  private static final Logger LOGGER = LoggerFactory.getLogger(QueryWhereTermHandler.class);

  /**
   * Matched against TypedValue.prefixedName().toString(), so only these exact "xsd:" spellings
   * count as numeric typed literals.
   */
  private static final Set<String> NUMBER_XSD_TYPES =
      new HashSet<>(Arrays.asList("xsd:decimal", "xsd:double", "xsd:float", "xsd:integer"));

  /**
   * The lookup is by exact class, so subclasses and primitive classes such as int.class are not
   * found and are rejected as unsupported.
   */
  private static final Map<Class<?>, Function<Value, Optional<?>>> VALUE_CONVERTERS = createValueConverters();

  private static Map<Class<?>, Function<Value, Optional<?>>> createValueConverters() {
    final Map<Class<?>, Function<Value, Optional<?>>> result = new HashMap<>();
    result.put(Value.class, Optional::of);
    result.put(URI.class, QueryWhereTermHandler::getUri);
    result.put(String.class, QueryWhereTermHandler::getString);
    result.put(Boolean.class, QueryWhereTermHandler::getBoolean);
    result.put(Date.class, QueryWhereTermHandler::getDate);
    result.put(Integer.class, value -> getNumber(value, Integer::valueOf));
    result.put(Long.class, value -> getNumber(value, Long::valueOf));
    result.put(Float.class, value -> getNumber(value, Float::valueOf));
    result.put(Double.class, value -> getNumber(value, Double::valueOf));
    return result;
  }

  private static Function<Value, Optional<?>> getValueConverter(Class<?> type) {
    Objects.requireNonNull(type, "Type must not be null");

    // Arrays resolve to their component's converter, so String[] uses the String converter for
    // each element. Recursion resolves nested arrays to the innermost component.
    if (type.isArray()) {

      return getValueConverter(type.getComponentType());

    } else {

      final Function<Value, Optional<?>> valueConverter = VALUE_CONVERTERS.get(type);
      if (valueConverter != null) {
        return valueConverter;
      }

      throw new IllegalArgumentException("This type is not supported for handling an oslc.where term: " + type.getName());
    }
  }

  private static Optional<URI> getUri(Value value) {
    if (value instanceof UriRefValue) {
      try {
        return Optional.of(URI.create(((UriRefValue) value).value()));
      } catch (IllegalArgumentException e) {
        return Optional.empty();
      }
    }
    return Optional.empty();
  }

  private static Optional<String> getString(Value value) {

    if (value instanceof StringValue) {
      return Optional.of(((StringValue) value).value());
    }

    if (value instanceof LangedStringValue) {
      return Optional.of(((LangedStringValue) value).value());
    }

    if (value instanceof TypedValue) {
      return Optional.of(((TypedValue) value).value());
    }

    if (value instanceof UriRefValue) {
      return Optional.of(((UriRefValue) value).value());
    }

    // This never returns empty: any other Value falls back to its toString. A String-typed handler
    // therefore never reaches the wrong-type error.
    return Optional.of(value.toString());
  }

  private static Optional<Boolean> getBoolean(Value value) {

    if (value instanceof BooleanValue) {
      return Optional.of(((BooleanValue) value).value());
    }

    // Only the exact prefixed spelling "xsd:boolean" matches. Boolean.parseBoolean yields true
    // only for "true" in any letter case, so text such as "yes" or "1" becomes false rather than
    // an error.
    if ((value instanceof TypedValue) && "xsd:boolean".equals(((TypedValue) value).prefixedName().toString())) {
      return Optional.of(Boolean.parseBoolean(((TypedValue) value).value()));
    }

    if (value instanceof StringValue) {
      return Optional.of(Boolean.parseBoolean(((StringValue) value).value()));
    }

    if (value instanceof LangedStringValue) {
      return Optional.of(Boolean.parseBoolean(((LangedStringValue) value).value()));
    }

    return Optional.empty();
  }

  private static Optional<? extends Number> getNumber(Value value, Function<String, Number> numberConverter) {

    if (value instanceof DecimalValue) {
      // The same decimal text goes to whichever parser was bound. "42" gives 42 as an Integer, but
      // "4.2" makes Integer.valueOf or Long.valueOf throw NumberFormatException, which becomes a
      // bad request with that cause.
      return Optional.of(numberConverter.apply(((DecimalValue) value).value()));
    }

    if ((value instanceof TypedValue) && NUMBER_XSD_TYPES.contains(((TypedValue) value).prefixedName().toString())) {
      return Optional.of(numberConverter.apply(((TypedValue) value).value()));
    }

    if (value instanceof StringValue) {
      return Optional.of(numberConverter.apply(((StringValue) value).value()));
    }

    return Optional.empty();
  }

  private static Optional<Date> getDate(Value value) {

    Optional<String> dateAsString = Optional.empty();

    if ((value instanceof TypedValue) && "xsd:dateTime".equals(((TypedValue) value).prefixedName().toString())) {
      dateAsString = Optional.of(((TypedValue) value).value());
    } else if (value instanceof StringValue) {
      dateAsString = Optional.of(((StringValue) value).value());
    }

    return dateAsString.map(QueryWhereTermHandler::getDate);
  }

  private static Date getDate(String value) {

    if (value.endsWith("Z")) {
      return Date.from(LocalDateTime.parse(value.substring(0, value.length() - 1)).atZone(ZoneOffset.UTC).toInstant());
    }

    // A trailing "Z" is read as UTC; otherwise the time is read as wall-clock time in the JVM
    // default zone. Other offsets such as "+02:00" and date-only text are left as they are, so
    // LocalDateTime.parse rejects them with DateTimeParseException.
    return Date.from(LocalDateTime.parse(value).atZone(ZoneId.systemDefault()).toInstant());
  }

  /**
   * Converts the provided OSLC query where term value to the expected Java type, or throw a dedicated bad request error on failed conversion.
   * 
   * @param property OSLC resource property.
   * @param value OSLC query where term value.
   * @param type Type expected.
   * @return Value converted to the expected java type or error on failed conversion.
   */
  public static <T> T convertPropertyValue(String property, Value value, Class<T> type) {

    return convertPropertyValue(property, value, type, getValueConverter(type));
  }

  /**
   * Converts the provided OSLC query where terms values to the expected Java type (array of), or throw a dedicated bad request error on failed conversion.
   * 
   * @param property OSLC resource property.
   * @param values OSLC query where term values.
   * @param type Type expected.
   * @return Values converted to the expected java type or error on failed conversion.
   */
  @SuppressWarnings("unchecked")
  public static <T> T[] convertPropertyValues(String property, Value[] values, Class<T[]> type) {

    // A converter resolved from the array type handles one element at a time. An empty values
    // array gives an empty result.
    final T[] array = (T[]) Array.newInstance(type.getComponentType(), values.length);
    final Function<Value, Optional<?>> valueConverter = getValueConverter(type);

    for (int i = 0; i < values.length; i++) {
      Array.set(array, i, convertPropertyValue(property, values[i], type, valueConverter));
    }

    return array;
  }

  @SuppressWarnings("unchecked")
  private static <T> T convertPropertyValue(String property, Value value, Class<T> type, Function<Value, Optional<?>> valueConverter) {
    Objects.requireNonNull(property, "Property must not be null");
    Objects.requireNonNull(value, "Value must not be null");

    // Only number and date parse failures are kept as a cause. An empty Optional and a caught
    // parse failure both end in the same bad request.
    Throwable cause = null;

    try {

      final Optional<?> handlerValue = valueConverter.apply(value);
      if (handlerValue.isPresent()) {
        // The cast is unchecked. With an array type the converter yields a single element, which
        // the callers place with Array.set.
        return (T) handlerValue.get();
      }

    } catch (NumberFormatException | DateTimeParseException e) {

      cause = e;
    }

    // For an array type, the message names the element type (for example "Integer" rather than
    // "Integer[]").
    final Class<?> componentType = type.isArray() ? type.getComponentType() : type;

    final String message = NLS.bind("The property {0} must use a {1} value in oslc.where expression: {2}",
        new Object[] { property, componentType.getSimpleName(), value });

    final OslcErrors.OslcErrorBuilder errorBuilder = OslcErrors.badRequest(Errors.QueryWhereHandler_UNSUPPORTED_VALUE_TYPE, message);
    if (cause != null) {
      errorBuilder.cause(cause);
    }

    final OslcError error = errorBuilder.build();
    throw OslcResponses.of(error, LOGGER).buildException();
  }

  private final String propertyDefinition;
  private final Class<V> type;
  private final Function<Value, Optional<?>> valueConverter;

  protected QueryWhereTermHandler(String propertyDefinition, Class<V> type) {
    this.propertyDefinition = Objects.requireNonNull(propertyDefinition, "Property must not be null");
    this.type = Objects.requireNonNull(type, "Type must not be null");
    // The converter is resolved once here, so an unsupported V fails at construction rather than
    // on the first query.
    this.valueConverter = getValueConverter(type);
  }

  String getPropertyDefinition() {
    return propertyDefinition;
  }

  void handleComparison(String oslcProperty, ComparisonTerm.Operator operator, Value value, C context) {
    validateOperator(oslcProperty, operator, type);

    // An array-typed handler receives a one-element array for a plain comparison, so subclasses
    // always see arrays.
    if (type.isArray()) {
      handle(oslcProperty, operator, getHandlerValue(oslcProperty, Collections.singletonList(value)), context);
    } else {
      handle(oslcProperty, operator, getHandlerValue(oslcProperty, value), context);
    }
  }

  void handleIn(String oslcProperty, List<Value> values, C context) {
    // An "in" term reaches the handler as EQUALS with all its values. Non-array handlers reject it
    // in getHandlerValue.
    handle(oslcProperty, ComparisonTerm.Operator.EQUALS, getHandlerValue(oslcProperty, values), context);
  }

  private static void validateOperator(String oslcProperty, ComparisonTerm.Operator operator, Class<?> type) {

    if (type.isArray()) {

      validateOperator(oslcProperty, operator, type.getComponentType());

    } else {

      // Number.class.isAssignableFrom covers Integer, Long, Float and Double. String, URI and
      // Boolean accept only the non-ordering operators.
      if ((Value.class == type) || (Date.class == type) || Number.class.isAssignableFrom(type)) {
        // All operators supported
        return;
      }

      switch (operator) {
        case LESS_THAN:
        case GREATER_THAN:
        case LESS_EQUALS:
        case GREATER_EQUALS:
          final String message = NLS.bind("This property does not support {0} in oslc.where expression: {1}",
              new Object[] { operator, oslcProperty });
          final OslcError error = OslcErrors.badRequest(Errors.QueryWhereHandler_UNSUPPORTED_OPERATOR, message).build();
          throw OslcResponses.of(error, LOGGER).buildException();

        default:
          // Supported
      }
    }
  }

  @SuppressWarnings("unchecked")
  private V getHandlerValue(String oslcProperty, List<Value> values) {

    if (type.isArray()) {
      // An empty list yields an empty array. Each element is converted, and can fail, separately.
      final V array = (V) Array.newInstance(type.getComponentType(), values.size());
      for (int i = 0; i < values.size(); i++) {
        Array.set(array, i, getHandlerValue(oslcProperty, values.get(i)));
      }
      return array;

    } else {

      final String message = NLS.bind("This property is not supported in a ''in'' oslc.where expression: {0}",
          new Object[] { oslcProperty });
      final OslcError error = OslcErrors.badRequest(Errors.QueryWhereHandler_UNSUPPORTED_IN_OPERATOR, message).build();
      throw OslcResponses.of(error, LOGGER).buildException();
    }
  }

  @SuppressWarnings("unchecked")
  private V getHandlerValue(String oslcProperty, Value value) {
    return convertPropertyValue(oslcProperty, value, type, valueConverter);
  }

  /**
   * Receives the value already converted to V; for array types it is never null, but it may be
   * empty.
   */
  protected abstract void handle(String oslcProperty, ComparisonTerm.Operator operator, V value, C context);

}
