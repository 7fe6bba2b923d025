/*
 * Turns a Windchill versionable change item into its OSLC resource, with subclasses supplying the
 * concrete types. A subclass's create builds the resource and then calls
 * setChangeObjectProperties. That method pulls identity, dates, people, container scoping, state
 * flags and type from the item, calling back into four abstract hooks for the about URI, number,
 * description and cycle time. The only instance state is a flag fixed from the request in the
 * constructor; it decides whether one or two instance shapes are published. When extended
 * properties are requested, stored links, deliverable links and custom attributes are then added,
 * in that order.
 */
package com.dorlenex.oslc.app.wc.server.cm.model;

import com.ptc.core.meta.common.TypeIdentifier;
import com.dorlenex.oslc.app.jazz.ccm.model.DeliverableLink;
import com.dorlenex.oslc.app.jazz.ccm.model.DeliverableType;
import com.dorlenex.oslc.app.wc.server.cm.CmURIFactory;
import com.dorlenex.oslc.app.wc.server.cm.services.WindchillChangeObjectOslcStateMapper;
import com.dorlenex.oslc.app.wc.server.common.CustomAttributesHelper;
import com.dorlenex.oslc.app.wc.server.common.util.ObIdUtils;
import com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils;
import com.dorlenex.oslc.app.wc.server.common.util.WindchillSanitizers;
import com.dorlenex.oslc.app.wc.server.config.ConfigURIFactory;
import com.dorlenex.oslc.app.wc.server.config.db.OslcGlobalConfiguration;
import com.dorlenex.oslc.app.wc.server.config.db.OslcGlobalConfigurationDbOperation;
import com.dorlenex.oslc.app.wc.server.config.ui.OslcCmGlobalConfiguration;
import com.dorlenex.oslc.app.wc.server.core.CoreURIFactory;
import com.dorlenex.oslc.app.wc.server.core.PersonURIFactory;
import com.dorlenex.oslc.app.wc.server.process.ProcessURIFactory;
import com.dorlenex.oslc.app.wc.server.process.db.OslcLink;
import com.dorlenex.oslc.app.wc.server.process.db.OslcLinkDbOperation;
import com.dorlenex.oslc.core.model.OslcCore;
import com.dorlenex.oslc.core.model.ResourceProperties;
import com.dorlenex.oslc.core.process.model.LinkType;
import com.dorlenex.oslc.domain.config.model.OslcConfig;
import com.dorlenex.oslc.server.ContextParameters;
import com.dorlenex.oslc.server.util.Locales;
import com.dorlenex.solstice.core.util.Strings;

import jakarta.servlet.http.HttpServletRequest;

import java.net.URI;
import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.xml.namespace.QName;

import org.eclipse.lyo.oslc4j.core.model.IExtendedResource;
import org.eclipse.lyo.oslc4j.core.model.Link;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.change2.VersionableChangeItem;
import wt.fc.PersistInfo;
import wt.inf.container.WTContained;
import wt.lifecycle.LifeCycleState;
import wt.org.WTPrincipalReference;
import wt.type.ClientTypedUtility;
import wt.type.TypedUtilityServiceHelper;
import wt.util.WTException;
import wt.vc.IterationInfo;

public abstract class WindchillChangeObjectFactory<T extends VersionableChangeItem, R extends WindchillChangeObject> {

   private static final Logger LOGGER = LoggerFactory.getLogger(WindchillChangeObjectFactory.class);

   // "true" prevents the OSLC provider to advertise 'oslc:instanceShape'
   // property with 2 values
   private final boolean disableMultipleInstanceShape;

   protected WindchillChangeObjectFactory(HttpServletRequest request) {
      // by default, multiple 'instanceShape' values are only published for 2-legged requests
      // (property can be used to disable them for those requests too)
      boolean propertyDisableMultipleInstanceShape = ContextParameters.of(request).getBoolean("com.dorlenex.oslc.app.wc.server.cm.disableMultipleInstanceShape", false);
      // For example, a two-legged request with the property left false gives false, so both shapes
      // are published. The same request with the property set to true, or any request that is not
      // two-legged, gives true and a single shape.
      this.disableMultipleInstanceShape = !isTwoLeggedOAuth(request) || propertyDisableMultipleInstanceShape;
   }

