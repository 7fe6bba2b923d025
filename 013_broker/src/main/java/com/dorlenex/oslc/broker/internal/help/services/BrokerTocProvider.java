package com.dorlenex.oslc.broker.internal.help.services;

import com.dorlenex.solstice.server.help.model.TocProvider;

import java.net.URL;
import java.util.Optional;

/**
 * Help topics of the broker, served as {@code /help/topic/broker/<href>}: the table of contents and the pages under
 * {@code help/broker/} on the class path, apart from the web pages of the same names served under {@code /web}.
 */
public class BrokerTocProvider extends TocProvider {

	private static final String LOCATION = "help/broker/";

	@Override
	public Optional<URL> getToc() {
		return getResource("toc.xml");
	}

	@Override
	public Optional<URL> getResource(String href) {
		return Optional.ofNullable(BrokerTocProvider.class.getClassLoader().getResource(LOCATION + href));
	}

}
