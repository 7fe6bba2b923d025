/*
 * Runs an OSLC query for one kind of Windchill change object and returns the results as a response
 * collection. The constructor parses the HTTP request into a Query at once. call then picks the
 * database operation and the model factory matching changeObjectType, fetches one page of change
 * items, and converts each into its OSLC model object. A type other than the three known strings
 * leads to a bad-request exception.
 */
package com.dorlenex.oslc.app.wc.server.cm.command;

import com.dorlenex.oslc.app.wc.server.cm.db.WTChangeItemDbOperation;
import com.dorlenex.oslc.app.wc.server.cm.db.WTChangeNoticeDbOperation;
import com.dorlenex.oslc.app.wc.server.cm.db.WTChangeRequestDbOperation;
import com.dorlenex.oslc.app.wc.server.cm.db.WTProblemReportDbOperation;
import com.dorlenex.oslc.app.wc.server.cm.model.CMResourceShape;
import com.dorlenex.oslc.app.wc.server.cm.model.WindchillChangeNoticeFactory;
import com.dorlenex.oslc.app.wc.server.cm.model.WindchillChangeObject;
import com.dorlenex.oslc.app.wc.server.cm.model.WindchillChangeObjectFactory;
import com.dorlenex.oslc.app.wc.server.cm.model.WindchillChangeRequestFactory;
import com.dorlenex.oslc.app.wc.server.cm.model.WindchillProblemReportFactory;
import com.dorlenex.oslc.app.wc.server.cm.nls.Errors;
import com.dorlenex.oslc.app.wc.server.cm.nls.Messages;
import com.dorlenex.oslc.app.wc.server.common.OslcConnectCommand;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.process.query.QueryParameter;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.process.query.Query;
import com.dorlenex.oslc.server.process.query.QueryParameters;
import com.dorlenex.solstice.core.util.NLS;

import jakarta.servlet.http.HttpServletRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.lyo.oslc4j.core.model.ResponseInfoCollection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.change2.VersionableChangeItem;

public class GetQueryChangeObjects<T extends VersionableChangeItem, R extends WindchillChangeObject> implements OslcConnectCommand<ResponseInfoCollection<R>> {

	private final static Logger LOGGER = LoggerFactory.getLogger(GetQueryChangeObjects.class);

	/**
	 * The only accepted change object types. Matching uses equals, so it is exact and
	 * case-sensitive, and a null type matches none of them.
	 */
	private final static String CHANGE_REQUEST = "ChangeRequest";
	private final static String CHANGE_NOTICE = "ChangeNotice";
	private final static String PROBLEM_REPORT = "ProblemReport";

	private final Query oslcQuery;
	private final HttpServletRequest request;
	private final String serviceProviderIdentifier;
	private final String changeObjectType;
	private final String linkType;
	private final String globalConfigurationUri;
	/**
	 * Optional soft-type filter handed to the database query as is; it is null when the short
	 * constructor is used.
	 */
	private final Set<String> softType;

	/**
	 * The short constructor leaves linkType, globalConfigurationUri and softType null, and call
	 * passes those nulls on to queryChangeObjects.
	 */
	public GetQueryChangeObjects(HttpServletRequest request, String serviceProviderIdentifier, String changeObjectType) {
		// The query is parsed eagerly, so request parameter errors surface when the command is
		// constructed, not when it is called.
		this.oslcQuery = getQuery(request, changeObjectType);
		this.request = request;
		this.serviceProviderIdentifier = serviceProviderIdentifier;
		this.changeObjectType = changeObjectType;
		this.linkType = null;
		this.globalConfigurationUri = null;
		this.softType = null;
	}
	
	public GetQueryChangeObjects(HttpServletRequest request, String serviceProviderIdentifier, String changeObjectType, String linkType, String globalConfigurationUri, Set<String> softType) {
		this.oslcQuery = getQuery(request, changeObjectType);
		this.request = request;
		this.serviceProviderIdentifier = serviceProviderIdentifier;
		this.changeObjectType = changeObjectType;
		this.linkType = linkType;
		this.globalConfigurationUri = globalConfigurationUri;
		this.softType = softType;
	}

