/*
 * An OSLC resource holding the linking policy of one process scheme. It has a URI back to the
 * scheme, two optional strict and private linking flags, and lists of friend policies and native
 * link type mappings, both serialized as local resources. Each list is read, appended to and
 * replaced only through ResourceFields, and the field always takes the value that helper returns.
 * This makes the object a plain data carrier that ProcessSchemePolicySet can encode into a stored
 * value and decode again.
 */
package com.dorlenex.oslc.server.process.scheme.model;

import com.dorlenex.oslc.core.model.ResourceFields;

import java.net.URI;
import java.util.List;

import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcOccurs;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcRange;
import org.eclipse.lyo.oslc4j.core.annotation.OslcRepresentation;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueType;
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;
import org.eclipse.lyo.oslc4j.core.model.Occurs;
import org.eclipse.lyo.oslc4j.core.model.Representation;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

@OslcNamespace("http://www.dorlenex.com/ns/process/scheme#")
@OslcResourceShape(
		title = "Process Scheme Policy Resource Shape",
		describes = "http://www.dorlenex.com/ns/process/scheme#ProcessSchemePolicy")
public class ProcessSchemePolicy extends AbstractResource {

	private URI scheme;
	/**
	 * The flags are boxed Booleans, so null (never set) stays distinct from false. This matches
	 * their ZeroOrOne occurrence, which lets the property be left out.
	 */
	private Boolean strictLinking;
	private Boolean privateLinking;
	private List<FriendPolicy> friendPolicies;
	private List<NativeLinkTypeMapping> nativeLinkTypeMappings;

	public ProcessSchemePolicy() {
	}

	@OslcPropertyDefinition("http://www.dorlenex.com/ns/process/scheme#scheme")
	public URI getScheme() {
		return scheme;
	}

	public void setScheme(URI scheme) {
		this.scheme = scheme;
	}

	/**
	 * The getter uses the "is" prefix but returns a boxed Boolean, so callers must handle null
	 * before unboxing.
	 */
	@OslcName("strictLinking")
	@OslcOccurs(Occurs.ZeroOrOne)
	@OslcValueType(ValueType.Boolean)
	@OslcPropertyDefinition("http://www.dorlenex.com/ns/process/scheme#strictLinking")
	public Boolean isStrictLinking() {
		return strictLinking;
	}

	public void setStrictLinking(Boolean strictLinking) {
		this.strictLinking = strictLinking;
	}

	@OslcName("privateLinking")
	@OslcOccurs(Occurs.ZeroOrOne)
	@OslcValueType(ValueType.Boolean)
	@OslcPropertyDefinition("http://www.dorlenex.com/ns/process/scheme#privateLinking")
	public Boolean isPrivateLinking() {
		return privateLinking;
	}

	public void setPrivateLinking(Boolean privateLinking) {
		this.privateLinking = privateLinking;
	}

	/**
	 * Each list element is emitted as a separate friendPolicy value whose range is FriendPolicy.
	 * Unlike the mapping list, no representation is declared here.
	 */
	@OslcName("friendPolicy")
	@OslcRange("http://www.dorlenex.com/ns/process/scheme#FriendPolicy")
	@OslcPropertyDefinition("http://www.dorlenex.com/ns/process/scheme#friendPolicy")
	@OslcValueType(ValueType.LocalResource)
	public List<FriendPolicy> getFriendPolicies() {
		// Reads go through ResourceFields.get instead of returning the field directly, so callers
		// see whatever that helper returns for an unset or empty list.
		return ResourceFields.get(this.friendPolicies);
	}

	/**
	 * The field is reassigned with ResourceFields.add's result, so the helper can create or
	 * replace the list. Dropping the assignment would lose the added element whenever the field
	 * was null.
	 */
	public void addFriendPolicy(FriendPolicy friendPolicy) {
		this.friendPolicies = ResourceFields.add(this.friendPolicies, friendPolicy);
	}

	/**
	 * Both the current list and the new one are passed in, and the field stores whatever
	 * ResourceFields.set returns.
	 */
	public void setFriendPolicies(List<FriendPolicy> friendPolicies) {
		this.friendPolicies = ResourceFields.set(this.friendPolicies, friendPolicies);
	}

	/**
	 * The mappings are marked inline, so they are written inside this policy's representation
	 * rather than as references.
	 */
	@OslcName("nativeLinkTypeMapping")
	@OslcValueType(ValueType.LocalResource)
	@OslcRepresentation(Representation.Inline)
	@OslcRange("http://www.dorlenex.com/ns/process/scheme#NativeLinkTypeMapping")
	@OslcPropertyDefinition("http://www.dorlenex.com/ns/process/scheme#nativeLinkTypeMapping")
	public List<NativeLinkTypeMapping> getNativeLinkTypeMappings() {
		return ResourceFields.get(this.nativeLinkTypeMappings);
	}

	public void addNativeLinkTypeMapping(NativeLinkTypeMapping nativeLinkTypeMapping) {
		this.nativeLinkTypeMappings = ResourceFields.add(this.nativeLinkTypeMappings, nativeLinkTypeMapping);
	}

	public void setNativeLinkTypeMappings(List<NativeLinkTypeMapping> nativeLinkTypeMapping) {
		this.nativeLinkTypeMappings = ResourceFields.set(this.nativeLinkTypeMappings, nativeLinkTypeMapping);
	}

}
