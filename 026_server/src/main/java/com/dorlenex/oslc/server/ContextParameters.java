package com.dorlenex.oslc.server;

import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.internal.nls.Errors;
import com.dorlenex.oslc.server.internal.nls.Messages;
import com.dorlenex.solstice.core.util.NLS;
import com.dorlenex.solstice.core.util.Strings;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Pattern;

import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.WebApplicationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContextParameters {

	private static final Logger LOGGER = LoggerFactory.getLogger(ContextParameters.class);

	private final ServletContext context;

	/**
	 * Creates a {@link ContextParameters} object from the specified {@link ServletContext}
	 * @param context mandatory context
	 * @return a {@link ContextParameters} object
	 */
	public static ContextParameters of(ServletContext context) {
		// Only this overload checks its argument itself; the other two pass on whatever
		// getServletContext() returns.
		Objects.requireNonNull(context, "ServletContext must not be null");
		return new ContextParameters(context);
	}

	/**
	 * Creates a {@link ContextParameters} object from the {@link ServletContext} found from the specified {@link HttpServletRequest}.
	 * @param request mandatory request
	 * @return a {@link ContextParameters} object
	 */
	public static ContextParameters of(HttpServletRequest request) {
		Objects.requireNonNull(request, "HttpServletRequest must not be null");
		return new ContextParameters(request.getServletContext());
	}

	/**
	 * Creates a {@link ContextParameters} object from the {@link ServletContext} found from the specified {@link FilterConfig}.
	 * @param config mandatory filter config
	 * @return a {@link ContextParameters} object
	 */
	public static ContextParameters of(FilterConfig config) {
		Objects.requireNonNull(config, "FilterConfig must not be null");
		return new ContextParameters(config.getServletContext());
	}

	private ContextParameters(ServletContext context) {
		this.context = context;
	}

	/**
	 * Retrieves a string parameter.
	 * If not found in the servlet context parameters, it is searched in Java system properties (see {@link System#setProperty(String, String)}.
	 * @param name the parameter name
	 * @return the parameter value or {@link Optional#empty()} if absent
	 */
	public Optional<String> getString(String name) {
		// A context value rejected by Strings.nonEmpty falls through to the system property, so
		// the servlet context wins only when it holds a value that check accepts.
		String value = this.context.getInitParameter(name);
		if(Strings.nonEmpty(value)) {
			return Optional.of(value);
		}
		else {
			// fall back on system properties
			String systemValue = System.getProperty(name);
			if(Strings.nonEmpty(systemValue)) {
				return Optional.of(systemValue);
			}
		}
		return Optional.empty();
	}

	/**
	 * Retrieves a string parameter that should be defined.
	 * If not found in the servlet context parameters, it is searched in Java system properties (see {@link System#setProperty(String, String)}.
	 * @param name the parameter name
	 * @return the parameter value or throws an {@link WebApplicationException} in case of absent value.
	 */
	public String getRequiredString(String name) {
		Optional<String> value = getString(name);
		if(value.isPresent()) {
			return value.get();
		}
		else {
			throw createMissingParameterError(name);
		}
	}

	/**
	 * Retrieves a string parameter.
	 * If not found in the servlet context parameters, it is searched in Java system properties (see {@link System#setProperty(String, String)}.
	 * @param name the parameter name
	 * @param defaultValue the default value if not found
	 * @return the parameter value or default value if absent
	 */
	public String getString(String name, String defaultValue) {
		Optional<String> value = getString(name);
		if(value.isPresent()) {
			return value.get();
		}
		else {
			return defaultValue;
		}
	}

	/**
	 * Retrieves a boolean parameter that should be defined.
	 * If not found in the servlet context parameters, it is searched in Java system properties (see {@link System#setProperty(String, String)}.
	 * @param name the parameter name
	 * @return the parameter value or throws an {@link WebApplicationException} in case of absent value.
	 */
	public boolean getRequiredBoolean(String name) {
		Optional<String> value = getString(name);
		if(value.isPresent()) {
			// Boolean.valueOf gives true only for "true" in any case; any other present value,
			// such as "yes" or "1", gives false rather than an error.
			return Boolean.valueOf(value.get());
		}
		else {
			throw createMissingParameterError(name);
		}
	}

	/**
	 * Retrieves a boolean parameter.
	 * If not found in the servlet context parameters, it is searched in Java system properties (see {@link System#setProperty(String, String)}.
	 * @param name the parameter name
	 * @param defaultValue the default value if not found
	 * @return the parameter value or default value if absent
	 */
	public boolean getBoolean(String name, boolean defaultValue) {
		Optional<String> value = getString(name);
		if(value.isPresent()) {
			// A present value that is not "true" gives false, never the default, so a typo such as
			// "ture" turns the option off.
			return Boolean.valueOf(value.get());
		}
		else {
			return defaultValue;
		}
	}

	/**
	 * Retrieves a list of strings parameter, split using the specified separator character.
	 * If not found in the servlet context parameters, it is searched in Java system properties (see {@link System#setProperty(String, String)}.
	 * @param name the parameter name
	 * @param separator the string separator character
	 * @return the parameter values or an empty list if absent
	 */
	public List<String> getStrings(String name, char separator) {
		Optional<String> value = getString(name);
		if(value.isPresent()) {
			String separatorRegex = Pattern.quote(String.valueOf(separator)); // quote so the separator is not interpreted as a regular expression
			// String.split drops trailing empty strings but keeps inner ones: "a, ,b," with ','
			// gives "a", "", "b" after trimming.
			String[] splittedValues = value.get().split(separatorRegex);
			List<String> names = new ArrayList<>();
			for (String splittedValue : splittedValues) {
				names.add(splittedValue.trim());
			}
			// The result is a new modifiable list, while the absent case returns an immutable
			// empty list; callers must not rely on being able to add to it.
			return names;
		}
		else {
			return Collections.emptyList();
		}
	}

	/**
	 * Retrieves a list of strings parameter, split using the specified separator character, that should be defined.
	 * If not found in the servlet context parameters, it is searched in Java system properties (see {@link System#setProperty(String, String)}.
	 * @param name the parameter name
	 * @return the parameter values or throws an {@link WebApplicationException} in case of absent value.
	 */
	public List<String> getRequiredStrings(String name, char separator) {
		Optional<String> value = getString(name);
		if(value.isPresent()) {
			String separatorRegex = Pattern.quote(String.valueOf(separator)); // quote so the separator is not interpreted as a regular expression
			// Unlike getStrings, entries are not trimmed and the list is fixed-size: "a, b" gives
			// "a" and " b".
			return Arrays.asList(value.get().split(separatorRegex));
		}
		else {
			throw createMissingParameterError(name);
		}
	}

	/**
	 * Retrieves a {@link File} parameter. The value is either a file URL (like file:/home/dir/file.txt) or a file path (like /home/dir/file.txt).
	 * If not found in the servlet context parameters, it is searched in Java system properties (see {@link System#setProperty(String, String)}.
	 * @param name the parameter name
	 * @return the parameter value or {@link Optional#empty()} if absent
	 */
	public Optional<File> getFile(String name) {
		Optional<String> value = getString(name);
		if(value.isPresent()) {
			try {
				// is it a URL?
				URL url = new URL(value.get());
				// Only file URLs are converted; a value that parses as another URL, such as http:,
				// falls through and is used as a plain path string.
				if("file".equalsIgnoreCase(url.getProtocol())) {
					// toURI decodes escapes, so "file:/tmp/my%20dir" becomes the path "/tmp/my
					// dir".
					try {
						return Optional.of(new File(url.toURI()));
					}
					catch (URISyntaxException e) {
						// not a valid URI (e.g. unescaped space): use the URL path as is
						return Optional.of(new File(url.getPath()));
					}
				}
			}
			catch (MalformedURLException e) {
				// could not be interpreted as a URL
			}
			// Reached for plain paths, non-file URLs and values the URL parser rejects;
			// existence of the file is never checked.
			return Optional.of(new File(value.get()));
		}
		else {
			return Optional.empty();
		}
	}

	/**
	 * Retrieves a {@link File} parameter that should be defined. The value is either a file URL (like file:/home/dir/file.txt) or a file path (like /home/dir/file.txt).
	 * If not found in the servlet context parameters, it is searched in Java system properties (see {@link System#setProperty(String, String)}.
	 * @param name the parameter name
	 * @return the parameter value or throws an {@link WebApplicationException} in case of absent value.
	 */
	public File getRequiredFile(String name) {
		Optional<File> value = getFile(name);
		if(value.isPresent()) {
			return value.get();
		}
		else {
			// Missing means absent only; any present value yields a File, even one that does not
			// exist.
			throw createMissingParameterError(name);
		}
	}

	/**
	 * Retrieves an absolute HTTP(S) URI parameter, with a host, that should be defined.
	 * If not found in the servlet context parameters, it is searched in Java system properties (see {@link System#setProperty(String, String)}.
	 * @param name the parameter name
	 * @return the parameter value or throws an {@link WebApplicationException} in case of absent, malformed, non-HTTP(S) or host-less value.
	 */
	public URI getRequiredUri(String name) {
		String value = getRequiredString(name);
		Messages messages = Messages.getInstance();
		URI uri;
		try {
			uri = new URI(value);
		}
		catch (URISyntaxException e) {
			String message = NLS.bind(messages.ContextParameters_NOT_URI, name, value);
			OslcError error = OslcErrors.serverError(Errors.ContextParameters_NOT_URI, message).cause(e).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
		if (!"http".equalsIgnoreCase(uri.getScheme()) && !"https".equalsIgnoreCase(uri.getScheme())) {
			String message = NLS.bind(messages.ContextParameters_NOT_HTTP_URI, name, value);
			OslcError error = OslcErrors.serverError(Errors.ContextParameters_NOT_HTTP_URI, message).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
		if (Strings.isEmpty(uri.getHost())) {
			String message = NLS.bind(messages.ContextParameters_NO_HOST_URI, name, value);
			OslcError error = OslcErrors.serverError(Errors.ContextParameters_NO_HOST_URI, message).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
		return uri;
	}

	/**
	 * Builds the error and logs it through LOGGER but does not throw; each caller throws the
	 * returned exception.
	 */
	private WebApplicationException createMissingParameterError(String name) {
		String message = NLS.bind("Missing required context parameter: {0}", new Object[] { name });
		OslcError error = OslcErrors.serverError(Errors.ContextParameters_NOT_FOUND, message).build();
		return OslcResponses.of(error, LOGGER).buildException();
	}

}
