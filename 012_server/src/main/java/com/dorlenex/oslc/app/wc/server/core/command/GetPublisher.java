/*
 * Describes this server as an OSLC publisher: a fixed title and identifier, the publisher URI from
 * CoreURIFactory as its about, a label copied from the title and a 16x16 icon from the static
 * images resources.
 */
package com.dorlenex.oslc.app.wc.server.core.command;

import com.dorlenex.oslc.app.wc.server.common.OslcConnectCommand;
import com.dorlenex.oslc.app.wc.server.core.CoreURIFactory;

import org.eclipse.lyo.oslc4j.core.model.Publisher;

public class GetPublisher implements OslcConnectCommand<Publisher> {

	@Override
	public Publisher call() {
		CoreURIFactory uriFactory = CoreURIFactory.getInstance();

		Publisher publisher = new Publisher("Windchill - Product Lifecycle Management", "http://publisher.example/application/windchill");
		publisher.setAbout(uriFactory.getPublisher());
		publisher.setLabel(publisher.getTitle());
		publisher.setIcon(uriFactory.getStaticImagesResourcesURI("oslc-windchill-16x16.png"));
		return publisher;
	}

}
