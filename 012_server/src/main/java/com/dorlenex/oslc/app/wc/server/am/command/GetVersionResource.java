/*
 * Resolves an identifier to a Windchill part and wraps it as an OSLC config VersionResource whose
 * isVersionOf property holds the WindchillPart built from that part. The about URI is derived from
 * the same identifier, the resource is typed as a config VersionResource, and it carries the
 * part's access context. Anything the lookup returns that is not a WTPart, including null, gives a
 * not-found OSLC error built from the identifier.
 */
package com.dorlenex.oslc.app.wc.server.am.command;

import com.dorlenex.oslc.app.wc.server.am.AmURIFactory;
import com.dorlenex.oslc.app.wc.server.am.model.WindchillPart;
import com.dorlenex.oslc.app.wc.server.am.model.WindchillPartFactory;
import com.dorlenex.oslc.app.wc.server.am.nls.Errors;
import com.dorlenex.oslc.app.wc.server.am.nls.Messages;
import com.dorlenex.oslc.app.wc.server.common.OslcConnectCommand;
import com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils;
import com.dorlenex.oslc.core.acc.model.Acc;
import com.dorlenex.oslc.core.model.Namespace;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.model.ResourceProperties;
import com.dorlenex.oslc.domain.config.model.VersionResource;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.solstice.core.util.NLS;

import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.fc.Persistable;
import wt.part.WTPart;

public class GetVersionResource implements OslcConnectCommand<VersionResource> {

    private static final Logger LOGGER = LoggerFactory.getLogger(GetVersionResource.class);

    private final String identifier;

    public GetVersionResource(String identifier) {
        this.identifier = identifier;
    }

    @Override
    public VersionResource call() {
        Persistable wtRefObject = WindchillObjectUtils.getPersistable(identifier);
        if (wtRefObject instanceof WTPart) {
            WTPart part = (WTPart) wtRefObject;
            WindchillPart resource = new WindchillPartFactory().create(part);
            VersionResource version = new VersionResource();
            // The about URI comes from the identifier passed in, not from the resolved part, so it
            // matches the URI the caller used.
            version.setAbout(AmURIFactory.getInstance().getVersionResource(identifier));
            // The WindchillPart object itself is stored as the property value, not a URI to it.
            version.getExtendedProperties().put(Namespace.parseQName("http://purl.org/dc/terms/isVersionOf"), resource);
            version.getTypes().add(URI.create("http://open-services.net/ns/config#VersionResource"));

            // also set access context on VersionResource, the same value as the one on WindchillPart
            ResourceProperties.setURI(version, Acc.getInstance().getQName("http://open-services.net/ns/core/acc#accessContext"), resource.getAccessContext());
            return version;
        } else {
            // not the expected Windchill object type
            String message = NLS.bind(Messages.GetVersionResource_NOT_FOUND, identifier);
            OslcError error = OslcErrors.notFound(Errors.GetVersionResource_NOT_FOUND, message).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
    }

}
