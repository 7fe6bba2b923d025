package com.dorlenex.oslc.client.requests;

import com.dorlenex.oslc.client.ClientAuthenticationException;
import com.dorlenex.oslc.client.ClientWebException;
import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.OslcClients;
import com.dorlenex.oslc.client.ResponseConversionException;
import com.dorlenex.oslc.client.internal.nls.Messages;
import com.dorlenex.oslc.client.internal.oauth.OAuthMessages;
import com.dorlenex.oslc.client.oauth.Friend;
import com.dorlenex.oslc.client.oauth.OAuthStore;
import com.dorlenex.oslc.core.model.RootServices;
import com.dorlenex.solstice.core.util.NLS;
import com.dorlenex.solstice.core.util.Strings;
import com.dorlenex.solstice.core.util.Throwables;

import java.net.ConnectException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Callable;

import javax.security.auth.login.LoginException;

import net.oauth.OAuthProblemException;

import org.eclipse.lyo.oslc4j.core.model.Publisher;

/**
 * Methods to validate various OSLC artifacts.
 */
public class Validations {

    /**
     * Validates a Rootservices resource.
     * This assumes a Rootservices resource does not require OAuth credentials.
     * 
     * @param rootservicesLocation - the URI to a Rootservices resource. Cannot be <code>null</code>.
     * @param rootservicesType - Expected Rootservices type Rootservices (and possibly extensions), cannot be <code>null</code>.
     * @param locales - the client language. Cannot be <code>null</code>.
     * @return The Rootservices resource result, or an error message if validation failed.
     */
    public static <T extends RootServices> ValidationResult<T> validateRootServices(URI rootservicesLocation, Class<T> rootservicesType, List<Locale> locales) {
        // The client carries no credentials, matching the assumption that a rootservices document
        // is readable without OAuth.
        OslcClient client = OslcClients.unauthenticated().create();
        return validateRootServices(client, rootservicesLocation, rootservicesType, Messages.getInstance(locales));
    }

    /**
     * Validates a Rootservices resource using a given OSLC client.
     * 
     * @param client - an OSLC client to use. Cannot be <code>null</code>.
     * @param rootservicesLocation - the URI to a Rootservices resource. Cannot be <code>null</code>.
     * @param rootservicesType - Expected Rootservices type Rootservices (and possibly extensions), cannot be <code>null</code>.
     * @param locales - the client language. Cannot be <code>null</code>.
     * @return The Rootservices, or an error message if validation failed.
     */
    public static <T extends RootServices> ValidationResult<T> validateRootServices(OslcClient client, URI rootservicesLocation, Class<T> rootservicesType, List<Locale> locales) {
        // Null checks run before runValidation, so a bad argument fails with a
        // NullPointerException instead of being turned into a generic validation error message.
        requireNonNullRootServices(rootservicesLocation, rootservicesType, locales);
        return validateRootServices(client, rootservicesLocation, rootservicesType, Messages.getInstance(locales));
    }
    
    private static void requireNonNullRootServices(URI rootservicesLocation, Class<?> rootservicesType, List<Locale> locales) {
        Objects.requireNonNull(rootservicesLocation, "RootServices URI cannot be null");
        Objects.requireNonNull(rootservicesType, "RootServices type cannot be null");
        Objects.requireNonNull(locales, "Locales cannot be null");
    }
    
    /**
     * Both public overloads end here once the locales are resolved to Messages. All failures come
     * back as an error result rather than an exception.
     */
    static <T extends RootServices> ValidationResult<T> validateRootServices(OslcClient client, URI rootservicesLocation, Class<T> rootservicesType, Messages messages) {
        return runValidation(rootservicesLocation, messages, new Callable<ValidationResult<T>>() {
            @Override
            public ValidationResult<T> call() throws Exception {
                T rootServices;
                try {
                    rootServices = new GetRootServices<>(client, rootservicesLocation, rootservicesType).call();
                }
                catch (ClientWebException | ResponseConversionException e) {
                    String message = NLS.bind(messages.ValidateFriend_NOT_ROOT_SERVICES, rootservicesLocation);
                    return new ValidationResult<>(message);
                }
                return new ValidationResult<T>(rootServices);
            }
        });
    }
    
