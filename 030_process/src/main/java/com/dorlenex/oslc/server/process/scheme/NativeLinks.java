/*
 * Compares how native link type identifiers map to OSLC link types between two process scheme
 * policies, and fills a resource's link properties from native links using the mappings of a
 * container's scheme policy. The static getChanges methods compare two policies directly, or
 * rebuild both sides from each scheme-keyed entry of a change set. An instance comes from of,
 * which looks up the container's policy set once. Then set walks the mappings, keeps those whose
 * link type accepts the resource, and appends the native links fetched through the supplied
 * function.
 */
package com.dorlenex.oslc.server.process.scheme;

import com.dorlenex.oslc.core.model.ResourceProperties;
import com.dorlenex.oslc.core.model.Resources;
import com.dorlenex.oslc.server.process.LinkingTypesStoreException;
import com.dorlenex.oslc.server.process.internal.scheme.ProcessSchemePolicies;
import com.dorlenex.oslc.server.process.internal.scheme.ProcessSchemePolicyValue;
import com.dorlenex.oslc.server.process.model.LinkType;
import com.dorlenex.oslc.server.process.scheme.model.NativeLinkTypeMapping;
import com.dorlenex.oslc.server.process.scheme.model.ProcessSchemePolicy;
import com.dorlenex.oslc.server.process.scheme.model.ProcessSchemePolicySet;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.lyo.oslc4j.core.model.IExtendedResource;
import org.eclipse.lyo.oslc4j.core.model.Link;

public class NativeLinks {

    private final ProcessSchemePolicySet schemePolicies;

    /**
     * Diffs by identifier: the old mappings go into a map, and each new mapping removes its old
     * counterpart and records a change when the link types differ. Whatever stays in the map was
     * dropped and gets an empty current type. For old {a→X, b→Y} and new {a→X, c→Z}, the result is
     * c (none→Z) and then b (Y→none), while a is unchanged. Duplicate identifiers in the old
     * policy make Collectors.toMap throw IllegalStateException.
     */
    public static List<NativeLinkTypeChange> getChanges(ProcessSchemePolicy oldPolicy, ProcessSchemePolicy newPolicy) {
        List<NativeLinkTypeChange> nativeLinkTypeChanges = new ArrayList<>();
        var oldMappings = oldPolicy.getNativeLinkTypeMappings().stream()
                .collect(Collectors.toMap(NativeLinkTypeMapping::getIdentifier, NativeLinkTypeMapping::getLinkType));
        newPolicy.getNativeLinkTypeMappings().forEach(mapping -> {
            var oldLinkType = oldMappings.remove(mapping.getIdentifier());
            if (!Objects.equals(oldLinkType, mapping.getLinkType())) {
                nativeLinkTypeChanges.add(new NativeLinkTypeChange(mapping.getIdentifier(), oldLinkType, mapping.getLinkType()));
            }
        });
        oldMappings.forEach((nativeLinkType, oldLinkType) -> {
            nativeLinkTypeChanges.add(new NativeLinkTypeChange(nativeLinkType, oldLinkType, null));
        });
        return nativeLinkTypeChanges;

    }

    /**
     * Only scheme keys are considered. Each side starts as an empty policy, so a missing previous
     * or current value reports every mapping of the other side as added or removed.
     */
    public static List<NativeLinkTypeChange> getChanges(ProcessSchemePolicyChangeSet schemeChanges) {
        List<NativeLinkTypeChange> nativeLinkTypeChanges = new ArrayList<>();
        schemeChanges.getChanges().forEach( (policyKey, valueChange) -> {
            if (policyKey.isSchemeKey()) {
                var oldPolicy = new ProcessSchemePolicy();
                var newPolicy = new ProcessSchemePolicy();
                valueChange.getPreviousValue().ifPresent(oldValue -> ProcessSchemePolicyValue.of(oldValue).applyOn(oldPolicy));
                valueChange.getCurrentValue().ifPresent(newValue -> ProcessSchemePolicyValue.of(newValue).applyOn(newPolicy));
                nativeLinkTypeChanges.addAll(getChanges(oldPolicy, newPolicy));
            }
        });
        return nativeLinkTypeChanges;
    }

    public static NativeLinks of(String container) {
        var schemePolicies = ProcessSchemePolicies.getSchemePolicies(container);
        return new NativeLinks(schemePolicies);
    }

    private NativeLinks(ProcessSchemePolicySet processSchemePolicySet) {
        this.schemePolicies = processSchemePolicySet;
    }


    public List<NativeLinkTypeMapping> getTypeMappings() {
        return schemePolicies.getSchemePolicy()
                .map(p -> p.getNativeLinkTypeMappings())
                .orElse(Collections.emptyList());
    }

    /**
     * Link types without well-known definitions accept any resource; otherwise the resource must
     * be of the source range type of at least one definition.
     */
    private boolean isResourceInLinkTypeRange(IExtendedResource resource, URI linkType) throws LinkingTypesStoreException {
        Collection<LinkType> wellknownLinkTypes = LinkType.forPropertyDefinition(linkType);
        if (wellknownLinkTypes.isEmpty()) {
            return true;
        }

        return wellknownLinkTypes.stream()
                .map(LinkType::getSourceRange)
                .anyMatch(range -> Resources.isOfType(resource, range));
    }

    /**
     * Appends rather than replaces: links already on the property stay, and a null or empty result
     * for a native identifier adds nothing.
     */
    public void set(Function<String, Collection<Link>> nativeLinks, IExtendedResource resource) throws LinkingTypesStoreException {
        for (var mapping: getTypeMappings()) {
            if (isResourceInLinkTypeRange(resource, mapping.getLinkType())) {
                Collection<Link> artifactLinks = nativeLinks.apply(mapping.getIdentifier());
                if ((artifactLinks != null) && !artifactLinks.isEmpty()) {
                    ResourceProperties.getLinks(resource, mapping.getLinkType()).addAll(artifactLinks);
                }
            }
        }

    }
}
