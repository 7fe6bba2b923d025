/*
 * Queries, streams and persists Windchill change items of one concrete type T; each subclass fixes
 * T and calls the protected methods with its class literal. queryChangeObjects turns the OSLC
 * where clause into a QuerySpec. If the clause holds link-type terms, it returns the items linked
 * into the container through OslcLink records instead. Otherwise it may add an EXISTS sub-query on
 * OslcGlobalConfiguration, runs the query, and filters the rows by soft type up to a limit.
 * consumeProductChangeObjects streams references to the latest items of a container to a consumer,
 * and every method turns Windchill exceptions into OSLC errors thrown through OslcResponses.
 */
package com.dorlenex.oslc.app.wc.server.cm.db;

import com.ptc.core.command.common.CommandException;
import com.ptc.core.lwc.server.PersistableAdapter;
import com.ptc.core.meta.common.TypeIdentifier;
import com.ptc.core.meta.common.TypeInstanceIdentifier;
import com.ptc.core.meta.type.runtime.server.impl.TypeInstanceUtilityImplementation;
import com.dorlenex.oslc.app.jazz.ccm.model.DeliverableType;
import com.dorlenex.oslc.app.wc.server.cm.nls.Errors;
import com.dorlenex.oslc.app.wc.server.cm.nls.Messages;
import com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils;
import com.dorlenex.oslc.app.wc.server.common.util.function.CheckedConsumer;
import com.dorlenex.oslc.app.wc.server.config.db.OslcGlobalConfiguration;
import com.dorlenex.oslc.app.wc.server.process.db.OslcLink;
import com.dorlenex.oslc.app.wc.server.process.db.OslcLinkDbOperation;
import com.dorlenex.oslc.app.wc.server.process.query.LinkTypeTerm;
import com.dorlenex.oslc.app.wc.server.process.query.WindchillOslcQuery;
import com.dorlenex.oslc.app.wc.server.wt.db.UnlimitedStreamResultProcessor;
import com.dorlenex.oslc.app.wc.server.wt.db.WindchillDbOperation;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.process.model.LinkType;
import com.dorlenex.oslc.domain.cm.model.OslcCm;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.process.query.Query;
import com.dorlenex.solstice.core.util.NLS;
import com.dorlenex.solstice.core.util.Throwables;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.xml.namespace.QName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.access.NotAuthorizedException;
import wt.change2.VersionableChangeItem;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.QueryResult;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerHelper;
import wt.pds.RawOidHolder;
import wt.query.ClassAttribute;
import wt.query.ExistsExpression;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.query.TableExpression;
import wt.type.ClientTypedUtility;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.util.WTRuntimeException;
import wt.vc.baseline.Baselineable;

/**
 * Because T erases to VersionableChangeItem, the casts to T are only checked against that bound at
 * runtime.
 */
@SuppressWarnings("unchecked")
public abstract class WTChangeItemDbOperation<T extends VersionableChangeItem> extends WindchillDbOperation<T> {

	private static final Logger LOGGER = LoggerFactory.getLogger(WTChangeItemDbOperation.class);

	/**
	 * A negative limit means no limit. Null or empty softTypes means no soft-type filter. An empty
	 * or "null" linkType or globalConfigurationUri skips the global-configuration filter.
	 */
	public abstract List<T> queryChangeObjects(String serviceProviderIdentifier, Query oslcQuery, String globalConfigurationUri, String linkType, int limit, Set<String> softTypes);