    /**
     * Validates a {@link Publisher} is linked from some rootservices, by comparing with a given identifier.
     * This assumes the rootservices publisher does not require OAuth credentials.
     * 
     * @param rootServices - the rootservices linking to the publisher to validate. Cannot be <code>null</code>.
     * @param identifier - the expected {@link Publisher} identifier. Cannot be <code>null</code>.
     * @param locales - the client language. Cannot be <code>null</code>.
     * @return The publisher, or an error message if validation failed.
     */
    public static ValidationResult<Publisher> validatePublisher(RootServices rootServices, final String identifier, final List<Locale> locales) {
        requireNonNullPublisher(rootServices, identifier, locales);
        OslcClient client = OslcClients.unauthenticated().create();
        return validatePublisher(client, rootServices, identifier, Messages.getInstance(locales));
    }
    
    /**
     * Validates a {@link Publisher} is linked from some rootservices, using a given OSLC client.
     * 
     * @param client - the OSLC client to use. Cannot be <code>null</code>.
     * @param rootServices - the rootservices linking to the publisher to validate. Cannot be <code>null</code>.
     * @param identifier - the expected {@link Publisher} identifier. Cannot be <code>null</code>.
     * @param locales - the client language. Cannot be <code>null</code>.
     * @return The publisher, or an error message if validation failed.
     */
    public static ValidationResult<Publisher> validatePublisher(OslcClient client, RootServices rootServices, final String identifier, final List<Locale> locales) {
        requireNonNullPublisher(rootServices, identifier, locales);
        return validatePublisher(client, rootServices, identifier, Messages.getInstance(locales));
    }
    
    private static void requireNonNullPublisher(RootServices rootServices, String identifier, List<Locale> locales) {
        Objects.requireNonNull(rootServices, "RootServices cannot be null");
        Objects.requireNonNull(identifier, "Identifier cannot be null");
        Objects.requireNonNull(locales, "Locales cannot be null");
    }
    
    static ValidationResult<Publisher> validatePublisher(OslcClient client, RootServices rootServices, final String identifier, final Messages messages) {
        final URI publisherLocation = rootServices.getPublisher();
        // A rootservices without a publisher link fails here without making any request.
        if (publisherLocation == null) {
            String message = messages.ValidateConnection_ERROR_NO_PUBLISHER;
            return new ValidationResult<Publisher>(message);
        }
        return runValidation(publisherLocation, messages, new Callable<ValidationResult<Publisher>>() {
            @Override
            public ValidationResult<Publisher> call() throws Exception {
                Publisher publisher = new GetPublisher(client, publisherLocation).get();
                // The comparison is exact and case-sensitive. A publisher with a null identifier
                // never matches and yields the mismatch message.
                if (!identifier.equals(publisher.getIdentifier())) {
                    // Message arguments in order: the identifier found, the publisher title, then
                    // the identifier expected.
                    String message = NLS.bind(messages.ValidateConnection_ERROR_INVALID_PUBLISHER, publisher.getIdentifier(), publisher.getTitle(), identifier);
                    return new ValidationResult<>(message);
                }
                return new ValidationResult<>(publisher);
            }
        });
    }

    /**
     * Validates a {@link Friend} relationship between a consumer and a rootservices.
     * 
     * @param rootServices - the rootservices to validate. Cannot be <code>null</code>.
     * @param friend - the {@link Friend} relationship to validate. Cannot be <code>null</code>.
     * @param locales - the client language. Cannot be <code>null</code>.
     * @return Nothing if the validation is successful, or an error message if validation failed.
     */
    public static ValidationResult<Void> validateFriend(final RootServices rootServices, final Friend friend, final List<Locale> locales) {
        // Messages are resolved outside the callable so that runValidation can localize connection
        // errors.
        Messages messages = Messages.getInstance(locales);
        // Connection error messages name the friend's rootservices URI, not the location of the
        // rootServices argument.
        return runValidation(friend.getRootServices(), messages, new Callable<ValidationResult<Void>>() {
            @Override
            public ValidationResult<Void> call() throws Exception {
                try {
                    OAuthStore.validate(friend, rootServices);
                    // Success carries a null result. isValid() is still true because null is not a
                    // String.
                    return new ValidationResult<>(null);
                }
                catch (OAuthProblemException e) {
                    // The localized invalid-consumer message is used only when locales is
                    // non-empty and the problem is an invalid consumer. Otherwise the raw OAuth
                    // problem message is returned unchanged.
                    if (!locales.isEmpty() && OAuthMessages.isInvalidConsumer(e)) {
                        String message = NLS.bind(Messages.getInstance(locales).OAuthMessages_INVALID_CONSUMER, friend.getRootServices().toString());
                        return new ValidationResult<>(message);
                    }
                    else {
                        return new ValidationResult<>(e.getMessage());
                    }
                }
            }
        });
    }
    
