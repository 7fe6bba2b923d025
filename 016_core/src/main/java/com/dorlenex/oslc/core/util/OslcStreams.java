package com.dorlenex.oslc.core.util;

import com.dorlenex.oslc.core.application.DefaultApplication;
import com.dorlenex.oslc.core.internal.provider.DOMSourceProvider;
import com.dorlenex.oslc.core.internal.provider.FormMultivaluedMapProvider;
import com.dorlenex.oslc.core.internal.provider.SAXSourceProvider;
import com.dorlenex.oslc.core.internal.provider.StreamSourceProvider;
import com.dorlenex.oslc.core.internal.provider.StringProvider;
import com.dorlenex.oslc.core.internal.provider.json.JsonArrayProvider;
import com.dorlenex.oslc.core.internal.provider.json.JsonObjectProvider;
import com.dorlenex.oslc.core.provider.OslcProvidersRegistry;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.GenericEntity;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.StreamingOutput;
import jakarta.ws.rs.ext.ContextResolver;
import jakarta.ws.rs.ext.ExceptionMapper;
import jakarta.ws.rs.ext.MessageBodyReader;
import jakarta.ws.rs.ext.MessageBodyWriter;
import jakarta.ws.rs.ext.Providers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.eclipse.lyo.oslc4j.core.model.OslcMediaType;
import org.slf4j.LoggerFactory;

/**
 * Utility class to manipulate {@link StreamingOutput} and {@link InputStream} instances.
 */
public class OslcStreams {

    /**
     * Reflection data for one provider class, computed once when the class is loaded. A new
     * provider instance is created for every lookup, so instances hold no state across calls.
     */
    private static class ProviderFactory {

        private final Class<?> providerClass;

        private final boolean isReader;

        private final boolean isWriter;

        private final Collection<MediaType> produces;

        private final Collection<MediaType> consumes;

        private final Collection<Field> injecteableFields;

        private ProviderFactory(Class<?> providerClass) {
            super();
            this.providerClass = providerClass;
            // A class can be both a reader and a writer, and each flag is checked on its own.
            this.isReader = MessageBodyReader.class.isAssignableFrom(providerClass);
            this.isWriter = MessageBodyWriter.class.isAssignableFrom(providerClass);
            // Without @Produces or @Consumes the list is empty, and isMediaTypeSupported then
            // always returns false. Such a class is never selected for that direction.
            this.produces = createProduces(providerClass);
            this.consumes = createConsumes(providerClass);
            this.injecteableFields = new ArrayList<>();
            registerInjecteableFields(providerClass, injecteableFields);
        }

        private static Collection<MediaType> createProduces(Class<?> providerClass) {
            Produces produces = providerClass.getAnnotation(Produces.class);
            if (produces != null) {
                return getMediaTypes(produces.value());
            } else {
                return Collections.emptyList();
            }
        }

        private static Collection<MediaType> createConsumes(Class<?> providerClass) {
            Consumes consumes = providerClass.getAnnotation(Consumes.class);
            if (consumes != null) {
                return getMediaTypes(consumes.value());
            } else {
                return Collections.emptyList();
            }
        }

        /**
         * MediaType.valueOf throws IllegalArgumentException on a malformed value. This runs during
         * static initialization, so the class would fail to load.
         */
        private static Collection<MediaType> getMediaTypes(String... values) {
            Collection<MediaType> result = new ArrayList<>();
            for (String value : values) {
                result.add(MediaType.valueOf(value));
            }
            return result;
        }

        private static void registerInjecteableFields(Class<?> clazz, Collection<Field> injecteableFields) {
            for (Field field : clazz.getDeclaredFields()) {
                if (field.getAnnotation(Context.class) != null) {
                    injecteableFields.add(field);
                }
            }
            Class<?> superclass = clazz.getSuperclass();
            if (superclass != null && !Object.class.equals(superclass)) {
                registerInjecteableFields(superclass, injecteableFields);
            }
        }

        private boolean isReaderFor(MediaType mediaType) {
            if (isReader && isMediaTypeSupported(consumes, mediaType)) {
                return true;
            } else {
                return false;
            }
        }

        private boolean isWriterFor(MediaType mediaType) {
            if (isWriter && isMediaTypeSupported(produces, mediaType)) {
                return true;
            } else {
                return false;
            }
        }

