package com.dorlenex.oslc.app.wc.server.process.ui.link;

import com.ptc.core.meta.common.Hyperlink;
import com.dorlenex.oslc.app.wc.server.process.db.OslcLink;
import com.dorlenex.oslc.app.wc.server.process.db.OslcLinkDbOperation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Represents an artifact linked with a PTC Windchill object.
 * It holds the reference URL, reference name, the link type and the hash key identifying the link.
 */
public class LinkedWorkItem implements Serializable {

  private static final long serialVersionUID = 4561823159627839136L;
  private final Hyperlink linkType;
  private final Hyperlink resource;
  private final String hashKey;
  private String localLinkIdentifier;
  private String message;
  private boolean discovered = false;

  /**
   * Instantiates a new linked work item using OSLC.
   *
   * @param linkType the link type
   * @param resource the resource
   */
  public LinkedWorkItem(Hyperlink linkType,
          Hyperlink resource) {
    this.linkType = linkType;
    this.resource = resource;
    // The key is derived from the link type and the resource, so two items built from the same
    // pair get the same key.
    this.hashKey = OslcLinkDbOperation.calculateHashKey(linkType, resource);
  }

  /**
   * Instantiates a new linked work item using {@link OslcLink}.
   *
   * @param oslcLink the oslc link
   */
  public LinkedWorkItem(OslcLink oslcLink) {
    this.linkType = oslcLink.getLinktype();
    this.resource = oslcLink.getConceptresourcehl();
    this.hashKey = oslcLink.getLinkkey();
    // A stored link with no creator counts as discovered. The other constructors leave this false.
    this.discovered = oslcLink.getCreator() == null;
  }
  
  /**
   * Instantiates a new linked work item using the hashkey of the object (used to remove an object).
   *
   * @param hashKey the hash key
   */
  public LinkedWorkItem(String hashKey) {
    // Placeholder hyperlinks keep linkType and resource non-null, so the getters and toString
    // still work. Only the hash key carries meaning for removal.
    String ignore = "ignore";
    this.linkType = new Hyperlink(ignore, ignore);
    this.resource = new Hyperlink(ignore, ignore);
    this.hashKey = hashKey;
  }

  /**
   * Gets the hash key.
   *
   * @return the hash key
   */
  public String getHashKey() {
    return hashKey;
  }

  /**
   * Gets the URI of the resource.
   *
   * @return the resource url
   */
  public String getResourceUrl() {
    return resource.getLink();
  }

  /**
   * Gets the title of the resource.
   *
   * @return the resource title
   */
  public String getResourceTitle() {
    return resource.getLabel();
  }

  /**
   * Gets the link type.
   *
   * @return the link type
   */
  public String getLinkType() {
    return linkType.getLink();
  }

  /**
   * Gets the local link identifier.
   *
   * @return the local link identifier
   */
  public String getLocalLinkIdentifier() {
    return localLinkIdentifier;
  }

  /**
   * Sets the local link identifier.
   *
   * @param localLinkIdentifier the new local link identifier
   */
  public void setLocalLinkIdentifier(String localLinkIdentifier) {
    this.localLinkIdentifier = localLinkIdentifier;
  }

  /**
   * Sets the message used in the user interface.
   *
   * @param message the new message
   */
  public void setMessage(String message) {
    this.message = message;
  }

  /**
   * Gets the message used in the user interface.
   *
   * @return the message
   */
  public String getMessage() {
    return message;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(getClass().getSimpleName()).append('{');
    // Null parts are skipped rather than printed. The parts are appended with no separator between
    // them.
    if (linkType.getLink() != null) {
      builder.append("linkType=").append(linkType.getLink());
    }
    if (resource.getLabel() != null) {
      builder.append("title=").append(resource.getLabel());
    }
    if (resource.getLink() != null) {
      builder.append("uri=").append(resource.getLink());
    }
    builder.append('}');
    return builder.toString();
  }
  
  /**
   * Creates a list of LinkedWorkItem from a collection of {@link OslcLink}
   *
   * @param links the links
   * @return the list
   */
  public static List<LinkedWorkItem> fromOslcAdapterLinks(Collection<OslcLink> links) {
    List<LinkedWorkItem> linkedWorkItems = new ArrayList<>();
    // Items keep the collection's iteration order. An empty collection gives an empty list, and a
    // null collection throws NullPointerException.
    links.forEach(link -> linkedWorkItems.add(new LinkedWorkItem(link)));
    return linkedWorkItems;
  }

  /**
   * True if the link was discovered, i.e. it has no creator.
   *
   * @return true, if is discovered
   */
  public boolean isDiscovered() {
    return discovered;
  }
}
