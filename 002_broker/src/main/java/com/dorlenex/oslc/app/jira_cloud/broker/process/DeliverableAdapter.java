/*
 * Presents a Jira Version, held inside the wrapped application artifact, as a read-only
 * Deliverable resource. Its properties come from the version itself plus a configuration URI
 * looked up in the DeliverableConfigurationStore singleton by version and project id. If nothing
 * is stored or the lookup throws, the URI falls back to the RDF nil resource. The compact form
 * takes its icon and preview URI from the JiraBroker URI factory. Updates and links do nothing
 * here.
 */
package com.dorlenex.oslc.app.jira_cloud.broker.process;

import com.dorlenex.oslc.app.jazz.ccm.model.Deliverable;
import com.dorlenex.oslc.app.jira_cloud.broker.JiraBroker;
import com.dorlenex.oslc.app.jira_cloud.broker.JiraURIFactory;
import com.dorlenex.oslc.app.jira_cloud.broker.utils.JiraSanitizers;
import com.dorlenex.oslc.app.jira_cloud.client.model.Version;
import com.dorlenex.oslc.broker.process.ArtifactAdapter;
import com.dorlenex.oslc.core.process.links.model.DirectedLink;
import com.dorlenex.oslc.server.process.ApplicationArtifact;
import com.dorlenex.oslc.server.process.ResourceDiff;
import com.dorlenex.oslc.server.process.deliverables.DeliverableConfigurationStore;
import com.dorlenex.oslc.server.process.deliverables.DeliverableStoreException;

import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.eclipse.lyo.oslc4j.core.model.Compact;
import org.eclipse.lyo.oslc4j.core.model.Link;
import org.eclipse.lyo.oslc4j.core.model.Preview;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeliverableAdapter extends ArtifactAdapter<Deliverable> {

    private static final Logger LOGGER = LoggerFactory.getLogger(DeliverableAdapter.class);

    DeliverableAdapter(ApplicationArtifact artifact) {
        super(artifact, Deliverable.class);
    }

    /**
     * Casts unchecked, so the artifact must hold a Version or this throws ClassCastException, and
     * every other method in this class calls it.
     */
    Version getVersion() {
        return (Version) getApplicationArtifact().getArtifact();
    }

    @Override
    public String getETag() {
        // constant tag, versions are not tracked for changes
        return String.valueOf(0);
    }

    @Override
    public String getContainerId() {
        // Deliverables are grouped under the Jira project that owns the version.
        return getVersion().getProjectId();
    }

    @Override
    public List<DirectedLink> getLinks() {
        // versions hold no links
        return Collections.emptyList();
    }

    @Override
    public void fillResourceProperties(Deliverable resource) {
        // Only the configuration and description are filled here; the title reaches clients
        // through the compact form.
        resource.setConfiguration(getConfiguration());
        resource.setDescription(JiraSanitizers.versionDescription(getVersion()));
    }

    private URI getConfiguration() {
        Version version = getVersion();
        String versionId = version.getId();
        try {
            // The store is keyed by both version id and project id, so the same version id under
            // another project finds nothing.
            Optional<Link> configuration = DeliverableConfigurationStore.getInstance().getDeliverableConfiguration(versionId, version.getProjectId());
            if (configuration.isPresent()) {
                return configuration.get().getValue();
            }
        } catch (DeliverableStoreException e) {
            // Failures are logged rather than thrown, so a store outage still yields a deliverable
            // on the default configuration.
            LOGGER.error("Could not retrieve the configuration associated to version {}", versionId, e);
        }
        // no configuration known for this version, base the deliverable on the empty (default) configuration
        return URI.create("http://www.w3.org/1999/02/22-rdf-syntax-ns#nil");
    }

    @Override
    public ArtifactAdapter<Deliverable> updateArtifact(List<DirectedLink> existingLinks, ResourceDiff<Deliverable> resourceDiff) {
        // deliverables cannot be updated, just return this adapter with no changes applied
        return this;
    }

    @Override
    public Compact getCompact() {

        Version version = getVersion();
        JiraURIFactory uriFactory = JiraBroker.getInstance().getURIFactory();

        Compact compact = new Compact();
        compact.setTitle(JiraSanitizers.versionName(version));
        compact.setIcon(uriFactory.getVersionIcon());
        URI document = uriFactory.getDeliverablePreview(version.getId(), version.getProjectId());
        // Only a small preview is set, sized 45em wide by 10em tall; no large preview is provided.
        compact.setSmallPreview(createPreview(document, "45em", "10em"));

        return compact;
    }

    /**
     * Takes width before height, while the setters are called height first; keep the argument
     * order in calls.
     */
    private Preview createPreview(URI document, String widthHint, String heightHint) {
        Preview smallPreview = new Preview();
        smallPreview.setHintHeight(heightHint);
        smallPreview.setHintWidth(widthHint);
        smallPreview.setDocument(document);
        return smallPreview;
    }

}
