/*
 * Binds the generic change-item operations to WTChangeRequest2 and adds lookup and deletion by
 * identifier, shared through one eagerly created instance. getChangeRequest throws an OSLC
 * not-found error whenever the resolved object is not a WTChangeRequest2, including null. delete
 * reuses that lookup, so an unknown identifier produces not-found rather than a deletion error.
 */
package com.dorlenex.oslc.app.wc.server.cm.db;

import com.dorlenex.oslc.app.wc.server.cm.nls.Errors;
import com.dorlenex.oslc.app.wc.server.cm.nls.Messages;
import com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.process.query.Query;
import com.dorlenex.solstice.core.util.NLS;

import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.change2.WTChangeRequest2;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.util.WTException;

/**
 * Database operations associated to WTChangeRequest.
 */
public class WTChangeRequestDbOperation extends WTChangeItemDbOperation<WTChangeRequest2> {

	private static final Logger LOGGER = LoggerFactory.getLogger(WTChangeRequestDbOperation.class);

	private static final WTChangeRequestDbOperation INSTANCE = new WTChangeRequestDbOperation();

	private WTChangeRequestDbOperation() {
		// to use getInstance()
	}

	public static WTChangeRequestDbOperation getInstance() {
		return INSTANCE;
	}

	/**
	 * Resolves the identifier through WindchillObjectUtils. A null result fails instanceof, so it
	 * also ends in the not-found error.
	 */
	public WTChangeRequest2 getChangeRequest(String identifier) {
		Persistable persistable = WindchillObjectUtils.getPersistable(identifier);
		if (persistable instanceof WTChangeRequest2) {
			return (WTChangeRequest2) persistable;
		} else {
			String message = NLS.bind(Messages.WTChangeRequestDbOperation_NOT_FOUND, new Object[] { identifier });
			OslcError error = OslcErrors.notFound(Errors.WTChangeRequestDbOperation_NOT_FOUND, message).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
	}
	/**
	 * Passes the class literal so the generic query builds its QuerySpec for change requests.
	 */
	@Override
	public List<WTChangeRequest2> queryChangeObjects(String serviceProviderIdentifier, Query oslcQuery, String globalConfigurationUri, String linkType, int limit, Set<String> softType){
		return super.queryChangeObjects(WTChangeRequest2.class, serviceProviderIdentifier, oslcQuery, globalConfigurationUri, linkType, limit, softType);
	}
	/**
	 * Query all change requests from the given context and pass every resulting object reference to the given consumer.
	 */
	@Override
	public void consumeProductChangeObjects(String serviceProviderId, Consumer<ObjectReference> consumer) {
		super.consumeProductChangeObjects(WTChangeRequest2.class, serviceProviderId, consumer);
	}

	/**
	 * A not-found error from getChangeRequest passes through unchanged. Only a WTException from
	 * the actual delete becomes a server error, with that exception as its cause.
	 */
	public void delete(String identifier) {
		try {
			WTChangeRequest2 wtChangeRequest = getChangeRequest(identifier);
			super.delete(wtChangeRequest);
		} catch (WTException e) {
			String message = "An error occurred while deleting a change request."; //$NON-NLS-1$
			OslcError error = OslcErrors.serverError(Errors.WTChangeRequestDbOperation_DELETION_ERROR, message).cause(e).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
	}

}
