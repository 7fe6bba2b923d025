/*
 * Static helpers that turn stored OSLC link records into displayable items and keep the remote
 * back links in step. getGcLinks picks one of two paths from the Windchill object's type. For a
 * change item, the link target gets a global configuration context read from the database. For any
 * other object, the link passes through unchanged or, when its identifier is a Base64 payload
 * rather than a persisted object reference, is rebuilt from that payload. toHyperlink maps a link
 * type URI to a labelled hyperlink, and runRemoteUpdate asks the remote server to remove the back
 * link that mirrors a given link.
 */
package com.dorlenex.oslc.app.wc.server.process.db;

import com.ptc.core.meta.common.Hyperlink;
import com.dorlenex.oslc.app.jazz.ccm.model.DeliverableType;
import com.dorlenex.oslc.app.wc.server.common.URIFactory;
import com.dorlenex.oslc.app.wc.server.config.db.OslcGlobalConfigurationDbOperation;
import com.dorlenex.oslc.app.wc.server.config.ui.OslcCmGlobalConfiguration;
import com.dorlenex.oslc.app.wc.server.process.nls.Errors;
import com.dorlenex.oslc.app.wc.server.process.nls.Messages;
import com.dorlenex.oslc.app.wc.server.process.ui.link.LinkedWorkItem;
import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.requests.ResourceResponse;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.process.links.model.DirectedLink;
import com.dorlenex.oslc.core.process.links.requests.RemoveLink;
import com.dorlenex.oslc.core.process.model.LinkType;
import com.dorlenex.oslc.domain.config.model.OslcConfig;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.process.LinkingTypesStoreException;
import com.dorlenex.oslc.server.requests.WebAppResourceRequest;
import com.dorlenex.oslc.server.util.Locales;
import com.dorlenex.solstice.core.util.NLS;
import com.dorlenex.solstice.core.util.Strings;

import jakarta.servlet.http.HttpServletRequest;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Base64;
import java.util.Collection;
import java.util.Optional;

import org.eclipse.lyo.oslc4j.core.model.Link;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.change2.VersionableChangeItem;
import wt.fc.Persistable;
import wt.util.WTPropertyVetoException;

public class OslcLinkUtils {
   
    private static final Logger LOGGER = LoggerFactory.getLogger(OslcLinkUtils.class);

    /**
     * Separator between the three fields of a discovered link identifier after Base64 decoding:
     * source name, then link type URI, then target resource. decodeDiscoveredLinkOid splits on it
     * in that order.
     */
    public static final String DORLENEX_SPLIT_SENTENCE = "DorlenexSplitSentence";

    /**
     * Holds only static members, so instances are blocked.
     */
    private OslcLinkUtils() {

    }

    /**
     * Creates a hyperlink that corresponds to the given linkTypeUri, via the LinkType class.
     * @param linktypeUri the link type URI
     * @return the Hyperlink that corresponds to the given linkTypeUri, or null if the URI is invalid
     */
    public static Hyperlink toHyperlink(String linktypeUri) {
        try {
            // Several link types can share one property definition. Only the first match supplies
            // the title, and when none matches the label falls back to a fixed text instead of
            // failing.
            Collection<LinkType> linkTypes = LinkType.forPropertyDefinition(new URI(linktypeUri));
            Optional<LinkType> linkType = linkTypes.stream().findFirst();
            return new Hyperlink(linktypeUri, linkType.isPresent() ? linkType.get().getTitle(Locales.getLocales()) : "Unknown Link type");
        } catch (URISyntaxException e) {
            // A malformed URI is logged and reported as null, so callers must handle a null
            // hyperlink.
            LOGGER.error(e.getMessage());
            return null;
        }
    }

