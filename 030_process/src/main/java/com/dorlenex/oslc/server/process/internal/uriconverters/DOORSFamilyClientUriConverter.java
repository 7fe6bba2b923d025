package com.dorlenex.oslc.server.process.internal.uriconverters;

import com.dorlenex.oslc.app.jazz.internal.rm.DOORSFamily;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.utils.URIBuilder;

/**
 * Converts a DOORS client URI, whose query holds a {@code urn=urn:telelogic::{id}} parameter, to a DWA URI
 * relative to a DWA service provider.
 */
public class DOORSFamilyClientUriConverter {

    /**
     * The id is everything after the prefix up to the end of the query, so the urn parameter is
     * expected to come last.
     */
    private static final Pattern URN_TELELOGIC_PARAM_PATTERN = Pattern.compile("urn=urn:telelogic::(.*)$");

    /**
     * Only a substring check on the query; convert requires the exact "urn=urn:telelogic::" form
     * and throws when it is absent.
     */
    public static boolean isConvertible(URI uri) {
        if (DOORSFamily.isClientURI(uri) //
                && uri.getQuery() != null //
                && uri.getQuery().contains("urn:telelogic")) {
            return true;
        }
        return false;
    }

    /**
     * Converts a DOORS client URI with a query of the form:
     *
     * <pre>
     * urn=urn:telelogic::{id}
     * </pre>
     *
     * to a URI on the service provider host, whose path is the service provider path up to
     * {@code /discovery/service} followed by:
     *
     * <pre>
     * /urn:rational::{id}
     * </pre>
     */
    public static URI convert(URI uri, URI serviceProvider) throws URISyntaxException {
        // check
        if (!isConvertible(uri)) {
            throw new URISyntaxException(uri == null ? "null" : uri.toString(),
                    "uri is not a DWA-convertible URI");
        }
        if (!DOORSFamily.isDWAServiceProviderURI(serviceProvider)) {
            throw new URISyntaxException(serviceProvider == null ? "null" : serviceProvider.toString(),
                    "serviceProvider is not a DWA URI");
        }

        Matcher matcher = URN_TELELOGIC_PARAM_PATTERN.matcher(uri.getQuery());
        if (matcher.find() && matcher.groupCount() == 1) {
            String path = serviceProvider.getPath();
            // keep the service provider path up to "/discovery/service", with its leading slash
            StringBuilder sb = new StringBuilder(path.substring(0, path.indexOf("/discovery/service") + 1));
            sb.append("urn:rational::").append(matcher.group(1));
            // Scheme, host, port and query come from the service provider; only the path is
            // replaced.
            return new URIBuilder(serviceProvider).setPath(sb.toString()).build();
        }

        throw new URISyntaxException(uri.toString(), "uri is not a DWA-convertible URI");
    }

    /**
     * The class has static methods only and is not instantiated.
     */
    private DOORSFamilyClientUriConverter() {
        // hidden constructor
    }

}
