package com.dorlenex.oslc.server.process;

import java.net.URI;
import java.util.Objects;

import org.eclipse.lyo.oslc4j.core.model.Link;

/**
 * An application specific container: projects, books, categories... 
 */
public class ApplicationContainer {
	
	private final String id;
	private final Object container;
	private final Link resource;

	/**
	 * Creates a new container.
	 * @param container the container, an application specific object
	 * @param uri the container URI
	 * @param id the container identifier
	 * @param title a title for the container
	 * @return a new {@link ApplicationContainer}
	 */
	public static ApplicationContainer of(Object container, URI uri, String id, String title) {
		// All four values are required; a null fails immediately with a message naming the
		// parameter, before the Link is built.
		Objects.requireNonNull(container, "container is required");
		Objects.requireNonNull(uri, "uri is required");
		Objects.requireNonNull(id, "id is required");
		Objects.requireNonNull(title, "title is required");
		
		return new ApplicationContainer(id, container, new Link(uri, title));
	}
	
	private ApplicationContainer(String id, Object container, Link resource) {
		this.id = id;
		this.resource = resource;
		this.container = container;
	}
	
	/**
	 * @return the container identifier
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the actual application specific container
	 */
	public Object getContainer() {
		return container;
	}

	/**
	 * @return this container description as a {@link Link}
	 */
	public Link getResource() {
		return resource;
	}
	
	@Override
	public String toString() {
		// Same format as ApplicationArtifact, e.g. id "7" and title "Project" give "7: Project".
		return id + ": " + resource.getLabel();
	}
	
}
