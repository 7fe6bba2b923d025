/*
 * Gives change-set selections their own resource shape on top of Selections. The only added
 * behaviour is the constructor, which adds the config Selections type URI to each new instance.
 */
package com.dorlenex.oslc.domain.config.model;

import java.net.URI;

import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;

@OslcNamespace("http://open-services.net/ns/config#")
@OslcResourceShape(title = "ChangeSetSelections Resource Shape", describes = "http://open-services.net/ns/config#ChangeSetSelections")
public class ChangeSetSelections extends Selections {

  public ChangeSetSelections() {
    addType(URI.create("http://open-services.net/ns/config#Selections"));
  }
  
}
