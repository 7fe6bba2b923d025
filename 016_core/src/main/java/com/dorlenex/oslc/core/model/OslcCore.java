/*
 * Holds the OSLC core vocabulary as full-URI string constants and exposes it as one shared
 * Namespace instance, plus helpers for picking services, dialogs, creation factories and query
 * capabilities out of a service description. A Finder comes from one of its static factories, is
 * narrowed by chained filter calls that each change and return the same object, and is then run
 * with findAll or findFirst. Each candidate must pass every added predicate and then its
 * subclass's accept, which checks usages and either the domain or the resource types against
 * FinderFilter sets where an exclusion always beats an inclusion. GenericEntities wraps shape and
 * property collections so that their generic type reaches a JAX-RS response.
 */
package com.dorlenex.oslc.core.model;

import jakarta.ws.rs.core.GenericEntity;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import javax.xml.namespace.QName;

import org.eclipse.lyo.oslc4j.core.model.CreationFactory;
import org.eclipse.lyo.oslc4j.core.model.Dialog;
import org.eclipse.lyo.oslc4j.core.model.Property;
import org.eclipse.lyo.oslc4j.core.model.QueryCapability;
import org.eclipse.lyo.oslc4j.core.model.ResourceShape;
import org.eclipse.lyo.oslc4j.core.model.ResponseInfoCollection;
import org.eclipse.lyo.oslc4j.core.model.Service;
import org.eclipse.lyo.oslc4j.core.model.ServiceProvider;

/**
 * The OSLC core vocabulary containing terms redefined for OSLC-specific purpose.
 */
public class OslcCore extends Namespace {

	/**
	 * Holds the same string as NAMESPACE_URI.
	 */
	public static final String DOMAIN = "http://open-services.net/ns/core#";
	
    public static final String NAMESPACE_URI =
			"http://open-services.net/ns/core#";

    public static final String NAMESPACE_PREFIX =
			"oslc";

    // Type(s)

    public static final String TYPE_ANY =
            "http://open-services.net/ns/core#Any";
	public static final String TYPE_ALLOWED_VALUES =
            "http://open-services.net/ns/core#AllowedValues";
	public static final String TYPE_COMMENT =
            "http://open-services.net/ns/core#Comment";
	public static final String TYPE_COMPACT =
            "http://open-services.net/ns/core#Compact";
	public static final String TYPE_CREATION_FACTORY =
            "http://open-services.net/ns/core#CreationFactory";
	public static final String TYPE_DIALOG =
            "http://open-services.net/ns/core#Dialog";
	public static final String TYPE_DISCUSSION =
            "http://open-services.net/ns/core#Discussion";
	public static final String TYPE_ERROR =
            "http://open-services.net/ns/core#Error";
	public static final String TYPE_EXTENDED_ERROR =
            "http://open-services.net/ns/core#ExtendedError";
	public static final String TYPE_OAUTH_CONFIGURATION =
            "http://open-services.net/ns/core#OAuthConfiguration";
	public static final String TYPE_PREFIX_DEFINITION =
            "http://open-services.net/ns/core#PrefixDefinition";
	public static final String TYPE_PREVIEW =
            "http://open-services.net/ns/core#Preview";
	public static final String TYPE_PROPERTY =
            "http://open-services.net/ns/core#Property";
	public static final String TYPE_PUBLISHER =
            "http://open-services.net/ns/core#Publisher";
	public static final String TYPE_QUERY_CAPABILITY =
            "http://open-services.net/ns/core#QueryCapability";
	public static final String TYPE_RESOURCE_SHAPE =
            "http://open-services.net/ns/core#ResourceShape";
	public static final String TYPE_RESPONSE_INFO =
            "http://open-services.net/ns/core#ResponseInfo";
	public static final String TYPE_SERVICE =
            "http://open-services.net/ns/core#Service";
	public static final String TYPE_SERVICE_PROVIDER =
            "http://open-services.net/ns/core#ServiceProvider";
	public static final String TYPE_SERVICE_PROVIDER_CATALOG =
            "http://open-services.net/ns/core#ServiceProviderCatalog";

    // Property

