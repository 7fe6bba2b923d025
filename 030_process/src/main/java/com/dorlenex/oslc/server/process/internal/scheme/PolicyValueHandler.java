/*
 * Base of handlers that translate between a policy and name-value terms that share one term name.
 * canHandle picks the handler for an incoming term, handle feeds its value to addValue, and
 * appendTo writes getValues back as terms of that name.
 */
package com.dorlenex.oslc.server.process.internal.scheme;

import com.dorlenex.oslc.server.process.scheme.InvalidProcessSchemePolicyException;

import java.util.List;
import java.util.Objects;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class PolicyValueHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(PolicyValueHandler.class);

    /**
     * Used while writing terms, where a missing field aborts with a checked exception that names
     * the field.
     */
    public static <T> T requireNonNull(T object, String name) throws InvalidProcessSchemePolicyException {
        if (Objects.isNull(object)) {
            throw new InvalidProcessSchemePolicyException(name + " must not be null");
        }
        return object;
    }

    private final String valueTermType;

    protected PolicyValueHandler(String valueTermType) {
        this.valueTermType = valueTermType;
    }

    public final boolean canHandle(NameValuePair valueTerm) {
        return valueTermType.equals(valueTerm.getName());
    }

    protected abstract void addValue(String value);

    public final void handle(NameValuePair valueTerm) {
        // Runtime failures from a single term are logged and dropped, so a malformed value never
        // propagates out of handle.
        try {
            addValue(valueTerm.getValue());
        } catch (RuntimeException e) {
            LOGGER.error("Could not handle the value term {}={}", valueTerm.getName(), valueTerm.getValue(), e);
        }
    }

    protected abstract List<String> getValues() throws InvalidProcessSchemePolicyException;

    public final void appendTo(List<NameValuePair> valueTerms) throws InvalidProcessSchemePolicyException {
        getValues().forEach(value -> valueTerms.add(new BasicNameValuePair(valueTermType, value)));
    }

}
