package com.dorlenex.oslc.server.process.internal.preview.customizers;

import com.dorlenex.oslc.core.model.RootServices;

import org.eclipse.lyo.oslc4j.core.model.Compact;
import org.eclipse.lyo.oslc4j.core.model.Preview;

/**
 * Class to manage TWC specific preview features.
 */
public final class TeamWorkCloudPreviewCustomizer {

	/**
	 * Magic realm name to tag Twc providers to get specific management
	 */
	public static final String TWC_OAUTH_REALM_NAME = "TWC";

	private static final String TWC_LARGE_PREVIEW_SIZE = "800px";

	/**
	 * Set the preview size to apply on all Twc preview
	 */
	public static void customize(Compact compact) {
		setTeamworkCloudPreviewSize(compact);
	}

	/**
	 * Set the preview size to apply on all Twc preview
	 */
	public static void setTeamworkCloudPreviewSize(Compact compact) {
		// An existing large preview is resized in place. Otherwise a new one is built from the
		// small preview's document.
		Preview preview = compact.getLargePreview();
		if (preview == null) {
			// Twc provides only small preview, copy them into large
			preview = compact.getSmallPreview();
			if ((preview == null) || (preview.getDocument() == null)) {
				return;
			}
			// Only the document is copied. The small preview's size hints are ignored because all
			// three sizes are overwritten below.
			preview = new Preview();
			preview.setDocument(compact.getSmallPreview().getDocument());
			compact.setLargePreview(preview);
		}
		// Width, hint height and initial height are all forced to 800px, replacing whatever the
		// provider sent.
		preview.setHintWidth(TWC_LARGE_PREVIEW_SIZE);
		preview.setHintHeight(TWC_LARGE_PREVIEW_SIZE);
		preview.setInitialHeight(TWC_LARGE_PREVIEW_SIZE);
	}

	/**
	 * Tells whether this feature is to be applied for the given root services descriptor.
	 * @param rootServices the associated root services descriptor
	 * @return true if the feature is supported for the given root services descriptor
	 */
	public static boolean isApplicableOnCompactOf(RootServices rootServices) {
		// we prefer testing the "magic word" in OauthRealmName rather than the Url to avoir any configuration :(
		return TWC_OAUTH_REALM_NAME.equals(rootServices.getOAuthRealmName());
	}

	private TeamWorkCloudPreviewCustomizer() {
		// hidden constructor
	}
}
