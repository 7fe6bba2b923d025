/*
 * Checks whether the remote OSLC resources linked to a Windchill part or change object carry a
 * given property value, and reports the outcome as workflow feedback. The constructor loads the
 * object's stored links and an optional client once. Each validate call resolves every selected
 * link's URI in its global configuration, fetches the remote descriptor, and sorts the link into
 * the matching or non-matching list on the shared feedback. Only after that does the subclass's
 * validateResult judge the split, and formatResponse turns the verdict into a success or error
 * message unless an error was already recorded.
 */
package com.dorlenex.oslc.app.wc.server.process.workflow;

import com.dorlenex.oslc.app.wc.server.common.util.ObIdUtils;
import com.dorlenex.oslc.app.wc.server.process.WindchillGlobalConfigurationResolver;
import com.dorlenex.oslc.app.wc.server.process.db.OslcLink;
import com.dorlenex.oslc.app.wc.server.process.db.OslcLinkDbOperation;
import com.dorlenex.oslc.app.wc.server.process.nls.Messages;
import com.dorlenex.oslc.client.ClientWebException;
import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.core.process.model.LinkType;
import com.dorlenex.oslc.core.process.model.ResourceDescriptor;
import com.dorlenex.oslc.core.process.requests.GetResourceDescriptor;
import com.dorlenex.oslc.domain.config.ConfigContext;
import com.dorlenex.oslc.server.model.Feedback;
import com.dorlenex.oslc.server.model.FeedbackMessage;
import com.dorlenex.oslc.server.process.GlobalConfigurationResolver;
import com.dorlenex.oslc.server.process.model.ConfigurationTrace;
import com.dorlenex.oslc.server.util.Locales;
import com.dorlenex.solstice.core.util.NLS;
import com.dorlenex.solstice.core.util.Strings;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.change2.VersionableChangeItem;
import wt.fc.WTObject;
import wt.part.WTPart;
import wt.util.WTException;

public abstract class OslcPropertyValidator {


    private static final Logger LOGGER = LoggerFactory.getLogger(OslcPropertyValidator.class);
    /**
     * Dublin Core title property; the remote resource's title under it is preferred over the
     * stored link label in messages.
     */
    private static final URI TITLE = URI.create("http://purl.org/dc/terms/title");
    private static final String REMOTE_LINK = "Remote link ";
    private static final String PROPERTY = " - Property ";
    /**
     * Empty when no client could be obtained; validateForLinkType then returns the feedback
     * without examining any link.
     */
    private final Optional<OslcClient> client;
    private final String objectIdentifier;
    private final String objectTitle;

    /**
     * Each factory picks the subclass whose validateResult judges the matching and non-matching
     * lists that applyCriterion fills.
     */
    public static OslcPropertyValidator oneLinkMatcher(WTObject primaryBusinessObject) {
        return new OslcOnePropertyValidator(primaryBusinessObject);
    }

    public static OslcPropertyValidator allLinksMatcher(WTObject primaryBusinessObject) {
        return new OslcAllPropertyValidator(primaryBusinessObject);
    }

    public static OslcPropertyValidator noneLinkMatcher(WTObject primaryBusinessObject) {
        return new OslcNonePropertyValidator(primaryBusinessObject);
    }

    /**
     * Writes one line per message as upper-cased severity, colon, description; for example
     * severity "error" with description "Bad link" gives "ERROR:Bad link\n".
     */
    public static String formatFeedbackToString(Feedback feedback) {
        StringBuilder concatenation = new StringBuilder();
        for (FeedbackMessage message : feedback.getMessages()) {
            concatenation.append(message.getSeverity().toUpperCase());
            concatenation.append(":");
            concatenation.append(message.getDescription());
            concatenation.append("\n");
        }
        return concatenation.toString();
    }


    /**
     * Created once per validator, so messages from repeated validate calls pile up in the same
     * object and make later hasErrors checks true.
     */
    protected final WorkflowFeedback feedback = new WorkflowFeedback();
    private final List<OslcLink> links;

