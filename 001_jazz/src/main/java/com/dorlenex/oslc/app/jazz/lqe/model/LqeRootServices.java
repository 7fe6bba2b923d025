/*
 * Extends the root services model with three LQE endpoints that are computed rather than read from
 * the document. Each getter takes the descriptor's about URI, reduces it to its context with
 * Uris.getContext, and appends a fixed path. Each returns null while about is unset, so the
 * endpoints are only usable after about has been populated.
 */
package com.dorlenex.oslc.app.jazz.lqe.model;

import com.dorlenex.oslc.core.model.RootServices;
import com.dorlenex.oslc.core.util.Uris;

import jakarta.ws.rs.core.UriBuilder;

import java.net.URI;

import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;

/**
 * Custom rootservices model for LQE which adds custom services.
 */
@OslcName("RootServices")
@OslcNamespace("http://open-services.net/ns/core#")
@OslcResourceShape(describes = "http://open-services.net/ns/core#RootServices")
public class LqeRootServices extends RootServices {

  public URI getUserGroups() {
    final URI about = this.getAbout();
    if (about == null) {
      return null;
    }
    
    final URI context = Uris.getContext(about);
    return UriBuilder.fromUri(context).path("/usergroup/groups").build();
  }
  
  public URI getUsersQuery() {
    final URI about = this.getAbout();
    if (about == null) {
      return null;
    }
    
    final URI context = Uris.getContext(about);
    // Follows the same derivation as getUserGroups, ending in /usergroup/users/search.
    return UriBuilder.fromUri(context).path("/usergroup/users/search").build();
  }
  
  public URI getDataGroups() {
    final URI about = this.getAbout();
    if (about == null) {
      return null;
    }
    
    final URI context = Uris.getContext(about);
    // Same context-based derivation, ending in /resourcegroups.
    return UriBuilder.fromUri(context).path("/resourcegroups").build();
  }

}
