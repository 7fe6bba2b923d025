/*
 * Cleans the names and descriptions of Windchill containers, parts, part masters and change
 * objects by passing each text through one shared non-printable-character sanitizer. Each method
 * pairs the text with a label naming the field and the object's UFID, which the sanitizer gets as
 * context.
 */
package com.dorlenex.oslc.app.wc.server.common.util;

import com.dorlenex.oslc.core.util.Sanitizers;

import java.util.function.BiFunction;
import java.util.function.Supplier;

import wt.change2.VersionableChangeItem;
import wt.inf.container.WTContainer;
import wt.part.WTPart;
import wt.part.WTPartMaster;

public class WindchillSanitizers {
	
	/**
	 * The context is passed as a Supplier, so the label and its UFID lookup are built only if the
	 * sanitizer calls it.
	 */
	private static final BiFunction<String, Supplier<String>, String> NON_PRINTABLE_CHARACTERS = Sanitizers.withContext(Sanitizers.NON_PRINTABLE_CHARACTERS);
	
	public static String projectName(WTContainer container) {
		return NON_PRINTABLE_CHARACTERS.apply(container.getName(), () -> "Name of project " + ObIdUtils.getUfid(container));
	}
	
	public static String projectDescription(WTContainer container) {
		return NON_PRINTABLE_CHARACTERS.apply(container.getDescription(), () -> "Description of project " + ObIdUtils.getUfid(container));
	}
	
	public static String partName(WTPart part) {
		return NON_PRINTABLE_CHARACTERS.apply(part.getName(), () -> "Name of part " + ObIdUtils.getUfid(part));
	}
	
	public static String partName(WTPartMaster part) {
		return NON_PRINTABLE_CHARACTERS.apply(part.getName(), () -> "Name of part " + ObIdUtils.getUfid(part));
	}

	public static String changeObjectName(VersionableChangeItem changeItem) {
		return NON_PRINTABLE_CHARACTERS.apply(changeItem.getName(), () -> "Name of Change Object " + ObIdUtils.getUfid(changeItem));
	}
	
	/**
	 * The text comes from the caller, not the item; the item only supplies the UFID for the
	 * context label.
	 */
	public static String changeObjectDescription(VersionableChangeItem changeItem, String description) {
		return NON_PRINTABLE_CHARACTERS.apply(description, () -> "Description of Change Object " + ObIdUtils.getUfid(changeItem));
	}
	
	private WindchillSanitizers() {
	}
}