    /**
     * objectIdentifier must be assigned before getLinks runs, because the link query is keyed by
     * it; links are read once here and not refreshed on later calls.
     */
    protected OslcPropertyValidator(WTObject primaryBusinessObject) {
        this.objectIdentifier = ObIdUtils.getShortObid(primaryBusinessObject);
        this.objectTitle = getObjectTitle(primaryBusinessObject);
        this.client = WorkflowUtils.getClient(this.feedback);
        this.links = getLinks();
    }


    private List<OslcLink> getLinks() {
        OslcLinkDbOperation linkDbOperation = new OslcLinkDbOperation();
        return linkDbOperation.getLinksAsList(ObIdUtils.getLongOidFromStringOid(objectIdentifier));
    }

    /**
     * Anything that is not a WTPart is cast to VersionableChangeItem, so the primary business
     * object has to be one of the two.
     */
    private String getObjectTitle(WTObject primaryBusinessObject) {
        if (primaryBusinessObject instanceof WTPart) {
            return ((WTPart) primaryBusinessObject).getName();
        }
        return ((VersionableChangeItem) primaryBusinessObject).getName();
    }

    /**
     * A success or "criteria not validated" message is added only when no error was recorded
     * earlier, for example by getGc or a failed remote read.
     */
    private WorkflowFeedback formatResponse(boolean result) {
        if (!feedback.hasErrors()) {
            if (result) {
                feedback.addSuccess(objectTitle);
            } else {
                feedback.addError("Criteria not validated for " + objectTitle);
            }
        }
        logFeedback();
        return feedback;
    }


    /**
     * Returns true if the remote resource of the link, resolved in its configuration context,
     * has the given value for the given property
     */
    private boolean linkHasPropertyAndValue(OslcLink link, String property, String value) {

        // The stored link URI is rewritten through the configuration context of its link type so
        // the remote read sees the version selected by the global configuration.
        LOGGER.debug("Property {} tested for value {}", property, value);
        ConfigContext workingContext = getGc(link.getLinktypeuri());
        URI uri = workingContext.apply(URI.create(link.getConceptresourcehl().getLink()));
        String label = null;
        try {

            // Reached only through validateForLinkType, which returns early when the client is
            // empty.
            ResourceDescriptor descriptor = new GetResourceDescriptor(client.orElseThrow(), uri).call();

            Optional<URI> definition = descriptor.getPropertyDefinition(property);

            Optional<String> title = descriptor.getPropertyValues(TITLE, Optional.empty()).stream().map(Object::toString).findFirst();
            label = link.getConceptresourcehl().getLabel();
            if (title.isPresent()) {
                label = title.get();
            }

            if (definition.isPresent()) {
                LOGGER.debug("Property {} found", property);
                Set<String> propertyValues = descriptor.getPropertyValues(definition.get(), client).stream()
                        .map(this::formatPropertyValue)
                        .collect(Collectors.toSet());
                propertyValues.forEach(pv -> LOGGER.debug("Value {} found", pv));

                // Comparison is case-insensitive: a remote value "<b>Approved</b>" is normalised
                // to "approved" and matches a requested value "Approved".
                if (propertyValues.contains(value.toLowerCase())) {
                    feedback.addInfo(REMOTE_LINK + label + PROPERTY + property + " - Value " + value + " found");

                    return true;
                } else {
                    feedback.addInfo(REMOTE_LINK + label + PROPERTY + property + " - Value " + value + " not found");

                    return false;
                }
            } else {
                // A missing property is reported as info and the method falls through to return
                // false, so the link counts as non-matching.
                feedback.addInfo(REMOTE_LINK + label + PROPERTY + property + " not found");
            }
        } catch (ClientWebException e) {
            String message = NLS.bind(Messages.OslcPropertyValidator_READ_ERROR, uri);
            WorkflowUtils.handleException(e, feedback, uri, message);
        }
        return false;
    }

    /**
     * When Strings.isEmpty accepts the link type every stored link is kept; otherwise only links
     * whose type URI equals it exactly.
     */
    public List<OslcLink> getLinksOfType(String linkType) {
        return links.stream()
                .filter(link -> Strings.isEmpty(linkType) || linkType.equals(link.getLinktypeuri()))
                .collect(Collectors.toList());
    }

