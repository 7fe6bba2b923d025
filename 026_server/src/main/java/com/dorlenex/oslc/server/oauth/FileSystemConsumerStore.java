/*
 * Keeps OAuth consumers in an XML file of RDF shape and serves them from an in-memory map keyed by
 * consumer key. Reads go through load, which reparses the file with doLoad when the cache is empty
 * or the file's modification time differs from the one recorded at the last parse. Each change
 * (add, remove, update) copies the current map, edits the copy and hands all its values to store.
 * store rewrites the whole file and then clears the cache, so the next load reparses it. The
 * secret is written Base64-encoded, and the read-only flag and functional user are optional child
 * elements.
 */
package com.dorlenex.oslc.server.oauth;

import com.dorlenex.solstice.core.util.XmlFactories;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import net.oauth.OAuthMessage;

import org.eclipse.lyo.server.oauth.core.consumer.ConsumerStore;
import org.eclipse.lyo.server.oauth.core.consumer.ConsumerStoreException;
import org.eclipse.lyo.server.oauth.core.consumer.LyoOAuthConsumer;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

@SuppressWarnings("javadoc")
public class FileSystemConsumerStore implements ConsumerStore {

	private static final String      NAMESPACE               = "http://eclipse.org/lyo/server/oauth#";
	/**
	 * Elements are written in the namespace above but read back with getElementsByTagName, which
	 * matches the qualified name, so a file is only understood when it uses exactly this prefix.
	 */
	private static final String      PREFIX                  = "j.0";
	private static final String      PREFIX_LITERAL          = PREFIX + ":";
	private static final String      RDF_ELEMENT             = "rdf:RDF";
	private static final String      CONSUMER_ELEMENT        = PREFIX_LITERAL + "Consumer";
	private static final String      CONSUMER_NAME           = PREFIX_LITERAL + "consumerName";
	private static final String      CONSUMER_KEY            = PREFIX_LITERAL + "consumerKey";
	private static final String      CONSUMER_SECRET         = PREFIX_LITERAL + "consumerSecret";
	private static final String      PROVISIONAL             = PREFIX_LITERAL + "provisional";
	private static final String      TRUSTED                 = PREFIX_LITERAL + "trusted";
	private static final String      FUNCTIONAL_USER         = PREFIX_LITERAL + "functionalUser";
	private static final String      READ_ONLY               = PREFIX_LITERAL + "readOnly";

	private final File               file;
	/**
	 * Modification time of the file at the last parse; store sets it to -1.
	 */
	private long                     cacheTimestamp;
	/**
	 * Consumers from the last parse, keyed by consumer key. The map is replaced as a whole and
	 * never edited in place, so views handed out by load keep showing the map they were made from.
	 */
	private Map<String, LyoOAuthConsumer> cachedConsumers = new HashMap<>();

	public FileSystemConsumerStore(File file) {
		super();
		this.file = file;
	}

	/**
	 * A missing file yields a fresh, empty, modifiable map; otherwise an unmodifiable view of the
	 * cache is returned. A zero-length file is never parsed, so the cache is returned as it
	 * stands.
	 */
	public Map<String, LyoOAuthConsumer> load() throws ConsumerStoreException {
		if (!this.file.exists()) {
			return new HashMap<>();
		}

		final long fileLastModified = this.file.lastModified();
		// Reparse when the cache is empty or the file time has moved. An empty cache therefore
		// forces a parse on every call, including for a file that has no Consumer elements.
		if (this.file.length() != 0 && (this.cachedConsumers.isEmpty() || this.cacheTimestamp != fileLastModified)) {
			this.cachedConsumers = doLoad(this.file);
			this.cacheTimestamp = fileLastModified;
		}
		return Collections.unmodifiableMap(this.cachedConsumers);
	}