	public static final String PROPERTY_ALLOWED_VALUE =
            "http://open-services.net/ns/core#allowedValue";
	public static final String PROPERTY_ALLOWED_VALUES =
            "http://open-services.net/ns/core#allowedValues";
	public static final String PROPERTY_ARCHIVED =
            "http://open-services.net/ns/core#archived";
	public static final String PROPERTY_AUTHORIZATION_URI =
            "http://open-services.net/ns/core#authorizationURI";
	public static final String PROPERTY_CAUSE =
            "http://open-services.net/ns/core#cause";
	public static final String PROPERTY_COMMENT =
            "http://open-services.net/ns/core#comment";
	public static final String PROPERTY_CREATION =
            "http://open-services.net/ns/core#creation";
	public static final String PROPERTY_CREATION_DIALOG =
            "http://open-services.net/ns/core#creationDialog";
	public static final String PROPERTY_CREATION_FACTORY =
            "http://open-services.net/ns/core#creationFactory";
	public static final String PROPERTY_DEFAULT_VALUE =
            "http://open-services.net/ns/core#defaultValue";
	public static final String PROPERTY_DESCRIBES =
            "http://open-services.net/ns/core#describes";
	public static final String PROPERTY_DESCRIPTION =
            "http://open-services.net/ns/core#description";
	public static final String PROPERTY_DETAILS =
            "http://open-services.net/ns/core#details";
	public static final String PROPERTY_DIALOG =
            "http://open-services.net/ns/core#dialog";
	public static final String PROPERTY_DISCUSSED_BY =
            "http://open-services.net/ns/core#discussedBy";
	public static final String PROPERTY_DISCUSSION_ABOUT =
            "http://open-services.net/ns/core#discussionAbout";
	public static final String PROPERTY_DOCUMENT =
            "http://open-services.net/ns/core#document";
	public static final String PROPERTY_DOMAIN =
            "http://open-services.net/ns/core#domain";
	public static final String PROPERTY_EXTENDED_ERROR =
            "http://open-services.net/ns/core#extendedError";
	public static final String PROPERTY_HIDDEN =
            "http://open-services.net/ns/core#hidden";
	public static final String PROPERTY_HINT_HEIGHT =
            "http://open-services.net/ns/core#hintHeight";
	public static final String PROPERTY_HINT_WIDTH =
            "http://open-services.net/ns/core#hintWidth";
	public static final String PROPERTY_ICON =
            "http://open-services.net/ns/core#icon";
	public static final String PROPERTY_ICON_ALT_LABEL =
            "http://open-services.net/ns/core#iconAltLabel";
	public static final String PROPERTY_ICON_TITLE =
            "http://open-services.net/ns/core#iconTitle";
	public static final String PROPERTY_IN_REPLY_TO =
            "http://open-services.net/ns/core#inReplyTo";
	public static final String PROPERTY_INITIAL_HEIGHT =
            "http://open-services.net/ns/core#initialHeight";
	public static final String PROPERTY_INSTANCE_SHAPE =
            "http://open-services.net/ns/core#instanceShape";
	public static final String PROPERTY_IS_MEMBER_PROPERTY =
            "http://open-services.net/ns/core#isMemberProperty";
	public static final String PROPERTY_LABEL =
            "http://open-services.net/ns/core#label";
	public static final String PROPERTY_LARGE_PREVIEW =
            "http://open-services.net/ns/core#largePreview";
	public static final String PROPERTY_MAX_SIZE =
            "http://open-services.net/ns/core#maxSize";
	public static final String PROPERTY_MESSAGE =
            "http://open-services.net/ns/core#message";
	public static final String PROPERTY_MODIFIED_BY =
            "http://open-services.net/ns/core#modifiedBy";
	public static final String PROPERTY_MORE_INFO =
            "http://open-services.net/ns/core#moreInfo";
	public static final String PROPERTY_NAME =
            "http://open-services.net/ns/core#name";
	public static final String PROPERTY_NEXT_PAGE =
            "http://open-services.net/ns/core#nextPage";
	public static final String PROPERTY_OAUTH_ACCESS_TOKEN_URI =
            "http://open-services.net/ns/core#oauthAccessTokenURI";
	public static final String PROPERTY_OAUTH_CONFIGURATION =
            "http://open-services.net/ns/core#oauthConfiguration";
	public static final String PROPERTY_OAUTH_REQUEST_TOKEN_URI =
            "http://open-services.net/ns/core#oauthRequestTokenURI";
	public static final String PROPERTY_OCCURS =
            "http://open-services.net/ns/core#occurs";
	public static final String PROPERTY_PART_OF_DISCUSSION =
            "http://open-services.net/ns/core#partOfDiscussion";
	public static final String PROPERTY_PREFIX =
            "http://open-services.net/ns/core#prefix";
	public static final String PROPERTY_PREFIX_BASE =
            "http://open-services.net/ns/core#prefixBase";
	public static final String PROPERTY_PREFIX_DEFINITION =
            "http://open-services.net/ns/core#prefixDefinition";
	public static final String PROPERTY_PROPERTY =
            "http://open-services.net/ns/core#property";
	public static final String PROPERTY_PROPERTY_DEFINITION =
            "http://open-services.net/ns/core#propertyDefinition";
	public static final String PROPERTY_PUBLISHER =
            "http://open-services.net/ns/core#publisher";
	public static final String PROPERTY_QUERY_BASE =
            "http://open-services.net/ns/core#queryBase";
	public static final String PROPERTY_QUERY_CAPABILITY =
            "http://open-services.net/ns/core#queryCapability";
	public static final String PROPERTY_RANGE =
            "http://open-services.net/ns/core#range";
	public static final String PROPERTY_READ_ONLY =
            "http://open-services.net/ns/core#readOnly";
	public static final String PROPERTY_REL =
            "http://open-services.net/ns/core#rel";
	public static final String PROPERTY_REPRESENTATION =
            "http://open-services.net/ns/core#representation";
	public static final String PROPERTY_RESOURCE_SHAPE =
            "http://open-services.net/ns/core#resourceShape";
	public static final String PROPERTY_RESOURCE_TYPE =
            "http://open-services.net/ns/core#resourceType";
	public static final String PROPERTY_SELECTION_DIALOG =
            "http://open-services.net/ns/core#selectionDialog";
	public static final String PROPERTY_SERVICE_PROVIDER =
            "http://open-services.net/ns/core#serviceProvider";
	public static final String PROPERTY_SERVICE_PROVIDER_CATALOG =
            "http://open-services.net/ns/core#serviceProviderCatalog";
	public static final String PROPERTY_SHORT_ID =
            "http://open-services.net/ns/core#shortId";
	public static final String PROPERTY_SHORT_TITLE =
            "http://open-services.net/ns/core#shortTitle";
	public static final String PROPERTY_SMALL_PREVIEW =
            "http://open-services.net/ns/core#smallPreview";
	public static final String PROPERTY_STATUS_CODE =
            "http://open-services.net/ns/core#statusCode";
	public static final String PROPERTY_TOTAL_COUNT =
            "http://open-services.net/ns/core#totalCount";
	public static final String PROPERTY_USAGE =
            "http://open-services.net/ns/core#usage";
	public static final String PROPERTY_VALUE_SHAPE =
            "http://open-services.net/ns/core#valueShape";
	public static final String PROPERTY_VALUE_TYPE =
            "http://open-services.net/ns/core#valueType";

