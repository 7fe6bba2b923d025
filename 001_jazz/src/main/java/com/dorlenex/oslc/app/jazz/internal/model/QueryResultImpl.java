/*
 * Turns the bindings of one Atom query-result entry into a name-to-value map and answers typed
 * lookups from it. The map is built once, on the first lookup, by BindingParser, which reads uri
 * children as URI and literal children as Date, Boolean, Integer or String according to their
 * datatype attribute. Each getter casts the stored value, so a name that is absent gives null,
 * while asking for the wrong type throws ClassCastException.
 */
package com.dorlenex.oslc.app.jazz.internal.model;

import com.dorlenex.oslc.app.jazz.internal.atom.AtomEntry;
import com.dorlenex.oslc.app.jazz.model.QueryResult;
import com.dorlenex.oslc.core.rdf.Model;
import com.dorlenex.oslc.core.rdf.jena.JenaProvider;
import com.dorlenex.solstice.core.util.Strings;

import java.net.URI;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Callable;

import org.eclipse.lyo.oslc4j.core.model.ValueType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Provides access to information embedded in a single <tt>bindings</tt> element of a Query Response Atom entry.
 */
class QueryResultImpl implements QueryResult {

	private static class BindingParser implements Callable<Map<String, Object>> {

		private final Element content;
		private Model model;

		private BindingParser(Element content) {
			this.content = content;
		}

		/**
		 * The Jena model is created on the first date and then reused for later dates of the same
		 * parser; the literal becomes a typed xsd:dateTime value, then a Calendar, then a Date.
		 */
		private Date parseDate(String literal) {
			// parse using Jena
			if (this.model == null) {
				this.model = JenaProvider.models().create();
			}
			Object xsdDateTime = this.model.createTypedLiteral(literal, JenaProvider.dataTypes().XSD_DATE_TIME()).getValue();
			Calendar calendar = JenaProvider.dataTypes().getXsdDateTimeAsCalendar(xsdDateTime);
			return calendar.getTime();
		}

		@Override
		public Map<String, Object> call() {
			Map<String, Object> bindings = new HashMap<>();

			NodeList nodes = this.content.getChildNodes();
			int size = nodes.getLength();
			for (int i = 0; i < size; i++) {
				Object node = nodes.item(i);
				// Only direct children of the content element named binding are read; any other
				// node is ignored.
				if (node instanceof Element binding && "binding".equals(binding.getTagName())) {
					// loop here since all bindings are nested into <binding> elements
					String bindingName = binding.getAttribute("name");
					// Bindings without a non-empty name are skipped; if a name repeats, the later
					// binding overwrites the earlier one in the map.
					if (Strings.nonEmpty(bindingName)) {
						// Uses the first element child node as the value element, skipping text nodes
						// before it.
						Node first = binding.getFirstChild();
						while (first != null && !(first instanceof Element)) {
							first = first.getNextSibling();
						}
						Element child = (Element) first;
						Object value = getValue(child);
						// Value elements other than uri or literal yield null and are not stored,
						// so their lookups behave like absent names.
						if (value != null) {
							bindings.put(bindingName, value);
						}
					}
				}
			}
			return bindings;
		}

		private Object getValue(Element child) {
			if ("uri".equals(child.getTagName())) {
				return URI.create(child.getTextContent());
			}
			if ("literal".equals(child.getTagName())) {
				String literal = child.getTextContent();
				String datatype = child.getAttribute("datatype");
				// try some OSLC types
				// NB: better to check against other types from XSD
				if (ValueType.DateTime.toString().equals(datatype)) {
					return parseDate(literal); // ISO 8601
				} else if (ValueType.Boolean.toString().equals(datatype)) {
					// Boolean.valueOf gives true only for "true" in any letter case, and false for
					// any other text.
					return Boolean.valueOf(literal);
				} else if (ValueType.Integer.toString().equals(datatype)) {
					// Throws NumberFormatException for text that is not a whole number within int
					// range.
					return Integer.valueOf(literal);
				} else {
					// Any other or missing datatype keeps the raw text.
					return literal;
				}
			}
			return null;
		}

	}

	private final AtomEntry entry;
	private Map<String, Object> bindings;

	QueryResultImpl(AtomEntry entry) {
		this.entry = entry;
	}

	private Map<String, Object> getBindings() {
		// lazy initialization
		if (this.bindings == null) {
			// Set to an empty map first, so an entry without content is cached as empty and not
			// parsed again on later lookups.
			this.bindings = new HashMap<>();
			Optional<Element> content = this.entry.getContentResult();
			if (content.isPresent()) {
				this.bindings = new BindingParser(content.get()).call();
			}
		}
		return this.bindings;
	}

	@Override
	public URI getURI(String title) {
		return (URI) getBindings().get(title);
	}

	@Override
	public String getString(String title) {
		return (String) getBindings().get(title);
	}

	@Override
	public Boolean getBoolean(String title) {
		return (Boolean) getBindings().get(title);
	}

	@Override
	public Integer getInteger(String title) {
		return (Integer) getBindings().get(title);
	}

	@Override
	public Date getDate(String title) {
		return (Date) getBindings().get(title);
	}

}