   protected static boolean isTwoLeggedOAuth(HttpServletRequest request) {
      String authorization = request.getHeader("Authorization");
      // A request counts as two-legged when its Authorization header carries an oauth_token
      // parameter with an empty quoted value. A missing header gives false.
      if (authorization != null && authorization.contains("oauth_token=\"\"")) {
         return true;
      } else {
         return false;
      }
   }

   public abstract R create(T versionableChangeItem, boolean extendedProperties);

   protected abstract URI getAboutUri(String obid);

   protected abstract String getNumber(T versionableChangeItem);

   protected abstract String getDescription(T versionableChangeItem);

   protected abstract Date getCycleTime(T versionableChangeItem);

   public void setChangeObjectProperties(T versionableChangeItem, R windchillChangeObject, boolean extendedProperties) {
      // This one id feeds the identifier and, through the subclass hook, the about URI. For
      // extended properties it also drives the link-table lookup.
      String identifier = ObIdUtils.getUfid(versionableChangeItem);
      windchillChangeObject.setIdentifier(identifier);
      windchillChangeObject.setAbout(getAboutUri(identifier));

      // Set attributes for Dublin Core terms:title
      // generally using "number: name" format
      String name = versionableChangeItem.getName();
      if (Strings.nonEmpty(name)) {
         // The sanitizer receives the item itself, not the name just read. The name only decides
         // whether the property is set at all.
         windchillChangeObject.setName(WindchillSanitizers.changeObjectName(versionableChangeItem));
      }

      String number = getNumber(versionableChangeItem);
      if (Strings.nonEmpty(number)) {
         // A non-empty number fills number, shortId and shortTitle with the same value. An empty
         // one leaves all three null, and that null then shows in the title.
         windchillChangeObject.setNumber(number);
         windchillChangeObject.setShortId(number);
         windchillChangeObject.setShortTitle(number);
      }

      // Set attributes for Dublin Core terms:description
      String description = getDescription(versionableChangeItem);
      if (Strings.nonEmpty(description)) {
         windchillChangeObject.setDescription(WindchillSanitizers.changeObjectDescription(versionableChangeItem, description));
      }

      // Set internal change Object lifecycle status
      LifeCycleState state = versionableChangeItem.getState();
      if (state != null) {
         // Status holds the text of the lifecycle state. It is set before the state-mapper calls
         // below, which receive this resource.
         windchillChangeObject.setStatus(state.toString());
      }

      // Need date
      Timestamp due = versionableChangeItem.getNeedDate();
      // The need and resolution dates are copied even when null, matching the ZeroOrOne properties
      // they feed.
      windchillChangeObject.setDue(due);

      // Resolution date
      Timestamp resolutionDate = versionableChangeItem.getResolutionDate();
      windchillChangeObject.setResolutionDate(resolutionDate);

      // Set CycleTime attribute
      windchillChangeObject.setCycleTime(getCycleTime(versionableChangeItem));

      // Set attributes related with the Windchill user who created or modified the object
      PersonURIFactory personUriFactory = PersonURIFactory.getInstance();

      IterationInfo iterationInfo = versionableChangeItem.getIterationInfo();
      if (iterationInfo != null) {
         WTPrincipalReference creator = iterationInfo.getCreator();
         URI creatorURI = personUriFactory.getPersonUri(creator);
         if (creatorURI != null) {
            // The creator is added both as creator and as contributor, and the modifier as a
            // further contributor. A principal that yields no person URI is skipped.
            windchillChangeObject.addCreator(creatorURI);
            windchillChangeObject.addContributor(creatorURI);
         }
         WTPrincipalReference modifier = iterationInfo.getModifier();
         URI modifierURI = personUriFactory.getPersonUri(modifier);
         if (modifierURI != null) {
            windchillChangeObject.addContributor(modifierURI);
         }
      }

      PersistInfo persistInfo = versionableChangeItem.getPersistInfo();
      if (persistInfo != null) {
         Timestamp createDate = persistInfo.getCreateStamp();
         Timestamp modifyDate = persistInfo.getModifyStamp();

         // Time Stamp (created & modified)
         windchillChangeObject.setCreated(createDate);
         // These two stamps are also what getETag is computed from, so a missing PersistInfo
         // leaves the ETag inputs unset.
         windchillChangeObject.setModified(modifyDate);

      }
      // handle container context
      WTContained container = (WTContained)versionableChangeItem;
      String containerRef = ObIdUtils.getUfid(container.getContainer());
      // An empty container id skips the service provider, access context, project area, instance
      // shape and component link together.
      if (Strings.nonEmpty(containerRef)) {
         windchillChangeObject.setServiceProvider(CmURIFactory.getInstance().getCMServiceProvider(containerRef));
         windchillChangeObject.setAccessContext(CoreURIFactory.getInstance().getAccessContext(containerRef));
         windchillChangeObject.setProjectArea(ProcessURIFactory.getInstance().getProjectArea(containerRef));
         setInstanceShape(windchillChangeObject, containerRef);

         // Add the "Component" link related only if GC is enabled on the server
         if (WindchillObjectUtils.isGcEnabled(containerRef)) {
            ResourceProperties.setURI(
                  windchillChangeObject,
                  OslcConfig.getInstance().getQName("http://open-services.net/ns/config#component"),
                  ConfigURIFactory.getInstance().getComponent(containerRef));
         }
      }

      // Add attributes related to the Organizarion to which change Object belong to.
      windchillChangeObject.setOrganization(versionableChangeItem.getOrganizationName());
      windchillChangeObject.setOrganizationId(versionableChangeItem.getOrganizationUniqueIdentifier());

      // Each OSLC state flag is derived from the resource as filled so far, so these calls stay
      // after the status and other fields are set.
      windchillChangeObject.setApproved(WindchillChangeObjectOslcStateMapper.changerequestIsApproved(windchillChangeObject));
      windchillChangeObject.setReviewed(WindchillChangeObjectOslcStateMapper.changerequestIsReviewed(windchillChangeObject));
      windchillChangeObject.setFixed(WindchillChangeObjectOslcStateMapper.changerequestIsFixed(windchillChangeObject));
      windchillChangeObject.setClosed(WindchillChangeObjectOslcStateMapper.changerequestIsClosed(windchillChangeObject));
      windchillChangeObject.setVerified(WindchillChangeObjectOslcStateMapper.changerequestIsVerified(windchillChangeObject));
      windchillChangeObject.setInProgress(WindchillChangeObjectOslcStateMapper.changerequestIsInProgress(windchillChangeObject));

      // set objects type
      try {
         TypeIdentifier tiObj = ClientTypedUtility.getTypeIdentifier(versionableChangeItem);
         // The type name is localized for Locales.getLocale(). If the lookup fails, the failure is
         // logged as a warning and only the type is left out.
         windchillChangeObject.addDctermsType(TypedUtilityServiceHelper.service.getLocalizedTypeName(tiObj, Locales.getLocale()));
      } catch (WTException | RemoteException e) {
         LOGGER.warn("Unable to get the object type for artifact {}", windchillChangeObject.getAbout(), e);
      }

      if (extendedProperties) {
         // Set Windchill Links
         String obid = ObIdUtils.getShortObid(identifier);
         OslcLinkDbOperation linkDbOperation = new OslcLinkDbOperation();
         // The ufid is reduced to a short obid and then to a long oid to query the stored links.
         // Each row with a concept resource becomes a Link under the property named by its
         // link-type URI.
         List<OslcLink> listLink = linkDbOperation.getLinksAsList(ObIdUtils.getLongOidFromStringOid(obid));
         for (OslcLink oslclink : listLink) {
            Link link = getLinkFromElement(oslclink);
            if (link != null) {
               ResourceProperties.getLinks(windchillChangeObject, oslclink.getLinktypeuri()).add(link);
            }
         }

         // Set Change Deliverable Links
         setDeliverableLinks(windchillChangeObject);

         // Set custom attributes
         CustomAttributesHelper attributesHelper = new CustomAttributesHelper();
         attributesHelper.setAttributes(windchillChangeObject,
               versionableChangeItem,
               "http://namespaces.dorlenex.com/windchill/cm_custom/1.0#",
         "wc_cm_cus");
      }
   }


