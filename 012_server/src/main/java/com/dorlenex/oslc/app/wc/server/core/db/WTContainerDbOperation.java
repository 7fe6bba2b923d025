/*
 * Collects every PDMLinkProduct and every WTLibrary found by PersistenceHelper into one list of
 * WTContainer, with products first and libraries after. A WTException from either query becomes an
 * OSLC server error, built from the matching Errors id and Messages text, and the exception built
 * by OslcResponses with this class's logger is thrown.
 */
package com.dorlenex.oslc.app.wc.server.core.db;

import com.dorlenex.oslc.app.wc.server.core.nls.Errors;
import com.dorlenex.oslc.app.wc.server.core.nls.Messages;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.inf.container.WTContainer;
import wt.inf.library.WTLibrary;
import wt.pdmlink.PDMLinkProduct;
import wt.query.QuerySpec;
import wt.util.WTException;

public class WTContainerDbOperation {
	private static final Logger LOGGER = LoggerFactory.getLogger(WTContainerDbOperation.class);
	
	private WTContainerDbOperation() {
	}

	/**
	 * Within each type, entries keep the order the QueryResult hands them out. The loop guard
	 * treats a null QueryResult as empty, so with no products and no libraries the result is an
	 * empty list, not null.
	 */
	public static List<WTContainer> getAllContainers() {
		try {
			List<WTContainer> containers = new ArrayList<>();
			QuerySpec oslcConfigurationQuerySpec = new QuerySpec(PDMLinkProduct.class);
			QueryResult result = PersistenceHelper.manager.find(oslcConfigurationQuerySpec);
			while (result != null && result.hasMoreElements()) {
				containers.add((WTContainer) result.nextElement());
			}
			// The QuerySpec variable is reused for the library query; products already copied into
			// the list stay in place.
			oslcConfigurationQuerySpec = new QuerySpec(WTLibrary.class);
			QueryResult resultLibrary = PersistenceHelper.manager.find(oslcConfigurationQuerySpec);
			while (resultLibrary != null && resultLibrary.hasMoreElements()) {
				containers.add((WTContainer) resultLibrary.nextElement());
			}
			return containers;
		} catch (WTException e) {
			String message = Messages.WTContainerDbOperation_GETALL_ERROR;
			OslcError error = OslcErrors.serverError(Errors.WTContainerDbOperation_GETALL_ERROR, message).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
	}

}
