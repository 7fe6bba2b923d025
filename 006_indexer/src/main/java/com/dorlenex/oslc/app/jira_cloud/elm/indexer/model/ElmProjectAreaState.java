package com.dorlenex.oslc.app.jira_cloud.elm.indexer.model;

import java.util.Optional;

/**
 * The state of an ELM application's project area.
 */
public record ElmProjectAreaState(String stateId, String locale, boolean publicVisible, boolean memberVisible, boolean specificUserVisible, boolean isProcessProvider, Optional<ElmAssociationsDiff> associationsDiff) {

    /**
     * Builds a state with no associations diff attached.
     */
    public ElmProjectAreaState(String stateId, String locale, boolean publicVisible, boolean memberVisible,
            boolean specificUserVisible, boolean isProcessProvider) {
        this(stateId, locale, publicVisible, memberVisible, specificUserVisible, isProcessProvider, Optional.empty());
    }

    /**
     * @param diff the associations diff to attach to this state (never null, but possibly empty)
     * @return a copy of this state with the associations diff attached
     */
    public ElmProjectAreaState withAssociationsDiff(ElmAssociationsDiff diff) {
        // Optional.of throws on null, enforcing the non-null rule; this state is left unchanged.
        return new ElmProjectAreaState(this.stateId, this.locale, this.publicVisible, this.memberVisible,
                this.specificUserVisible, this.isProcessProvider, Optional.of(diff));
    }
}
