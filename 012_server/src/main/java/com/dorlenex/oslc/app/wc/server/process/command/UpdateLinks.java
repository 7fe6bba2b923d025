/*
 * Works out what changed between the original and new OSLC resource and mirrors the added and
 * removed links into OslcLink rows tied to the Windchill artifact. The container short oid and
 * resource shape are computed once. Each attempt then runs the diff and all database writes inside
 * a new Windchill transaction. A failure caused by a duplicate link rolls the whole attempt back
 * and runs it again from the start. Any other failure is reported as an OSLC server error. At most
 * RETRIES attempts are made.
 */
package com.dorlenex.oslc.app.wc.server.process.command;

import com.dorlenex.oslc.app.wc.server.common.OslcConnectCommand;
import com.dorlenex.oslc.app.wc.server.common.model.WindchillResourceShape;
import com.dorlenex.oslc.app.wc.server.common.util.ObIdUtils;
import com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils;
import com.dorlenex.oslc.app.wc.server.process.db.OslcLink;
import com.dorlenex.oslc.app.wc.server.process.db.OslcLinkDbOperation;
import com.dorlenex.oslc.app.wc.server.process.nls.Errors;
import com.dorlenex.oslc.app.wc.server.process.nls.Messages;
import com.dorlenex.oslc.client.oauth.FriendProvider;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.model.ResourceProperties;
import com.dorlenex.oslc.core.process.model.LinkType;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.oauth.OAuthServer;
import com.dorlenex.oslc.server.process.OslcProperties;
import com.dorlenex.oslc.server.process.ResourceDiff;
import com.dorlenex.solstice.core.util.NLS;
import com.dorlenex.solstice.core.util.Throwables;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.WebApplicationException;

import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.lyo.oslc4j.core.exception.OslcCoreApplicationException;
import org.eclipse.lyo.oslc4j.core.model.IExtendedResource;
import org.eclipse.lyo.oslc4j.core.model.Link;
import org.eclipse.lyo.oslc4j.core.model.ResourceShape;
import org.eclipse.lyo.oslc4j.core.model.ResourceShapeFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.inf.container.WTContained;
import wt.pom.PersistenceException;
import wt.pom.Transaction;
import wt.pom.UniquenessException;
import wt.vc.baseline.Baselineable;

/**
 * Command that detects changes in OSLC Links and propagates them to Windchill Link objects
 */
public class UpdateLinks implements OslcConnectCommand<Boolean> {

    private static final Logger LOGGER = LoggerFactory.getLogger(UpdateLinks.class);

    /**
     * Caps the total number of attempts. The counter only advances on duplicate-link failures, so
     * with 10 the tenth such failure makes ++tryNumber equal 10, which is not below the cap, and
     * the exception is rethrown.
     */
    private static final int RETRIES = 10;

    /**
     * The artifact's links are rewritten, and its object identifier appears in error messages;
     * call() casts it to WTContained.
     */
    private final Baselineable windchillArtifact;
    private final HttpServletRequest request;
    /**
     * Holds the resource state after the change and is compared against originalArtifact to find
     * link additions and removals.
     */
    private final IExtendedResource newArtifact;
    private final IExtendedResource originalArtifact;
    private final WindchillResourceShape shapeType;
    private final URI baseURI;

    public UpdateLinks(Baselineable windchillArtifact, HttpServletRequest request, IExtendedResource newArtifact, IExtendedResource originalArtifact,
            WindchillResourceShape shapeType, URI baseURI) {
        this.windchillArtifact = windchillArtifact;
        this.request = request;
        this.newArtifact = newArtifact;
        this.originalArtifact = originalArtifact;
        this.shapeType = shapeType;
        this.baseURI = baseURI;
    }

