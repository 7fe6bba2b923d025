package com.dorlenex.oslc.app.jira_cloud.polarion.indexer;

import com.dorlenex.oslc.app.jira_cloud.core.config.ConfigException;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/** Resource types the Polarion indexer discovers and writes to a workbook sheet. */
public enum PolarionResourceType {

    LINKS("links"),
    ASSOCIATIONS("associations");

    private final String sheetName;

    PolarionResourceType(String sheetName) {
        this.sheetName = sheetName;
    }

    /** The workbook sheet name (also its CLI token). */
    public String sheetName() {
        return sheetName;
    }

    /**
     * Resolves CLI tokens to resource types. A {@code null} or empty list selects every type.
     *
     * @throws ConfigException on an unknown token (with the accepted values)
     */
    public static Set<PolarionResourceType> parse(List<String> names) {
        // Null or empty means every type, matching the default of --resource-types.
        if (names == null || names.isEmpty()) {
            return EnumSet.allOf(PolarionResourceType.class);
        }
        // EnumSet drops repeats ("links,links" gives one type) and iterates in declaration order,
        // whatever order the tokens came in.
        EnumSet<PolarionResourceType> types = EnumSet.noneOf(PolarionResourceType.class);
        for (String name : names) {
            // Tokens are trimmed but matched case-sensitively, so "Links" is rejected.
            String trimmed = name.trim();
            // The sheet name doubles as the CLI token, so renaming a sheet also changes the
            // accepted option value.
            types.add(Arrays.stream(values())
                            .filter(type -> type.sheetName.equals(trimmed))
                            .findFirst()
                            .orElseThrow(() -> new ConfigException("Unknown resource type '" + trimmed + "'. Accepted: "
                                    + Arrays.stream(values()).map(PolarionResourceType::sheetName)
                                            .collect(Collectors.joining(", ")))));
        }
        return types;
    }
}
