/*
 * Stores and queries link records that tie a persisted object, identified by its numeric object
 * id, to a target resource URI, a target name and a link type URI. toOslcLink builds an unsaved
 * record, and create stores a batch of them. getLinks is the shared read behind getLinksAsList,
 * countLinks, hasLinks, clone and deleteOslcLink. clone copies a predecessor iteration's links
 * onto a new iteration that has none yet. create, delete, getLinks and toOslcLink turn persistence
 * failures into server-error exceptions built by OslcResponses, hasDuplicate and getLinksForTarget
 * let WTException through, and clone and deleteOslcLink report through wrapException.
 */
package com.dorlenex.oslc.app.wc.server.process.db;

import com.ptc.core.meta.common.Hyperlink;
import com.dorlenex.oslc.app.wc.server.common.util.BasicUtils;
import com.dorlenex.oslc.app.wc.server.process.nls.Errors;
import com.dorlenex.oslc.app.wc.server.process.nls.Messages;
import com.dorlenex.oslc.app.wc.server.process.query.LinkTypeTerm;
import com.dorlenex.oslc.app.wc.server.wt.db.WindchillDbOperation;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.process.model.LinkType;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.solstice.core.util.NLS;
import com.dorlenex.solstice.core.util.Strings;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.lyo.core.query.ComparisonTerm;
import org.eclipse.lyo.oslc4j.core.model.Link;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.change2.VersionableChangeItem;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.QueryResult;
import wt.fc.WTObject;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerHelper;
import wt.part.WTPart;
import wt.query.ArrayExpression;
import wt.query.ClassAttribute;
import wt.query.CompositeWhereExpression;
import wt.query.ConstantExpression;
import wt.query.LogicalOperator;
import wt.query.OrderBy;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.query.TableColumn;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.Iterated;
import wt.vc.VersionControlHelper;
import wt.vc.baseline.Baselineable;

public class OslcLinkDbOperation extends WindchillDbOperation<OslcLink> {

	/**
	 * Passed to the OslcResponses error builders and used by wrapException, which logs the message
	 * with its cause.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(OslcLinkDbOperation.class);
	/**
	 * toOslcLink stores this as the target name whenever the target link's label is empty.
	 */
	public static final String PRIVATE_LINKING = "com.dorlenex.oslc.security.privateLinking";

	/**
	 * Persists the whole collection in one store call; a WTException is rethrown as a server-error
	 * exception with the original as cause.
	 */
	public void create(WTCollection oslcLinks) {
		try {
			super.store(oslcLinks);

		} catch (WTException e) {
			String message = Messages.OslcLinkDbOperation_CREATE_LINKS_ERROR;
			OslcError error = OslcErrors.serverError(Errors.OslcLinkDbOperation_CREATE_LINKS_ERROR, message).cause(e).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}

	}

	/**
	 * Deletes the links of object oid whose link type URI and target URI both match exactly; the
	 * three conditions are ANDed. Both URIs must be non-null, because their toString values form
	 * the conditions.
	 */
	public void delete(long oid, URI linkType, URI targetResource) {
		try {

			QuerySpec querySpec = new QuerySpec(OslcLink.class);

			CompositeWhereExpression where = new CompositeWhereExpression(LogicalOperator.AND);
			where.append(new SearchCondition(OslcLink.class, "windchillinstanceadapterlinkReference.key.id", "=", oid));
			where.append(new SearchCondition(OslcLink.class, "linktypeuri", "=", linkType.toString()));
			where.append(new SearchCondition(OslcLink.class, "conceptresource", "=", targetResource.toString()));

			querySpec.appendWhere(where, new int[] {});

			QueryResult queryResult = executePersistenceHelper(querySpec);

			// No match is not an error, so deleting a link that does not exist is a silent no-op.
			if (queryResult == null || queryResult.size() == 0) {
				return;
			}
			this.delete(new WTHashSet(queryResult));

		} catch (WTException e) {
			String message = Messages.OslcLinkDbOperation_DELETE_LINK_ERROR;
			OslcError error = OslcErrors.serverError(Errors.OslcLinkDbOperation_DELETE_LINK_ERROR, message).cause(e).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}

	}

