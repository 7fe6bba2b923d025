/*
 * Seeds the link appearance tables once. It creates one OslcLinkAttribute per ATTRIBUTES entry
 * and, under each attribute, one OslcLinkProperty for every property name listed for it. A boolean
 * server setting records completion: run checks it first and sets it last. Every failure, whether
 * in reading the setting, creating rows or writing the setting, is logged and thrown as an OSLC
 * server error built through OslcResponses.
 */
package com.dorlenex.oslc.app.wc.server.process;

import com.dorlenex.oslc.app.wc.server.common.nls.Errors;
import com.dorlenex.oslc.app.wc.server.process.db.OslcLinkAttribute;
import com.dorlenex.oslc.app.wc.server.process.db.OslcLinkAttributeDbOperation;
import com.dorlenex.oslc.app.wc.server.process.db.OslcLinkProperty;
import com.dorlenex.oslc.app.wc.server.process.db.OslcLinkPropertyDbOperation;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.SettingStoreException;
import com.dorlenex.oslc.server.Settings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.util.WTException;
import wt.util.WTPropertyVetoException;

public class LinkAppearanceInitialization implements Runnable {

	private static final Logger LOGGER = LoggerFactory.getLogger(LinkAppearanceInitialization.class);

	/**
	 * Each row groups property names from several tools under one attribute. The row index must
	 * match the order value in ATTRIBUTES, so row 0 holds the priority-like names and row 1 the
	 * status-like names.
	 */
	private static final String[][] PROPERTIES = {
			{ "http://open-services.net/ns/cm-x#priority", "http://atlassian.com/ns/cm#priority",
					"http://polarion.plm.automation.siemens.com/oslc#priority",
					"http://jazz.net/xmlns/prod/jazz/rqm/process/1.0/hasPriority",
					"http://namespaces.dorlenex.com/windchill/cm/1.0#priority",
					"http://namespaces.dorlenex.com/windchill/am#state", "priority" },
			{ "http://open-services.net/ns/cm#status", "http://polarion.plm.automation.siemens.com/oslc#status",
					"http://jazz.net/xmlns/prod/jazz/rqm/process/1.0/hasWorkflowState",
					"http://namespaces.dorlenex.com/windchill/am#status",
					"http://www.plm.automation.siemens.com/ldf#status", "status" } };

	/**
	 * Each entry pairs an order with a title. The order is parsed as an int and serves both as the
	 * stored attribute order and as the index into PROPERTIES.
	 */
	private static final String[][] ATTRIBUTES = { { "0", "Priority" }, { "1", "Status" } };

	private final OslcLinkAttributeDbOperation linkAttributeDbo;
	private final OslcLinkPropertyDbOperation linkPropertyDbo;

	public LinkAppearanceInitialization() {
		this.linkAttributeDbo = new OslcLinkAttributeDbOperation();
		this.linkPropertyDbo = new OslcLinkPropertyDbOperation();
	}

	private boolean isRequired() {
		try {
			// A missing setting counts as not migrated, so a fresh server runs the initialization.
			return !Settings.server().getBoolean("com.dorlenex.oslc.process.links.appearance.migrated", false);
		} catch (SettingStoreException e) {
			String message = "An error occurred while reading the status of the Link appearance initialization.";
			OslcError error = OslcErrors.serverError(Errors.LinkAppearanceInitStatus_ERROR, message).cause(e).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
	}

	@Override
	public void run() {
		if (!isRequired()) {
			return;
		}
		try {
			for (String[] attribute : ATTRIBUTES) {
				final int order = Integer.parseInt(attribute[0]);
				final OslcLinkAttribute oslcLinkAttribute = new OslcLinkAttribute();
				oslcLinkAttribute.setTitle(attribute[1]);
				oslcLinkAttribute.setAttributeOrder(order);
				// The persisted attribute's identifier links each property row to that attribute.
				// The current tables yield 2 attributes and 13 properties: 7 for Priority and 6
				// for Status.
				final long identifier = this.linkAttributeDbo.create(oslcLinkAttribute).getPersistInfo()
						.getObjectIdentifier().getId();
				for (String property : PROPERTIES[order]) {
					final OslcLinkProperty oslcLinkProperty = new OslcLinkProperty();
					oslcLinkProperty.setProperty(property);
					oslcLinkProperty.setAttributeId(identifier);
					this.linkPropertyDbo.create(oslcLinkProperty);
				}
			}
		} catch (WTException | WTPropertyVetoException e) {
			String message = "An error occurred during the initialization of Link appearance.";
			OslcError error = OslcErrors.serverError(Errors.LinkAppearanceInit_ERROR, message).cause(e).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
		// The flag is set only after every row has been created, so if creation throws, the flag
		// stays unset and the next run starts again.
		try {
			Settings.server().setBoolean("com.dorlenex.oslc.process.links.appearance.migrated", true);
		} catch (SettingStoreException e) {
			String message = "An error occurred while setting the status of the Link appearance initialization.";
			OslcError error = OslcErrors.serverError(Errors.LinkAppearanceInitStatus_ERROR, message).cause(e).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
	}

}