    // Property values

    public static final String USAGE_DEFAULT =
			"http://open-services.net/ns/core#default";

    /**
     * Find OSLC resources.
     *
     * @param <T> the concrete type of resource to find
     */
    public static abstract class Finder<T> {

        /**
         * Each factory picks the Finder subclass for one resource kind and hands it the matching
         * array from the provider or service.
         */
        public static Finder<Service> forServices(ServiceProvider serviceProvider) {
            return new ServiceFinder(serviceProvider.getServices());
        }

        /**
         * Selection and creation dialogs share DialogFinder and differ only in which array of the
         * service is searched.
         */
        public static Finder<Dialog> forSelectionDialogs(Service service) {
            return new DialogFinder(service.getSelectionDialogs());
        }

        public static Finder<Dialog> forCreationDialogs(Service service) {
            return new DialogFinder(service.getCreationDialogs());
        }

        public static Finder<CreationFactory> forCreationFactories(Service service) {
            return new CreationFactoryFinder(service.getCreationFactories());
        }

        public static Finder<QueryCapability> forQueryCapabilities(Service service) {
            return new QueryCapabilityFinder(service.getQueryCapabilities());
        }

        /**
         * Scanned in array order, so findFirst returns the earliest match and findAll keeps that
         * order; the reference is stored as given.
         */
        private final T[] candidates;
        /**
         * Among the finders here only ServiceFinder reads this set, so on the other finders
         * domain() has no effect.
         */
        private final FinderFilter<URI> domains;
        private final FinderFilter<URI> usages;
        /**
         * Read by the dialog, creation factory and query capability finders; ServiceFinder never
         * consults it.
         */
        private final FinderFilter<URI> resourceTypes;
        /**
         * Checked before accept, in the order they were added.
         */
        private final List<Predicate<T>> predicates;

