package com.dorlenex.oslc.app.wc.server.common;

import com.ptc.core.lwc.server.PersistableAdapter;
import com.ptc.core.meta.common.FloatingPoint;
import com.ptc.core.meta.common.Hyperlink;
import com.dorlenex.oslc.app.wc.server.common.model.CustomAttributeDefinitionDTO;

import java.net.URI;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.Base64;
import java.util.Date;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.lyo.oslc4j.core.model.Link;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.units.FloatingPointWithUnits;
import wt.units.UnitFormatException;
import wt.units.WTNumberFormatException;
import wt.util.WTException;

/**
 * Cast wndchill object attribute value to OSLC custom resources value and
 * vice-versa
 * 
 */
public class AttributesTypeHelper {
	private static final Logger LOGGER = LoggerFactory.getLogger(AttributesTypeHelper.class);

	private static final String URL_REGEX = "^((((http?|https?|ftps?|gopher|telnet|nntp)://)|(mailto:|news:))(%[0-9A-Fa-f]{2}|[-()_.!~*';/?:@&=+$,A-Za-z0-9])+)([).!';/?:,][[:blank:]])?$"; //$NON-NLS-1$

	private static final Pattern URL_PATTERN = Pattern.compile(URL_REGEX); 

	/**
	 * returns the OSLC attribute from the windchill type
	 * 
	 * @param windchillValue
	 * @return
	 */
	public Object getOslcValue(Object windchillValue) {
		// Returns null for a null input, and also for a hyperlink whose link fails URL_PATTERN.
		// Callers treat null as "no value".
		Object attributeCastedAndValue = null;
		if (windchillValue instanceof Hyperlink) {
			attributeCastedAndValue = getLinkFromHyperLink(windchillValue);
		} else if (windchillValue instanceof FloatingPointWithUnits) {
			attributeCastedAndValue = ((FloatingPointWithUnits) windchillValue).floatValue();
		} else if (windchillValue instanceof FloatingPoint) {
			attributeCastedAndValue = ((FloatingPoint) windchillValue).floatValue();
		} else if (windchillValue instanceof Timestamp || windchillValue instanceof Integer || windchillValue instanceof Long || windchillValue instanceof Boolean) {
			attributeCastedAndValue = windchillValue;
		} else if (windchillValue != null){
			attributeCastedAndValue = windchillValue.toString();
		}
		return attributeCastedAndValue;
	}

	/**
	 * sets the Windchill attribute value from the OSLC type
	 * 
	 * @param persistableAdapter
	 * @param internalName
	 * @param oslcValue
	 * @param customAttributeDefinition
	 * @throws WTException 
	 */
	public void setWindchillValue(PersistableAdapter persistableAdapter, String internalName, Object oslcValue, Optional<CustomAttributeDefinitionDTO> customAttributeDefinition) throws WTException {
		// A null value clears the attribute rather than leaving it untouched.
		if (oslcValue != null) {
			// attributeType is null when there is no definition. Then none of the type-specific
			// branches below can match.
			String attributeType = customAttributeDefinition.isPresent() ? customAttributeDefinition.get().getTypeName() : null;
			// check if it is a custom attribute, need the windchill code to find the allowed value
			String oslcName = customAttributeDefinition.isPresent() ? customAttributeDefinition.get().getOslcName() : internalName;

			// Branch order matters. A URI becomes a hyperlink only when the attribute type says
			// so; otherwise it is read as an encoded allowed-value URI.
			if (oslcValue instanceof URI && Hyperlink.class.getName().equals(attributeType)) {
				persistableAdapter.set(internalName, getHyperLinkFromUri(oslcValue));
			} else if (oslcValue instanceof URI){
				persistableAdapter.set(internalName, getEnumValueFromURI(oslcName, (URI)oslcValue));
			} else if (oslcValue instanceof Date) {
				persistableAdapter.set(internalName, getTimestampFromDate(oslcValue));
			} else if (oslcValue instanceof Link && Hyperlink.class.getName().equals(attributeType)) {
				// For hyperlink attributes the link value is the target URI and its label the
				// hyperlink's label, as getLinkFromHyperLink writes them.
				persistableAdapter.set(internalName, new Hyperlink(((Link) oslcValue).getValue().toString(), ((Link) oslcValue).getLabel()));
			} else if (oslcValue instanceof Link && Timestamp.class.getName().equals(attributeType)) {
				// The date text itself is encoded in the allowed-value URI of the link. If it
				// cannot be parsed, the error is logged and the attribute is left unchanged.
				try {
					String received = getEnumValueFromURI(oslcName, ((Link)oslcValue).getValue());
					// ISO format: YYYY-MM-DDThh:mm:ss
					LocalDateTime parsedDate = java.time.LocalDateTime.parse(received);
					persistableAdapter.set(internalName, Timestamp.valueOf(parsedDate));
				} catch (DateTimeParseException e) {
					LOGGER.error( "Error while parsing date attribute: {} ", ((Link)oslcValue).getValue()); //$NON-NLS-1$
				}
			} else if (oslcValue instanceof Link) {
				persistableAdapter.set(internalName, getEnumValueFromURI(oslcName, ((Link)oslcValue).getValue()));
			} else if (FloatingPointWithUnits.class.getName().equals(attributeType)) {
				// Reached only when attributeType matched, which means the definition is present,
				// so get() cannot be empty here. An unparsable value leaves the attribute unchanged.
				FloatingPointWithUnits quantity = getFloatingPointWithUnitsFromString(oslcValue, customAttributeDefinition.get().getBaseUnitSymbol());
				if (quantity != null) {
					persistableAdapter.set(internalName, quantity);
				}
			} else if (FloatingPoint.class.getName().equals(attributeType)) {
				persistableAdapter.set(internalName, FloatingPoint.valueOf(oslcValue.toString()));
			} else if (oslcValue instanceof Integer && Long.class.getName().equals(attributeType)) {
				persistableAdapter.set(internalName, Long.parseLong(oslcValue.toString()));
			} else {
				persistableAdapter.set(internalName, oslcValue);
			}
		} else {
			persistableAdapter.set(internalName, null);
		}
	}

