package com.dorlenex.oslc.server.internal.security;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletRequestWrapper;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A request decoration that removes JavaScript scripts from parameter values
 * (to prevent possible XSS attack).
 */
public class XSSSanitizedRequest extends HttpServletRequestWrapper {

    private static final Logger LOGGER = LoggerFactory.getLogger(XSSSanitizedRequest.class);
    private static final String SCRIPT_OPENING_TAG = "<script";
    private static final String SCRIPT_CLOSING_TAG = "</script";

    private final Set<String> alreadyLoggedParameters;

    public XSSSanitizedRequest(HttpServletRequest request) {
        super(request);
        this.alreadyLoggedParameters = new HashSet<>();
    }

    private String sanitizeParameter(String parameter, String value) {
        String result = value;
        if (value != null && value.indexOf('<') >= 0 && value.indexOf('>') >= 0) {
            String lowerCasedValue = toLowerCaseSameLength(value);
            if (lowerCasedValue.contains(SCRIPT_OPENING_TAG)) {
                // sanitize the parameter value in order to detect possible JavaScript to warn and prevent XSS attack

                boolean notYetLoggedParameter = alreadyLoggedParameters.add(parameter);

                // remove all JavaScript codes found in the value
                StringBuilder buffer = new StringBuilder();
                Location openingScript;
                Location closingScript;
                int lastCopiedIndex = 0;

                while ((openingScript = findOpeningScript(lowerCasedValue, lastCopiedIndex)) != null) {
                    if ((closingScript = findClosingScript(lowerCasedValue, openingScript.endIndex)) != null) {
                        // there is a JavaScript opening and closing token
                        // warns about it (if enabled)
                        if (notYetLoggedParameter && LOGGER.isWarnEnabled()) {
                            String scriptText = value.substring(openingScript.startIndex, closingScript.endIndex);
                            LOGGER.warn("XSS attack detected on parameter '{}': {}", parameter, scriptText);
                        }

                        // copy the text located up to the JavaScript opening token
                        buffer.append(value.substring(lastCopiedIndex, openingScript.startIndex));

                        // continue after the JavaScript closing token
                        // in order to process another JavaScript opening token (if another exists)
                        lastCopiedIndex = closingScript.endIndex;
                    }
                    else {
                        // there is no JavaScript closing token
                        // copy the remaining text as is
                        buffer.append(value.substring(lastCopiedIndex));
                        return buffer.toString();
                    }
                }

                // copy remaining text located after the last JavaScript closing token
                buffer.append(value.substring(lastCopiedIndex));

                result = buffer.toString();
            }
        }
        return result;
    }

    private static String toLowerCaseSameLength(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    private String sanitizeParameterRepeatedly(String parameter, String value) {
        String sanitized = sanitizeParameter(parameter, value);
        while (sanitized != null && !sanitized.equals(value)) {
            value = sanitized;
            sanitized = sanitizeParameter(parameter, value);
        }
        return sanitized;
    }

    private static Location findOpeningScript(String value, int fromIndex) {
        return findScript(value, SCRIPT_OPENING_TAG, fromIndex);
    }

    private static Location findClosingScript(String value, int fromIndex) {
        return findScript(value, SCRIPT_CLOSING_TAG, fromIndex);
    }

    private static Location findScript(String value, String script, int fromIndex) {
        int scriptStart = value.indexOf(script, fromIndex);
        if (scriptStart >= 0) {
            int scriptEnd = value.indexOf('>', scriptStart + script.length());
            if (scriptEnd > 0) {
                return new Location(scriptStart, scriptEnd + 1);
            }
        }
        return null;
    }

    @Override
    public String getParameter(String name) {
        return sanitizeParameterRepeatedly(name, super.getParameter(name));
    }

    @Override
    public String[] getParameterValues(String name) {
        String[] values = super.getParameterValues(name);
        if ((values != null) && (values.length > 0)) {
            for (int i = 0; i < values.length; i++) {
                values[i] = sanitizeParameterRepeatedly(name, values[i]);
            }
            return values;
        }
        return values;
    }

    @Override
    public Map<String, String[]> getParameterMap() {
        // get the original parameters
        Map<String, String[]> originalParameters = super.getParameterMap();
        if (originalParameters.isEmpty()) {
            return originalParameters;
        }

        // if there are parameters, prepare a sanitized replacement
        Map<String, String[]> parameters =  new HashMap<>();
        for (String parameter : originalParameters.keySet()) {
            // convert each parameter value on the fly
            parameters.put(parameter, getParameterValues(parameter));
        }
        return Collections.unmodifiableMap(parameters);
    }

    private static class Location {
        private final int startIndex;
        private final int endIndex;

        private Location(int startIndex, int endIndex) {
            this.startIndex = startIndex;
            this.endIndex = endIndex;
        }
    }
}