    @Override
    public Boolean call() {
        // Throws ClassCastException if the artifact is not WTContained; the container oid scopes
        // both the shape URI and the link diff.
        String containerId = WindchillObjectUtils.requireContainerShortOid((WTContained) windchillArtifact);
        FriendProvider friends = OAuthServer.getInstance().getFriendProvider();
        // Built outside the retry loop because it does not depend on the transaction; a failure
        // here is thrown before any transaction starts.
        ResourceShape shape = getResourceShape(containerId);

        int tryNumber = 0;
        boolean retry;
        do {
            retry = false;

            // A new transaction per attempt, so a retry never reuses one that has been rolled
            // back.
            Transaction transaction = new Transaction();
            try {
                transaction.start();
                handleDiffs(containerId, shape, friends);
                transaction.commit();
                // Clearing the reference tells the finally block that the commit succeeded; on
                // every exception path it stays set and the attempt is rolled back before a retry
                // or rethrow.
                transaction = null;
                return true; // committed then done
            }
            catch (WebApplicationException e) {
                Throwable rootCause = Throwables.getRootCause(e);
                // A duplicate is recognised by the error code in the root cause message or a
                // UniquenessException, such as a clash on OslcLink's composite unique key. Because
                // && short-circuits, the counter only advances for duplicates; every other
                // WebApplicationException is rethrown without counting.
                if (((rootCause.getMessage() != null && rootCause.getMessage().contains("CRRWC01013")) || (rootCause instanceof UniquenessException))
                        && ++tryNumber < RETRIES) {
                    // a duplicate link, retry
                    LOGGER.warn("A duplicate link was detected, retry {}/{}", tryNumber, RETRIES);
                    retry = true;
                }
                else {
                    // rethrow the exception
                    throw e;
                }
            }
            catch (PersistenceException e) {
                // Persistence failures are not retried; they become a server error naming the
                // artifact's object identifier.
                String message = NLS.bind(Messages.UpdateLinks_UPDATE_ERROR, windchillArtifact.getPersistInfo().getObjectIdentifier().toString());
                OslcError error = OslcErrors.serverError(Errors.UpdateLinks_UPDATE_ERROR, message).cause(e).build();
                throw OslcResponses.of(error, LOGGER).buildException();
            }
            finally {
                if (transaction != null) {
                    transaction.rollback();
                }
            }
        }
        while (retry);
        return false; // too many retries
    }

    private ResourceShape getResourceShape(String containerId) {
        try {
            // The shape URI is made unique per container by appending the container oid after the
            // shape class's simple name, under a "resourceShape" path below baseURI.
            return ResourceShapeFactory.createResourceShape(baseURI.toString(), "resourceShape", shapeType.getShapeClass().getSimpleName() + "/" + containerId,
                    shapeType.getShapeClass());
        }
        catch (URISyntaxException | OslcCoreApplicationException e) {
            String message = NLS.bind(Messages.UpdateLinks_SHAPE_ERROR, windchillArtifact.getPersistInfo().getObjectIdentifier().toString());
            OslcError error = OslcErrors.serverError(Errors.UpdateLinks_SHAPE_ERROR, message).cause(e).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
    }

    @SuppressWarnings("unchecked")
    private void handleDiffs(String containerId, ResourceShape shape, FriendProvider friends) {
        ResourceDiff<IExtendedResource> resourceDiff = ResourceDiff.of(originalArtifact, newArtifact)
                .oslcProperties(OslcProperties.of(request))
                .resourceShape(shape)
                .oslcLinks(friends, containerId)
                .build();
        // An unchanged resource causes no writes, and the empty transaction simply commits.
        if (!resourceDiff.isModified()) {
            return;
        }

        OslcLinkDbOperation dbOperation = new OslcLinkDbOperation();
        // Additions for all link types go into one collection so they can be stored in a single
        // create call after the loop.
        WTCollection oslcLinks = new WTArrayList();
        for (LinkType linkType : LinkType.values()) {
            for (Link link : ResourceProperties.getLinks(resourceDiff.getAdditions(), linkType.getPropertyDefinition())) {
                OslcLink oslcLink = dbOperation.toOslcLink(windchillArtifact, linkType.getPropertyDefinition(), link);
                oslcLinks.add(oslcLink);
            }
            for (Link link : ResourceProperties.getLinks(resourceDiff.getRemovals(), linkType.getPropertyDefinition())) {
                // Removals are deleted right away, one by one, matched by the artifact's long oid,
                // the link type's property definition and the linked resource URI.
                dbOperation.delete(ObIdUtils.getLongOid(windchillArtifact), linkType.getPropertyDefinition(), link.getValue());
            }
        }
        // Skips the create call when there are only removals.
        if (!oslcLinks.isEmpty()) {
            dbOperation.create(oslcLinks);
        }
    }
}
