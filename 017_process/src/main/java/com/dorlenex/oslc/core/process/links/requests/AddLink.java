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
import com.dorlenex.oslc.core.rdf.ReifiedStatement;
import com.dorlenex.oslc.core.rdf.Resource;
import com.dorlenex.oslc.core.rdf.Statement;
import com.dorlenex.solstice.core.util.Strings;

import jakarta.ws.rs.core.HttpHeaders;

import java.io.InputStream;
import java.net.URI;

import org.eclipse.lyo.oslc4j.core.model.OslcConstants;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Request to add a link between resources.
 * <p>
 * This request will update the resource holding the link.
 * </p>
 */
public class AddLink extends AbstractLinkRequest {

  /**
   * Request that writes a link onto the source resource's stored RDF, or skips the write when the
   * link is not to be stored there.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger( AddLink.class );

  /**
   * Create a new request to add a link between resources.
   * 
   * @param client
   *          The client to execute this request.
   * @param link
   *          The link to create.
   */
  public AddLink( OslcClient client, DirectedLink link ) {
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
      // handled as outgoing and written on the source.
      incoming = (LinkType.getDirection( linkType ) == LinkType.Direction.INCOMING);
    }
    catch ( IllegalArgumentException e ) { } // ignore unknown property

    // The source is read first so the ETag from this read can be passed back when the modified
    // model is saved below.
    ResourceResponse<Model> remoteResource = new GetResourceModel( getClient(), source ).call();
    LOGGER.debug( "Read resource {} (ETag={})", source, remoteResource.getETag() ); //$NON-NLS-1$
    Model modelRemoteResource = remoteResource.getEntity();
    Resource root = getRoot( modelRemoteResource );

    // For incoming links nothing is written or cached. The response has a null entity and carries
    // the headers of the read, not of an update.
    if ( incoming ) {
      // this is an incoming link
      // check if this incoming link is to store or only to discover
      if ( LinkType.isNonStorableLink( linkType ) ) {
        LOGGER.debug( "Discarded addition of {} link on {} to {}, this link is not to store but to discover", linkType, source, target ); //$NON-NLS-1$
        return ResourceResponse.Factory.create( null, remoteResource.getHeaders() );
      }
      // check if project is configuration enabled
      if ( isGlobalConfigurationAware( modelRemoteResource, root ) ) {
        LOGGER.debug( "Discarded addition of {} link on {} to {}, as this is an incoming link and remote project is configuration enabled", linkType, source, target ); //$NON-NLS-1$
        return ResourceResponse.Factory.create( null, remoteResource.getHeaders() );
      }
    }

    Property linkPropertyDefinition = modelRemoteResource.createProperty( linkType.toString() );
    Resource linkResource = ResourceFinder.getResource( target, modelRemoteResource );
    Resource sourceResource = ResourceFinder.getResource( source, modelRemoteResource );
    Statement statement = modelRemoteResource.createStatement( root, linkPropertyDefinition, linkResource );
    // A duplicate is the same root, property and target. It causes no update, but the cache still
    // records the link so it matches what is stored.
    if ( modelRemoteResource.contains( statement ) ) {
      // link already stored; still register it in the cache
      LOGGER.debug( "Discarded addition of {} link on {} to {}, as this link is already present on resource", linkType, source, target ); //$NON-NLS-1$
      getTargetLinksCache().linkAdded( getUnversionedLink(), getRdfTypes( modelRemoteResource, sourceResource ) );
      return ResourceResponse.Factory.create( null, remoteResource.getHeaders() );
    }
    modelRemoteResource.add( statement );
    // add label on the link
    String targetLabel = getLink().getTarget().getLabel();
    // A null or empty label leaves the link without a dcterms:title on its reified statement.
    if ( Strings.nonEmpty( targetLabel ) ) {
      ReifiedStatement stmt = statement.createReifiedStatement();
      Property titleProperty = modelRemoteResource.createProperty( OslcConstants.DCTERMS_NAMESPACE + "title" ); //$NON-NLS-1$
      stmt.addProperty( titleProperty, targetLabel );
    }

    // save link in resource
    ResourceResponse<InputStream> putResourceResponse = updateRemoteResource( modelRemoteResource, source, remoteResource.getHeaders().getFirst( HttpHeaders.ETAG ) );
    // Reached only after the update returns, so a failing update never registers the link in the
    // cache.
    getTargetLinksCache().linkAdded( getUnversionedLink(), getRdfTypes( modelRemoteResource, sourceResource ) );
    LOGGER.debug( "Added {} link on {} to {} (ETag={})", linkType, source, target, putResourceResponse.getETag() ); //$NON-NLS-1$
    // Headers come from the update, so the caller sees the ETag the server produced for the
    // modified resource.
    return ResourceResponse.Factory.create( null, putResourceResponse.getHeaders() );
  }

}
