/*
 * Lists project association types, each pairing a hyphenated identifier with a flag that tells
 * whether the type is imported during indexing. Types can be looked up by enum name, with one
 * legacy alias, or by identifier.
 */
package com.dorlenex.oslc.app.jira_cloud.indexer.model;

/**
 * Jira project association types.
 * Only indexable types are imported during indexing.
 */
public enum AssociationType {
    /**
     * Only six of the nineteen constants are indexable: TESTED_BY, TRACKS, IMPLEMENTS, TRACKS_RM,
     * RELATED_TO and ARCHITECTED_BY.
     */
    TESTED_BY("tested-by",true),
    TESTS("tests", false),
    TRACKS("tracks",true),
    TRACKED_BY("tracked-by", false),
    VALIDATES("validates", false),
    VALIDATED_BY("validated-by", false),
    VALIDATES_ARCHITECTURE_ELEMENTS("validates-architecture-elements", false),
    VALIDATED_BY_ARCHITECTURE_ELEMENTS("validated-by-architecture-elements", false),
    IMPLEMENTS("implements", true),
    IMPLEMENTED_BY("implemented-by", false),
    TRACKS_RM("tracks-rm",true),
    TRACKED_BY_CM("tracked-by-cm", false),
    RELATED_TO("related-to",true),
    RELATED_TO_AM("related-to-am", false),
    ARCHITECTED_BY("architected-by", true),
    ARCHITECTS("architects", false),
    ELABORATES("elaborates", false),
    ELABORATED_BY("elaborated-by", false),
    RELATED_TO_RM("related-to-rm", false);
      
    private final String identifier;
    private final boolean indexable;
    
    private AssociationType(String identifier, boolean indexable) {
    	this.identifier = identifier;
    	this.indexable = indexable;
	}
    
    public String getIdentifier() {
		return identifier;
	}
    
    /**
     * Resolves an association type from its enum name, mapping the legacy {@code TRACKS_QM}
     * name to {@link #TRACKS}.
     */
    public static AssociationType fromLegacyName(String name) {
        // The alias is checked before valueOf, because valueOf throws IllegalArgumentException for
        // a name with no matching constant and NullPointerException for null.
        if ("TRACKS_QM".equals(name)) {
            return TRACKS;
        }
        return valueOf(name);
    }
    
    /**
     * Scans the constants in declaration order and compares identifiers, so "tracked-by" yields
     * TRACKED_BY. An unknown or null identifier matches nothing and ends in
     * IllegalArgumentException.
     */
    public static AssociationType valueOfId(String identifier) {
    	for (AssociationType associationType : values()) {
			if (associationType.getIdentifier().equals(identifier)) {
				return associationType;
			}
		}
    	throw new IllegalArgumentException("No such association type identified by "+identifier);
    }

    public boolean isIndexable() {
		return indexable;
	}
}
