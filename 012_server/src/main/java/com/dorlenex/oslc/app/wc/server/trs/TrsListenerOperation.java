/*
 * Turns Windchill changes into TRS resource events and hands them to the domain-specific event
 * requests. Changes to Windchill objects, OSLC links and non-deliverable global configurations go
 * through AsynchronousTrsEventRequest.newDomainTrsEventRequest, which picks the request from the
 * object. Deliverables go to CMTrsEventRequest, local configurations to AMTrsEventRequest, and
 * container changes to ProcessTrsEventRequest. Local configuration changes also announce their
 * container as modified in the process feed. Each method records its events inside a try block
 * that logs exceptions, so a failure to record an event does not reach the caller.
 */
package com.dorlenex.oslc.app.wc.server.trs;

import com.ptc.core.lwc.server.LWCCalculatableAttDefinition;
import com.ptc.netmarkets.model.NmOid;
import com.dorlenex.oslc.app.wc.server.am.trs.AMTrsEventRequest;
import com.dorlenex.oslc.app.wc.server.cm.trs.CMTrsEventRequest;
import com.dorlenex.oslc.app.wc.server.common.db.CustomAttributesDbOperation;
import com.dorlenex.oslc.app.wc.server.common.util.ObIdUtils;
import com.dorlenex.oslc.app.wc.server.config.db.OslcGlobalConfiguration;
import com.dorlenex.oslc.app.wc.server.config.db.OslcLocalConfiguration;
import com.dorlenex.oslc.app.wc.server.process.db.OslcLink;
import com.dorlenex.oslc.app.wc.server.process.db.OslcProjectAssociationDbOperation;
import com.dorlenex.oslc.app.wc.server.process.trs.ProcessTrsEventRequest;
import com.dorlenex.oslc.server.trs.model.ResourceEvent;

import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.change2.ChangeIssue;
import wt.change2.ChangeOrder2;
import wt.change2.ChangeRequest2;
import wt.fc.ObjectIdentifier;
import wt.fc.Persistable;
import wt.fc.WTObject;
import wt.inf.container.WTContainer;
import wt.part.WTPart;

public class TrsListenerOperation {
    private static final Logger LOGGER = LoggerFactory.getLogger(TrsListenerOperation.class);
    
    /**
     * Reports the object as DELETED under its ufid. The domain request is chosen from the object
     * itself, and the object is passed along with the ufid.
     */
    protected void deletedWindchillArtifact(WTObject wtObject) {
        try {
            String ufid = ObIdUtils.getUfid(wtObject);
            LOGGER.debug("deleted object {} to report in TRS", ufid);
            AsynchronousTrsEventRequest request = AsynchronousTrsEventRequest.newDomainTrsEventRequest(wtObject);
            request.storeResourceEvent(ResourceEvent.Type.DELETED, ufid, wtObject);
        } catch (Exception e) {
            LOGGER.error("Unable to store TRS events after deletion of WTObject {}", wtObject, e);
        }
    }

    /**
     * Same flow as deletion but typed MODIFIED. This method is also reached through
     * lifecycleStateChanged.
     */
    protected void modifiedWindchillArtifact(WTObject wtObject) {
        try {
            String ufid = ObIdUtils.getUfid(wtObject);
            LOGGER.debug("modified object {} to report in TRS", ufid);
            AsynchronousTrsEventRequest request = AsynchronousTrsEventRequest.newDomainTrsEventRequest(wtObject);
            request.storeResourceEvent(ResourceEvent.Type.MODIFIED, ufid, wtObject);
        } catch (Exception e) {
            LOGGER.error("Unable to store TRS events after modification of WTObject {}", wtObject, e);
        }

    }

