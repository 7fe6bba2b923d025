// Stand-in for the Windchill host class wt.vc.VersionIdentifier.
package wt.vc;

import java.io.Serializable;

/**
 * The letter of a version ("A", "B", ... "Z", "AA", ...) with a sort key ({@code versionSortId}) that orders the
 * versions as text.
 */
public class VersionIdentifier implements Serializable {

    private static final long serialVersionUID = 1L;

    String versionId;
    String versionSortId;

    public VersionIdentifier() {
    }

    public static VersionIdentifier newVersionIdentifier(String versionId) {
        VersionIdentifier identifier = new VersionIdentifier();
        identifier.versionId = versionId;
        identifier.versionSortId = String.format("%010d", rank(versionId));
        return identifier;
    }

    private static long rank(String versionId) {
        long rank = 0;
        for (char c : versionId.toUpperCase().toCharArray()) {
            if (c < 'A' || c > 'Z') {
                throw new IllegalArgumentException("Not a version letter: " + versionId);
            }
            rank = rank * 26 + (c - 'A' + 1);
        }
        return rank;
    }

    public String getValue() {
        return versionId;
    }

    /** The value in its series (the version letters). */
    public wt.series.Series getSeries() {
        return new wt.series.Series(versionId);
    }

    public String getVersionSortId() {
        return versionSortId;
    }

    public VersionIdentifier getSuccessor() {
        long next = rank(versionId) + 1;
        StringBuilder letters = new StringBuilder();
        while (next > 0) {
            next--;
            letters.insert(0, (char) ('A' + next % 26));
            next /= 26;
        }
        return newVersionIdentifier(letters.toString());
    }

    @Override
    public String toString() {
        return versionId;
    }
}