	protected List<T> queryChangeObjects(Class<T> type, String serviceProviderIdentifier, Query oslcQuery, String globalConfigurationUri, String linkType, int limit, Set<String> softTypes) {
		try {
			// When link-type terms are present, the global configuration, the limit and the soft
			// types are all ignored, because getLinkedChangeObjects receives none of them.
			WindchillOslcQuery windchillOslcQuery = WindchillOslcQuery.forChangeManagement(serviceProviderIdentifier, type, oslcQuery.getParameters().getWhere());
			Collection<LinkTypeTerm> linkTypeTerms = windchillOslcQuery.getLinkTypeTerms();
			if (!linkTypeTerms.isEmpty()) {
				return getLinkedChangeObjects(type, serviceProviderIdentifier, linkTypeTerms);
			}
			QuerySpec querySpec = windchillOslcQuery.getQuery();
			// The literal string "null" counts as absent. Both the link type and the configuration
			// URI must be present before the sub-query is added.
			if(linkType != null && !linkType.isEmpty() && !linkType.equals("null") && globalConfigurationUri != null && !globalConfigurationUri.isEmpty() && !globalConfigurationUri.equals("null")) {
				//we have a link query
				QName qname = OslcCm.getInstance().getQName(linkType);
				String linkTypeUri = qname.getNamespaceURI() + qname.getLocalPart();
				Optional<DeliverableType> deliverableTypeOptional = LinkType.getDeliverableType(URI.create(linkTypeUri));
				// A link type with no deliverable type adds no filter at all, and the query still
				// runs unrestricted.
				if(deliverableTypeOptional.isPresent()) {
					//accepted deliverableType - need to perform sub-query
					QuerySpec subSelect = new QuerySpec();//select OslcGlobalConfigurations with needed ids
					subSelect.getFromClause().setAliasPrefix("B");
					int associationIndex = subSelect.appendClassList(OslcGlobalConfiguration.class, false);

					// Only the id is selected, because EXISTS only checks whether a matching row
					// is present.
					subSelect.appendSelect(new ClassAttribute(OslcGlobalConfiguration.class, "thePersistInfo.theObjectIdentifier.id"), new int[] {associationIndex}, true);
					// correlate the sub-query: type.id = OslcGlobalConfiguration.windchillinstanceReference
					TableExpression[] tables = new TableExpression[2];
					String[] aliases = new String[2];
					// This takes table 0 of the outer query to be the change-item table that
					// WindchillOslcQuery built. The correlation matches that item's id to
					// OslcGlobalConfiguration.windchillinstanceReference.
					tables[0] = querySpec.getFromClause().getTableExpressionAt(0);
					aliases[0] = querySpec.getFromClause().getAliasAt(0);
					tables[1] = subSelect.getFromClause().getTableExpressionAt(associationIndex);
					aliases[1] = subSelect.getFromClause().getAliasAt(associationIndex);
					SearchCondition correlatedJoin = new SearchCondition(
							type,
							"thePersistInfo.theObjectIdentifier.id",
							OslcGlobalConfiguration.class,
							"windchillinstanceReference.key.id");

					subSelect.appendWhere(
							correlatedJoin,
							tables,
							aliases);
					// Matches the configuration type to the deliverable type's toString() value,
					// and matches the configuration URL exactly to globalConfigurationUri.
					SearchCondition gctype = new SearchCondition(OslcGlobalConfiguration.class, "gctype", "=", deliverableTypeOptional.get().toString());
					subSelect.appendAnd();
					subSelect.appendWhere(gctype, new int[] {});
					subSelect.appendAnd();
					SearchCondition gcUrl = new SearchCondition(OslcGlobalConfiguration.class, "configurationurl", "=", globalConfigurationUri);
					subSelect.appendWhere(gcUrl, new int[] {});
					// The EXISTS clause is ANDed onto whatever where clause the OSLC query already
					// produced.
					querySpec.appendAnd();
					ExistsExpression subSelectExpression = new ExistsExpression(subSelect);
					querySpec.appendWhere(subSelectExpression, null);						
				}
			}
			int current = 0;
			// Example: limit -1 becomes Integer.MAX_VALUE. A limit of 0 still runs the query but
			// returns an empty list, because the loop never starts.
			if (limit < 0) limit = Integer.MAX_VALUE;
			QueryResult queryResult = executePersistenceHelper(querySpec);

			List<T> result = new ArrayList<>();
			while (queryResult != null && queryResult.hasMoreElements() && current < limit) {
				Object nextElem = queryResult.nextElement();
				//handle persistable arrays
				T changeObject;
				// A row can come back as an array of Persistables when several classes are
				// selected; the change item is taken from position 0.
				if(nextElem instanceof wt.fc.Persistable[]) {
					changeObject = (T) ((Persistable[])  nextElem)[0];
				} else {
					changeObject = (T) nextElem;
				}
				
				//process soft types
				if(softTypes == null || softTypes.isEmpty()) {
					result.add(changeObject);
					current++;
				} else {
					//we need to check if the object's soft type is present in the list
					TypeIdentifier tiObj = ClientTypedUtility.getTypeIdentifier(changeObject);
					// Each soft-type string is resolved to a TypeIdentifier and compared with the
					// object's own type. Rows that match none of them are dropped and do not count
					// toward the limit.
					for(String softType : softTypes) {
						TypeIdentifier tiCheck = ClientTypedUtility.getTypeIdentifier(softType);
						if(tiObj.equals(tiCheck)) {
							result.add(changeObject);
							current++;
						}
					}
				}
			}
			return result;
		}
		catch (WTException | WTPropertyVetoException e) {
			String message = Messages.WTChangeItemDbOperation_QUERY_ERROR;
			OslcError error = OslcErrors.serverError(Errors.WTChangeItemDbOperation_QUERY_ERROR, message).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
	}

	public abstract void consumeProductChangeObjects(String serviceProviderId, Consumer<ObjectReference> consumer);

	/**
	 * Selects only object identifiers, not whole objects. The query is limited to the container of
	 * the service provider and to rows whose "latest" flag is TRUE, and each result is turned into
	 * an ObjectReference and passed to the consumer.
	 */
	protected void consumeProductChangeObjects(Class<T> changeObjectClass, String serviceProviderId, Consumer<ObjectReference> consumer) {
		try {
			QuerySpec querySpec = new QuerySpec();
			querySpec.appendClassList(changeObjectClass, false);
			querySpec.appendSelectReference("thePersistInfo.theObjectIdentifier", 0, false);

			WTContainer container = WindchillObjectUtils.getContainer(serviceProviderId);
			// Index 0 is the change-item class appended just above.
			querySpec.appendWhere(WTContainerHelper.getWhereContainerIs(container), new int[]{ 0 });

			SearchCondition searchCondition = new SearchCondition(changeObjectClass, "latest", "TRUE");
			querySpec.appendAnd();
			querySpec.appendWhere(searchCondition, new int[]{ 0 });

			// CheckedConsumer lets createObjectReference throw WTException inside the lambda,
			// which the catch block below handles.
			CheckedConsumer<RawOidHolder,WTException> consumeChangeObject = (oidHolder) -> {
				ObjectReference reference = WindchillObjectUtils.createObjectReference(oidHolder);
				consumer.accept(reference);
			};
			UnlimitedStreamResultProcessor<RawOidHolder> resultProcessor = new UnlimitedStreamResultProcessor<RawOidHolder>(consumeChangeObject);
			consumeQuery(querySpec, resultProcessor);

		} catch (WTException e) {
			String message = Messages.WTChangeItemDbOperation_QUERY_ERROR;
			OslcError error = OslcErrors.serverError(Errors.WTChangeItemDbOperation_CONSUME_QUERY_ERROR, message).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
	}

	/**
	 * Persists the adapter, then loads the Persistable again from the returned type instance
	 * identifier, so the caller gets the stored object. Errors are checked in order:
	 * NotAuthorizedException anywhere in the cause chain gives forbidden; otherwise
	 * CommandException gives bad request; anything else gives a server error.
	 */
	public T persist(PersistableAdapter wtChangeItemAdapter) {
		try {
			TypeInstanceIdentifier typeInstanceIdentifier = wtChangeItemAdapter.persist();
			TypeInstanceUtilityImplementation typeInstanceUtilityImplementation = new TypeInstanceUtilityImplementation();
			T result = (T) typeInstanceUtilityImplementation.getPersistable(typeInstanceUtilityImplementation.newTypeInstance(typeInstanceIdentifier));
			return result;
		} catch (WTException e) {
			OslcError error;
			if(Throwables.getCauseInChain(e, NotAuthorizedException.class).isPresent()) {
				error = OslcErrors.forbidden(Errors.WTChangeItemDbOperation_FORBIDDEN, Messages.WTChangeItemDbOperation_FORBIDDEN)
						.cause(e)
						.build();
			} else if(Throwables.getCauseInChain(e, CommandException.class).isPresent()) {
				error = OslcErrors.badRequest(Errors.WTChangeItemDbOperation_INVALID_REQUEST, Messages.WTChangeItemDbOperation_INVALID_REQUEST).cause(e).build();
			} else {
				error = OslcErrors.serverError(Errors.WTChangeItemDbOperation_CREATION_ERROR, Messages.WTChangeItemDbOperation_CREATION_ERROR).cause(e).build();
			}
			throw OslcResponses.of(error, LOGGER).buildException();
		}
	}

	/**
	 * The HashSet drops items reached through more than one link, so the order of the returned
	 * list is unspecified.
	 */
	protected List<T> getLinkedChangeObjects(Class<T> type, String serviceProviderIdentifier, Collection<LinkTypeTerm> linkTypeTerms) {
		try {
			Set<T> changeObjects = new HashSet<>();
			WTContainer container = WindchillObjectUtils.getContainer(serviceProviderIdentifier);

			Collection<OslcLink> links = new OslcLinkDbOperation().getLinksForTarget(container, linkTypeTerms);
			for (OslcLink link : links) {
				handleLink(link, changeObjects, type);
			}
			return new ArrayList<>(changeObjects);
		} catch (WTException e) {
			// The message lists every link-type term, joined with ", ".
			String message = NLS.bind(Messages.WTChangeItemDbOperation_QUERY_LINKED_OBJECTS_ERROR, new Object[] { linkTypeTerms.stream().map(Object::toString).collect(Collectors.joining(", ")) });
			OslcError error = OslcErrors.serverError(Errors.WTChangeItemDbOperation_QUERY_LINKED_OBJECTS_ERROR, message).cause(e).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
	}
	/**
	 * Links whose target is not of type T are skipped. A WTRuntimeException while resolving a link
	 * is logged at debug level and that link is skipped, so one broken link does not fail the
	 * whole query.
	 */
	private void handleLink(OslcLink link, Set<T> changeObjects, Class<T> type) {
		try {
			Baselineable linkedChangeObject = link.getWindchillinstanceadapterlink();
			if (type.isInstance(linkedChangeObject)) {
				changeObjects.add((T)linkedChangeObject);
			}
		} catch (WTRuntimeException e) {
			LOGGER.debug("Failed to get linked Change Object for {}.", link, e);
		}
	}
}
