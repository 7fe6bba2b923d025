/*
 * Stand-in for the maker's licensing library (not served by any registry): a product licence. This stand-in cannot
 * verify the maker's signed licences, so it refuses every licence text and every activation key.
 */
package com.dorlenex.licensing;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

public final class License {

    /** Property holding the expiration date, {@code yyyy-MM-dd}. */
    private static final String EXPIRATION_DATE = "expirationDate";

    private final Properties properties;

    private License(Properties properties) {
        this.properties = properties;
    }

    /**
     * Reads a licence text. The stand-in has no means to verify a licence: it reads the text and refuses it.
     *
     * @throws ActivationException always: the licence cannot be verified
     */
    public static License read(InputStream input) throws ActivationException {
        try {
            input.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        throw new ActivationException("The license could not be verified");
    }

    /** An executor that activates the features this licence grants; the stand-in grants none. */
    public ActivationExecutor createActivationExecutor() {
        return activationKey -> {
            throw new ActivationException("You do not have a license for this feature: " + activationKey);
        };
    }

    public Map<Object, Object> getProperties() {
        return Collections.unmodifiableMap(properties);
    }

    public Optional<Date> getExpirationDate() {
        String value = properties.getProperty(EXPIRATION_DATE);
        if (value == null) {
            return Optional.empty();
        }
        try {
            return Optional.of(new SimpleDateFormat("yyyy-MM-dd").parse(value));
        } catch (ParseException e) {
            return Optional.empty();
        }
    }

    /** Whole days left until the expiration date (negative once expired); empty for a licence that does not expire. */
    public Optional<Integer> getDaysBeforeExpiration() {
        return getExpirationDate().map(date -> (int) TimeUnit.MILLISECONDS.toDays(date.getTime() - System.currentTimeMillis()));
    }
}
