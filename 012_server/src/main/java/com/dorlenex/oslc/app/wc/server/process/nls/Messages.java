/*
 * Holds the localized text for the process plug-in as public static String fields that this class
 * never assigns. The static block passes the class to NLS.initializeMessages on first use. Callers
 * read a field directly or, as WindchillOslcQuery does, format it with NLS.bind next to the Errors
 * constant of the same name.
 */
package com.dorlenex.oslc.app.wc.server.process.nls;

import com.dorlenex.solstice.core.util.NLS;

/**
 * Messages specific to the 'process' plug-in.
 */
public class Messages extends NLS {

	/**
	 * GetGcStatus texts mostly come as TITLE and DETAILS pairs per status; some, such as
	 * AS_DESIGNED_NO_PART_DETAILS, have no TITLE.
	 */
	public static String GetGcStatus_AS_DESIGNED_DEFINED_DETAILS;
	public static String GetGcStatus_AS_DESIGNED_DEFINED_TITLE;
	public static String GetGcStatus_AS_DESIGNED_FAILURE_DETAILS;
	public static String GetGcStatus_AS_DESIGNED_FAILURE_TITLE;
	public static String GetGcStatus_AS_DESIGNED_NO_PART_DETAILS;
	public static String GetGcStatus_AS_DESIGNED_NOT_CONNECTED_DETAILS;
	public static String GetGcStatus_AS_DESIGNED_NOT_CONNECTED_TITLE;
	public static String GetGcStatus_AS_DESIGNED_NOT_SET_DETAILS;
	public static String GetGcStatus_AS_DESIGNED_NOT_SET_TITLE;
	public static String GetGcStatus_AS_DESIGNED_OTHER_PART_DETAILS;
	public static String GetGcStatus_AS_DESIGNED_SAME_PART_DETAILS;
	public static String GetGcStatus_AS_DESIGNED_SUCCESS_DETAILS;
	public static String GetGcStatus_AS_DESIGNED_SAME_VERSION_DETAILS;
	public static String GetGcStatus_AS_DESIGNED_SUCCESS_TITLE;
	public static String GetGcStatus_AS_DESIGNED_SWITCH_TO;
	public static String GetGcStatus_AS_DESIGNED_UNREACHABLE_DETAILS;
	public static String GetGcStatus_AS_DESIGNED_UNREACHABLE_TITLE;
	public static String GetGcStatus_CONTEXT_IS_LOCAL_DETAILS;
	public static String GetGcStatus_CONTEXT_IS_LOCAL_TITLE;
	public static String GetGcStatus_CONTEXT_NOT_SELECTED_DETAILS;
	public static String GetGcStatus_CONTEXT_NOT_SELECTED_TITLE;
	public static String GetGcStatus_INVALID_CONTEXT_DETAILS;
	public static String GetGcStatus_INVALID_CONTEXT_TITLE;
	public static String GetGcStatus_OTHER_PART_IN_CONTEXT_DETAILS;
	public static String GetGcStatus_OTHER_PART_IN_CONTEXT_TITLE;
	public static String GetGcStatus_PART_IN_CONTEXT_DETAILS;
	public static String GetGcStatus_PART_IN_CONTEXT_TITLE;
	public static String GetGcStatus_PART_MISSING_IN_CONTEXT_DETAILS;
	public static String GetGcStatus_PART_MISSING_IN_CONTEXT_TITLE;

	/**
	 * LinkingSettingsService texts mix two error messages with a SUCCESS_UPDATE text, and only the
	 * two error names match Errors constants.
	 */
	public static String LinkingSettingsService_CREATE_SETTINGS_ERROR;
	public static String LinkingSettingsService_GET_SETTINGS_ERROR;
	public static String LinkingSettingsService_SUCCESS_UPDATE;

	public static String Link_exists;

	public static String OslcLink_CLONE_DELETE_FAILED;
	public static String OslcLink_NOT_CONNECTED_RESOURCE;
	public static String OslcLink_UNIQUE_CONSTRAINT_DATABASE_ERROR;

	/**
	 * These four share their names with Errors constants, which keeps a message and its error id
	 * easy to pair when building an OSLC error.
	 */
	public static String OslcLinkDbOperation_CREATE_LINKS_ERROR;
	public static String OslcLinkDbOperation_DELETE_LINK_ERROR;
	public static String OslcLinkDbOperation_GET_LINKS_ERROR;
	public static String OslcLinkDbOperation_TO_OSLC_LINK_ERROR;

	public static String OslcLinkUtils_GC_RESOLUTION_FAILED;

	public static String OslcProjectAssociationDbOperation_GET_PRODUCT_ASSOCIATIONS_ERROR;
	public static String OslcPropertySetter_UPDATE_ERROR;

	public static String OslcPropertyValidator_READ_ERROR;

	public static String OslcRemoteResourceCreation_GET_SERVICE_PROVIDER_ERROR;
	public static String OslcRemoteResourceCreation_NO_CREATION_FACTORY;
	public static String OslcRemoteResourceCreation_PUT_ERROR;
	public static String OslcRemoteResourceCreation_SERVICE_PROVIDER_ERROR;
	public static String OslcRemoteResourceCreation_SUCCESS_DESCRIPTION;
	public static String OslcRemoteResourceCreation_SUCCESS_DETAILS;

	public static String UpdateLinks_UPDATE_ERROR;
	public static String UpdateLinks_SHAPE_ERROR;

	public static String WindchillLinkingService_DELETION_ERROR;

	/**
	 * Bound with one argument, the service provider id, when the container query cannot be set up.
	 */
	public static String WindchillOslcQuery_INIT_ERROR;
	public static String WhereTermHandlers_OSLC_QUERY_ERROR;

	public static String WorkflowUtils_NOT_INITIALIZED;
	public static String WorkItemRequestDeleteCommand_DELETION_FAILED;

	static {
		// Any read of a field triggers this block first, so a caller never sees the fields before
		// initializeMessages has been handed the class.
		NLS.initializeMessages(Messages.class);
	}

	/**
	 * Private so the class is only used through its static fields.
	 */
	private Messages() {
	}

}
