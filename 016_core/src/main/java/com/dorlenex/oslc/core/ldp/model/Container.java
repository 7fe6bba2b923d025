package com.dorlenex.oslc.core.ldp.model;

import com.dorlenex.oslc.core.model.ResourceFields;

import java.util.Set;

import org.eclipse.lyo.oslc4j.core.model.AbstractResource;
import org.eclipse.lyo.oslc4j.core.model.IExtendedResource;

/**
 * Base class for LDP container JavaBean.<br>
 * Handles the 'ldp:member' property.
 *
 * @param <T> The type of linked resources in member property
 */
public abstract class Container<T extends IExtendedResource> extends AbstractResource {
	
	protected Set<T> members;

	/**
	 * Abstract because Java cannot create an array of the type parameter T here, so each subclass
	 * returns its concrete array type.
	 */
	public abstract T[] getMembers();

	public void setMembers(T[] members) {
		this.members = ResourceFields.set(this.members, members);
	}

	public void addMember(T member) {
		this.members = ResourceFields.add(this.members, member);
	}
}