   private void setInstanceShape(R windchillChangeObject, String containerRef) {
      CmURIFactory uriFactory = CmURIFactory.getInstance();
      if (disableMultipleInstanceShape) {
         // For example, for a WindchillChangeNotice this publishes only the container's shape
         // named WindchillChangeNotice.
         windchillChangeObject.setInstanceShape(uriFactory.getCMResourceShape(windchillChangeObject.getClass().getSimpleName(), containerRef));
      } else {
         // In other case, publish BOTH "WindchillChangeObject" and "Windchill<Type>" instanceShapes
         QName instanceShapeQName = OslcCore.getInstance().getQName("http://open-services.net/ns/core#instanceShape");

         List<URI> instanceShapes = new ArrayList<>();
         instanceShapes.add(uriFactory.getCMResourceShape(windchillChangeObject.getClass().getSimpleName(), containerRef));
         instanceShapes.add(uriFactory.getCMResourceShape(WindchillChangeObject.class.getSimpleName(), containerRef));
         // Both shapes go into one extended-property list under oslc:instanceShape, instead of
         // through setInstanceShape. The concrete type comes first, then the shared
         // WindchillChangeObject shape.
         windchillChangeObject.getExtendedProperties().put(instanceShapeQName, instanceShapes);
      }

   }


   private Link getLinkFromElement(OslcLink oslcLink) {
      String conceptResource = oslcLink.getConceptresource();
      String conceptResourceName = oslcLink.getConceptresourcename();
      // A row with an empty concept resource gives null, which the caller skips. The name becomes
      // the link label and may itself be empty.
      if (Strings.isEmpty(conceptResource)) {
         return null;
      } else {
         return new Link(URI.create(conceptResource), conceptResourceName);
      }
   }