	@Override
	public ResponseInfoCollection<R> call() {
		// The database operation is chosen before the factory, so an unsupported type is reported
		// with the DBOP error code rather than the FACTORY one.
		WTChangeItemDbOperation<T> dbOperarion = getDbOperation();
		// The query's page size goes to the database operation, which also receives the raw parsed
		// query, link type, configuration URI and soft types.
		List<T> changeObjects = dbOperarion.queryChangeObjects(serviceProviderIdentifier, oslcQuery, globalConfigurationUri, linkType, oslcQuery.getPageSize(), softType);
		List<R> windchillChangeObjects = new ArrayList<R>();
		WindchillChangeObjectFactory<T, R> factory = getFactory();
		for (T wtChangeObject : changeObjects) {
			windchillChangeObjects.add(factory.create(wtChangeObject, false));
		}
		// The count passed to createResponseInfo is the number of items converted for this page.
		// For example, 37 fetched items give a count of 37.
		return oslcQuery.createResponseInfo(windchillChangeObjects, windchillChangeObjects.size());
	}

	/**
	 * The concrete factories have fixed type arguments, so the raw-type double cast is needed to
	 * return them as the generic type. If the caller's T and R do not match changeObjectType, the
	 * mismatch shows up only as a ClassCastException where the objects are used.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private WindchillChangeObjectFactory<T, R> getFactory() {
		if (CHANGE_REQUEST.equals(changeObjectType))
			return (WindchillChangeObjectFactory<T, R>) (WindchillChangeObjectFactory) new WindchillChangeRequestFactory(request);
		else if (CHANGE_NOTICE.equals(changeObjectType))
			return (WindchillChangeObjectFactory<T, R>) (WindchillChangeObjectFactory) new WindchillChangeNoticeFactory(request);
		else if (PROBLEM_REPORT.equals(changeObjectType))
			return (WindchillChangeObjectFactory<T, R>) (WindchillChangeObjectFactory) new WindchillProblemReportFactory(request);
		// The message carries the rejected type string; OslcResponses builds the exception from
		// the error and LOGGER.
		String message = NLS.bind(Messages.GetQueryChangeObjects_CHANGE_TYPE_NOT_SUPPORTED, new Object[] { changeObjectType });
		OslcError error = OslcErrors.badRequest(Errors.GetQueryChangeObjects_CHANGE_TYPE_NOT_SUPPORTED_FACTORY, message).build();
		throw OslcResponses.of(error, LOGGER).buildException();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private WTChangeItemDbOperation<T> getDbOperation() {
		if (CHANGE_REQUEST.equals(changeObjectType))
			return (WTChangeItemDbOperation<T>) (WTChangeItemDbOperation) WTChangeRequestDbOperation.getInstance();
		else if (CHANGE_NOTICE.equals(changeObjectType))
			return (WTChangeItemDbOperation<T>) (WTChangeItemDbOperation) WTChangeNoticeDbOperation.getInstance();
		else if (PROBLEM_REPORT.equals(changeObjectType))
			return (WTChangeItemDbOperation<T>) (WTChangeItemDbOperation) WTProblemReportDbOperation.getInstance();
		String message = NLS.bind(Messages.GetQueryChangeObjects_CHANGE_TYPE_NOT_SUPPORTED, new Object[] { changeObjectType });
		OslcError error = OslcErrors.badRequest(Errors.GetQueryChangeObjects_CHANGE_TYPE_NOT_SUPPORTED_DBOP, message).build();
		throw OslcResponses.of(error, LOGGER).buildException();
	}

	/**
	 * The request parameters are read with no extra required parameters. Search terms and order-by
	 * are rejected, and the resource shape class for the type is attached before the Query is
	 * built with limits 50 and 200.
	 */
	private Query getQuery(HttpServletRequest request, String type) {
		QueryParameters parameters = QueryParameters.from(request, new QueryParameter[0])
				.reject(QueryParameter.SEARCH_TERMS, QueryParameter.ORDER_BY).resourceShape(CMResourceShape.fromPathParam(type).getShapeClass()).build();
		return new Query(request, parameters, 50, 200);
	}
}
