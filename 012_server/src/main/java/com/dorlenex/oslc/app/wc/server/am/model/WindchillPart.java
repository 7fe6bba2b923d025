/*
 * Holds a Windchill part as an OSLC architecture resource. Setters fill it, and the annotated
 * getters declare each property's URI, title, cardinality and read-only flag for Lyo OSLC4J.
 * Scalar attributes are plain strings. The three link relations share one pattern: the field
 * starts null, and each add or set call stores back whatever ResourceFields returns. The title
 * joins number and name, and the ETag is worked out on each call from the timestamps. Project area
 * and access context are stored for the ProjectScopedResource contract.
 */
package com.dorlenex.oslc.app.wc.server.am.model;

import com.dorlenex.oslc.app.wc.server.am.OslcAmConstants;
import com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils;
import com.dorlenex.oslc.app.wc.server.core.model.ProjectScopedResource;
import com.dorlenex.oslc.core.model.ResourceFields;
import com.dorlenex.oslc.domain.am.model.ArchitectureResource;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.lyo.oslc4j.core.annotation.OslcDescription;
import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcOccurs;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcRange;
import org.eclipse.lyo.oslc4j.core.annotation.OslcReadOnly;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcTitle;
import org.eclipse.lyo.oslc4j.core.model.Link;
import org.eclipse.lyo.oslc4j.core.model.Occurs;

@OslcNamespace("http://namespaces.dorlenex.com/windchill/am#")
@OslcName("Part")
@OslcResourceShape(title = "Windchill Part", describes = "http://open-services.net/ns/am#Resource")
public final class WindchillPart extends ArchitectureResource implements ProjectScopedResource {

	protected String		name;

	protected String		number;
	protected String		view;
	protected String		state;
	protected String		status;
	private String			organization;
	private String			organizationId;

	private String			shortTitle;
	private String			version;
	protected String		obid;

	/**
	 * A TreeSet keeps subjects sorted and without duplicates. The field is final, so callers
	 * change its contents but never replace the set.
	 */
	protected final Set<String>	subjects		= new TreeSet<>();

	protected String		revision;
	protected String		iteration;

	/**
	 * Both URIs are read and written only through the ProjectScopedResource overrides further
	 * down.
	 */
	private URI						projectArea;
	private URI						accessContext;

	/**
	 * These sets stay null until an add or set call assigns the result of ResourceFields.add or
	 * ResourceFields.set.
	 */
	private Set<Link>				tracks;
	private Set<Link>				allocates;
	private Set<Link>				realizes;

	/**
	 * Both constructors add the AM resource type, so every instance carries that type whichever
	 * constructor builds it.
	 */
	public WindchillPart() throws URISyntaxException {
		super();
		addType(OslcAmConstants.TYPE_AM_RESOURCE_URI);
	}

	public WindchillPart(final URI about) {
		super(about);
		
		addType(OslcAmConstants.TYPE_AM_RESOURCE_URI);
	}

	public void setRevision(String revision) {
		this.revision = revision;
	}
	
	public void setIteration(String iteration) {
		this.iteration = iteration;
	}

	public void setNumber(String partNumber)  {
		this.number = partNumber;
	}

	/**
	 * The parameter is named partNumber because the factory passes the part number here, so short
	 * title and number end up with the same value.
	 */
	public void setShortTitle(String partNumber)  {
		this.shortTitle = partNumber;
	}
	
	public void setName(String name)  {
		this.name = name;
	}
	
	/**
	 * Unlike the getters below, this getter and getTitle carry no OSLC property annotations.
	 */
	public String getObid() {
		return obid;
	}
	
	/**
	 * Like most scalar properties here, view is declared read-only and ExactlyOne. The factory
	 * still calls setView only when the source value is non-empty, so the field can stay null.
	 */
	@OslcDescription("The name of the current view of the Part.")
	@OslcPropertyDefinition("http://namespaces.dorlenex.com/windchill/am#view")
	@OslcReadOnly
	@OslcOccurs(Occurs.ExactlyOne)
	@OslcTitle("View")
	public String getView() {
		return view;
	}