    /**
     * Maps the link type URI to a known LinkType and asks the Windchill global configuration
     * resolver for this object's configuration under it.
     */
    private ConfigContext getGc(String linkType) {
        Collection<LinkType> types = LinkType.forPropertyDefinition(URI.create(linkType));
        Optional<LinkType> type = types.stream().findFirst();
        if (type.isPresent()) {
            try {
                WindchillGlobalConfigurationResolver gcR = (WindchillGlobalConfigurationResolver)GlobalConfigurationResolver.getInstance();
                // Only the first LinkType registered for the property definition is used when
                // several exist.
                Optional<ConfigurationTrace> configTrace = gcR.resolve(objectIdentifier, new com.dorlenex.oslc.server.process.model.LinkType(type.get()));
                if (configTrace.isPresent()) {
                LOGGER.debug("ConfigContext {}", configTrace.get().getConfiguration());
                    return ConfigContext.of(configTrace.get().getConfiguration());
                }
            } catch (WTException e) {
                LOGGER.error("Could not determine GC for artifact {} and link type {}", objectTitle, linkType);
                feedback.addError("An error occurred while resolving the Global Configuration for object " + objectTitle + " and link type " + linkType);
            }
        } else {
            feedback.addError("Unknown Link Type " + linkType);
        }
        // Unknown types, resolver failures and missing configurations all end here with an empty
        // context, so the link is still read, just without configuration scoping.
        return ConfigContext.empty();
    }


    /**
     * A null link type selects every stored link.
     */
    public WorkflowFeedback validate(String property, String value) {
        return validateForLinkType(null, property, value);
    }


    public WorkflowFeedback validateForLinkType(String linkType, String property, String value) {

        Optional<String> paramLinkType = Optional.ofNullable(linkType);
        LOGGER.debug("Entering OslcProperty.validate");
        if (client.isEmpty()) {
            logFeedback();
            return feedback;
        }

        return formatResponse(getLinksAndApplyCriterion(paramLinkType, property, value));
    }

    /**
     * Applies the criterion to the links of the given type (or to all links) and returns the
     * result of the subclass validation
     */
    private boolean getLinksAndApplyCriterion(Optional<String> linkType, String property, String value) {
        // An absent link type uses the full list loaded in the constructor instead of filtering.
        List<OslcLink> relevantLinks = linkType.map(this::getLinksOfType).orElse(links);
        Predicate<OslcLink> criterion = l -> linkHasPropertyAndValue(l, property, value);
        // Must run before validateResult, which sees the matching and non-matching lists this step
        // stores on the feedback.
        applyCriterion(relevantLinks, criterion);
        return validateResult();
    }

    /**
     * Subclasses decide the overall verdict after applyCriterion has set both URI lists.
     */
    protected abstract boolean validateResult();

    /**
     * Tests the criterion for each link and adds the link's uri to a specific list according to the
     * result of the test
     */
    private void applyCriterion(List<OslcLink> links, Predicate<OslcLink> criterion) {
        List<URI> matchingUris = new ArrayList<>();
        List<URI> nonMatchingUris = new ArrayList<>();
        for (OslcLink link : links) {
            // The list records the stored link URI, not the configuration-resolved URI that
            // linkHasPropertyAndValue reads.
            URI uri = URI.create(link.getConceptresourcehl().getLink());
            if (criterion.test(link)) {
                matchingUris.add(uri);
            } else {
                nonMatchingUris.add(uri);
            }
        }
        feedback.setMatchingUris(matchingUris);
        feedback.setNonMatchingUris(nonMatchingUris);
    }

    /**
     * Lower-cases with the configured locale and strips anything between angle brackets
     * non-greedily, so "<p>Open</p>" becomes "open".
     */
    private String formatPropertyValue(Object value) {
        return value.toString().toLowerCase(Locales.getLocale()).replaceAll("\\<.*?\\>", "");
    }

    /**
     * Builds the message dump only when debug logging is on.
     */
    private void logFeedback() {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Feedback Errors replied:\n{}", Arrays.stream(feedback.getMessages())
                .map(m -> m.getSeverity() + ": " + m.getDescription())
                .collect(Collectors.joining("\n")));
        }
    }
}