    /**
     * Get OslcLinks to be displayed in the links panel. There are two cases: Change Items who are (baseline) managed by Global Configurations,
     * and everything else. For change items, we resolve the deliverable type of the link type in order to add the global configuration
     * context to the link target. For other cases, discovered links are decoded from their identifier.
     * @param objectIdentifier the object identifier of the WTObject
     * @param windchillObject the WTObject
     * @param linkIdentifier the identifier of the link
     * @param oslcLink the OslcLink to display
     * @return the LinkedWorkItem to display, or null if a discovered link could not be decoded
     */
    @SuppressWarnings("unchecked")
    public static LinkedWorkItem getGcLinks(String objectIdentifier, Persistable windchillObject, String linkIdentifier, OslcLink oslcLink) {
        // windchillObject is used only for this type test. Change items take the configuration
        // path, which ignores linkIdentifier. Every other object takes the discovered-link path,
        // which ignores objectIdentifier.
        if (windchillObject instanceof VersionableChangeItem) {
            return getCMLinks(objectIdentifier, oslcLink);
        } else {
            return getAMLinks(linkIdentifier, oslcLink);
        }
    }
    
    /**
     * Rewrites oslcLink in place. Its concept resource gains a configuration context when the link
     * type has a found-in or planned-for deliverable type and the change item's configuration
     * record holds a URL of that kind. In every other case, including resolution failures, the
     * link comes back as stored.
     */
    private static LinkedWorkItem getCMLinks(String objectIdentifier, OslcLink oslcLink) {
        OslcGlobalConfigurationDbOperation dbOperation = new OslcGlobalConfigurationDbOperation();
        OslcCmGlobalConfiguration cmConfiguration = dbOperation.getOslcCmGlobalConfiguration(objectIdentifier, null);
        // Link types the registry does not know skip context resolution entirely.
        Optional<LinkType> linkType = LinkType.forPropertyDefinition(URI.create(oslcLink.getLinktypeuri())).stream().findFirst();
        if (linkType.isPresent()) {
            DeliverableType deliverableType = LinkType.getDeliverableType(URI.create(oslcLink.getLinktypeuri())).orElse(null);
            // Empty means no context. It stays empty for other deliverable types or when the
            // matching configuration is unset, which leaves the target untouched.
            String configContext = "";
            if (deliverableType != null) {
                try {
                    // Example: a found-in link type on a change item with a found-in configuration
                    // URL uses that URL. If only a planned-for URL is set, the same found-in link
                    // gets no context.
                    if (DeliverableType.FOUND_IN == deliverableType && cmConfiguration.getConfigurationFoundIn() != null) {
                        configContext = cmConfiguration.getConfigurationFoundIn().getConfigurationurl();
                    } else if (DeliverableType.PLANNED_FOR == deliverableType && cmConfiguration.getConfigurationPlannedFor() != null) {
                        configContext = cmConfiguration.getConfigurationPlannedFor().getConfigurationurl();
                    }
                    if (Strings.nonEmpty(configContext)) {
                        // OslcConfig.addContext combines the target URI with the configuration
                        // URL. The result overwrites the concept resource on the caller's OslcLink
                        // object, not on a copy.
                        oslcLink.setConceptresource(OslcConfig.addContext(new URI(oslcLink.getConceptresource()), new URI(configContext)).toString());
                    }
                } catch (WTPropertyVetoException | URISyntaxException e) {
                    // Failures are logged, not thrown: the link is still shown, just without a
                    // configuration context.
                    String message = NLS.bind(Messages.OslcLinkUtils_GC_RESOLUTION_FAILED, new Object [] {oslcLink.getLinktypeuri()});
                    LOGGER.error(message, e);
                }
            }
        }
        return new LinkedWorkItem(oslcLink);
    }

    /**
     * Persisted links are shown as stored. Discovered links are rebuilt from their identifier, and
     * null is returned when decoding fails.
     */
    private static LinkedWorkItem getAMLinks(String linkIdentifier, OslcLink oslcLink) {
       if (!isDiscoveredLink(linkIdentifier)) {
            return new LinkedWorkItem(oslcLink);
        }
        Optional<OslcLink> decodedLink = decodeDiscoveredLinkOid(linkIdentifier);
        if(decodedLink.isPresent()) {
            return new LinkedWorkItem(decodedLink.get());
        }
        return null;
    }