	/**
	 * @param attributeValue
	 * @return
	 */
	private Link getLinkFromHyperLink(Object attributeValue) {
		// Only links matching URL_PATTERN are converted; anything else yields null.
		Matcher matcher = URL_PATTERN.matcher(((Hyperlink) attributeValue).getLink());
		if (matcher.matches()) {
			URI valeurUri = URI.create(((Hyperlink) attributeValue).getLink());
			String label = ((Hyperlink) attributeValue).getLabel();
			return new Link(valeurUri, label);
		}
		return null;
	}

	/**
	 * @param attributeValue
	 * @return
	 */
	private Hyperlink getHyperLinkFromUri(Object attributeValue) {
		// The URI string is used as both the link and its label.
		return new Hyperlink(((URI) attributeValue).toString(), ((URI) attributeValue).toString());
	}

	/**
	 * @param attributeValue
	 * @return 
	 */
	private Timestamp getTimestampFromDate(Object attributeValue) {
		return new Timestamp(((Date) attributeValue).getTime());
	}

	/**
	 * @param attributeValue
	 * @return 
	 */
	private FloatingPointWithUnits getFloatingPointWithUnitsFromString(Object attributeValue, String baseUnits) {
		FloatingPointWithUnits object = null; 
		try {
			// The value and base unit are joined by a space, e.g. 12.5 and "mm" give "12.5 mm". An
			// unparsable value or unit is logged and yields null, which leaves the attribute unchanged.
			object = FloatingPointWithUnits.valueOf(attributeValue.toString() + " " + baseUnits); //$NON-NLS-1$
		} catch (UnitFormatException | WTNumberFormatException e) {
			LOGGER.error( "Error while parsing quantity attribute: {} ", attributeValue); //$NON-NLS-1$
			return null;
		}
		
		return object;
	}

	/**
	 * get the attribute enumeration value from an URI;<br>
	 * example : get "Documentation" from
	 * "https://windchill.example/cm/allowed-values/CMChangeRequest/&lt;serviceProviderId&gt;/internalName.RG9jdW1lbnRhdGlvbg==" <br>
	 * return null if the URI is null
	 * 
	 * @param attributeName
	 * @param allowedValue
	 * @return
	 */
	public static String getEnumValueFromURI(String attributeName, URI allowedValue) {
		if ( allowedValue == null ) {
			return null;
		}
		// Takes everything after the first "." that follows the attribute name, then
		// Base64-decodes it. Encoding and decoding use the platform default charset.
		String valueEncoded = allowedValue.toString().substring(
				allowedValue.toString().indexOf(".", allowedValue.toString().indexOf(attributeName)) + 1); //$NON-NLS-1$
		return new String(Base64.getDecoder().decode(valueEncoded.getBytes()));
	}

}
