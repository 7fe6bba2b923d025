/*
 * Builds a resolver that reads global configurations for one ELM service provider and turns their
 * release deliverables into ElmGlobalConfigurationRelease records. The resolver takes the first
 * query capability whose resource type is the OSLC Configuration type, asks it for each
 * configuration's title and deliverables, and streams the RDF/XML reply through a StAX parser.
 * ConfigurationParsingState tracks one rdf:Description at a time, recording its rdf:about URL, its
 * first dcterms:title text and each rtc_cm:deliverable rdf:resource. When that description closes,
 * it emits one record for each deliverable that starts with the mapping base URL and whose
 * trailing ID parses as a long. The resolver returns how many records reached the caller's
 * consumer, and IOExceptions from fetching or parsing are rethrown as DataProviderException.
 */
package com.dorlenex.oslc.app.jira_cloud.elm.indexer.provider;

import com.dorlenex.oslc.app.jira_cloud.core.config.RestConfig;
import com.dorlenex.oslc.app.jira_cloud.core.util.OAuthSigner;
import com.dorlenex.oslc.app.jira_cloud.core.util.Urls;
import com.dorlenex.oslc.app.jira_cloud.elm.indexer.model.ElmApplication;
import com.dorlenex.oslc.app.jira_cloud.elm.indexer.model.ElmGlobalConfigurationRelease;
import com.dorlenex.oslc.app.jira_cloud.elm.indexer.model.ElmIndexerContext;
import com.dorlenex.oslc.app.jira_cloud.elm.indexer.model.ElmServiceProvider;
import com.dorlenex.oslc.app.jira_cloud.elm.indexer.model.QueryCapability;
import com.dorlenex.oslc.app.jira_cloud.indexer.provider.DataProviderException;
import com.dorlenex.oslc.app.jira_cloud.indexer.resource.Indexer;
import com.dorlenex.solstice.core.util.Strings;

import jakarta.ws.rs.core.UriBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.http.client.HttpClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fetches global configurations from an ELM Configuration Management service and creates
 * {@link ElmGlobalConfigurationRelease} records for each release under the configured base URL.
 */
class ElmGlobalConfigurationsProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(ElmGlobalConfigurationsProvider.class);

    private static final String PROPERTY_RESOURCE = "resource";
    private static final String PROPERTY_TITLE = "title";
    private static final String PROPERTY_ABOUT = "about";

    /**
     * Compared for exact equality with each query capability's resource type.
     */
    private static final String OSLC_CONFIG_CONFIGURATION_TYPE = "http://open-services.net/ns/config#Configuration";

    private final HttpClient httpClient;

    ElmGlobalConfigurationsProvider(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    /**
     * Each invocation of the returned resolver builds a new OAuthSigner from the context
     * application's consumer key and secret.
     */
    Indexer.ResourcesResolver<ElmGlobalConfigurationRelease, ElmIndexerContext> createResolver(RestConfig mappingConfig) {
        Objects.requireNonNull(mappingConfig, "mappingConfig cannot be null");
        return (ctx, consumer) -> {
            ElmApplication app = ctx.app();
            ElmServiceProvider serviceProvider = ctx.serviceProvider();
            OAuthSigner signer = new OAuthSigner(app.consumerKey(), app.consumerSecret());

            // When several capabilities declare the Configuration type, only the first in list
            // order is queried.
            Optional<String> queryBase = serviceProvider.queryCapabilities().stream()
                    .filter(cap -> OSLC_CONFIG_CONFIGURATION_TYPE.equals(cap.resourceType()))
                    .map(QueryCapability::queryBase)
                    .findFirst();

            if (queryBase.isEmpty()) {
                LOGGER.debug("[{}] No Configuration query capability found for SP '{}'", app.elmInstanceId(), serviceProvider.projectArea().title());
                // With no matching capability, no HTTP request is made and zero records are
                // reported.
                return 0L;
            }

            try {
                // Only records that actually reach the consumer are counted. For example, a
                // description with three deliverables, one of them outside the base URL, adds 2.
                AtomicLong count = new AtomicLong();
                Consumer<ElmGlobalConfigurationRelease> countingConsumer = r -> {
                    consumer.accept(r);
                    count.incrementAndGet();
                };
                fetchGlobalConfigurations(queryBase.get(), signer, app.elmInstanceId(), mappingConfig.baseUrl(), countingConsumer);
                return count.get();
            } catch (IOException e) {
                throw new DataProviderException(String.format("[%s] Failed to resolve global configurations for '%s'",
                        app.elmInstanceId(), serviceProvider.projectArea().title()), e);
            }
        };
    }

    private void fetchGlobalConfigurations(String queryBase, OAuthSigner signer, String context, String dcBaseUrl,
                                            Consumer<ElmGlobalConfigurationRelease> consumer) throws IOException {

        // Only the deliverable and title properties are selected, because those are the only two
        // the parser reads.
        String url = UriBuilder.fromUri(queryBase)
                .queryParam("oslc.select", "rtc_cm:deliverable,dcterms:title")
                .build()
                .toString();
        LOGGER.debug("[{}] Querying global configurations from {}", context, url);
        // The callback returns null because results leave through the consumer, not through the
        // return value.
        ElmDataProvider.fetchXmlStream(httpClient, url, signer, in -> {
            processGlobalConfigurations(in, dcBaseUrl, consumer);
            return null;
        });
    }

    /** Processes global configurations from the RDF XML response using StAX streaming. */
    private static void processGlobalConfigurations(InputStream in, String dcBaseUrl,
                                                     Consumer<ElmGlobalConfigurationRelease> consumer) throws IOException {
        XMLInputFactory factory = XMLInputFactory.newInstance();
        // With DTD support and external entities turned off, the reader does not process document
        // type declarations or resolve external entities named in the response.
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        try {
            XMLStreamReader parser = factory.createXMLStreamReader(in);
            try {
                ConfigurationParsingState state = new ConfigurationParsingState(dcBaseUrl, consumer);
                while (parser.hasNext()) {
                    // Only element, character and CDATA events change the state; comments,
                    // processing instructions and ignorable whitespace are skipped.
                    switch (parser.next()) {
                        case XMLStreamConstants.START_ELEMENT -> state.onStartElement(parser);
                        case XMLStreamConstants.END_ELEMENT -> state.onEndElement(parser);
                        case XMLStreamConstants.CHARACTERS, XMLStreamConstants.CDATA -> state.onCharacters(parser);
                        default -> {
                        }
                    }
                }
            } finally {
                // XMLStreamReader.close does not close the underlying InputStream, so the stream's
                // lifetime stays with fetchXmlStream.
                parser.close();
            }
        } catch (XMLStreamException e) {
            // Wrapping parse errors in IOException sends them down the same path as HTTP failures,
            // ending as DataProviderException in the resolver.
            throw new IOException("Failed to parse global configurations", e);
        }
    }

    /**
     * Mutable per-parse state created fresh for each response, so it holds data for only one open
     * description at a time.
     */
    private static final class ConfigurationParsingState {

        private final String dcBaseUrl;
        private final Consumer<ElmGlobalConfigurationRelease> consumer;

        private String configUrl;
        private String configTitle;
        private final List<String> deliverableUrls = new ArrayList<>();
        /**
         * A value of -1 means no description is open; otherwise it holds the depth at which the
         * open description started.
         */
        private int descriptionDepth = -1;
        /**
         * Incremented before a start tag is examined and decremented after an end tag is handled,
         * so both events for one element see the same value. For example, under rdf:RDF at depth
         * 1, a Description sits at depth 2.
         */
        private int depth;
        private boolean inTitle;
        private final StringBuilder titleContent = new StringBuilder();

        ConfigurationParsingState(String dcBaseUrl, Consumer<ElmGlobalConfigurationRelease> consumer) {
            this.dcBaseUrl = dcBaseUrl;
            this.consumer = consumer;
        }

        void onStartElement(XMLStreamReader parser) {
            depth++;
            // A nested rdf:Description inside an open one is treated as a child, not as a new
            // configuration.
            if (descriptionDepth < 0 && isElement(parser, "http://www.w3.org/1999/02/22-rdf-syntax-ns#", "Description")) {
                startDescription(parser);
            } else if (descriptionDepth >= 0) {
                onDescriptionChildStart(parser);
            }
        }

        private static boolean isElement(XMLStreamReader parser, String namespaceURI, String localName) {
            return namespaceURI.equals(parser.getNamespaceURI()) && localName.equals(parser.getLocalName());
        }

        private void startDescription(XMLStreamReader parser) {
            descriptionDepth = depth;
            // Null when rdf:about is absent, in which case the description later emits nothing.
            configUrl = parser.getAttributeValue("http://www.w3.org/1999/02/22-rdf-syntax-ns#", PROPERTY_ABOUT);
            configTitle = null;
            // Fields are reset when a description opens rather than when it closes.
            deliverableUrls.clear();
        }

        private void onDescriptionChildStart(XMLStreamReader parser) {
            // The null check captures only the first dcterms:title at any depth inside the
            // description; later titles are ignored.
            if (configTitle == null && isElement(parser, "http://purl.org/dc/terms/", PROPERTY_TITLE)) {
                inTitle = true;
                titleContent.setLength(0);
            } else if (isElement(parser, "http://jazz.net/xmlns/prod/jazz/rtc/cm/1.0/", "deliverable")) {
                String releaseUrl = parser.getAttributeValue("http://www.w3.org/1999/02/22-rdf-syntax-ns#", PROPERTY_RESOURCE);
                if (!Strings.isEmpty(releaseUrl)) {
                    deliverableUrls.add(releaseUrl);
                }
            }
        }

        void onCharacters(XMLStreamReader parser) {
            if (inTitle) {
                // Title text can arrive split across several CHARACTERS or CDATA events, so it is
                // accumulated until the closing tag.
                titleContent.append(parser.getText());
            }
        }

        void onEndElement(XMLStreamReader parser) {
            // The title is finished before the description check, so a title closing at the
            // description's own depth is still stored first.
            if (inTitle && isElement(parser, "http://purl.org/dc/terms/", PROPERTY_TITLE)) {
                configTitle = titleContent.toString();
                inTitle = false;
            }
            // Fires only for the end tag of the element that opened the description, which then
            // emits its releases and reopens the search for the next Description.
            if (descriptionDepth == depth) {
                processConfigurationReleases(configUrl, configTitle, deliverableUrls, dcBaseUrl, consumer);
                descriptionDepth = -1;
            }
            depth--;
        }

        private static void processConfigurationReleases(String configUrl, String configTitle,
                                                          List<String> deliverableUrls, String dcBaseUrl,
                                                          Consumer<ElmGlobalConfigurationRelease> consumer) {
            // A description without a URL or a title emits nothing, even when it lists
            // deliverables.
            if (Strings.isEmpty(configUrl) || Strings.isEmpty(configTitle)) {
                return;
            }
            for (String releaseUrl : deliverableUrls) {
                // This is a plain string-prefix match, and a deliverable listed twice yields two
                // records.
                if (releaseUrl.startsWith(dcBaseUrl)) {
                    acceptRelease(releaseUrl, configUrl, configTitle, consumer);
                }
            }
        }

        private static void acceptRelease(String releaseUrl, String configUrl, String configTitle,
                                                          Consumer<ElmGlobalConfigurationRelease> consumer) {
            // If the extracted ID is "42", the record gets release ID 42; if it is "abc", the
            // parse below fails and the release is logged and skipped.
            String trailingId = Urls.extractTrailingId(releaseUrl);
            if (trailingId == null) {
                LOGGER.warn("Skipping release with no trailing ID in URL: {}", releaseUrl);
                return;
            }
            try {
                long dcReleaseId = Long.parseLong(trailingId);
                consumer.accept(new ElmGlobalConfigurationRelease(dcReleaseId, releaseUrl, configUrl, configTitle));
            } catch (NumberFormatException e) {
                LOGGER.warn("Skipping release with invalid ID '{}' in URL: {}", trailingId, releaseUrl);
            }
        }
    }
}