   /**
    * Sets the change object deliverable links, based on GCs linked to the change object.
    *
    * @param changeObject the change object to provide with the deliverable links
    */
   private void setDeliverableLinks(WindchillChangeObject changeObject) {
      OslcGlobalConfigurationDbOperation dbOperation = new OslcGlobalConfigurationDbOperation();
      // Looks up the global configurations recorded for this change object by its identifier.
      // Found-in and planned-for are handled independently, so either, both or neither may add
      // links.
      OslcCmGlobalConfiguration gcs = dbOperation.getOslcCmGlobalConfiguration(changeObject.getIdentifier(), null);

      OslcGlobalConfiguration foundIn = gcs.getConfigurationFoundIn();
      if (foundIn != null) {
         // The recorded configuration is first resolved to its deliverable, whose id then appears
         // in each rewritten link.
         OslcGlobalConfiguration deliverable = dbOperation.getDeliverable(foundIn);
         Collection<LinkType> foundInLinkTypes = LinkType.forDeliverableType(DeliverableType.FOUND_IN);
         setDeliverableLinks(changeObject, deliverable, foundInLinkTypes);
      }

      OslcGlobalConfiguration plannedFor = gcs.getConfigurationPlannedFor();
      if (plannedFor != null) {
         OslcGlobalConfiguration deliverable = dbOperation.getDeliverable(plannedFor);
         Collection<LinkType> plannedForLinkTypes = LinkType.forDeliverableType(DeliverableType.PLANNED_FOR);
         setDeliverableLinks(changeObject, deliverable, plannedForLinkTypes);
      }
   }

   /**
    * Sets all deliverable links from an artifact to a deliverable, for specified link types. A link type identifies a relation type such as Affected By.
    * 
    * @param resource the resource to provide with the deliverable links
    * @param gc the global configuration being used as the deliverable
    * @param linkTypes the link types to consider
    */
   private void setDeliverableLinks(IExtendedResource resource, OslcGlobalConfiguration gc, Collection<LinkType> linkTypes) {
      CmURIFactory uriFactory = CmURIFactory.getInstance();

      for (LinkType linkType : linkTypes) {
         // Each link under this link type is replaced by a DeliverableLink with the same target
         // and label plus the deliverable's URI. The collection is cleared and refilled in place,
         // the same way the link-table loop adds to it.
         Collection<Link> links = ResourceProperties.getLinks(resource, linkType.getPropertyDefinition());
         Collection<DeliverableLink> deliverableLinks = new ArrayList<>();
         for (Link link : links) {
            URI deliverableURI = uriFactory.getDeliverable(ObIdUtils.getUfid(gc));
            link = new DeliverableLink(link.getValue(), link.getLabel(), deliverableURI);

            deliverableLinks.add(new DeliverableLink(link.getValue(), link.getLabel(), deliverableURI));
         }
         links.clear();
         links.addAll(deliverableLinks);
      }
   }
}
