/*
 * Saves friends as attributes of friend elements under a friends root in an XML file, and keeps
 * the last parsed list in memory. load reparses with a SAX handler when nothing is cached or the
 * file's modification time has changed. store rewrites the whole file from the given collection,
 * then drops the cache so the next load reads the file again. The consumer secret is kept
 * Base64-encoded, and readOnly is written only when true.
 */
package com.dorlenex.oslc.server.oauth;

import com.dorlenex.oslc.server.oauth.model.Friend;
import com.dorlenex.solstice.core.util.XmlFactories;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Optional;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.lyo.server.oauth.core.consumer.ConsumerStoreException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Store registered friends into a XML file.
 */
public class FileSystemFriendStore extends AbstractFriendStore {

	private static final String ELEMENT_FRIENDS                = "friends";
	private static final String ELEMENT_FRIEND                 = "friend";
	private static final String ATTRIBUTE_IDENTIFIER           = "id";
	private static final String ATTRIBUTE_TITLE                = "title";
	private static final String ATTRIBUTE_ROOT_SERVICES_URI    = "rootServices";
	/**
	 * The consumer key is held in the attribute named consumerToken.
	 */
	private static final String ATTRIBUTE_CONSUMER_KEY         = "consumerToken";
	private static final String ATTRIBUTE_CONSUMER_SECRET      = "consumerSecret";
	private static final String ATTRIBUTE_READ_ONLY            = "readOnly";

	private final File          file;
	/**
	 * Modification time at the last parse; store sets it to -1.
	 */
	private long                cacheTimestamp;
	/**
	 * Null means nothing is cached, and load then parses the file.
	 */
	private Collection<Friend>  cachedFriends;

	public FileSystemFriendStore(File file) {
		super();
		this.file = file;
	}

	@Override
	public Collection<Friend> load() throws ConsumerStoreException {
		if (!this.file.exists()) {
			return Collections.emptyList();
		}

		final long fileLastModified = this.file.lastModified();
		if (this.cachedFriends == null || this.cacheTimestamp != fileLastModified) {
			this.cachedFriends = doLoad(this.file);
			this.cacheTimestamp = fileLastModified;
		}
		// Read-only view over the cached list. store replaces the list instead of editing it, so
		// earlier views keep their contents.
		return Collections.unmodifiableCollection(this.cachedFriends);
	}

	/**
	 * One Friend per friend element at any depth, matched by qualified name. The rootServices and
	 * consumerSecret attributes must be present: URI.create and getBytes throw a
	 * NullPointerException on null, and it is not wrapped.
	 */
	private static Collection<Friend> doLoad(File file) throws ConsumerStoreException {
		try {
			final Collection<Friend> friends = new ArrayList<>();
			SAXParserFactory factory = XmlFactories.newSAXParserFactory();
			SAXParser parser = factory.newSAXParser();
			parser.parse(file, new DefaultHandler() {

				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
					if (ELEMENT_FRIEND.equals(qName)) {
						Friend friend = new Friend();
						friend.setIdentifier(attributes.getValue(ATTRIBUTE_IDENTIFIER));
						friend.setTitle(attributes.getValue(ATTRIBUTE_TITLE));
						friend.setRootServices(URI.create(attributes.getValue(ATTRIBUTE_ROOT_SERVICES_URI)));
						friend.setConsumerKey(attributes.getValue(ATTRIBUTE_CONSUMER_KEY));
						// MIME Base64 decoding ignores the line breaks that the encoder in store
						// adds after every 76 characters.
						friend.setConsumerSecret(new String(Base64.getMimeDecoder().decode(attributes.getValue(ATTRIBUTE_CONSUMER_SECRET).getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8));
						// Only a present attribute sets the flag: readOnly="false" sets false,
						// while an absent attribute leaves the Friend default.
						Optional.ofNullable(attributes.getValue(ATTRIBUTE_READ_ONLY)).ifPresent(readOnly -> friend.setReadOnly(Boolean.valueOf(readOnly)));
						friends.add(friend);
					}
				}

			});
			return friends;
		} catch (SAXException | IOException | ParserConfigurationException e) {
			throw new ConsumerStoreException(e);
		}
	}

	@Override
	public void store(Collection<Friend> friends) throws ConsumerStoreException {
		try {
			final Document document = XmlFactories.newDocumentBuilder().newDocument();
			final Element root = document.createElement(ELEMENT_FRIENDS);
			document.appendChild(root);

			for (final Friend friend : friends) {
				final Element element = document.createElement(ELEMENT_FRIEND);
				root.appendChild(element);
				element.setAttribute(ATTRIBUTE_IDENTIFIER, friend.getIdentifier());
				element.setAttribute(ATTRIBUTE_TITLE, friend.getTitle());
				element.setAttribute(ATTRIBUTE_ROOT_SERVICES_URI, friend.getRootServices().toString());
				element.setAttribute(ATTRIBUTE_CONSUMER_KEY, friend.getConsumerKey());
				element.setAttribute(ATTRIBUTE_CONSUMER_SECRET, new String(Base64.getMimeEncoder().encode(friend.getConsumerSecret().getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8));
				// Only true is written; false and null both leave the attribute out and read back
				// as the Friend default.
				if (Boolean.TRUE.equals(friend.isReadOnly())) {
					element.setAttribute(ATTRIBUTE_READ_ONLY, Boolean.TRUE.toString());
				}
			}

			final DOMSource source = new DOMSource(document);
			final StreamResult result = new StreamResult(this.file);
			final Transformer transformer = XmlFactories.newTransformerFactory().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			transformer.transform(source, result);
		} catch (final ParserConfigurationException | TransformerException e) {
			throw new ConsumerStoreException(e);
		}

		// make sure we reload the list of friends after saving the new entries
		this.cacheTimestamp = -1;
		// A null cache makes the next load reparse, whatever the file time is.
		this.cachedFriends = null;
	}

}