        private boolean isMediaTypeSupported(Collection<MediaType> supportedMediaTypes, MediaType mediaType) {
            for (MediaType supportedMediaType : supportedMediaTypes) {
                if (supportedMediaType.isCompatible(mediaType)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Needs an accessible no-arg constructor. Any reflective failure is logged, and the
         * factory is skipped rather than failing the lookup.
         */
        private Optional<Object> create(Map<Class<?>, Object> injectableValues) {
            try {
                Object provider = providerClass.getDeclaredConstructor().newInstance();

                // inject field values
                for (Field field : injecteableFields) {
                    // Values are looked up by the exact declared field type, and values from the
                    // caller take precedence over the built-in Providers entry.
                    Object value = injectableValues.get(field.getType());
                    if (value == null) {
                        value = BUILT_IN_INJECTABLE_VALUES.get(field.getType());
                    }
                    // Fields with no matching value keep whatever the constructor set.
                    if (value != null) {
                        field.setAccessible(true);
                        field.set(provider, value);
                    }
                }
                return Optional.of(provider);
            } catch (ReflectiveOperationException | IllegalArgumentException | SecurityException e) {
                String message = "Failed to instantiate a provider: {}";
                LoggerFactory.getLogger(OslcStreams.class).error(message, providerClass, e);
                return Optional.empty();
            }
        }

    }

    private static class ProvidersImpl implements Providers {

        private final Collection<ProviderFactory> providers;

        private ProvidersImpl(Collection<ProviderFactory> providers) {
            super();
            this.providers = providers;
        }

        @Override
        public <T> MessageBodyReader<T> getMessageBodyReader(Class<T> type, Type genericType, Annotation[] annotations,
                MediaType mediaType) {
            // Lookups made through this public method pass no request-scoped values, so only the
            // built-in Providers entry can be injected.
            return getMessageBodyReader(type, genericType, annotations, mediaType, Collections.emptyMap());
        }

        private <T> MessageBodyReader<T> getMessageBodyReader(Class<T> type, Type genericType, Annotation[] annotations,
                MediaType mediaType, Map<Class<?>, Object> injectableValues) {
            // Registration order decides precedence: the first factory whose media type matches
            // and whose instance accepts the type wins.
            for (ProviderFactory providerFactory : providers) {
                if (providerFactory.isReaderFor(mediaType)) {
                    // A fresh instance is created for each candidate, including ones that
                    // isReadable then rejects.
                    Optional<Object> provider = providerFactory.create(injectableValues);
                    if (provider.isPresent()) {
                        MessageBodyReader<T> reader = (MessageBodyReader<T>) provider.get();
                        if (reader.isReadable(type, genericType, annotations, mediaType)) {
                            return reader;
                        }
                    }
                }
            }

            // no provider found
            return null;
        }

        @Override
        public <T> MessageBodyWriter<T> getMessageBodyWriter(Class<T> type, Type genericType, Annotation[] annotations,
                MediaType mediaType) {
            // Same as the reader lookup: no request-scoped values and first match in registration
            // order.
            return getMessageBodyWriter(type, genericType, annotations, mediaType, Collections.emptyMap());
        }

        private <T> MessageBodyWriter<T> getMessageBodyWriter(Class<T> type, Type genericType, Annotation[] annotations,
                MediaType mediaType, Map<Class<?>, Object> injectableValues) {
            // Providers are walked in registration order, and a new instance is created per
            // candidate.
            for (ProviderFactory providerFactory : providers) {
                if (providerFactory.isWriterFor(mediaType)) {
                    Optional<Object> provider = providerFactory.create(injectableValues);
                    if (provider.isPresent()) {
                        MessageBodyWriter<T> writer = (MessageBodyWriter<T>) provider.get();
                        if (writer.isWriteable(type, genericType, annotations, mediaType)) {
                            return writer;
                        }
                    }
                }
            }

            // no provider found
            return null;
        }

        /**
         * Providers that ask for a context resolver always receive null from this registry.
         */
        @Override
        public <T> ContextResolver<T> getContextResolver(Class<T> contextType, MediaType mediaType) {
            // not implemented
            return null;
        }

        /**
         * Providers that ask for an exception mapper always receive null.
         */
        @Override
        public <T extends Throwable> ExceptionMapper<T> getExceptionMapper(Class<T> type) {
            // not implemented
            return null;
        }

    }

    private static Collection<ProviderFactory> createProviders() {
        Collection<ProviderFactory> result = new ArrayList<>();
        for (Class<?> providerClass : getProviderClasses()) {
            result.add(new ProviderFactory(providerClass));
        }
        return result;
    }

    /**
     * This order is the lookup precedence: the OSLC standard providers are tried before the custom
     * ones added below.
     */
    private static Collection<Class<?>> getProviderClasses() {
        Collection<Class<?>> result = new ArrayList<>();

        // OSLC standard providers
        result.addAll(new DefaultApplication(OslcProvidersRegistry.getInstances()).getClasses());

        // custom providers
        result.add(StringProvider.class);
        result.add(FormMultivaluedMapProvider.class);
        result.add(DOMSourceProvider.class);
        result.add(SAXSourceProvider.class);
        result.add(StreamSourceProvider.class);
        result.add(JsonObjectProvider.class);
        result.add(JsonArrayProvider.class);

        return result;
    }

    /**
     * Must be declared before BUILT_IN_INJECTABLE_VALUES. No provider is instantiated here, only
     * when a lookup runs after class initialization, so that map is never null when create reads
     * it.
     */
    private static final ProvidersImpl PROVIDERS = new ProvidersImpl(createProviders());

    private static final Map<Class<?>, Object> BUILT_IN_INJECTABLE_VALUES = Collections.singletonMap(Providers.class,
            PROVIDERS);

    /**
     * Converts the input stream of a {@link HttpServletRequest} into an instance of the specified type.
     * <br>
     * The MIME type received by the request is retrieved from the provided HTTP headers.
     *
     * @param <T> the type of object that is expected to be returned.
     * @param type the class of object that is expected to be returned.
     * @param request the current {@link HttpServletRequest} object, typically the one received through the resource method.
     * @param headers the current {@link HttpHeaders} object, typically the one received through the resource method.
     * @return the entity corresponding to the input stream of the provided HTTP request.
     * @throws WebApplicationException in case there was a labeled response which must be sent back to the client.
     */
    public static <T> T toEntity(Class<T> type, HttpServletRequest request, HttpHeaders headers)
            throws WebApplicationException {
        return toEntity(type, type, request, headers);
    }

    /**
     * Converts the input stream of a {@link HttpServletRequest} into an instance of the specified type.
     *
     * @param <T> the type of object that is expected to be returned.
     * @param type the class of object that is expected to be returned.
     * @param genericType the type of object to be produced.
     *            E.g. if the message body is to be converted into a {@code List<String>}, this parameter should be
     *            {@code List.class} and {@code genericType} should be obtained with a {@code GenericType<List<String>>} instance.
     * @param request the current {@link HttpServletRequest} object, typically the one received through the resource method.
     * @param headers the current {@link HttpHeaders} object, typically the one received through the resource method.
     * @return the entity corresponding to the input stream of the provided HTTP request.
     * @throws WebApplicationException in case there was a labeled response which must be sent back to the client.
     */
    public static <T> T toEntity(Class<T> type, Type genericType, HttpServletRequest request, HttpHeaders headers)
            throws WebApplicationException {
        Objects.requireNonNull(type);
        Objects.requireNonNull(request);
        Objects.requireNonNull(headers);

        // create injectable values
        Map<Class<?>, Object> injectableValues = new HashMap<>();
        // Keys must equal the declared type of the @Context field, since injection matches on the
        // exact class.
        injectableValues.put(HttpServletRequest.class, request);
        injectableValues.put(HttpHeaders.class, headers);

        try {
            // A WebApplicationException from the reader, and an IllegalArgumentException when no
            // reader matches, propagate unchanged. Only IOException is turned into a 500 response
            // here.
            return toEntity(type, genericType, request.getInputStream(), headers.getMediaType(),
                    headers.getRequestHeaders(), injectableValues);
        } catch (IOException e) {
            String message = "An error occurred while reading the input stream of the request";
            throw createWebApplicationException(Response.Status.INTERNAL_SERVER_ERROR, message, e);
        }
    }

    /**
     * The response entity is an OSLC Error whose status code is the numeric status in text form,
     * for example "500".
     */
    private static WebApplicationException createWebApplicationException(Response.Status status, String message,
            Throwable cause) {
        org.eclipse.lyo.oslc4j.core.model.Error error = new org.eclipse.lyo.oslc4j.core.model.Error();
        error.setStatusCode(String.valueOf(status.getStatusCode()));
        error.setMessage(message);

        Response response = Response.status(status)
                .entity(error)
                .build();

        return new WebApplicationException(cause, response);
    }

    /**
     * Convenient variant of {@link #toEntity(Class, Type, InputStream, MediaType)} that assumes that the entity is not
     * generic, that is to say that its raw type and generic type are identical.
     *
     * @param <T> the type of object that is expected to be returned.
     * @param type the class of object that is expected to be returned.
     * @param entityStream the {@link InputStream} of the entity to convert.
     * @param mediaType the MIME type received by the entity.
     * @return the node corresponding to the provided entity stream.
     * @throws IOException in case there was an error which must be sent back to the client.
     */
    public static <T> T toEntity(Class<T> type, InputStream entityStream, MediaType mediaType) throws IOException {
        return toEntity(type, type, entityStream, mediaType);
    }

    /**
     * Converts the provided {@link InputStream} into an instance of the specified type.
     *
     * @param <T> the type of object that is expected to be returned.
     * @param type the class of object that is expected to be returned.
     * @param genericType the type of object to be produced.
     *            E.g. if the message body is to be converted into a {@code List<String>}, this parameter should be
     *            {@code List.class} and {@code genericType} should be obtained with a {@code GenericType<List<String>>} instance.
     * @param entityStream the {@link InputStream} of the entity to convert.
     * @param mediaType the MIME type received by the entity.
     * @return the node corresponding to the provided entity stream.
     * @throws IOException in case there was an error which must be sent back to the client.
     */
    public static <T> T toEntity(Class<T> type, Type genericType, InputStream entityStream, MediaType mediaType)
            throws IOException {
        Objects.requireNonNull(type);
        Objects.requireNonNull(entityStream);
        Objects.requireNonNull(mediaType);

        // create intermediate parameters
        MultivaluedMap<String, String> headers = MultivaluedMaps.createCaseInsensitive();

        // need no property for utility methods
        Map<Class<?>, Object> injectableValues = Collections.emptyMap();

        try {
            return toEntity(type, genericType, entityStream, mediaType, headers, injectableValues);
        } catch (WebApplicationException e) {
            throw createIOException(e);
        }
    }

    private static IOException createIOException(WebApplicationException cause) {
        // For example, a 400 response carrying an Error with message "bad input" yields "... (HTTP
        // 400): bad input".
        String message = "An error occurred while deserializing the request entity (HTTP "
                + cause.getResponse().getStatus() + ")";
        Object entity = cause.getResponse().getEntity();
        if (entity instanceof org.eclipse.lyo.oslc4j.core.model.Error) {
            message += ": " + ((org.eclipse.lyo.oslc4j.core.model.Error) entity).getMessage();
        }
        return new IOException(message, cause);
    }

    private static <T> T toEntity(Class<T> type, Type genericType, InputStream entityStream, MediaType mediaType,
            MultivaluedMap<String, String> headers, Map<Class<?>, Object> injectableValues)
            throws IOException, WebApplicationException {
        // Readers receive null annotations, both in isReadable and in readFrom.
        MessageBodyReader<T> reader = PROVIDERS.getMessageBodyReader(type, genericType, null, mediaType,
                injectableValues);
        if (reader != null) {
            return reader.readFrom(type, genericType, null, mediaType, headers, entityStream);
        } else {
            // IllegalArgumentException is thrown here rather than a WebApplicationException, so
            // neither public toEntity converts it.
            throw new IllegalArgumentException(
                    String.format("No provider registered for %s media type and %s", mediaType, type));
        }
    }

    /**
     * Converts the provided entity object into a {@link StreamingOutput} instance.
     * <BR>
     * For each acceptable media type listed by the HTTP headers, this method browses the registered providers.
     * It uses the first writer able to produce a result for that entity and media type.
     * <BR>
     * If some HTTP headers are registered by the writer, they will be ignored by this method and will not be part of the final result.
     *
     * @param entity the entity to convert into a streaming output.
     * @param request the current {@link HttpServletRequest} object, typically the one received through the resource method.
     * @param headers the current {@link HttpHeaders} object, typically the one received through the resource method.
     * @return a new {@link StreamingOutput} instance.
     * @throws IllegalArgumentException if no acceptable MIME type can be resolved, according to the registered providers.
     */
    public static StreamingOutput toStream(Object entity, HttpServletRequest request, HttpHeaders headers) {
        Objects.requireNonNull(entity);
        Objects.requireNonNull(request);
        Objects.requireNonNull(headers);

        // create injectable values
        Map<Class<?>, Object> injectableValues = new HashMap<>();
        injectableValues.put(HttpServletRequest.class, request);
        injectableValues.put(HttpHeaders.class, headers);

        // The media types are tried in the order returned by getAcceptableMediaTypes, and the
        // first one with a writer wins.
        return toStream(entity, getAcceptableMediaTypes(headers, request), injectableValues);
    }

    private static List<MediaType> getAcceptableMediaTypes(HttpHeaders headers, HttpServletRequest request) {
        List<MediaType> result = new ArrayList<>();

        // Try to fetch the mediaType sent in http request with Accept Header.
        List<String> requestAcceptHeader = Collections.list(request.getHeaders("Accept"));

        for (MediaType mediaType : headers.getAcceptableMediaTypes()) {
            if (mediaType.isWildcardType()) {
                // default to RDF XML
                result.add(OslcMediaType.APPLICATION_RDF_XML_TYPE);
            } else if (checkAcceptHeaderInHttpRequest(requestAcceptHeader, mediaType.getType() + "/" + mediaType.getSubtype())) {
                result.add(mediaType);
            }
        }
        return result;
    }

    private static boolean checkAcceptHeaderInHttpRequest(List<String> requestAcceptHeader, String headerValue) {

        // With no raw Accept header, every parsed type is kept.
        if (!requestAcceptHeader.isEmpty()) {
            for (String value : requestAcceptHeader) {
                if (value.contains(headerValue)) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Converts the provided entity object into a {@link StreamingOutput} instance for the specified content type.
     * <BR>
     * If some HTTP headers are registered by the writer, they will be ignored by this method and will not be part of the final result.
     *
     * @param entity the entity to convert into a streaming output.
     * @param contentType the type that the entity shall be converted to.
     * @return a new {@link StreamingOutput} instance.
     * @throws IllegalArgumentException if no acceptable MIME type can be resolved, according to the registered providers.
     */
    public static StreamingOutput toStream(Object entity, MediaType contentType) {
        Objects.requireNonNull(entity);
        Objects.requireNonNull(contentType);
        // need no property for utility method
        Map<Class<?>, Object> injectableValues = Collections.emptyMap();
        return toStream(entity, Collections.singletonList(contentType), injectableValues);
    }

    /**
     * A GenericEntity is unwrapped so that the writer sees the declared type arguments, such as
     * List<String>, rather than only the erased runtime class.
     */
    private static StreamingOutput toStream(Object entity, List<MediaType> acceptableTypes, Map<Class<?>, Object> injectableValues) {
        Class<?> type;
        Type genericType;
        Object entityForWriter;
        if (entity instanceof GenericEntity) {
            // prepare for generic entity
            GenericEntity<?> genericEntity = (GenericEntity<?>) entity;
            type = genericEntity.getRawType();
            genericType = genericEntity.getType();
            entityForWriter = genericEntity.getEntity();
        } else {
            // prepare for simple entity
            entityForWriter = entity;
            type = entity.getClass();
            genericType = type;
        }

        // An empty list skips the loop and goes straight to the exception below.
        for (MediaType mediaType : acceptableTypes) {
            final MessageBodyWriter<?> writer = PROVIDERS.getMessageBodyWriter(type, genericType, null, mediaType,
                    injectableValues);
            if (writer != null) {
                // The writer is chosen now, but it runs only when the returned StreamingOutput is
                // written, using the captured entity and media type.
                return new StreamingOutput() {

                    @Override
                    public void write(OutputStream output) throws IOException, WebApplicationException {
                        // Headers set by the writer are collected only so they can be logged; they
                        // are dropped afterwards.
                        MultivaluedMap<String, Object> responseHeaders = MultivaluedMaps.createCaseInsensitive();
                        // raw writer since the entity type is only known at runtime
                        MessageBodyWriter rawWriter = writer;
                        rawWriter.writeTo(entityForWriter, type, genericType, null, mediaType, responseHeaders, output);
                        if (!responseHeaders.isEmpty()) {
                            String message = "Headers registered by {} will not be part of the response: {}";
                            LoggerFactory.getLogger(OslcStreams.class).warn(message, writer.getClass(), responseHeaders);
                        }
                    }
                };
            }
        }

        throw new IllegalArgumentException(
                String.format("No acceptable media type was found for %s", entity.getClass()));
    }

    private OslcStreams() {
        // prevent instantiation
    }

}