	@OslcDescription("The Part number.")
	@OslcPropertyDefinition("http://namespaces.dorlenex.com/windchill/am#number")
	@OslcReadOnly
	@OslcTitle("Number")
	@OslcOccurs(Occurs.ExactlyOne)
	public String getNumber() {
		return this.number;
	}

	@OslcDescription("Short name identifying a resource, often used as an abbreviated identifier for presentation to end-users.")
	@OslcPropertyDefinition("http://open-services.net/ns/core#shortTitle")
	@OslcTitle("Short Title")
	@OslcReadOnly
	@OslcOccurs(Occurs.ExactlyOne)
	public String getShortTitle() {
		return shortTitle;
	}

	/**
	 * String concatenation turns a null field into the text "null". For example, number "0000123"
	 * and name "Bracket" give "0000123: Bracket", and a missing name gives "0000123: null".
	 */
	public String getTitle() {
		return number + ": " + this.name;
	}

	@OslcDescription("The Part name.")
	@OslcPropertyDefinition("http://namespaces.dorlenex.com/windchill/am#name")
	@OslcReadOnly
	@OslcTitle("Name")
	@OslcOccurs(Occurs.ExactlyOne)
	public String getName() {
		return this.name;
	}

	@OslcDescription("The state of the Part.")
	@OslcPropertyDefinition("http://namespaces.dorlenex.com/windchill/am#state")
	@OslcReadOnly
	@OslcTitle("State")
	@OslcOccurs(Occurs.ExactlyOne)
	public String getState() {
		return state;
	}

	@OslcDescription("The status of the Part.")
	@OslcPropertyDefinition("http://namespaces.dorlenex.com/windchill/am#status")
	@OslcReadOnly
	@OslcTitle("Status")
	@OslcOccurs(Occurs.ExactlyOne)
	public String getStatus() {
		return status;
	}

	/**
	 * The factory sets version through computeAndSetVersion, so it holds either the revision alone
	 * or revision and iteration joined by a dot.
	 */
	@OslcDescription("The version of the Part.")
	@OslcPropertyDefinition("http://namespaces.dorlenex.com/windchill/am#version")
	@OslcReadOnly
	@OslcTitle("Version")
	@OslcOccurs(Occurs.ExactlyOne)
	public String getVersion() {
		return this.version;
	}

	@OslcDescription("The revision of the Part.")
	@OslcPropertyDefinition("http://namespaces.dorlenex.com/windchill/am#revision")
	@OslcReadOnly
	@OslcTitle("Revision")
	@OslcOccurs(Occurs.ExactlyOne)
	public String getRevision() {
		return revision;
	}

	@OslcDescription("The iteration of the Part.")
	@OslcPropertyDefinition("http://namespaces.dorlenex.com/windchill/am#iteration")
	@OslcReadOnly
	@OslcTitle("Iteration")
	@OslcOccurs(Occurs.ExactlyOne)
	public String getIteration() {
		return iteration;
	}

	public void setObid(String objectId) {
		this.obid = objectId;
	}
	
	/**
	 * Organization and organizationId are declared ZeroOrOne and are not marked read-only, unlike
	 * the part's other scalar properties.
	 */
	@OslcDescription("The Organization Name")
	@OslcName("organization")
	@OslcOccurs(Occurs.ZeroOrOne)
	@OslcPropertyDefinition("http://namespaces.dorlenex.com/windchill/am#organization")
	@OslcTitle("Organization Name")
	public String getOrganization() {
		return organization;
	}

	public void setOrganization(String organization) {
		this.organization = organization;
	}
	