        /**
         * Package-private, so only subclasses in this package can be built; every filter starts
         * empty, and empty filters let every candidate through.
         */
        Finder(T[] candidates) {
            this.candidates = candidates;
            this.domains = new FinderFilter<>();
            this.usages = new FinderFilter<>();
            this.resourceTypes = new FinderFilter<>();
            this.predicates = new ArrayList<>();
        }

        /**
         * Adds USAGE_DEFAULT to the included usages; together with other usage calls, a candidate
         * carrying any one of them passes.
         */
        public final Finder<T> defaultUsage() {
            return usage(URI.create(USAGE_DEFAULT));
        }

        /**
         * Repeated calls widen the match: a service passes if its domain equals any included
         * domain.
         */
        public final Finder<T> domain(URI domain) {
            this.domains.include(domain);
            return this;
        }

        public final Finder<T> usage(URI usage) {
            this.usages.include(usage);
            return this;
        }

        /**
         * An excluded usage rejects a candidate even when it also carries an included one,
         * whatever order the calls were made in.
         */
        public final Finder<T> excludeUsage(URI usage) {
            this.usages.exclude(usage);
            return this;
        }

        /**
         * Several included types are alternatives, so a candidate with any one of them passes.
         */
        public final Finder<T> resourceType(URI resourceType) {
            this.resourceTypes.include(resourceType);
            return this;
        }

        public final Finder<T> excludeResourceType(URI resourceType) {
            this.resourceTypes.exclude(resourceType);
            return this;
        }

        /**
         * Predicates are combined with AND and none can be removed, so every later run of this
         * Finder applies all of them.
         */
        public final Finder<T> predicate(Predicate<T> predicate) {
            this.predicates.add(predicate);
            return this;
        }

        /**
         * Returns a new list each time, empty when nothing matches; each call rescans the
         * candidates with the filters as they are then.
         */
        public final List<T> findAll() {
            List<T> result = new ArrayList<>();
            for (T candidate : this.candidates) {
                if (acceptPredicates(candidate) && accept(candidate)) {
                    result.add(candidate);
                }
            }
            return result;
        }

        /**
         * Returns null rather than throwing when no candidate passes, so callers must check the
         * result.
         */
        public final T findFirst() {
            for (T candidate : this.candidates) {
                if (acceptPredicates(candidate) && accept(candidate)) {
                    return candidate;
                }
            }
            return null;
        }

        /**
         * Each subclass chooses which of the usage, resource type and domain checks below apply to
         * its resource kind.
         */
        abstract boolean accept(T resource);

        /**
         * Stops at the first failing predicate; with no predicates every value passes.
         */
        private boolean acceptPredicates(T value) {
            for (Predicate<T> predicate : this.predicates) {
                if (!predicate.test(value)) {
                    return false;
                }
            }
            return true;
        }

        /**
         * The whole usages array becomes the varargs argument, so the candidate is excluded if any
         * usage is excluded and included if any usage is included.
         */
        final boolean acceptUsage(URI[] resourceUsages) {
            return this.usages.accept(resourceUsages);
        }

        final boolean acceptResourceType(URI[] resourceTypes) {
            return this.resourceTypes.accept(resourceTypes);
        }

        /**
         * A single URI is wrapped in a one-element varargs array, so the domain is checked on its
         * own.
         */
        final boolean acceptDomain(URI domain) {
            return this.domains.accept(domain);
        }

    }

    /**
     * Pair of HashSets used for each Finder filter, so values match by equals and hashCode and
     * adding one twice changes nothing.
     */
    private static class FinderFilter<T> {

        private final Set<T> included = new HashSet<>();
        private final Set<T> excluded = new HashSet<>();

        private void include(T value) {
            this.included.add(value);
        }

        private void exclude(T value) {
            this.excluded.add(value);
        }

