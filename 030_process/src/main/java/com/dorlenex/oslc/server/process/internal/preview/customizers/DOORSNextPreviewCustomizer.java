package com.dorlenex.oslc.server.process.internal.preview.customizers;

import com.dorlenex.oslc.app.jazz.internal.rm.DOORSNext;
import com.dorlenex.oslc.core.model.RootServices;

import java.net.URI;

import org.eclipse.lyo.oslc4j.core.model.Compact;
import org.eclipse.lyo.oslc4j.core.model.Preview;

/**
 * Class to customize the compact attributes according to project DOORS Next.
 */
public final class DOORSNextPreviewCustomizer {

	private static final String DOORS_NEXT_HOVER_SMALL = "hover=small";
	private static final String DOORS_NEXT_HOVER_LARGE = "hover=large";

	/**
	 * Only adds a large preview. An existing small preview is never modified.
	 */
	public static void customize(Compact compact) {
		createLargePreviewIfMissingOn(compact);
	}

	/**
	 * Add a large preview on the specified compact if the large preview is not available and the small preview is available.
	 */
	public static void createLargePreviewIfMissingOn(Compact compact) {
		// An existing large preview is never replaced, even when it differs from the small one.
		if (compact.getLargePreview() != null) {
			// large preview already available
			return;
		}
		
		Preview smallPreview = compact.getSmallPreview();
		if ((smallPreview == null) || (smallPreview.getDocument() == null)) {
			return;
		}
		// Only "hover=small" as a query parameter, after '?' or '&', is switched. For example
		// ".../x?hover=small&y=1" becomes ".../x?hover=large&y=1". A URL without it is copied
		// unchanged, so the large preview then shows the same document.
		String documentUrl = smallPreview.getDocument().toString();
		
		// the DocumentURI (available only on small preview) shall become the unique Document URI of the large preview
		String largePreviewUrl = documentUrl.replace("?"+DOORS_NEXT_HOVER_SMALL, "?"+DOORS_NEXT_HOVER_LARGE)
				                     .replace("&"+DOORS_NEXT_HOVER_SMALL, "&"+DOORS_NEXT_HOVER_LARGE);
		Preview largePreview = new Preview();
		// URI.create throws IllegalArgumentException on bad syntax, and
		// PreviewCustomizer.customize logs and ignores it.
		largePreview.setDocument(URI.create(largePreviewUrl));
		// by convention the large preview uses the same size hints as the small preview
		largePreview.setHintWidth(smallPreview.getHintWidth());
		largePreview.setHintHeight(smallPreview.getHintHeight());
		// The initial height takes the small preview's hint height, not a separate value.
		largePreview.setInitialHeight(smallPreview.getHintHeight());
		
		compact.setLargePreview(largePreview);
	}

	/**
	 * Tells whether this feature is to be applied for the given root services descriptor.
	 * @param rootServices the associated root services descriptor
	 * @return true if the feature is supported for the given root services descriptor
	 */
	public static boolean isApplicableOnCompactOf(RootServices rootServices) {
		return DOORSNext.isPublisherOf(rootServices);
	}

	private DOORSNextPreviewCustomizer() {
		// hidden constructor
	}
}