    /**
     * Turns any exception thrown by the callable into an error result, so callers only ever see a
     * ValidationResult. The root cause of the exception chain picks the message: unknown host,
     * refused connection, authentication, or a default message.
     */
    static <T> ValidationResult<T> runValidation(URI requestUri, Messages messages, Callable<ValidationResult<T>> callable) {
        try {
            return callable.call();
        }
        catch (Exception e) {
            Throwable cause = Throwables.getRootCause(e);
            if (cause instanceof UnknownHostException) {
                // The exception's own message is used as the host name when it is non-empty.
                // Otherwise the host of the request URI is used.
                String host = Strings.isEmpty(cause.getMessage()) ? requestUri.getHost() : cause.getMessage();
                String message = NLS.bind(messages.ValidateConnection_ERROR_UNKNOWN_HOST, host);
                return new ValidationResult<>(message);
            }
            else if (cause instanceof ConnectException) {
                String message = NLS.bind(messages.ValidateConnection_ERROR_CONNECTION_REFUSED, requestUri);
                if (Strings.nonEmpty(cause.getMessage())) {
                    // The cause detail is appended in parentheses after the localized text, e.g.
                    // "<refused message> (Connection refused)".
                    message += " (" + cause.getMessage() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
                }
                return new ValidationResult<>(message);
            }
            else if (cause instanceof LoginException || cause instanceof ClientAuthenticationException) {
                // Authentication failures report the top-level exception's message, not the root
                // cause's, and are not localized here. Without such a message the default one is used.
                String message = Strings.nonEmpty(e.getMessage()) ? e.getMessage() : messages.ValidateConnection_ERROR_DEFAULT;
                return new ValidationResult<>(message);
            }
            else {
                String message = messages.ValidateConnection_ERROR_DEFAULT;
                // Throwable.toString() gives the class name followed by any message, so the
                // appended detail names the exception type.
                if (Strings.nonEmpty(cause.toString())) {
                    message = message + " (" +  cause.toString() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
                }
                return new ValidationResult<>(message);
            }
        }
    }
    
    /**
     * The result of a validation.
     */
    public static class ValidationResult<T> {
        
        /**
         * Holds either the result or the error message. A String value always means failure,
         * whatever T is.
         */
        private final Object object;
        
        /**
         * Private, so only this class creates failures. The result constructor is package-private.
         */
        private ValidationResult(String errorMessage) {
            this.object = errorMessage;
        }
        
        ValidationResult(T result) {
            this.object = result;
        }
        
        /**
         * Returns <code>true</code> if the validation process was successful.
         * In this case, the validation result is available using {@link #getResult()}.
         * Otherwise, an error message is available using {@link #getErrorMessage()}.
         * 
         * @return <code>true</code> if the validation process was successful.
         */
        public boolean isValid() {
            // A null result counts as valid, as with the Void result of validateFriend.
            return !(object instanceof String);
        }
        
        /**
         * Returns the error message describing the error if the validation process failed.
         * 
         * @return The error message describing the error, or <code>null</code> if the validation process was successful.
         */
        public String getErrorMessage() {
            return (object instanceof String) ? (String) object : null;
        }
        
        /**
         * Returns the result of the validation.
         * 
         * @return The result of the validation, or <code>null</code> if the validation process failed.
         */
        @SuppressWarnings("unchecked")
        public T getResult() {
            return (object instanceof String) ? null : (T) object;
        }
    }
    
    private Validations() {
    }

}
