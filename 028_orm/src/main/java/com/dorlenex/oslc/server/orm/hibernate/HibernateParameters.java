/*
 * Declares the ORM configuration keys as typed context parameters, each pairing a property name
 * with a reader that turns the raw context value into a typed result. The three connection
 * settings are read as required strings and carry a sensitivity level, with the password marked
 * critical. The four SQL and statistics flags are read as booleans that default to false, and the
 * pool size is optional. getParameters returns the same eight constants as one list, so a new
 * constant must also be added there to be included.
 */
package com.dorlenex.oslc.server.orm.hibernate;

import com.dorlenex.oslc.server.ContextParameter;
import com.dorlenex.oslc.server.ContextParameters;
import com.dorlenex.oslc.server.Sensitivity;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

public class HibernateParameters {

    public static final ContextParameter<String> JDBC_URL = ContextParameter
        .of("jakarta.persistence.jdbc.url", ContextParameters::getRequiredString)
        .sensitivity(Sensitivity.LOW)
        .build();

    public static final ContextParameter<String> JDBC_USER = ContextParameter
        .of("jakarta.persistence.jdbc.user", ContextParameters::getRequiredString)
        .sensitivity(Sensitivity.LOW)
        .build();

    public static final ContextParameter<String> JDBC_PASSWORD = ContextParameter
        .of("jakarta.persistence.jdbc.password", ContextParameters::getRequiredString)
        .sensitivity(Sensitivity.CRITICAL)
        .build();

    public static final ContextParameter<Boolean> SHOW_SQL = ContextParameter
        .of("hibernate.show_sql", (parameters, name) -> parameters.getBoolean(name, false))
        .build();

    public static final ContextParameter<Boolean> FORMAT_SQL = ContextParameter
        .of("hibernate.format_sql", (parameters, name) -> parameters.getBoolean(name, false))
        .build();

    public static final ContextParameter<Boolean> HIGHLIGHT_SQL = ContextParameter
        .of("hibernate.highlight_sql", (parameters, name) -> parameters.getBoolean(name, false))
        .build();

    public static final ContextParameter<Boolean> GENERATE_STATISTICS = ContextParameter
        .of("hibernate.generate_statistics", (parameters, name) -> parameters.getBoolean(name, false))
        .build();

    /**
     * An absent value gives an empty Optional; a present value that is not an integer makes
     * Integer.parseInt throw NumberFormatException.
     */
    public static final ContextParameter<Optional<Integer>> AGROAL_MAX_SIZE = ContextParameter
        .of("hibernate.agroal.maxSize", (parameters, name) -> parameters.getString(name).map(Integer::parseInt))
        .build();

    /**
     * List.of returns an unmodifiable list, so callers cannot add or remove entries.
     */
    public static Collection<ContextParameter<?>> getParameters() {
        return List.of(
            JDBC_URL,
            JDBC_USER,
            JDBC_PASSWORD,
            SHOW_SQL,
            FORMAT_SQL,
            HIGHLIGHT_SQL,
            GENERATE_STATISTICS,
            AGROAL_MAX_SIZE);
    }

    private HibernateParameters() {
        // hide
    }

}