	/**
	 * Joins the two link strings with no separator: for example, type "urn:t" and resource "urn:r"
	 * give "urn:turn:r".
	 */
	public static String calculateHashKey(Hyperlink linkType, Hyperlink resource) {
		return linkType.getLink() + resource.getLink();
	}

	/**
	 * wtObject is cast to Iterated, Baselineable and WTContained. Any exception, including a
	 * failed cast, is only logged by wrapException, whose returned exception is dropped, so
	 * callers always see a normal return.
	 */
	public void clone(WTObject wtObject) {
		try {

			long instanceId = wtObject.getPersistInfo().getObjectIdentifier().getId();
			// Any existing link on wtObject stops the copy, so calling clone twice never
			// duplicates links.
			if (getLinks(instanceId).size() > 0) {
				return;
			}

			// get predecessor object
			ObjectReference predecessorRef = VersionControlHelper.getPredecessor((Iterated) wtObject);
			if (predecessorRef == null) {
				return;
			}

			Persistable predecessor = predecessorRef.getObject();
			// Only parts and change items have their links carried over; for any other predecessor
			// type, wtObject gets no links.
			if (!(predecessor instanceof WTPart) && !(predecessor instanceof VersionableChangeItem)) {
				return;
			}

			// find the predecessor links
			long predecessorInstanceId = predecessor.getPersistInfo().getObjectIdentifier().getId();
			List<OslcLink> linksToClone = getLinksAsList(predecessorInstanceId);

			WTCollection clones = new WTArrayList();
			for (OslcLink source : linksToClone) {
				OslcLink clone = new OslcLink();
				clone.setConceptresource(source.getConceptresource());
				clone.setConceptresourcename(source.getConceptresourcename());
				clone.setLinktypeuri(source.getLinktypeuri());
				// Target, name, type and the original creator are copied, not the current user as
				// in toOslcLink, while source and container come from wtObject. The predecessor
				// keeps its own links.
				clone.setCreator(source.getCreator());
				clone.setWindchillinstanceadapterlink((Baselineable) wtObject);
				clone.setContainerReference(((WTContained)wtObject).getContainerReference());
				clones.add(clone);
			}

			// A predecessor with no links leaves nothing to store.
			if (clones.isEmpty()) {
				return;
			}

			store(clones);

		} catch (Exception e) {
			wrapException(wtObject, e);
		}
	}

	/**
	 * Deletes every link whose source is wtObject. Unlike the three-argument delete, an empty
	 * result still goes to delete as an empty set. Any failure, including the server-error
	 * exception from getLinks, is logged by wrapException and rethrown inside a RuntimeException.
	 */
	public void deleteOslcLink(WTObject wtObject) {

		try {

			long instanceId = wtObject.getPersistInfo().getObjectIdentifier().getId();
			QueryResult links = getLinks(instanceId);
			this.delete(new WTHashSet(links));

		} catch (Exception e) {
			throw new RuntimeException(wrapException(wtObject, e));
		}
	}