        /**
         * Example with excluded {a} and included {b}: values [a, b] fail in the exclusion loop,
         * [c] fails because inclusions exist and none match, and [b] passes. With both sets empty
         * the values are never read and the result is true.
         */
        @SafeVarargs
        private boolean accept(T... values) {
            // excluded takes precedence over included
            if (!this.excluded.isEmpty()) {
                for (T value : values) {
                    if (this.excluded.contains(value)) {
                        return false;
                    }
                }
            }

            // let's check inclusion
            if (this.included.isEmpty()) {
                // No inclusions means no restriction, so anything not excluded passes, an empty
                // values array included.
                return true;
            }

            for (T value : values) {
                if (this.included.contains(value)) {
                    return true;
                }
            }
            // Reached when inclusions exist but none match, which also covers an empty values
            // array.
            return false;
        }

    }

    private static class ServiceFinder extends Finder<Service> {
        private ServiceFinder(Service[] services) {
            super(services);
        }
        @Override
        boolean accept(Service resource) {
            // The only finder that checks the domain; resource types are ignored here.
            return acceptDomain(resource.getDomain()) && acceptUsage(resource.getUsages());
        }
    }
    private static class DialogFinder extends Finder<Dialog> {
        private DialogFinder(Dialog[] dialogs) {
            super(dialogs);
        }
        @Override
        boolean accept(Dialog resource) {
            // Dialogs are filtered on usage and resource type only; the domain filter is not
            // consulted.
            return acceptUsage(resource.getUsages()) && acceptResourceType(resource.getResourceTypes());
        }
    }
    private static class CreationFactoryFinder extends Finder<CreationFactory> {
        private CreationFactoryFinder(CreationFactory[] factories) {
            super(factories);
        }
        @Override
        boolean accept(CreationFactory resource) {
            // Same rule as for dialogs: usage and resource type must both pass.
            return acceptUsage(resource.getUsages()) && acceptResourceType(resource.getResourceTypes());
        }
    }
    private static class QueryCapabilityFinder extends Finder<QueryCapability> {
        private QueryCapabilityFinder(QueryCapability[] queries) {
            super(queries);
        }
        @Override
        boolean accept(QueryCapability resource) {
            // Same rule as for dialogs: usage and resource type must both pass.
            return acceptUsage(resource.getUsages()) && acceptResourceType(resource.getResourceTypes());
        }
    }
    
    /**
     * Static factories for GenericEntity wrappers; the private constructor blocks instances.
     */
    public static class GenericEntities {

        /**
         * Uses the collection size as the total count, so an empty collection gives 0, and passes
         * null for the other two arguments; the String cast picks the constructor overload whose
         * last parameter is a String.
         */
        private static <T> ResponseInfoCollection<T> createResponseInfo(Collection<T> collection) {
            return new ResponseInfoCollection<T>(collection, null, collection.size(), (String) null);
        }
        /**
         * Plain collections are first wrapped by createResponseInfo, then passed to the overload
         * taking a ResponseInfoCollection.
         */
        public static GenericEntity<ResponseInfoCollection<ResourceShape>> forResourceShapes(Collection<ResourceShape> shapes) {
            return forResourceShapes(createResponseInfo(shapes));
        }
        public static GenericEntity<ResponseInfoCollection<ResourceShape>> forResourceShapes(ResponseInfoCollection<ResourceShape> shapes){
            // The empty anonymous subclass lets GenericEntity capture the full parameterized type,
            // which erasure would drop from a plain instance.
            return new GenericEntity<ResponseInfoCollection<ResourceShape>>(shapes) {};
        }
        public static GenericEntity<ResponseInfoCollection<Property>> forProperties(ResponseInfoCollection<Property> properties){
            return new GenericEntity<ResponseInfoCollection<Property>>(properties) {};
        }
        /**
         * Same wrapping path as forResourceShapes, applied to properties.
         */
        public static GenericEntity<ResponseInfoCollection<Property>> forProperties(Collection<Property> properties){
            return forProperties(createResponseInfo(properties));
        }
        
        private GenericEntities() {}
    }

	/**
	 * Created while the class initializes; the namespace URI and prefix it needs are compile-time
	 * constants, so their declaration order does not matter.
	 */
	private static final OslcCore INSTANCE = new OslcCore();

	public static OslcCore getInstance() {
        return INSTANCE;
    }

	/**
	 * Builds a QName in this namespace through the inherited getQName of the shared instance.
	 */
	public static QName qname(String localPart) {
		return getInstance().getQName(localPart);
	}

	/**
	 * Private so INSTANCE stays the only object; passes the namespace URI and prefix up to
	 * Namespace.
	 */
	private OslcCore() {
        super(NAMESPACE_URI, NAMESPACE_PREFIX);
    }

}