    /**
     * Same flow as deletion but typed CREATED.
     */
    protected void newWindchillArtifact(WTObject wtObject) {
        try {
            String ufid = ObIdUtils.getUfid(wtObject);
            LOGGER.debug("new object {} to report in TRS", ufid);
            AsynchronousTrsEventRequest request = AsynchronousTrsEventRequest.newDomainTrsEventRequest(wtObject);
            request.storeResourceEvent(ResourceEvent.Type.CREATED, ufid, wtObject);
        } catch (Exception e) {
            LOGGER.error("Unable to store TRS events after creation of WTObject {}", wtObject, e);
        }

    }

    /**
     * A link change is reported as a MODIFIED event on the Windchill object at the link's
     * adapter-link reference, not on the link itself. The reference key is resolved to that object
     * through NmOid.
     */
    public void changeOslcLink(OslcLink link) {
        try {
            ObjectIdentifier objectIdentifier = link.getWindchillinstanceadapterlinkReference().getKey();
            WTObject wtObject = (WTObject) NmOid.newNmOid(objectIdentifier).getRefObject();
            String ufid = ObIdUtils.getUfid(wtObject);
            LOGGER.debug("changed links for wtObject: {}", ufid);
            AsynchronousTrsEventRequest request = AsynchronousTrsEventRequest.newDomainTrsEventRequest(wtObject);
            request.storeResourceEvent(ResourceEvent.Type.MODIFIED, ufid, wtObject);
        } catch (Exception e) {
            LOGGER.error("Unable to store TRS events after modification of OslcLink {}", link, e);
        }
    }
    
    /**
     * Reports the container as a modified product in the process TRS. Each local configuration
     * handler below also calls this after its AM events.
     */
    public void modifiedContainer(WTContainer container) {
        try {
            LOGGER.debug("Container {} modification to report in Process TRS", container);
            ProcessTrsEventRequest processTrsEventRequest = new ProcessTrsEventRequest();
            processTrsEventRequest.modifiedProduct(container);
        } catch (Exception e) {
            LOGGER.error("Unable to store TRS events after modification of Container {}", container, e);
        }
    }

    /**
     * Global configurations typed "deliverable" are reported to the CM request as deleted
     * deliverables, identified by their ufid and scoped by the container's short obid. For any
     * other type, the attached Windchill object is reported as MODIFIED. A referenced object that
     * is not a WTObject fails the cast, and that failure is logged.
     */
    public void deletedOslcGlobalConfiguration(OslcGlobalConfiguration oslcGlobalConfiguration) {
        try {
            if ("deliverable".equals(oslcGlobalConfiguration.getGctype())) {
                new CMTrsEventRequest().deletedDeliverable(ObIdUtils.getUfid(oslcGlobalConfiguration),
                        ObIdUtils.getShortObid(oslcGlobalConfiguration.getContainer()));
            } else {
                Persistable windchillObject = oslcGlobalConfiguration.getWindchillinstanceReference().getObject();
                LOGGER.debug("deleted oslc global configuration association for object: {}", windchillObject);
                AsynchronousTrsEventRequest request = AsynchronousTrsEventRequest.newDomainTrsEventRequest(windchillObject);
                request.storeResourceEvent(ResourceEvent.Type.MODIFIED, ObIdUtils.getUfid(windchillObject), (WTObject) windchillObject);
            }
        } catch (Exception e) {
            LOGGER.error("Unable to store TRS events after deletion of OslcGlobalConfiguration {}", oslcGlobalConfiguration, e);
        }
    }

    /**
     * Mirror of deletion. A deliverable gets a created-deliverable event, while any other type
     * gets a MODIFIED event on the Windchill object the configuration is attached to.
     */
    public void newOslcGlobalConfiguration(OslcGlobalConfiguration oslcGlobalConfiguration) {
        try {
            if ("deliverable".equals(oslcGlobalConfiguration.getGctype())) {
                new CMTrsEventRequest().createdDeliverable(ObIdUtils.getUfid(oslcGlobalConfiguration),
                        ObIdUtils.getShortObid(oslcGlobalConfiguration.getContainer()));
            } else {
                Persistable windchillObject = oslcGlobalConfiguration.getWindchillinstanceReference().getObject();
                LOGGER.debug("created oslc global configuration association for object: {}", windchillObject);
                AsynchronousTrsEventRequest request = AsynchronousTrsEventRequest.newDomainTrsEventRequest(windchillObject);
                request.storeResourceEvent(ResourceEvent.Type.MODIFIED, ObIdUtils.getUfid(windchillObject), (WTObject) windchillObject);
            }
        } catch (Exception e) {
            LOGGER.error("Unable to store TRS events after creation of OslcGlobalConfiguration {}", oslcGlobalConfiguration, e);
        }
    }
    
