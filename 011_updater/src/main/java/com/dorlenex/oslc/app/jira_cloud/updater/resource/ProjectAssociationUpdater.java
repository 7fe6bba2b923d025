/*
 * Builds project association records from spreadsheet rows and POSTs them as RDF/XML to the
 * broker's process/project-area/{project}/association endpoint. The outer class holds the
 * CloudConfig and an optional HTTP client and executor. createRemoteUpdater returns an updater
 * wired to the sheet's status columns only when both the client and the executor are present, and
 * a bare updater otherwise. The nested updater builds the request and its body, and takes the
 * client and executor from the outer instance.
 */
package com.dorlenex.oslc.app.jira_cloud.updater.resource;

import com.dorlenex.oslc.app.jira_cloud.core.config.CloudConfig;
import com.dorlenex.oslc.app.jira_cloud.core.util.BasicAuthenticator;
import com.dorlenex.oslc.app.jira_cloud.core.util.Xmls;
import com.dorlenex.oslc.app.jira_cloud.core.util.rdf.RdfXml;
import com.dorlenex.oslc.app.jira_cloud.indexer.model.ProjectAssociation;
import com.dorlenex.oslc.app.jira_cloud.updater.model.RemoteUpdateResult;
import com.dorlenex.oslc.app.jira_cloud.updater.model.RemoteUpdater;
import com.dorlenex.oslc.app.jira_cloud.updater.model.SheetProcessor;
import com.dorlenex.oslc.app.jira_cloud.updater.model.Updater;

