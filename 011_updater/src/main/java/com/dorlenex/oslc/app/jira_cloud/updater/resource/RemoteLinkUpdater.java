/*
 * Turns spreadsheet rows describing links into remote links on issues. Each stored URL is
 * rewritten to pass through the broker's /proxy/link endpoint, and each link is sent with a JSON
 * PUT to rest/api/3/issue/{issue}/remotelink/{remotelink}. createResource checks the relationship
 * label, resolves it to a LinkType and stores the enum name. The nested updater later turns that
 * name back into the enum to fill in the application name, relationship and icon. As in the other
 * sheet processors, the status-reporting updater is used only when both an HTTP client and an
 * executor were supplied.
 */
package com.dorlenex.oslc.app.jira_cloud.updater.resource;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.dorlenex.oslc.app.jira_cloud.core.config.CloudConfig;
import com.dorlenex.oslc.app.jira_cloud.core.model.LinkType;
import com.dorlenex.oslc.app.jira_cloud.core.util.BasicAuthenticator;
import com.dorlenex.oslc.app.jira_cloud.core.util.Jsons;
import com.dorlenex.oslc.app.jira_cloud.core.util.Urls;
import com.dorlenex.oslc.app.jira_cloud.indexer.model.RemoteLink;
import com.dorlenex.oslc.app.jira_cloud.updater.model.RemoteUpdateResult;
import com.dorlenex.oslc.app.jira_cloud.updater.model.RemoteUpdater;
import com.dorlenex.oslc.app.jira_cloud.updater.model.SheetProcessor;
import com.dorlenex.oslc.app.jira_cloud.updater.model.Updater;
import com.dorlenex.solstice.core.util.Strings;

import jakarta.ws.rs.core.UriBuilder;

import java.net.URI;
import java.nio.charset.UnsupportedCharsetException;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.poi.ss.usermodel.Sheet;

public class RemoteLinkUpdater extends SheetProcessor<RemoteLink> {

  private class RemoteLinkRemoteUpdater extends RemoteUpdater<RemoteLink, Void> {
    
    /**
     * Filled with the issue id and the remote link id. The same URI is used as the request
     * endpoint and as the body's self field.
     */
    private static final String SERVICE_PATH = "rest/api/3/issue/{issue}/remotelink/{remotelink}"; //$NON-NLS-1$
    
    /**
     * Picks the 16x16 icon URL from the link type's target type, relative to the broker base URL.
     */
    private final IconResolver iconResolver;
    private final Optional<String> authorization;
    private final String cloudBaseUri;
  
    RemoteLinkRemoteUpdater(Consumer<RemoteUpdateResult<RemoteLink>> resultConsumer) {
      super(resultConsumer);
      // Built once from the configured username and token. The no-argument constructor leaves it
      // empty, so an empty header is sent.
      this.authorization = Optional.of(BasicAuthenticator.buildHeader(config.username(), config.token()));
      this.iconResolver = new IconResolver(config.brokerBaseUrl());
      this.cloudBaseUri = config.cloudBaseUrl();
    }
    
   RemoteLinkRemoteUpdater() {
      this.iconResolver = new IconResolver(config.brokerBaseUrl());
      this.cloudBaseUri = config.cloudBaseUrl();
      this.authorization = Optional.empty();
    }

    @Override
    protected Optional<CloseableHttpClient> getHttpClient() { 
      return RemoteLinkUpdater.this.getHttpClient();
    }

    @Override
    protected Optional<ExecutorService> getExecutorService() {
      return RemoteLinkUpdater.this.getExecutorService();
    }
  
    @Override
    protected boolean isBufferSubmittable(Map<Integer, RemoteLink> buffer, RemoteLink incomingResource) {
      return true;
    }
  
    @Override
    protected HttpEntity buildRequestBody(Collection<RemoteLink> resources, StoredResource storedResource) throws UnsupportedCharsetException, JsonProcessingException {
      ObjectNode root = Jsons.MAPPER.createObjectNode();
    
      // Only the first element of the collection is used, both here and in createRequest. An empty
      // collection throws NoSuchElementException.
      RemoteLink link = resources.stream().findFirst().orElseThrow();
      // createResource stored linkType.name(), so valueOf recovers the same enum constant. A
      // relationship value that is not a constant name throws IllegalArgumentException.
      LinkType linkType = LinkType.valueOf(link.relationship());
      
    	URI self = UriBuilder
	      .fromUri(this.cloudBaseUri)
	      .path(SERVICE_PATH)
	      .build(link.issueId(), link.id());
    	
      root.put("self", self.toString()); //$NON-NLS-1$
      ObjectNode application = root.putObject("application"); //$NON-NLS-1$
      application.put("type", "com.dorlenex.oslc.app.jira"); //$NON-NLS-1$ //$NON-NLS-2$
      // For example, a link type titled "Related Change Request" is sent as "related change
      // request".
      application.put("name", linkType.getTitle().toLowerCase()); //$NON-NLS-1$
      // The relationship is sent as the link type's property definition URI, not as the label read
      // from the sheet.
      root.put("relationship", linkType.getPropertyDefinition().toString()); //$NON-NLS-1$
      ObjectNode object = root.putObject("object"); //$NON-NLS-1$
      object.put("url", link.url()); //$NON-NLS-1$
      // A title that Strings.isEmpty treats as empty, including the possibly missing title column,
      // is sent as an empty string.
      object.put("title", Strings.isEmpty(link.title()) ? "" : link.title()); //$NON-NLS-1$ //$NON-NLS-2$
      ObjectNode icon = object.putObject("icon"); //$NON-NLS-1$
      icon.put("url16x16", this.iconResolver.getIconUrl(linkType.getTargetType())); //$NON-NLS-1$
      // The status object contains only an empty icon object.
      ObjectNode status = object.putObject("status"); //$NON-NLS-1$
      status.putObject("icon"); //$NON-NLS-1$
      return new StringEntity(Jsons.MAPPER.writeValueAsString(root), ContentType.APPLICATION_JSON);
    }

