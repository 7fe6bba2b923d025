package com.dorlenex.oslc.app.jira_cloud.polarion.indexer.provider;

import com.dorlenex.oslc.app.jira_cloud.core.config.RestConfig;
import com.dorlenex.oslc.app.jira_cloud.indexer.provider.DataProviderException;
import com.dorlenex.oslc.app.jira_cloud.indexer.resource.Indexer;
import com.dorlenex.oslc.app.jira_cloud.polarion.indexer.gwt.PolarionAssociationsClient;
import com.dorlenex.oslc.app.jira_cloud.polarion.indexer.model.PolarionAssociation;
import com.dorlenex.oslc.app.jira_cloud.polarion.indexer.model.PolarionIndexerContext;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

/**
 * Provides the {@link PolarionAssociation} data of a project, backed by the Polarion
 * {@link PolarionAssociationsClient}. Only the associations whose URL starts with the mapping base URL are consumed.
 */
public class PolarionAssociationsProvider implements Closeable {

    /**
     * Owned by this provider and released by close().
     */
    private final PolarionAssociationsClient client;

    /**
     * Creates the provider backed by the given associations client.
     *
     * @param client the Polarion Linked Data Associations client.
     */
    public PolarionAssociationsProvider(PolarionAssociationsClient client) {
        this.client = Objects.requireNonNull(client, "client cannot be null");
    }

    /**
     * Builds the resolver that streams the project's Linked Data Associations as {@link PolarionAssociation} data,
     * keeping only the ones whose URL starts with the mapping base URL.
     *
     * @param mappingConfig the mapping configuration whose base URL filters the associations.
     * @return the resolver serving the associations of the project under indexing.
     */
    public Indexer.ResourcesResolver<PolarionAssociation, PolarionIndexerContext> createResolver(RestConfig mappingConfig) {
        // Checked when the resolver is built, so a missing configuration fails before any project
        // is indexed.
        Objects.requireNonNull(mappingConfig, "mappingConfig cannot be null");
        // Each invocation reloads the associations of the given project from the client.
        return (resourceContext, resultConsumer) -> countAssociations(mappingConfig, resourceContext, resultConsumer);
    }

    @Override
    public void close() throws IOException {
        client.close();
    }

    /**
     * Forwards each matching association to the consumer and returns how many were forwarded.
     */
    private long countAssociations(RestConfig config, PolarionIndexerContext context, Consumer<? super PolarionAssociation> consumer) {
        String project = context.project().id();
        List<PolarionAssociation> associations;
        try {
            associations = client.load(project).associations();
        } catch (IOException e) {
            // The project id prefix ties the failure to its project, and the IOException is kept
            // as the cause.
            throw new DataProviderException(String.format("[%s] Failed to load the Linked Data Associations", project), e);
        }
        // Keep only the associations whose URL belongs to the configured base URL
        long count = 0;
        for (PolarionAssociation association : associations) {
            if (association.url() != null && association.url().startsWith(config.baseUrl())) {
                consumer.accept(association);
                count++;
            }
        }
        return count;
    }
}