import jakarta.ws.rs.core.UriBuilder;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.poi.ss.usermodel.Sheet;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ProjectAssociationUpdater extends SheetProcessor<ProjectAssociation> {
  
  /**
   * A non-static inner class, so it can read the outer config and delegate getHttpClient and
   * getExecutorService to the outer instance.
   */
  private class ProjectAssociationRemoteUpdater extends RemoteUpdater<ProjectAssociation, Void> {
    
    private static final String SERVICE_PATH = "process/project-area/{project}/association"; //$NON-NLS-1$

    private final Optional<String> authorization;
    private final String brokerBaseUri;
  
    ProjectAssociationRemoteUpdater(Consumer<RemoteUpdateResult<ProjectAssociation>> resultConsumer) {
      super(resultConsumer);
      // The Basic authorization header is built once from the configured username and token and
      // reused for every request.
      this.authorization = Optional.of(BasicAuthenticator.buildHeader(config.username(), config.token()));
      this.brokerBaseUri = config.brokerBaseUrl();
    }
    
   /**
    * Used when no client or executor exists. No result consumer is passed, and the empty
    * authorization makes createRequest send an empty header.
    */
   ProjectAssociationRemoteUpdater() {
     this.brokerBaseUri = config.brokerBaseUrl();
      this.authorization = Optional.empty();
    }

    @Override
    protected Optional<CloseableHttpClient> getHttpClient() { 
      return ProjectAssociationUpdater.this.getHttpClient();
    }

    @Override
    protected Optional<ExecutorService> getExecutorService() {
      return ProjectAssociationUpdater.this.getExecutorService();
    }
  
    @Override
    protected boolean isBufferSubmittable(Map<Integer, ProjectAssociation> buffer, ProjectAssociation incomingResource) {
      return false;
    }
  
    @Override
    protected HttpEntityEnclosingRequestBase createRequest(Collection<ProjectAssociation> resources, StoredResource storedResource) {
      // The project comes from an arbitrary element, so every resource in one collection must
      // share the same projectId. An empty collection throws NoSuchElementException.
      String project = resources.stream().findAny().orElseThrow().projectId();
      // The project value fills the {project} template. For project "_a1", the path becomes
      // process/project-area/_a1/association under the broker base URL.
      URI endpoint = UriBuilder
          .fromUri(brokerBaseUri)
          .path(SERVICE_PATH)
          .build(project);
      HttpPost request = new HttpPost(endpoint);
      request.setHeader("Accept", "application/rdf+xml"); //$NON-NLS-1$ //$NON-NLS-2$
      // Without credentials the header is still set, but its value is an empty string.
      request.setHeader("Authorization", this.authorization.orElse("")); //$NON-NLS-1$ //$NON-NLS-2$
      return request;
    }
  
    @Override
    protected HttpEntity buildRequestBody(Collection<ProjectAssociation> resources, StoredResource storedResource) throws IOException {
      // Declares the four namespace prefixes that the property names below use (dcterms, oslc, jp,
      // oslc_disc).
      Document doc = RdfXml.newDocument("dcterms", "oslc", "jp", "oslc_disc"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
      Element subject = RdfXml.describe(doc.getDocumentElement());
      RdfXml.type(subject, "http://jazz.net/xmlns/prod/jazz/process/1.0/links"); //$NON-NLS-1$
      // Each association adds its own jp:links property holding a typed link. The link carries its
      // association type as jp:link-type and nests a service provider described by URL, with a
      // title and a details resource.
      for (ProjectAssociation association : resources) {
        Element link = RdfXml.describe(RdfXml.property(subject, "jp:links")); //$NON-NLS-1$
        RdfXml.type(link, "http://jazz.net/xmlns/prod/jazz/process/1.0/link"); //$NON-NLS-1$
        RdfXml.literal(link, "jp:link-type", association.associationType()); //$NON-NLS-1$
  
        Element sp = RdfXml.describe(RdfXml.property(link, "oslc_disc:ServiceProvider"), association.serviceProviderUrl()); //$NON-NLS-1$
        RdfXml.type(sp, "http://open-services.net/ns/core#ServiceProvider"); //$NON-NLS-1$
        RdfXml.literal(sp, "dcterms:title", association.serviceProviderTitle()); //$NON-NLS-1$
        RdfXml.resource(sp, "oslc:details", association.detailsUrl()); //$NON-NLS-1$
      }
          
      // The charset is set explicitly so the serialized XML is sent as UTF-8 with the RDF/XML
      // media type.
      return new StringEntity(Xmls.serializeXml(doc), ContentType.create("application/rdf+xml", StandardCharsets.UTF_8)); //$NON-NLS-1$
    }
  }

	private final CloudConfig config;

	public ProjectAssociationUpdater(CloudConfig config, CloseableHttpClient httpClient, ExecutorService executor) {
		// Rejects a null client or executor up front. It then delegates to the private
		// constructor, whose parameters are in a different order so the two signatures stay
		// distinct.
		this(Objects.requireNonNull(httpClient, "httpClient cannot be null"), Objects.requireNonNull(executor, "executor cannot be null"), config); //$NON-NLS-1$
	}
	
	public ProjectAssociationUpdater(CloudConfig config) {
		// With no client and no executor, createRemoteUpdater always returns the bare updater.
		this(null, null, config);
	}

	private ProjectAssociationUpdater(CloseableHttpClient httpClient, ExecutorService executor, CloudConfig config) {
		// Passes the HTTP client, the executor and the column names this processor works with.
		super(httpClient, executor, "link_type", "service_provider_url", "service_provider_title", "details_url"); //$NON-NLS-1$
		this.config = Objects.requireNonNull(config, "config cannot be null");
	}

	@Override
	protected Updater<ProjectAssociation> createRemoteUpdater(Sheet sheet, int processableRows, int statusIndex, int statusDetailIndex, Path bookFile) {
		Optional<CloseableHttpClient> client = getHttpClient();
		Optional<ExecutorService> executor = getExecutorService();
		// Both must be present; if either one is missing, the updater gets no status callback.
		if (client.isPresent() && executor.isPresent()) {
			return new ProjectAssociationRemoteUpdater(result -> updateRowsStatus(result, sheet, statusIndex, statusDetailIndex, bookFile, processableRows));
		}
		return new ProjectAssociationRemoteUpdater();
	}

	@Override
	protected ProjectAssociation createResource(Map<String, String> resourceProperties) {
		String projectId = getRequiredProperty("new_id", resourceProperties); //$NON-NLS-1$
		String linkType = getRequiredProperty("link_type", resourceProperties); //$NON-NLS-1$
		String spUrl = getRequiredProperty("service_provider_url", resourceProperties); //$NON-NLS-1$
		String spTitle = getRequiredProperty("service_provider_title", resourceProperties); //$NON-NLS-1$
		String spDetails = getRequiredProperty("details_url", resourceProperties); //$NON-NLS-1$
		// The id is fixed at 0 because the row's old_id is never read for associations.
		return new ProjectAssociation(0L, projectId, linkType, spUrl, spTitle, spDetails);
	}
}