    @Override
    protected HttpEntityEnclosingRequestBase createRequest(Collection<RemoteLink> resources, StoredResource storedResource) {
      RemoteLink link = resources.stream().findFirst().orElseThrow();
      URI endpoint = UriBuilder
	        .fromUri(this.cloudBaseUri)
	        .path(SERVICE_PATH)
	        .build(link.issueId(), link.id());
      // PUT targets the path for this specific remote link id, so the request names the link by
      // its id.
      HttpPut request = new HttpPut(endpoint);
      request.setHeader("Accept", "application/json"); //$NON-NLS-1$ //$NON-NLS-2$
      request.setHeader("Authorization", this.authorization.orElse("")); //$NON-NLS-1$ //$NON-NLS-2$
      return request;
    }
  }
  
	private final CloudConfig config;
	private final String brokerBaseUrl;
	
	public RemoteLinkUpdater(CloudConfig config, CloseableHttpClient httpClient, ExecutorService executor) {
		this(Objects.requireNonNull(httpClient, "httpClient cannot be null"), Objects.requireNonNull(executor, "executor cannot be null"), config); //$NON-NLS-1$
	}
	
	public RemoteLinkUpdater(CloudConfig config) {
		this(null, null, config);
	}

	private RemoteLinkUpdater(CloseableHttpClient httpClient, ExecutorService executor, CloudConfig config) {
		super(httpClient, executor, "issue_id", "relationship", "url", "title"); //$NON-NLS-1$
		this.config = Objects.requireNonNull(config, "config cannot be null");
		// Cached for buildProxyUrl, which runs while rows are read, before any updater exists.
		this.brokerBaseUrl = config.brokerBaseUrl();
	}

	@Override
	protected Updater<RemoteLink> createRemoteUpdater(Sheet sheet, int processableRows, int statusIndex, int statusDetailIndex, Path bookFile) {
	  Optional<CloseableHttpClient> client = getHttpClient();
	  Optional<ExecutorService> executor = getExecutorService();
		if (client.isPresent() && executor.isPresent()) {
		  return new RemoteLinkRemoteUpdater(result -> updateRowsStatus(result, sheet, statusIndex, statusDetailIndex, bookFile, processableRows));
		}
		return new RemoteLinkRemoteUpdater();
	}

	@Override
	protected RemoteLink createResource(Map<String, String> resourceProperties) {
		Long id = getRequiredIdProperty("new_id", resourceProperties); //$NON-NLS-1$
    // Both ids come from getRequiredIdProperty, which returns them as Long values for the URL
    // templates and the proxy query.
    Long issue = getRequiredIdProperty("issue_id", resourceProperties); //$NON-NLS-1$
		LinkType linkType = getLinkType(getRequiredProperty("relationship", resourceProperties)); //$NON-NLS-1$
		// URI.create throws IllegalArgumentException on a malformed url cell. Otherwise the
		// original URL is kept only as the proxy's target parameter.
		URI url = buildProxyUrl(issue, linkType, URI.create(getRequiredProperty("url", resourceProperties))); //$NON-NLS-1$
		// title is optional and may be null; buildRequestBody substitutes an empty string.
		String title = resourceProperties.get("title"); //$NON-NLS-1$
		return new RemoteLink(id, issue, linkType.name(), url.toString(), title);
	}

  /**
   * Turns an unknown label's IllegalArgumentException into an IllegalStateException whose message
   * quotes the label and the original reason.
   */
  private LinkType getLinkType(String relationship) {
    try {
      return LinkType.fromRelationshipLabel(relationship);
    } catch (IllegalArgumentException e) {
      String message = MessageFormat.format("Unknown relationship label \"{0}\": {1}", relationship, e.getMessage()); //$NON-NLS-1$
      throw new IllegalStateException(message, e);
    }
  }
  
  /**
   * For issue 10001, this gives
   * {broker}/proxy/link?source=10001&source-type=change-request&link-type=...&target=... The
   * original URL and the property definition are passed through Urls.encodeQueryParam, so
   * characters such as & or ? in them cannot split into extra proxy parameters. source-type is
   * always change-request.
   */
  private URI buildProxyUrl(Long issueId, LinkType linkType, URI originalUrl) {
    return UriBuilder
        .fromUri(this.brokerBaseUrl)
        .path("/proxy/link") //$NON-NLS-1$
        .queryParam("source", issueId) //$NON-NLS-1$
        .queryParam("source-type", "change-request") //$NON-NLS-1$ //$NON-NLS-2$
        .queryParam("link-type", Urls.encodeQueryParam(linkType.getPropertyDefinition().toString())) //$NON-NLS-1$
        .queryParam("target", Urls.encodeQueryParam(originalUrl.toString())) //$NON-NLS-1$
        .build();
  }
}