    /**
     * Emits two CREATED events in one call: one for the configuration and one for its selections.
     * Both are seeded with the configuration's short obid and scoped by its container's short
     * obid, and then the container is announced as modified.
     */
    public void newOslcLocalConfiguration(OslcLocalConfiguration oslcLocalConfiguration) {
        try {
            String oslcLocalConfigurationObid = ObIdUtils.getShortObid(oslcLocalConfiguration);
            String containerIdentifier = ObIdUtils.getShortObid(oslcLocalConfiguration.getContainer());
            AMTrsEventRequest amTrsEventRequest = new AMTrsEventRequest();
            amTrsEventRequest
                    .storeResourceEvents(ResourceEvent.Type.CREATED
                            .of(ResourceSeedType.CONFIGURATION.seedOf(oslcLocalConfigurationObid, Optional.of(containerIdentifier))),
                            ResourceEvent.Type.CREATED.of(
                                    ResourceSeedType.CONFIGURATION_SELECTIONS.seedOf(oslcLocalConfigurationObid, Optional.of(containerIdentifier))));
            modifiedContainer(oslcLocalConfiguration.getContainer());// announce update to Process TRS product
        } catch (Exception e) {
            LOGGER.error("Unable to store TRS events after creation of OslcLocalConfiguration {}", oslcLocalConfiguration, e);
        }
    }
    
    /**
     * Same pair of seeds as on creation, but typed MODIFIED. The short obids are recomputed for
     * each seed from the same objects.
     */
    public void modifiedOslcLocalConfiguration(OslcLocalConfiguration oslcLocalConfiguration) {
        try {
            AMTrsEventRequest amTrsEventRequest = new AMTrsEventRequest();
            amTrsEventRequest.storeResourceEvents(
                    ResourceEvent.Type.MODIFIED.of(ResourceSeedType.CONFIGURATION
                            .seedOf(ObIdUtils.getShortObid(oslcLocalConfiguration), Optional.of(ObIdUtils.getShortObid(oslcLocalConfiguration.getContainer())))),
                    ResourceEvent.Type.MODIFIED.of(ResourceSeedType.CONFIGURATION_SELECTIONS.seedOf(ObIdUtils.getShortObid(oslcLocalConfiguration),
                            Optional.of(ObIdUtils.getShortObid(oslcLocalConfiguration.getContainer())))));
            modifiedContainer(oslcLocalConfiguration.getContainer());// announce update to Process TRS product
        } catch (Exception e) {
            LOGGER.error("Unable to store TRS events after modification of OslcLocalConfiguration {}", oslcLocalConfiguration, e);
        }
    }
    
    /**
     * Same pair of seeds typed DELETED, followed by the same container announcement as on
     * creation.
     */
    public void deletedOslcLocalConfiguration(OslcLocalConfiguration oslcLocalConfiguration) {
        AMTrsEventRequest amTrsEventRequest = new AMTrsEventRequest();
        try {
            amTrsEventRequest.storeResourceEvents(
                    ResourceEvent.Type.DELETED.of(ResourceSeedType.CONFIGURATION.seedOf(ObIdUtils.getShortObid(oslcLocalConfiguration), Optional.of(ObIdUtils.getShortObid(oslcLocalConfiguration.getContainer())))),
                    ResourceEvent.Type.DELETED.of(ResourceSeedType.CONFIGURATION_SELECTIONS.seedOf(ObIdUtils.getShortObid(oslcLocalConfiguration), Optional.of(ObIdUtils.getShortObid(oslcLocalConfiguration.getContainer())))));
            modifiedContainer(oslcLocalConfiguration.getContainer());// announce update to Process TRS product
        } catch (Exception e) {
            LOGGER.error("Unable to store TRS events after deletion of OslcLocalConfiguration {}", oslcLocalConfiguration, e);
        }
    }
    