    /**
     * Identifiers of persisted objects contain "OR:". Any identifier without it is treated as an
     * encoded discovered link.
     */
    public static boolean isDiscoveredLink(String linkIdentifier) {
        return !linkIdentifier.contains("OR:");
    }

    /**
     * Reverses the encoding of a discovered link: Base64-decode, then split into name, link type
     * URI and target. Example: decoded text "A" + separator + "T" + separator + "R" yields name "A
     * incoming link", link type "T" and target "R". Parts after the third are ignored.
     */
    private static Optional<OslcLink> decodeDiscoveredLinkOid(String oid) {
        try {
            Base64.Decoder decoder = Base64.getDecoder();
            byte[] decodedByte = decoder.decode(oid);
            // Bytes become text with the platform default charset.
            String decodedString = new String(decodedByte);
            OslcLink newLink = new OslcLink();
            String[] splittedString = decodedString.split(DORLENEX_SPLIT_SENTENCE);
            newLink.setConceptresourcename(splittedString[0] + " incoming link");
            newLink.setConceptresource(splittedString[2]);
            newLink.setLinktypeuri(splittedString[1]);
            return Optional.of(newLink);
        } catch (Exception e) {
            LOGGER.error(e.getMessage());
            return Optional.empty();
        }
    }

    /**
     * Deletes, on the remote server, the back link from relatedResource's resource URL to the
     * local object named by ufid. Nothing is sent when the link type is unknown, has no back link
     * property, or its back link is non-storable.
     */
    public static void runRemoteUpdate(HttpServletRequest request, LinkedWorkItem relatedResource, String ufid) {
        // Fully qualified because this server-side LinkType is a different class from the imported
        // core LinkType used above.
        Collection<com.dorlenex.oslc.server.process.model.LinkType> clt = null;
        try {
            clt = com.dorlenex.oslc.server.process.model.LinkType.forPropertyDefinition(URI.create(relatedResource.getLinkType()));
            Optional<com.dorlenex.oslc.server.process.model.LinkType> firstLinkType = clt.stream().findFirst();
            if  (firstLinkType.isPresent()) {
                com.dorlenex.oslc.server.process.model.LinkType linkType = firstLinkType.get();
                URI backlink = linkType.getBacklinkPropertyDefinition();
                if (backlink != null && !com.dorlenex.oslc.server.process.model.LinkType.isNonStorableLink(backlink)) {
                	// The local object's URI becomes the target of the remote back link.
                	URI uriTarget = URIFactory.getInstance().fromObid(ufid);
                    // The anonymous request is built from the servlet request and run at once with
                    // call(). The overridden method receives the OslcClient, and its response is
                    // not inspected here.
                    new WebAppResourceRequest<ResourceResponse<Void>>(request) {
                        @Override
                        protected ResourceResponse<Void> call(OslcClient client) {
                            // DirectedLink takes property, source and target. The remote resource
                            // is the source and this object the target, so the back link runs
                            // toward the local object.
                            RemoveLink removeLinkService = new RemoveLink(client, new DirectedLink(backlink, URI.create(relatedResource.getResourceUrl()), new Link(uriTarget)));
                            return removeLinkService.call();
                        }
                    }.call();
                }
            }
        } catch (LinkingTypesStoreException e) {
            // A failure to read the link type registry reaches the caller as a server error
            // exception. The decoding and configuration failures above are only logged.
            OslcError oslcError = OslcErrors.serverError(Errors.OslcLinkUtils_LinkType_Error, "Could not retrieve the link types").cause(e).build();
            throw OslcResponses.of(oslcError, LOGGER).buildException();
        }
    }

}
