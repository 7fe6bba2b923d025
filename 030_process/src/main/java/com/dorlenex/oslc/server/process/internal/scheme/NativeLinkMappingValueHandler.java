/*
 * Reads and writes the "nvlk" terms that map a native identifier to a link type, each written as
 * the identifier, a "|" and the numeric id from LinkTypeUriId. addValue parses one term into a
 * NativeLinkTypeMapping and adds it to the policy, and getValues turns each mapping back into such
 * a string.
 */
package com.dorlenex.oslc.server.process.internal.scheme;

import com.dorlenex.oslc.server.process.scheme.InvalidProcessSchemePolicyException;
import com.dorlenex.oslc.server.process.scheme.model.NativeLinkTypeMapping;
import com.dorlenex.oslc.server.process.scheme.model.ProcessSchemePolicy;
import com.dorlenex.solstice.core.util.Strings;

import java.net.URI;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class NativeLinkMappingValueHandler extends PolicyValueHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(NativeLinkMappingValueHandler.class);

    private static final String NVLK_MAPPING_SEPARATOR = "|";

    private final ProcessSchemePolicy policy;

    NativeLinkMappingValueHandler(ProcessSchemePolicy policy) {
        super("nvlk");
        this.policy = policy;
    }

    @Override
    protected void addValue(String value) {
        // The separator is quoted because "|" means alternation in a regex. For example, "story|2"
        // yields identifier "story" and the URI at id 2.
        String[] pair = value.split(Pattern.quote(NVLK_MAPPING_SEPARATOR));
        // A value with an empty id such as "story|" splits into one element and is rejected here.
        // A digit string too large for an int makes parseInt throw, and handle logs that failure.
        if (pair.length == 2 && !Strings.isEmpty(pair[0]) && pair[1].matches("\\d+")) {
            Optional<URI> linkType = LinkTypeUriId.get(Integer.parseInt(pair[1]));
            if (linkType.isEmpty()) {
                LOGGER.warn("Unknown native link type identifier: {}", pair[1]);
                return;
            }
            NativeLinkTypeMapping mapping = new NativeLinkTypeMapping();
            mapping.setIdentifier(pair[0]);
            mapping.setLinkType(linkType.get());
            policy.addNativeLinkTypeMapping(mapping);
        } else {
            LOGGER.warn("Unexpected content for policy native link value: {}", value);
        }
    }

    @Override
    protected List<String> getValues() throws InvalidProcessSchemePolicyException {
        List<String> values = new ArrayList<>(policy.getNativeLinkTypeMappings().size());
        for (NativeLinkTypeMapping m : policy.getNativeLinkTypeMappings()) {
            Optional<Integer> linkTypeUriId = LinkTypeUriId.of(requireNonNull(m.getLinkType(), "linkType"));
            if (linkTypeUriId.isEmpty()) {
                throw new InvalidProcessSchemePolicyException("No LinkType URI identifier exists for " + m.getLinkType());
            }
            values.add(requireNonNull(m.getIdentifier(), "identifier") + NVLK_MAPPING_SEPARATOR + linkTypeUriId.get());
        }
        // Sorting is by string, so "a|10" comes before "a|2"; it makes the output order
        // independent of the order of the mappings.
        values.sort(Comparator.naturalOrder());
        return values;
    }

}