    public void crudCustomAttribute(LWCCalculatableAttDefinition attributeDefinition) {
        // manage create/delete/change of custom attribute. As new attributes can appear in a creation UI
        // we consider it as a change of appropriate type eg custom attribute on part => move in AM TRS
        try {
            // Finds the Windchill type the attribute belongs to. The checks below use ==, so only
            // the exact classes ChangeOrder2, ChangeRequest2, ChangeIssue and WTPart produce
            // events, and any other type, subclasses included, produces none.
            Class<?> parentType = new CustomAttributesDbOperation().getAssociatedParentType(attributeDefinition);

            // Every container associated with an OSLC project gets its own event. Three associated
            // containers yield three events for one attribute change, and with no associations
            // nothing is recorded.
            List<WTContainer> associatedContainers = new OslcProjectAssociationDbOperation().getAllAssociatedContainers();
            for (WTContainer container : associatedContainers) {
                // The container's ufid becomes the seed id, and the short obid derived from that
                // same ufid scopes the seed.
                String containerIdentifier = ObIdUtils.getUfid(container);
                // Change notice, change request and problem report shapes go to the CM request,
                // and the part shape goes to the AM request. The exact-class checks exclude each
                // other, so at most one branch records an event per container.
                if (ChangeOrder2.class == parentType) {
                    CMTrsEventRequest cmTrsEventRequest = new CMTrsEventRequest();
                    cmTrsEventRequest.storeResourceEvents(ResourceEvent.Type.MODIFIED.of(
                            ResourceSeedType.CHANGE_NOTICE_RESOURCE_SHAPE.seedOf(containerIdentifier, Optional.of(ObIdUtils.getShortObid(containerIdentifier)))));
                }
                if (ChangeRequest2.class == parentType) {
                    CMTrsEventRequest cmTrsEventRequest = new CMTrsEventRequest();
                    cmTrsEventRequest.storeResourceEvents(ResourceEvent.Type.MODIFIED.of(
                            ResourceSeedType.CHANGE_REQUEST_RESOURCE_SHAPE.seedOf(containerIdentifier, Optional.of(ObIdUtils.getShortObid(containerIdentifier)))));
                }
                if (ChangeIssue.class == parentType) {
                    CMTrsEventRequest cmTrsEventRequest = new CMTrsEventRequest();
                    cmTrsEventRequest.storeResourceEvents(ResourceEvent.Type.MODIFIED.of(
                            ResourceSeedType.PROBLEM_REPORT_RESOURCE_SHAPE.seedOf(containerIdentifier, Optional.of(ObIdUtils.getShortObid(containerIdentifier)))));
                }
                if (WTPart.class == parentType) {
                    AMTrsEventRequest amTrsEventRequest = new AMTrsEventRequest();
                    amTrsEventRequest.storeResourceEvents(ResourceEvent.Type.MODIFIED.of(
                            ResourceSeedType.PART_RESOURCE_SHAPE.seedOf(containerIdentifier, Optional.of(ObIdUtils.getShortObid(containerIdentifier)))));
                }
            }

        } catch (Exception e) {
            LOGGER.error("Unable to store TRS events after creation or deletion of custom attribute definition {}", attributeDefinition, e);
        }
    }

    /**
     * A lifecycle state change is reported as an ordinary modification of the object.
     */
    public void lifecycleStateChanged(WTObject modifiedObject) {
        modifiedWindchillArtifact(modifiedObject);
    }
}
