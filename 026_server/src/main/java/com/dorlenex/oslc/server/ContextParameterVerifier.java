package com.dorlenex.oslc.server;

import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.internal.nls.Errors;
import com.dorlenex.oslc.server.internal.nls.Messages;

import jakarta.ws.rs.WebApplicationException;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * To be used in servlet context initialization to verify that specified context parameters are effectively valid. The verifier logs parameter values depending on their sensitivity, and
 * throws {@link OslcWebApplicationException} in case of invalid parameters.
 */
public class ContextParameterVerifier implements Runnable {

    /**
     * Values are logged at INFO and failures at ERROR, so enabling INFO exposes the printable form
     * of every parameter.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ContextParameterVerifier.class);
    
    private final Collection<ContextParameter<?>> parameters;
    private final ContextParameters contextParameters;

    /**
     * Creates a verifier with the specified parameters that must be valid in the specified context parameters. To use in servlet context initialization.
     * @param parameters the parameters
     * @param contextParameters the context parameters the parameters must be valid in
     */
    public ContextParameterVerifier(Collection<ContextParameter<?>> parameters, ContextParameters contextParameters) {
        // The collection is held by reference and iterated on each run, not copied.
        Objects.requireNonNull(parameters, "parameters must not be null");
        Objects.requireNonNull(contextParameters, "contextParameters must not be null");
        this.parameters = parameters;
        this.contextParameters = contextParameters;
    }

    /**
     * Verifies that parameters are all valid. Logs parameter values. Throws {@link OslcWebApplicationException} in case of invalid parameters.
     */
    @Override
    public void run() {
        // Values are logged before validation, so the configuration is visible even when run()
        // then throws.
        logParameterValues();
        Map<ContextParameter<?>, Exception> validationErrors = validateParameters();
        if (!validationErrors.isEmpty()) {
            logInvalidParameters(validationErrors);
            throw getValidationException(validationErrors);
        }
    }

    private void logParameterValues() {
        if (LOGGER.isInfoEnabled()) {
            String values = this.parameters.stream()
                    .sorted((p1, p2) -> p1.getName().compareTo(p2.getName()))
                    .map(this::getPrintableNameAndValue)
                    .collect(Collectors.joining());
            LOGGER.info("Context parameters: {}", values);
        }
    }

    private String getPrintableNameAndValue(ContextParameter<?> parameter) {
        String name = parameter.getName();
        String value = parameter.getPrintableValue(this.contextParameters);
        return MessageFormat.format("\n    [{0}] <{1}>", name, value);
    }

    private Map<ContextParameter<?>, Exception> validateParameters() {
        // A parameter should appear only once, because Collectors.toMap throws
        // IllegalStateException when one parameter fails twice.
        return this.parameters.stream()
                .map(this::validateParameter)
                .filter(Objects::nonNull)
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    private Map.Entry<ContextParameter<?>, Exception> validateParameter(ContextParameter<?> parameter) {
        try {
            parameter.getValue(this.contextParameters);
            // null marks a valid parameter, and the nonNull filter in validateParameters drops it.
            return null;
        }
        catch (Exception e) {
            return Map.entry(parameter, e);
        }
    }

    private static void logInvalidParameters(Map<ContextParameter<?>, Exception> validationErrors) {
        if (LOGGER.isErrorEnabled()) {
            String values = validationErrors.entrySet().stream()
                    .sorted((e1, e2) -> e1.getKey().getName().compareTo(e2.getKey().getName()))
                    .map(ContextParameterVerifier::getInvalidValueMessage)
                    .collect(Collectors.joining());
            LOGGER.error("Some context parameters are missing or invalid: {}", values);
        }
    }

    private static String getInvalidValueMessage(Map.Entry<ContextParameter<?>, Exception> validationError) {
        String name = validationError.getKey().getName();
        String error = getInvalidValueMessage(validationError.getValue());
        return MessageFormat.format("\n    [{0}] {1}", name, error);
    }

    private static String getInvalidValueMessage(Exception e) {
        // An OSLC error message already carries its identifier, so the class name that toString
        // would add is left out.
        if (e instanceof OslcWebApplicationException app) {
            Optional<OslcError> error = app.getResponseError();
            if (error.isPresent()) {
                return e.getMessage();
            }
        }
        return e.toString();
    }

    private static WebApplicationException getValidationException(Map<ContextParameter<?>, Exception> validationErrors) {
        // A single OSLC failure is rethrown as is, keeping its own identifier, for example a
        // missing-value or bad-URI error. Several failures become one generic error.
        if ((validationErrors.size() == 1) && (validationErrors.values().iterator().next() instanceof OslcWebApplicationException uniqueWebAppException)) {
            // found a single error wrapped into a OslcWebApplicationException already, just throw it
            throw uniqueWebAppException;
        }
        String message = Messages.getInstance().ContextParameterVerifier_INVALID_PARAMETERS;
        OslcError error = OslcErrors.serverError(Errors.ContextParameterVerifier_INVALID_PARAMETERS, message).build();
        // Both branches throw, so the declared return value is never produced.
        throw OslcResponses.of(error, LOGGER).buildException();
    }

}
