package com.dorlenex.oslc.core.process.links.requests;

import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.requests.ResourceResponse;
import com.dorlenex.oslc.core.process.internal.model.ResourceFinder;
import com.dorlenex.oslc.core.process.internal.requests.AbstractLinkRequest;
import com.dorlenex.oslc.core.process.internal.requests.GetResourceModel;
import com.dorlenex.oslc.core.process.links.model.DirectedLink;
import com.dorlenex.oslc.core.process.model.LinkType;
import com.dorlenex.oslc.core.rdf.Model;
import com.dorlenex.oslc.core.rdf.Property;
import com.dorlenex.oslc.core.rdf.Resource;
import com.dorlenex.oslc.core.rdf.Statement;

import jakarta.ws.rs.core.HttpHeaders;

import java.io.InputStream;
import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Request to remove a link between resources.
 * <p>
 * This request will update the resource holding the link.
 * </p>
 */
public class RemoveLink extends AbstractLinkRequest {

  /**
   * Request that removes a link from the source resource's stored RDF, or skips the write when the
   * link is not held there.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger( RemoveLink.class );

  /**
   * Create a new request to remove a link between resources.
   * 
   * @param client
   *          The client to execute this request.
   * @param link
   *          The link to remove.
   */
  public RemoveLink( OslcClient client, DirectedLink link ) {
    super( client, link );
  }

  @Override
  public ResourceResponse<Void> call() {
    // get link information
    URI linkType = getLink().getPropertyDefinition();
    URI source = getLink().getSource();
    URI target = getLink().getTarget().getValue();

    // check considered resource
    boolean incoming = false;
    try {
      // A link type that getDirection rejects leaves incoming false, so an unknown property is
      // handled as outgoing and removed from the source.
      incoming = (LinkType.getDirection( linkType ) == LinkType.Direction.INCOMING);
    }
    catch ( IllegalArgumentException e ) { } // ignore unknown property

    ResourceResponse<Model> remoteResource = new GetResourceModel( getClient(), source ).call();
    LOGGER.debug( "Read resource {} (ETag={})", source, remoteResource.getETag() ); //$NON-NLS-1$
    Model modelRemoteResource = remoteResource.getEntity();
    Resource root = getRoot( modelRemoteResource );

    // For incoming links nothing is written or cached. The response has a null entity and carries
    // the headers of the read.
    if ( incoming ) {
      // this is an incoming link
      // check if this incoming link is to store or only to discover
      if ( LinkType.isNonStorableLink( linkType ) ) {
        LOGGER.debug( "Discarded removal of {} link on {} to {}, this link is not to store but to discover", linkType, source, target ); //$NON-NLS-1$
        return ResourceResponse.Factory.create( null, remoteResource.getHeaders() );
      }
      // check if project is configuration enabled
      if ( isGlobalConfigurationAware( modelRemoteResource, root ) ) {
        LOGGER.debug( "Discarded removal of {} link on {} to {}, as this is an incoming link and remote project is configuration enabled", linkType, source, target ); //$NON-NLS-1$
        return ResourceResponse.Factory.create( null, remoteResource.getHeaders() );
      }
    }

    Resource linkResource = ResourceFinder.getResource( target, modelRemoteResource );
    Resource sourceResource = ResourceFinder.getResource( source, modelRemoteResource );
    Property linkPropertyDefinition = modelRemoteResource.createProperty( linkType.toString() );
    Statement statement = modelRemoteResource.createStatement( root, linkPropertyDefinition, linkResource );
    // An absent link causes no update, but the cache is still told of the removal so it holds no
    // stale entry.
    if ( !modelRemoteResource.contains( statement ) ) {
      // link not stored; still unregister it from the cache
      LOGGER.debug( "Discarded removal of {} link on {} to {}, as this link is not present on resource", linkType, source, target ); //$NON-NLS-1$
      getTargetLinksCache().linkRemoved( getUnversionedLink(), getRdfTypes( modelRemoteResource, sourceResource ) );
      return ResourceResponse.Factory.create( null, remoteResource.getHeaders() );
    }
    // Only the local model changes here. The server copy changes when it is saved with the ETag
    // from the earlier read.
    modelRemoteResource.remove( statement );

    // save resource without the link
    ResourceResponse<InputStream> putResourceResponse = updateRemoteResource( modelRemoteResource, source, remoteResource.getHeaders().getFirst( HttpHeaders.ETAG ) );
    // Reached only after the update returns, so a failing update leaves the cache unchanged.
    getTargetLinksCache().linkRemoved( getUnversionedLink(), getRdfTypes( modelRemoteResource, sourceResource ) );
    LOGGER.debug( "Removed {} link on {} to {} (ETag={})", linkType, source, target, putResourceResponse.getETag() ); //$NON-NLS-1$
    return ResourceResponse.Factory.create( null, putResourceResponse.getHeaders() );
  }

}
