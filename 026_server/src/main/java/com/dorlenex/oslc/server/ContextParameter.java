package com.dorlenex.oslc.server;

import com.dorlenex.oslc.server.internal.util.Concealers;
import com.dorlenex.solstice.core.util.Strings;

import java.util.Objects;
import java.util.function.BiFunction;

/**
 * A context parameter is a configuration value (such as an application URL or a credential) that is read from a
 * {@link ContextParameters} object, which can combine the following sources (in the defined priority) :
 * <ol>
 * <li>{@link jakarta.servlet.ServletContext} (web.xml parameters)</li>
 * <li>{@link System#getProperties() System Properties} (can then be defined through JVM/container command line parameters)</li>
 * </ol>
 * A context parameter is defined through {@link #of(String, BiFunction)}, specifying the parameter name and how to extract the parameter value (a {@link ContextParameters}
 * object is provided to the function). Then, {@link #getValue(ContextParameters)} can be called to retrieve the parameter value.
 * @param <T> the value type
 */
public class ContextParameter<T> {

    private final String name;
    private final Sensitivity sensitivity;
    private final BiFunction<ContextParameters, String, T> valueProvider;

    /**
     * Creates a context parameter with the specified name and a value provider. The value provider is a function that retrieves the
     * parameter value from a specified {@link ContextParameters}. Example: <code>ContextParameter&lt;URI&gt; MY_PARAM = ContextParameter.of("name", ContextParameters::getRequiredUri).build();</code>
     * @param name the parameter name
     * @param valueProvider the parameter value provider (as a function)
     * @return a context parameter builder
     */
    public static <T> ContextParameterBuilder<T> of(String name, BiFunction<ContextParameters, String, T> valueProvider) {
        // An empty name is rejected here, before any builder exists, so every built parameter has
        // a usable lookup key.
        Strings.requireNonEmpty(name, "name must not be empty");
        Objects.requireNonNull(valueProvider, "valueProvider must not be null");
        return new ContextParameterBuilder<>(name, valueProvider);
    }

    /**
     * Context parameter builder, allowing to define the sensitivity of values.
     */
    public static class ContextParameterBuilder<T> {

        private final String name;
        private final BiFunction<ContextParameters, String, T> valueProvider;
        /**
         * Starts as NONE, so a parameter built without calling sensitivity(...) prints its value
         * as is.
         */
        private Sensitivity sensitivity;

        private ContextParameterBuilder(String name, BiFunction<ContextParameters, String, T> valueProvider) {
            this.name = name;
            this.valueProvider = valueProvider;
            this.sensitivity = Sensitivity.NONE;
        }

        /**
         * Defines how parameter values are printed out, depending on their sensitivity (see {@link ContextParameter#getPrintableValue(ContextParameters)}).
         * @param sensitivity the sensitivity (must not be <code>null</code>)
         * @return the builder
         */
        public ContextParameterBuilder<T> sensitivity(Sensitivity sensitivity) {
            Objects.requireNonNull(sensitivity, "sensitivity must not be null");
            this.sensitivity = sensitivity;
            // Returning this allows chaining, as in
            // of(...).sensitivity(Sensitivity.CRITICAL).build().
            return this;
        }

        /**
         * Build a context parameter with the specified value provider.
         * @return the context parameter
         */
        public ContextParameter<T> build() {
            // Each call copies the current sensitivity, so a reused builder yields independent
            // parameters.
            return new ContextParameter<>(name, valueProvider, sensitivity);
        }
    }

    /**
     * equals and hashCode are not overridden, so two parameters with the same name are still
     * distinct map keys.
     */
    private ContextParameter(String name, BiFunction<ContextParameters, String, T> valueProvider, Sensitivity sensitivity) {
        this.name = name;
        this.valueProvider = valueProvider;
        this.sensitivity = sensitivity;
    }

    /**
     * Returns the parameter name.
     * @return the name
     */
    public String getName() {
        return this.name;
    }

    /**
     * Returns the parameter value using the specified context parameters.
     * @param parameters the context parameters
     * @return the value (may be <code>null</code> if the parameter is not found in the specified context parameters)
     */
    public T getValue(ContextParameters parameters) {
        // Whatever the provider throws passes straight through. ContextParameterVerifier depends
        // on that to detect invalid values.
        return this.valueProvider.apply(parameters, this.name);
    }

    /**
     * Returns a string representation of this parameter value using the specified context parameters. The representation takes
     * care of protecting the value depending on the parameter sensitivity. 
     * @param parameters the context parameters
     * @return a string representation of the parameter value
     */
    public String getPrintableValue(ContextParameters parameters) {
        // Reads the raw string rather than calling the value provider, so a value can be printed
        // even when its conversion would throw.
        return parameters.getString(this.name)
                .map(value -> {
                    // Any sensitivity other than HIGH or CRITICAL, including NONE, prints the
                    // value unchanged.
                    switch (sensitivity) {
                        case HIGH: return Concealers.PARTIAL.apply(value);
                        case CRITICAL: return Concealers.FULL.apply(value);
                        default: return value;
                    }
                }).orElse("");
    }

    /**
     * Returns the parameter sensitivity.
     * @return the sensitivity
     */
    public Sensitivity getSensitivity() {
        return this.sensitivity;
    }

    /**
     * Returns the parameter name (see {@link #getName()}).
     */
    @Override
    public String toString() {
        // Returning the name keeps log output and messages that show the parameter free of its
        // value.
        return this.name;
    }

}
