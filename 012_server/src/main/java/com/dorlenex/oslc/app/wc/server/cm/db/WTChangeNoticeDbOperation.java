/*
 * Binds the generic change-item operations to WTChangeOrder2 and adds lookup and deletion by
 * identifier, shared through one eagerly created instance. getChangeNotice resolves the identifier
 * through WindchillObjectUtils. It throws an OSLC not-found error whenever the result is not a
 * WTChangeOrder2, which includes null. delete reuses that lookup, so an unknown identifier
 * produces not-found rather than a deletion error.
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

import wt.change2.WTChangeOrder2;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.util.WTException;

/**
 * Database operations associated to WTChangeNotice.
 */
public class WTChangeNoticeDbOperation extends WTChangeItemDbOperation<WTChangeOrder2> {

	private static final Logger LOGGER = LoggerFactory.getLogger(WTChangeNoticeDbOperation.class);

	/**
	 * Created when the class loads; the only state is the static logger, so the one instance can
	 * be shared.
	 */
	private static final WTChangeNoticeDbOperation INSTANCE = new WTChangeNoticeDbOperation();

	private WTChangeNoticeDbOperation() {
		// to use getInstance()
	}

	public static WTChangeNoticeDbOperation getInstance() {
		return INSTANCE;
	}

	/**
	 * Get the Change Notice identified by {@code identifier}.
	 */
	public WTChangeOrder2 getChangeNotice(String identifier) {
		Persistable persistable = WindchillObjectUtils.getPersistable(identifier);
		// A null result fails instanceof, so it also ends in the not-found error below.
		if (persistable instanceof WTChangeOrder2) {
			return (WTChangeOrder2) persistable;
		} else {
			String message = NLS.bind(Messages.WTChangeNoticeDbOperation_NOT_FOUND, new Object[] { identifier });
			OslcError error = OslcErrors.notFound(Errors.WTChangeNoticeDbOperation_NOT_FOUND, message).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
	}

	/**
	 * Query all change notices from the given OslcQuery
	 */
	@Override
	public List<WTChangeOrder2> queryChangeObjects(String serviceProviderIdentifier, Query oslcQuery, String globalConfigurationUri, String linkType, int limit, Set<String> softType){
		// Passes the class literal so the generic query builds its QuerySpec for change notices.
		return super.queryChangeObjects(WTChangeOrder2.class, serviceProviderIdentifier, oslcQuery, globalConfigurationUri, linkType ,limit, softType);
	}

	/**
	 * Query all change notices from the given context and pass every resulting object reference to the given consumer.
	 */
	@Override
	public void consumeProductChangeObjects(String serviceProviderId, Consumer<ObjectReference> consumer) {
		super.consumeProductChangeObjects(WTChangeOrder2.class, serviceProviderId, consumer);
	}

	/**
	 * A not-found error from getChangeNotice passes through unchanged. Only a WTException from the
	 * actual delete becomes a server error, with that exception as its cause.
	 */
	public void delete(String identifier) {
		try {
			WTChangeOrder2 wtChangeNotice = getChangeNotice(identifier);
			super.delete(wtChangeNotice);
		} catch (WTException e) {
			String message = "An error occurred while deleting a change notice."; //$NON-NLS-1$
			OslcError error = OslcErrors.serverError(Errors.WTChangeNoticeDbOperation_DELETION_ERROR, message).cause(e).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
	}

}
