package com.dorlenex.oslc.server.process.scheme.model;

import com.dorlenex.oslc.core.model.ResourceFields;
import com.dorlenex.oslc.server.oauth.model.Friend;

import java.util.List;

import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcOccurs;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueType;
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;
import org.eclipse.lyo.oslc4j.core.model.Occurs;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

/**
 * A policy associated with a friend.
 */
@OslcNamespace("http://www.dorlenex.com/ns/process/scheme#")
@OslcResourceShape(title = "Friend Policy Resource Shape", describes = { "http://www.dorlenex.com/ns/process/scheme#FriendPolicy" })
public class FriendPolicy extends AbstractResource {

	// Required exactly once by the shape and written as a local resource, not as a reference to a
	// separate friend resource.
	private Friend friend;
	// The three flags are Boolean objects, not primitives. Null means the value was not given, and
	// unboxing a null throws NullPointerException, so callers must check before using them as
	// boolean.
	private Boolean friendDisabled;
	private Boolean linkAppearanceDisabled;
	private Boolean compactFetchedOnDemand;
	private List<ResourceTypePolicy> resourceTypePolicies;

	/**
	 * Gets friend.
	 * 
	 * @return the friend
	 */
	@OslcOccurs(Occurs.ExactlyOne)
	@OslcValueType(ValueType.LocalResource)
	@OslcPropertyDefinition("http://www.dorlenex.com/ns/process/scheme#friend")
	public Friend getFriend() {
		return friend;
	}

	/**
	 * Sets friend.
	 * 
	 * @param friend the friend
	 */
	public void setFriend(Friend friend) {
		this.friend = friend;
	}

	/**
	 * Indicates whether specified friend is disabled.
	 * 
	 * @return a boolean
	 */
	@OslcOccurs(Occurs.ZeroOrOne)
	@OslcValueType(ValueType.Boolean)
	@OslcPropertyDefinition("http://www.dorlenex.com/ns/process/scheme#friendDisabled")
	public Boolean isFriendDisabled() {
		return friendDisabled;
	}

	/**
	 * Sets the "friend disabled" flag
	 * 
	 * @param value a boolean
	 */
	public void setFriendDisabled(Boolean value) {
		this.friendDisabled = value;
	}

	/**
	 * Indicates whether link appearance is disabled.
	 * 
	 * @return a boolean
	 */
	@OslcOccurs(Occurs.ZeroOrOne)
	@OslcValueType(ValueType.Boolean)
	@OslcPropertyDefinition("http://www.dorlenex.com/ns/process/scheme#linkAppearanceDisabled")
	public Boolean isLinkAppearanceDisabled() {
		return linkAppearanceDisabled;
	}

	/**
	 * Sets the "link appearance disabled" flag
	 * 
	 * @param value a boolean
	 */
	public void setLinkAppearanceDisabled(Boolean value) {
		this.linkAppearanceDisabled = value;
	}

	/**
	 * Indicates whether compact is fetched on demand.
	 * 
	 * @return a boolean
	 */
	@OslcOccurs(Occurs.ZeroOrOne)
	@OslcValueType(ValueType.Boolean)
	@OslcPropertyDefinition("http://www.dorlenex.com/ns/process/scheme#compactFetchedOnDemand")
	public Boolean isCompactFetchedOnDemand() {
		return compactFetchedOnDemand;
	}

	/**
	 * Sets the "compact fetched on demand" flag
	 * 
	 * @param value a boolean
	 */
	public void setCompactFetchedOnDemand(Boolean value) {
		this.compactFetchedOnDemand = value;
	}

	/**
	 * Gets resource type policies relative to this friend.
	 * 
	 * @return a list of resource type policies
	 */
	@OslcName("resourceTypePolicy")
	@OslcPropertyDefinition("http://www.dorlenex.com/ns/process/scheme#resourceTypePolicy")
	@OslcValueType(ValueType.LocalResource)
	public List<ResourceTypePolicy> getResourceTypePolicies() {
		// The getter, add and set all route through ResourceFields, and the field starts out null.
		// Keep the three together when changing how the list is held.
		return ResourceFields.get(this.resourceTypePolicies);
	}

	/**
	 * Adds a resource type policy relative to this friend.
	 * 
	 * @param resourceTypePolicy a resource type policy
	 */
	public void addResourceTypePolicy(ResourceTypePolicy resourceTypePolicy) {
		// The result is assigned back to the field, so the stored list may be a new instance
		// rather than the one a caller got earlier from the getter.
		this.resourceTypePolicies = ResourceFields.add(this.resourceTypePolicies, resourceTypePolicy);
	}

	/**
	 * Sets resource type policies relative to this friend.
	 * 
	 * @param resourceTypePolicies the list of resource type policies
	 */
	public void setResourceTypePolicies(List<ResourceTypePolicy> resourceTypePolicies) {
		// The previous list reference may be replaced rather than changed in place. Do not rely on
		// holding a list obtained earlier.
		this.resourceTypePolicies = ResourceFields.set(this.resourceTypePolicies, resourceTypePolicies);
	}

}
