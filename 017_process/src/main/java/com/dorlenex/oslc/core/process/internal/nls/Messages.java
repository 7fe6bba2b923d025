/*
 * Supplies localized display titles for enumeration values. Each public String field holds one
 * title, and its name is an enum's simple class name, an underscore and the constant name.
 * getInstance passes a locale list to a MessagesProvider built for this class and returns the
 * Messages instance it yields. getEnumTitle derives the field name from an enum constant, then
 * reads that field by reflection from the instance for the requested locales. When the lookup
 * fails it falls back to the raw field name.
 */
package com.dorlenex.oslc.core.process.internal.nls;

import com.dorlenex.solstice.core.util.MessagesProvider;
import com.dorlenex.solstice.core.util.NLS;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;

import org.slf4j.LoggerFactory;

public class Messages extends NLS {

	/**
	 * A single provider for the whole class; every getInstance call goes through it, so
	 * MessagesProvider decides which instance serves a given locale list.
	 */
	private static final MessagesProvider<Messages> PROVIDER = new MessagesProvider<>(Messages.class);

	public static Messages getInstance(List<Locale> locales) {
		return PROVIDER.getInstance(locales);
	}
	
	/**
	 * getEnumTitle matches these names by reflection, so each must be spelled exactly as the enum
	 * simple name, an underscore and the constant name; renaming one makes its lookup fall back to
	 * the raw name.
	 */
	public String Domain_ARCHITECTURE_MANAGEMENT;
	public String Domain_CHANGE_MANAGEMENT;
	public String Domain_CONFIGURATION_MANAGEMENT;
	public String Domain_QUALITY_MANAGEMENT;
	public String Domain_REQUIREMENT_MANAGEMENT;
	public String Domain_SOFTWARE_CONFIGURATION_MANAGEMENT;

	public String ResourceType_ARCHITECTURE_RESOURCE;
	public String ResourceType_CHANGE_REQUEST;
	public String ResourceType_CHANGE_SET;
	public String ResourceType_DELIVERABLE;
	public String ResourceType_REQUIREMENT;
	public String ResourceType_REQUIREMENT_COLLECTION;
	public String ResourceType_TEST_CASE;
	public String ResourceType_TEST_EXECUTION_RECORD;
	public String ResourceType_TEST_PLAN;
	public String ResourceType_TEST_RESULT;
	public String ResourceType_TEST_SCRIPT;

	public String AssociationType_DEFECTS;
	public String AssociationType_QM_TASKS;
	public String AssociationType_REQUIREMENTS;
	public String AssociationType_ARCHITECTURE_ELEMENTS;
	public String AssociationType_IMPLEMENTATION_REQUESTS;
	public String AssociationType_REQUIREMENTS_CHANGE_REQUESTS;

	public String AssociationType_RELATED_CHANGE_REQUESTS;
	public String AssociationType_CHANGE_REQUESTS;
	public String AssociationType_RELATED_REQUIREMENTS;
	public String AssociationType_RELATED_ARCHITECTURE_ARTIFACTS;