	@OslcDescription("The Organization Identifier")
	@OslcName("organizationId")
	@OslcOccurs(Occurs.ZeroOrOne)
	@OslcPropertyDefinition("http://namespaces.dorlenex.com/windchill/am#organizationId")
	@OslcTitle("Organization Identifier")
	public String getOrganizationId() {
		return organizationId;
	}

	public void setOrganizationId(String organizationId) {
		this.organizationId = organizationId;
	}

	public void setView(String view) {
		this.view = view;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setVersion(String version) {
		this.version = version;
	}
	
	/**
	 * Nothing is stored. Each call passes the current modified and created timestamps to
	 * WindchillObjectUtils.generateETag, so changing either timestamp changes the result.
	 */
	public String getETag() {
		return WindchillObjectUtils.generateETag(this.getModified(), this.getCreated());
	}

	/**
	 * The match is exact string equality against the generated value, so the client's ETag must
	 * have exactly the same form, including any quoting.
	 */
	public Boolean hasETag(String etag) {
		return this.getETag().equals(etag);
	}
	
	/**
	 * The factory sets access context and project area from the part's container reference, and
	 * only when that reference gives a non-empty ufid.
	 */
	@Override
	public URI getAccessContext() {
		return accessContext;
	}

	@Override
	public void setAccessContext(URI accessContextUri) {
		this.accessContext = accessContextUri;
	}

	@Override
	public URI getProjectArea() {
		return projectArea;
	}

	@Override
	public void setProjectArea(URI projectAreaUri) {
		this.projectArea = projectAreaUri;
	}
	
	/**
	 * Adds one link to tracks through ResourceFields.add. Its return value replaces the field,
	 * which may start null.
	 */
	public void addTracks(Link resource) {
		this.tracks = ResourceFields.add(this.tracks, resource);
	}

	/**
	 * Unlike the scalar properties, the three link relations are marked OslcReadOnly(false), so
	 * clients may write them. The getter turns the stored set into a Link array through
	 * ResourceFields.get.
	 */
	@OslcName("tracksArchitectureElement")
	@OslcPropertyDefinition("http://jazz.net/ns/dm/linktypes#tracksArchitectureElement")
	@OslcRange("http://open-services.net/ns/am#Resource")
	@OslcReadOnly(false)
	@OslcTitle("Tracks Architecture Element")
	public Link[] getTracks() {
		return ResourceFields.get(this.tracks, Link.class);
	}

	/**
	 * Passes the current set and the new array to ResourceFields.set and stores the result.
	 * allocates and realizes below follow the same get, add and set pattern.
	 */
	public void setTracks(Link[] tracks) {
		this.tracks = ResourceFields.set(this.tracks, tracks);
	}
	
	public void addAllocates(Link resource) {
		this.allocates = ResourceFields.add(this.allocates, resource);
	}

	@OslcName("allocatesArchitectureElement")
	@OslcPropertyDefinition("http://jazz.net/ns/dm/linktypes#allocatesArchitectureElement")
	@OslcRange("http://open-services.net/ns/am#Resource")
	@OslcReadOnly(false)
	@OslcTitle("Allocates Architecture Element")
	public Link[] getAllocates() {
		return ResourceFields.get(this.allocates, Link.class);
	}

	public void setAllocates(Link[] allocates) {
		this.allocates = ResourceFields.set(this.allocates, allocates);
	}
	
	public void addRealizes(Link resource) {
		this.realizes = ResourceFields.add(this.realizes, resource);
	}

	@OslcName("realizesArchitectureElement")
	@OslcPropertyDefinition("http://jazz.net/ns/dm/linktypes#realizesArchitectureElement")
	@OslcRange("http://open-services.net/ns/am#Resource")
	@OslcReadOnly(false)
	@OslcTitle("Realizes Architecture Element")
	public Link[] getRealizes() {
		return ResourceFields.get(this.realizes, Link.class);
	}

	public void setRealizes(Link[] realizes) {
		this.realizes = ResourceFields.set(this.realizes, realizes);
	}
}
