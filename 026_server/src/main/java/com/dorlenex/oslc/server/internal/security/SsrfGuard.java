package com.dorlenex.oslc.server.internal.security;

import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.util.Uris;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.internal.nls.Errors;
import com.dorlenex.oslc.server.internal.nls.Messages;
import com.dorlenex.solstice.core.util.NLS;
import com.dorlenex.solstice.core.util.Strings;

import jakarta.servlet.http.HttpServletRequest;

import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper to protect against server-side request forgery. Must be used before doing an outgoing call.
 * <p>
 * It prevents to do a call to a loopback, wildcard, multicast address or a metadata service address.
 * </p>
 */
public class SsrfGuard {

    private static final Logger LOGGER = LoggerFactory.getLogger(SsrfGuard.class);

    /**
     * Metadata services  like AWS, Azure, GCP or OpenStack.
     */
    private static final Set<String> CLOUD_METADATA_ADDRESSES = Set.of("169.254.169.254", // AWS / Azure / GCP / OpenStack IPv4
        "fd00:ec2:0:0:0:0:0:254" // AWS IPv6
    );

    /**
     * Prevents server-side request forgery attack when doing outgoing calls
     * @param request the request that that would make the outgoing call
     * @param uri the target URI of the outgoing call
     */
    public static void validateUri(HttpServletRequest request, URI uri) {
        // only allow HTTP or HTTPS
        String scheme = uri.getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            String message = NLS.bind(Messages.getInstance().SsrfGuard_NOT_HTTP_URI, uri);
            OslcError error = OslcErrors.badRequest(Errors.SsrfGuard_NOT_HTTP_URI, message).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }

        String host = uri.getHost();
        if (Strings.isEmpty(host)) {
            String message = NLS.bind(Messages.getInstance().SsrfGuard_NO_HOST_URI, uri);
            OslcError error = OslcErrors.badRequest(Errors.SsrfGuard_NO_HOST_URI, message).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }

        // local resource hosted in this application can be accessed
        if (!Uris.isLocalResource(request, uri)) {
            validateInetAddress(host);
        }
    }

    private static void validateInetAddress(String host) {
        InetAddress[] addresses;
        try {
            // resolves the host, but does NOT open a connection
            addresses = InetAddress.getAllByName(host);
            LOGGER.trace("Host {} resolved to following addresses: {}", host, Arrays.asList(addresses));
        }
        catch (UnknownHostException e) {
            // without host resolution, the operation is not possible anyway
            return;
        }

        for (InetAddress address : addresses) {
            if (isRestricted(address)) {
                String message = NLS.bind(Messages.getInstance().SsrfGuard_BLOCKED_HOST, host);
                OslcError error = OslcErrors.badRequest(Errors.SsrfGuard_BLOCKED_HOST, message).build();
                throw OslcResponses.of(error, LOGGER).buildException();
            }
        }
    }

    private static boolean isRestricted(InetAddress address) {
        return address.isLoopbackAddress()
            || address.isMulticastAddress()
            || address.isAnyLocalAddress()
            || CLOUD_METADATA_ADDRESSES.contains(address.getHostAddress());
    }

    private SsrfGuard() {}
}