	/**
	 * Builds one consumer per Consumer element found anywhere in the document. The key, secret,
	 * name, provisional and trusted children must exist: otherwise item(0) is null and
	 * getTextContent throws a NullPointerException that the catch below does not wrap. Parser and
	 * I/O failures become ConsumerStoreException.
	 */
	private static Map<String, LyoOAuthConsumer> doLoad(File file) throws ConsumerStoreException {
		try {
			Map<String, LyoOAuthConsumer> consumers = new HashMap<>();
			Document doc = XmlFactories.newDocumentBuilder().parse(file);
			NodeList elements = doc.getElementsByTagName(CONSUMER_ELEMENT);

			for (int i = 0; i < elements.getLength(); i++) {
				Node node = elements.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element element = (Element) node;
					LyoOAuthConsumer consumer = new LyoOAuthConsumer(getTextContent(element, CONSUMER_KEY), getBase64DecodedContent(element, CONSUMER_SECRET));
					consumer.setName(getTextContent(element, CONSUMER_NAME));
					consumer.setProvisional(getBooleanContent(element, PROVISIONAL));
					consumer.setTrusted(getBooleanContent(element, TRUSTED));
					// An absent readOnly element stores a null property; setReadOnly writes the
					// property back only when it is a Boolean.
					consumer.setProperty("http://open-services.net/ns/core#readOnly", isReadOnly(element));
					NodeList user = element.getElementsByTagName(FUNCTIONAL_USER);
					if (user.getLength() > 0) {
						// Only the first functionalUser element counts; without one the property
						// is left unset.
						FunctionalUser.set(consumer, Optional.of(new FunctionalUser(user.item(0).getTextContent())));
					}
					// When a key repeats in the file, the last element wins.
					consumers.put(consumer.getKey(), consumer);
				}
			}
			return consumers;
		} catch (final DOMException | SAXException | IOException | ParserConfigurationException e) {
			throw new ConsumerStoreException(e);
		}
	}

	private static Boolean isReadOnly(Element element) {
		return Optional.ofNullable(element.getElementsByTagName(READ_ONLY).item(0))
		.map(Node::getTextContent)
		.map(Boolean::valueOf)
		.orElse(null);
	}

	/**
	 * Takes the text of the first descendant with that qualified name, at any depth below the
	 * element.
	 */
	private static String getTextContent(Element element, String tagName) {
		return element.getElementsByTagName(tagName).item(0).getTextContent();
	}

	/**
	 * Boolean.valueOf is true only for "true" in any case: "TRUE" gives true, while "yes" or "1"
	 * give false.
	 */
	private static boolean getBooleanContent(Element element, String tagName) {
		return Boolean.valueOf(getTextContent(element, tagName));
	}

	/**
	 * The MIME decoder skips the line breaks that the MIME encoder in
	 * createConsumerBase64Attribute inserts every 76 output characters, so long secrets
	 * round-trip. For example, "c2VjcmV0" decodes to "secret".
	 */
	private static String getBase64DecodedContent(Element element, String tagName) throws UnsupportedEncodingException {
		String text = getTextContent(element, tagName);
		return new String(Base64.getMimeDecoder().decode(text.getBytes(StandardCharsets.UTF_8.name())), StandardCharsets.UTF_8.name());
	}

	/**
	 * Replaces the file with exactly the given consumers, in iteration order. Only parser and
	 * transformer failures become ConsumerStoreException.
	 */
	public void store(Collection<LyoOAuthConsumer> consumers) throws ConsumerStoreException {
		try {
			final Document document = XmlFactories.newDocumentBuilder().newDocument();
			document.createAttributeNS(NAMESPACE, PREFIX);
			final Element root = document.createElementNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", RDF_ELEMENT);
			document.appendChild(root);
			// The prefix declaration is set by hand on the root, so the serializer writes
			// xmlns:j.0 once there for all Consumer children.
			root.setAttribute("xmlns:" + PREFIX, NAMESPACE);

			for (final LyoOAuthConsumer consumer : consumers) {
				final Element element = document.createElementNS(NAMESPACE, CONSUMER_ELEMENT);
				root.appendChild(element);

				createConsumerAttribute(element, CONSUMER_NAME, consumer.getName());
				createConsumerAttribute(element, CONSUMER_KEY, consumer.getKey());
				createConsumerBase64Attribute(element, CONSUMER_SECRET, consumer.consumerSecret);
				createConsumerBooleanAttribute(element, PROVISIONAL, consumer.isProvisional());
				createConsumerBooleanAttribute(element, TRUSTED, consumer.isTrusted());
				setReadOnly(element, consumer);
				Optional<FunctionalUser> functionalUser = FunctionalUser.of(consumer);
				if (functionalUser.isPresent()) {
					createConsumerAttribute(element, FUNCTIONAL_USER, functionalUser.get().getIdentifier());
				}
			}

			final DOMSource source = new DOMSource(document);
			final StreamResult result = new StreamResult(this.file);
			final Transformer transformer = XmlFactories.newTransformerFactory().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, StandardCharsets.UTF_8.name());
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			transformer.transform(source, result);
		} catch (final ParserConfigurationException | TransformerException e) {
			throw new ConsumerStoreException(e);
		}

		// make sure we reload the list of consumers after saving the new entries
		this.cacheTimestamp = -1;
		// Emptying the map is enough to force the next load to reparse, because load reloads
		// whenever the cache is empty.
		this.cachedConsumers = new HashMap<>();
	}

	/**
	 * A property that is absent or not a Boolean writes no readOnly element, and doLoad reads that
	 * back as null.
	 */
	private void setReadOnly(Element element, LyoOAuthConsumer consumer) {
		Object readOnly = consumer.getProperty("http://open-services.net/ns/core#readOnly");
		if (readOnly instanceof Boolean) {
			createConsumerBooleanAttribute(element, READ_ONLY, (Boolean) readOnly);
		}
	}

	/**
	 * Appends a child element, not an attribute, in the store's namespace, holding the value as
	 * text.
	 */
	private static Element createConsumerAttribute(Element parent, String elementName, String value) {
		Element element = parent.getOwnerDocument().createElementNS(NAMESPACE, elementName);
		parent.appendChild(element);
		element.setTextContent(value);
		return element;
	}

	private static Element createConsumerBooleanAttribute(Element parent, String elementName, boolean value) {
		return createConsumerAttribute(parent, elementName, String.valueOf(value));
	}

	private static Element createConsumerBase64Attribute(Element parent, String elementName, String value) {
		String encoded = new String(Base64.getMimeEncoder().encode(value.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		return createConsumerAttribute(parent, elementName, encoded);
	}

	/**
	 * Hands out copies, so callers can change them without touching the cache; the returned
	 * collection is unmodifiable.
	 */
	@Override
	public Collection<LyoOAuthConsumer> getAllConsumers() throws ConsumerStoreException {
		final Collection<LyoOAuthConsumer> result = new ArrayList<>();
		for (final LyoOAuthConsumer consumer : load().values()) {
			result.add(copy(consumer));
		}
		return Collections.unmodifiableCollection(result);
	}

	/**
	 * Carries over only key, secret, name, provisional, trusted, functional user and readOnly; any
	 * other property is dropped.
	 */
	private LyoOAuthConsumer copy(LyoOAuthConsumer consumer) {
		LyoOAuthConsumer copy = new LyoOAuthConsumer(consumer.getKey(), consumer.consumerSecret);
		copy.setName(consumer.getName());
		copy.setProvisional(consumer.isProvisional());
		copy.setTrusted(consumer.isTrusted());
		FunctionalUser.set(copy, FunctionalUser.of(consumer));
		copy.setProperty("http://open-services.net/ns/core#readOnly", consumer.getProperty("http://open-services.net/ns/core#readOnly"));
		return copy;
	}

	@Override
	public LyoOAuthConsumer addConsumer(LyoOAuthConsumer consumer) throws ConsumerStoreException {
		// load may return an unmodifiable view, so the edit happens on a copy. Adding an existing
		// key replaces that entry and returns the old consumer, otherwise null; the file is
		// rewritten either way.
		final Map<String, LyoOAuthConsumer> consumers = new HashMap<>(load());
		final LyoOAuthConsumer previousConsumer = consumers.put(consumer.getKey(), consumer);
		this.store(consumers.values());
		return previousConsumer;
	}

	@Override
	public LyoOAuthConsumer removeConsumer(String identifier) throws ConsumerStoreException {
		// The file is rewritten only when the key was present. An unknown key returns null and
		// leaves the file untouched.
		final Map<String, LyoOAuthConsumer> consumers = new HashMap<>(load());
		final LyoOAuthConsumer consumerToRemove = consumers.remove(identifier);
		if (consumerToRemove != null) {
			this.store(consumers.values());
		}
		return consumerToRemove;
	}

	@Override
	public LyoOAuthConsumer updateConsumer(LyoOAuthConsumer consumer) throws ConsumerStoreException {
		// An absent key is still inserted and written, but the method then returns null. Replacing
		// a key returns the given consumer, not the old one.
		final Map<String, LyoOAuthConsumer> consumers = new HashMap<>(load());
		final LyoOAuthConsumer previousConsumer = consumers.put(consumer.getKey(), consumer);
		this.store(consumers.values());
		return previousConsumer == null ? null : consumer;
	}

	@Override
	public LyoOAuthConsumer getConsumer(OAuthMessage message) throws ConsumerStoreException, IOException {
		return getConsumer(message.getConsumerKey());
	}

	@Override
	public LyoOAuthConsumer getConsumer(String key) throws ConsumerStoreException {
		// Returns the cached instance itself, not a copy as getAllConsumers does, or null for an
		// unknown key.
		return load().get(key);
	}

	@Override
	public void closeConsumerStore() {
		// nothing to do
	}

}
