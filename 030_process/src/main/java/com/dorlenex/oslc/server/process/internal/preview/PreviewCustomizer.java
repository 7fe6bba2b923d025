package com.dorlenex.oslc.server.process.internal.preview;

import com.dorlenex.oslc.client.oauth.Friend;
import com.dorlenex.oslc.client.requests.cache.RootServicesCache;
import com.dorlenex.oslc.core.model.RootServices;
import com.dorlenex.oslc.server.process.internal.preview.customizers.DOORSNextPreviewCustomizer;
import com.dorlenex.oslc.server.process.internal.preview.customizers.TeamWorkCloudPreviewCustomizer;

import org.eclipse.lyo.oslc4j.core.model.Compact;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Applies different customization steps on compact previews of different sources according to project ALM.
 */
public class PreviewCustomizer {

	private static final Logger LOGGER = LoggerFactory.getLogger(PreviewCustomizer.class);


	/**
	 * Populates the preview attributes of the specified compact according to project ALM.
	 * @param compact the compact to customize
	 * @param source identifies the compact source
	 */
	public static void customize(Compact compact, Friend source) {
		if (compact == null) {
			return;
		}
		// A null source or any runtime failure while resolving root services or customizing lands
		// in the catch below. The compact is then left as is and the failure is only logged at
		// debug level.
		try {
			// current (TWC, DOORS Next or unknown)
			RootServices rootServices = RootServicesCache.getInstance().getRootServices(source.getRootServices());
			// TWC is tested first, so a descriptor that matches both customizers only gets the TWC
			// customization.
			if (TeamWorkCloudPreviewCustomizer.isApplicableOnCompactOf(rootServices)) {
				// customize Twc preview 
				TeamWorkCloudPreviewCustomizer.customize(compact);
			} else if (DOORSNextPreviewCustomizer.isApplicableOnCompactOf(rootServices)) {
				// customize DOORS Next preview 
				DOORSNextPreviewCustomizer.customize(compact);
			}
		} catch (RuntimeException e) {
			LOGGER.debug("Unable to customize the compact previews of {}", compact.getAbout(), e);
		}
	}

	private PreviewCustomizer() {
		// hidden constructor
	}
}