	/**
	 * For example, the constant TRACE of an enum whose simple name is LinkType yields the field
	 * name LinkType_TRACE, which resolves to the field of that name in this group.
	 */
	public String LinkType_AFFECTED_BY;
	public String LinkType_AFFECTED_BY_CHANGE_REQUEST;
	public String LinkType_AFFECTED_BY_DEFECT;
	public String LinkType_AFFECTS_PLAN_ITEM;
	public String LinkType_AFFECTS_REQUIREMENT;
	public String LinkType_AFFECTS_TEST_RESULT;
	public String LinkType_ALLOCATED_BY;
	public String LinkType_ALLOCATES;
	public String LinkType_BLOCKED_BY_CHANGE_REQUEST;
	public String LinkType_BLOCKS_TEST_EXECUTION_RECORD;
	public String LinkType_CONSTRAINED_BY;
	public String LinkType_CONSTRAINS;
	public String LinkType_DECOMPOSED_BY;
	public String LinkType_DECOMPOSES;
	public String LinkType_DERIVES;
	public String LinkType_DERIVES_FROM_ARCHITECTURE_ELEMENT;
	public String LinkType_ELABORATED_BY;
	public String LinkType_ELABORATED_BY_ARCHITECTURE_ELEMENT;
	public String LinkType_ELABORATES;
	public String LinkType_IMPLEMENTED_BY;
	public String LinkType_IMPLEMENTS_REQUIREMENT;
	public String LinkType_REFERENCES;
	public String LinkType_REALIZED_BY;
	public String LinkType_REALIZES;
	public String LinkType_REFINE;
	public String LinkType_REFINED_BY_ARCHITECTURE_ELEMENT;
	public String LinkType_RELATED_CHANGE_REQUEST;
	public String LinkType_RELATED_TEST_PLAN;
	public String LinkType_RELATED_TEST_CASE;
	public String LinkType_RELATED_TEST_EXECUTION_RECORD;
	public String LinkType_RELATED_TEST_SCRIPT;
	public String LinkType_SATISFY;
	public String LinkType_SATISFIED_BY;
	public String LinkType_SATISFIED_BY_ARCHITECTURE_ELEMENT;
	public String LinkType_SPECIFIED_BY;
	public String LinkType_SPECIFIES;
	public String LinkType_TESTED_BY_TEST_CASE;
	public String LinkType_TESTS_CHANGE_REQUEST;
	public String LinkType_TRACE;
	public String LinkType_TRACED_BY_ARCHITECTURE_ELEMENT;
	public String LinkType_TRACKED_BY;
	public String LinkType_TRACKED_BY_AM;
	public String LinkType_TRACKED_WORK_ITEM;
	public String LinkType_TRACKS_AM;
	public String LinkType_TRACKS_CHANGE_SET;
	public String LinkType_TRACKS_REQUIREMENT;
	public String LinkType_TRACKS_WORK_ITEM;
	public String LinkType_VALIDATED_BY;
	public String LinkType_VALIDATES_ARCHITECTURE_ELEMENT;
	public String LinkType_VALIDATES_REQUIREMENT;
	public String LinkType_VALIDATES_REQUIREMENT_COLLECTION;

	public String Usage_DEFAULT;
	public String Usage_DEFECT;
	public String Usage_IMPLEMENTATION_REQUEST;
	public String Usage_QUALITY_TASK;
	public String Usage_REQUIREMENT_CHANGE_REQUEST;

	/**
	 * @return the localized title for the given enumeration value
	 */
	public static String getEnumTitle(Enum<?> enumeration, List<Locale> locales) {
		// compute the field name
		String fieldName = enumeration.getClass().getSimpleName() + "_" + enumeration.name();
		// call typed method
		return getEnumTitle(enumeration.getClass(), fieldName, locales);
	}

	/**
	 * @return the localized title for the given enumeration field name in the messages resource file
	 */
	public static String getEnumTitle(Class<?> enumerationType, String fieldName, List<Locale> locales) {
		// The search always runs on Messages itself, whatever enumerationType is passed; that type
		// only names the logger and appears in the error message. getDeclaredField sees only
		// fields declared here, not ones inherited from NLS, and a field that exists but holds
		// null is returned as null.
		try {
			// find the field matching the field name
			Field field = Messages.class.getDeclaredField(fieldName);
			// use it to return the translated value
			return (String) field.get(getInstance(locales));
		}
		catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) { // NOSONAR
			// return the default field name
			LoggerFactory.getLogger(enumerationType).error("Failed to translate {} {}", enumerationType.getSimpleName(), fieldName, e);
			// Returning the computed name, such as LinkType_TRACE, gives the caller a readable
			// fallback instead of an exception.
			return fieldName;
		}
	}

}
