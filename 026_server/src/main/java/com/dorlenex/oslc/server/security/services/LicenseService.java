/*
 * Serves the server license over REST under /security/license. A GET returns the current license
 * configuration. A POST takes a multipart upload, parses it as a license, stores its text in the
 * server settings and hands the parsed license to the configurator. Both endpoints run the
 * administrator check first, so nothing is read or written unless that check returns normally.
 * Failures become OSLC server errors that are logged and thrown, not returned. After an upload the
 * response carries the refreshed configuration with a warning or success alert, chosen from that
 * configuration's feedback.
 */
package com.dorlenex.oslc.server.security.services;

import com.dorlenex.licensing.ActivationException;
import com.dorlenex.licensing.License;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.SettingStoreException;
import com.dorlenex.oslc.server.Settings;
import com.dorlenex.oslc.server.internal.nls.Errors;
import com.dorlenex.oslc.server.internal.nls.Messages;
import com.dorlenex.oslc.server.internal.util.FileUploadHelper;
import com.dorlenex.oslc.server.model.Feedback;
import com.dorlenex.oslc.server.oauth.OAuthServer;
import com.dorlenex.oslc.server.security.model.LicenseConfiguration;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.fileupload2.core.FileUploadException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * REST services to manage the server license.
 */
@Path("/security/license")
public class LicenseService {

	private static final Logger LOGGER = LoggerFactory.getLogger(LicenseService.class);

	/**
	 * Byte limit for the upload: 100 * 1024 = 102400. It is passed to
	 * FileUploadHelper.getUploadedItem once as is and once doubled (204800).
	 */
	private static final int MAX_FILE_SIZE = 100 * 1024; // 100 KB

	@Context
	private HttpServletRequest request;

	@Context
	private HttpHeaders headers;
	
	/**
	 * Delegates to the OAuth server singleton with the injected request; each endpoint calls this
	 * before touching settings or the configurator.
	 */
	private void validateAdministratorAccess() {
    	OAuthServer.getInstance().validateAdministratorAccess(request);
	}

	@GET
	@Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
	public Response getLicenseConfiguration() {
		validateAdministratorAccess();
		LicenseConfiguration responseEntity;
		try {
			// A SettingStoreException here means the stored configuration could not be read; it is
			// turned into a server error that is logged and thrown.
			responseEntity = LicenseConfigurator.getInstance().getConfiguration(request);
		} catch (SettingStoreException e) {
			String message = Messages.getInstance().LicenseService_GET_ERROR_SETTING_STORE;
			OslcError error = OslcErrors.serverError(Errors.LicenseService_GET_ERROR_SETTING_STORE, message)
					.cause(e)
					.build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
		return OslcResponses.ok(responseEntity).build(request, headers);
	}

	@POST
	@Consumes({ "multipart/form-data" })
	@Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
	public Response addLicense() {
		validateAdministratorAccess();
		try {
			// Reads the "license" form field as text; a missing field or an upload failure
			// surfaces as IOException and maps to the uploading-file error below.
			String license = getUploadedItemAsString(request, "license");
			// The text is parsed before it is stored, so a license that License.read rejects is
			// never saved; the UTF-8 bytes give the parser a stream of the same string that is
			// persisted.
			License validatedLicense = License.read(new ByteArrayInputStream(license.getBytes(StandardCharsets.UTF_8)));
			// Only the raw text is kept, under this settings key; if the write fails with
			// SettingStoreException, the configurator is not notified.
			Settings.server().setString("com.dorlenex.oslc.security.license", license);

			// update license now
			LicenseConfigurator.getInstance().notifyNewLicense(validatedLicense);

			// The configuration is read again after notification, so the returned entity and its
			// feedback reflect the new license.
			LicenseConfiguration responseEntity = LicenseConfigurator.getInstance().getConfiguration(request);
			Feedback feedback = responseEntity.getFeedback();
			OslcResponses.OslcResponseBuilder response = OslcResponses.ok(responseEntity);
			// Errors or warnings in the feedback yield a warning alert, and only feedback with
			// neither yields success; the configuration is returned in both cases.
			if (feedback.hasErrors() || feedback.hasWarnings()) {
				response = response.alertWarning(Messages.getInstance().LicenseService_IMPORT_WARNING);
			} else {
				response = response.alertSuccess(Messages.getInstance().LicenseService_IMPORT_SUCCESS);
			}
			return response.build(request, headers);	

		} catch (IOException e) {
			String message = Messages.getInstance().LicenseService_ERROR_UPLOADING_FILE;
			OslcError error = OslcErrors.serverError(Errors.LicenseService_ERROR_UPLOADING_FILE, message)
					.cause(e)
					.build();
			throw OslcResponses.of(error, LOGGER).buildException();
		} catch (SettingStoreException e) {
			String message = Messages.getInstance().LicenseService_POST_ERROR_SETTING_STORE;
			OslcError error = OslcErrors.serverError(Errors.LicenseService_POST_ERROR_SETTING_STORE, message)
					.cause(e)
					.build();
			throw OslcResponses.of(error, LOGGER).buildException();
		} catch (ActivationException e) {
			// ActivationException comes from License.read, so an invalid license maps to the
			// reading-file error.
			String message = Messages.getInstance().LicenseService_ERROR_READING_FILE;
			OslcError error = OslcErrors.serverError(Errors.LicenseService_ERROR_READING_FILE, message)
					.cause(e)
					.build();
			throw OslcResponses.of(error, LOGGER).buildException();
		} catch (Exception e) {
			// Any other exception, such as a runtime failure during parsing or notification, gets
			// the reading-file message but a distinct unexpected error code.
			String message = Messages.getInstance().LicenseService_ERROR_READING_FILE;
			OslcError error = OslcErrors.serverError(Errors.LicenseService_ERROR_UNEXPECTED_READING_FILE, message)
					.cause(e)
					.build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
	}

	/**
	 * Returns the named multipart field's content as a string. A FileUploadException is wrapped in
	 * IOException, keeping its message and cause, and a null item also throws IOException, so
	 * callers handle one exception type for every upload failure.
	 */
	protected String getUploadedItemAsString(HttpServletRequest request, String field) throws IOException {
		String item;
		try {
			item = FileUploadHelper.getUploadedItem(request, field, MAX_FILE_SIZE, MAX_FILE_SIZE * 2);
		} catch (FileUploadException e) {
			throw new IOException(e.getMessage(), e);
		}
		if (item == null) {
			throw new IOException("No file was found in the uploaded data");
		}

		return item;
	}
}