	/**
	 * Returns the links whose role-B object id equals windchillInstanceId, sorted by link type URI
	 * and then by target name; a WTException becomes a server-error exception.
	 */
	public QueryResult getLinks(long windchillInstanceId) {
		try {

			QuerySpec oslcAdapterLinkQuerySpec = new QuerySpec(OslcLink.class);
			oslcAdapterLinkQuerySpec.setAdvancedQueryEnabled(true);

			// add filter on windchill instance id
			ClassAttribute windchillInstanceIdAttribute = new ClassAttribute(WindchillInstanceAdapterLink.class, "roleBObjectRef.key.id");
			oslcAdapterLinkQuerySpec.appendWhere(new SearchCondition(windchillInstanceIdAttribute, "=", new ConstantExpression(windchillInstanceId)), new int[] {});

			// sort on link type URI, then on the concept resource name
			String oslcLinksTableAlias = oslcAdapterLinkQuerySpec.getFromClause().getAliasAt(0);
			oslcAdapterLinkQuerySpec.appendOrderBy(new OrderBy(new TableColumn(oslcLinksTableAlias, "linktypeuri"), false), new int[] {});
			oslcAdapterLinkQuerySpec.appendOrderBy(new OrderBy(new TableColumn(oslcLinksTableAlias, "conceptresourcename"), false), new int[] {});

			return executePersistenceHelper(oslcAdapterLinkQuerySpec);

		} catch (WTException e) {
			String message = Messages.OslcLinkDbOperation_GET_LINKS_ERROR;
			OslcError error = OslcErrors.serverError(Errors.OslcLinkDbOperation_GET_LINKS_ERROR, message).cause(e).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
	}

	/**
	 * Copies the sorted result into a list; a null result gives an empty list, while errors from
	 * getLinks propagate.
	 */
	public List<OslcLink> getLinksAsList(long windchillInstanceId) {
		List<OslcLink> result = new ArrayList<>();

		QueryResult queryResult = getLinks(windchillInstanceId);
		while (queryResult != null && queryResult.hasMoreElements()) {
			result.add((OslcLink)queryResult.nextElement());
		}

		return result;
	}

	/**
	 * Relies on countLinks, so a failed query reads as no links rather than as an error.
	 */
	public boolean hasLinks(WTObject wtObject) {
		if (countLinks(wtObject) > 0) {
			return true;
		}

		return false;
	}

	/**
	 * Any exception, including the server-error exception from getLinks, is reported as a count of
	 * 0.
	 */
	public int countLinks(WTObject wtObject) {
		long instanceId = wtObject.getPersistInfo().getObjectIdentifier().getId();
		try {
			return getLinks(instanceId).size();
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * True when at least one link from instanceId has exactly this link type URI and this target
	 * URI. A WTException reaches the caller unchanged.
	 */
	public boolean hasDuplicate(String linkTypeUri, String conceptResourceUri, long instanceId) throws WTException {
		boolean result = false;

		QuerySpec adapterLinkQuerySpec = new QuerySpec(OslcLink.class);

		ClassAttribute windchillInstanceId = new ClassAttribute(WindchillInstanceAdapterLink.class, "roleBObjectRef.key.id");
		ClassAttribute linktype = new ClassAttribute(OslcLink.class, "linktypeuri");
		ClassAttribute conceptResource = new ClassAttribute(OslcLink.class, "conceptresource");

		CompositeWhereExpression whereExpression = new CompositeWhereExpression(LogicalOperator.AND);
		whereExpression.append(new SearchCondition(windchillInstanceId, "=",
				new ConstantExpression(instanceId)));
		whereExpression.append(new SearchCondition(linktype, "=",
				new ConstantExpression(linkTypeUri)));
		whereExpression.append(new SearchCondition(conceptResource, "=",
				new ConstantExpression(conceptResourceUri)));

		adapterLinkQuerySpec.appendWhere(whereExpression, new int[] {});

		QueryResult queryResult = executePersistenceHelper(adapterLinkQuerySpec);
		if (queryResult != null && queryResult.size() > 0) {
			result = true;
		}
		return result;
	}

	/**
	 * Finds the links in container that satisfy every term, with all conditions ANDed; an empty
	 * term collection returns every link in the container. Example: NOT_EQUALS with targets a and
	 * b and type T gives conceptresource NOT IN ('a','b') AND linktypeuri <> 'T'.
	 */
	public Collection<OslcLink> getLinksForTarget(WTContainer container, Collection<LinkTypeTerm> linkTypeTerms) throws WTException {
		QuerySpec qs = new QuerySpec(OslcLink.class);
		// new int[1] holds 0, the index of OslcLink in the from clause, as in the appends that
		// follow.
		qs.appendWhere(WTContainerHelper.getWhereContainerIs(container), new int[1]);
		for (LinkTypeTerm linkTypeTerm : linkTypeTerms) {
			qs.appendAnd();
			qs.appendWhere(
					new SearchCondition(new ClassAttribute(OslcLink.class, "conceptresource"),
							inOperator(linkTypeTerm.getOperator()),
							new ArrayExpression(Arrays.stream(linkTypeTerm.getLinkTargets()).map(Object::toString).collect(Collectors.toList()).toArray(new String[] {}))),
					new int[1]);
			Optional<LinkType> linkType = linkTypeTerm.getLinkType();
			if (linkType.isPresent()) {
				qs.appendAnd();
				qs.appendWhere(new SearchCondition(OslcLink.class, "linktypeuri", comparisonOperator(linkTypeTerm.getOperator()),
						linkType.get().getPropertyDefinition().toString()), new int[1]);
			}
		}
		QueryResult qr = executePersistenceHelper(qs);
		Collection<OslcLink> oslcLinks = new ArrayList<>();
		while (qr != null && qr.hasMoreElements()) {
			oslcLinks.add((OslcLink) qr.nextElement());
		}
		return oslcLinks;
	}

	/**
	 * Only NOT_EQUALS negates; every other operator maps to IN.
	 */
	private String inOperator(ComparisonTerm.Operator operator) {
		return operator == ComparisonTerm.Operator.NOT_EQUALS ? "NOT IN" : "IN";
	}

	/**
	 * Follows the same rule as inOperator for the single link type value: NOT_EQUALS gives <>, and
	 * anything else gives =.
	 */
	private String comparisonOperator(ComparisonTerm.Operator operator) {
		return operator == ComparisonTerm.Operator.NOT_EQUALS ? "<>" : "=";
	}

	/**
	 * Logs a failure message naming the part or change item, or "unknown" for any other object,
	 * with e attached in the log. The returned WTException carries only the message, not e.
	 */
	private WTException wrapException(WTObject object, Throwable e) {
		String objectName = "unknown";
		if (object instanceof WTPart) {
			objectName = ((WTPart) object).getName();
		}
		if (object instanceof VersionableChangeItem) {
			objectName = ((VersionableChangeItem) object).getName();
		}

		String message = NLS.bind(Messages.OslcLink_CLONE_DELETE_FAILED, new Object[] { objectName });
		LOGGER.error(message, e);
		return new WTException(message);
	}

	/**
	 * Builds an unsaved link from windchillArtifact to target; the caller must store it. The
	 * container is set only for WTContained artifacts. Target URI, name and type go through
	 * truncateStringValue with a limit of 3000, and the current user's name as creator with 200.
	 */
	public OslcLink toOslcLink(Baselineable windchillArtifact, URI linkType, Link target) {
		try {
			OslcLink oslcLink = new OslcLink();

			// set OSLC Link source
			oslcLink.setWindchillinstanceadapterlink(windchillArtifact);
			if (windchillArtifact instanceof WTContained) {
				oslcLink.setContainerReference(((WTContained)windchillArtifact).getContainerReference());
			}

			// set OSLC Link target
			oslcLink.setConceptresource(truncateStringValue(target.getValue().toString(), 3000));

			if (Strings.isEmpty(target.getLabel())) {
				
				oslcLink.setConceptresourcename(PRIVATE_LINKING);
			}
			else {

				oslcLink.setConceptresourcename(truncateStringValue(target.getLabel(), 3000));
			}
			oslcLink.setLinktypeuri(truncateStringValue(linkType.toString(), 3000));

			// set other data
			oslcLink.setCreator(truncateStringValue(BasicUtils.getUserName(), 200));

			return oslcLink;

		} catch (WTException | WTPropertyVetoException e) {
			String message = Messages.OslcLinkDbOperation_TO_OSLC_LINK_ERROR;
			OslcError error = OslcErrors.serverError(Errors.OslcLinkDbOperation_TO_OSLC_LINK_ERROR, message).cause(e).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
	}

}
