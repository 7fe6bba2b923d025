/*
 * Converts a server-side Task to a flat Serializable copy and back, storing links as short string
 * identifiers instead of URIs. On the way out, creator and parent URIs are cut to their last path
 * segment and the extended "order" property becomes an int. On the way back, those identifiers are
 * rebuilt into friend-rehosting service URIs, and the creator becomes a person Link found through
 * WTUserDbOperation.
 */
package com.dorlenex.oslc.app.wc.server.core.model;

import com.dorlenex.oslc.app.wc.server.common.util.ObIdUtils;
import com.dorlenex.oslc.app.wc.server.core.CoreURIFactory;
import com.dorlenex.oslc.app.wc.server.core.PersonURIFactory;
import com.dorlenex.oslc.app.wc.server.core.db.WTUserDbOperation;
import com.dorlenex.oslc.core.model.OslcCore;
import com.dorlenex.oslc.server.core.FriendRehostingException;
import com.dorlenex.oslc.server.model.Task;
import com.dorlenex.solstice.core.util.Strings;

import java.io.Serializable;
import java.net.URI;
import java.util.Date;

import org.eclipse.lyo.oslc4j.core.model.Link;

import wt.org.WTUser;
import wt.util.WTException;

public class SerializableTask implements Serializable {

	private static final long serialVersionUID = 1688461528705184534L;

	private String identifier;
	private String title;
	private Date created;
	/**
	 * Last path segment of the creator's URI, or null when the task had no creator;
	 * of(SerializableTask) passes it to WTUserDbOperation.getFromIdentifier.
	 */
	private String creator;
	private String parent;
	/**
	 * Zero stands for no "order" extended property: a missing value maps to 0 on the way out, and
	 * the property is written back only when nonzero, so an explicit order of 0 is not restored.
	 */
	private int order;
	private String description;
	private long step;
	private long steps;
	private long issues;
	private String status;
	private Date completed;
	
	public String getIdentifier() {
		return identifier;
	}
	
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public Date getCreated() {
		return created;
	}
	
	public void setCreated(Date created) {
		this.created = created;
	}
	
	public String getCreator() {
		return creator;
	}
	
	public void setCreator(String creator) {
		this.creator = creator;
	}
	
	public String getParent() {
		return parent;
	}
	
	public void setParent(String parent) {
		this.parent = parent;
	}

	public int getOrder() {
		return order;
	}
	
	public void setOrder(int order) {
		this.order = order;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public long getStep() {
		return step;
	}
	
	public void setStep(long step) {
		this.step = step;
	}
	
	public long getSteps() {
		return steps;
	}
	
	public void setSteps(long steps) {
		this.steps = steps;
	}
	
	public long getIssues() {
		return issues;
	}
	
	public void setIssues(long issues) {
		this.issues = issues;
	}
	
	public String getStatus() {
		return status;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	public Date getCompleted() {
		return completed;
	}
	
	public void setCompleted(Date completed) {
		this.completed = completed;
	}
	
	/**
	 * Create a {@link SerializableTask} instance from a {@link Task} object.
	 * @param task Task object.
	 * @return A new instance of {@link SerializableTask}
	 */
	public static SerializableTask of(Task task) {
		SerializableTask result = new SerializableTask();
		result.identifier = task.getIdentifier();
		result.title = task.getTitle();
		result.created = task.getCreated();
		// Only the creator link's URI is kept; the label is rebuilt later from the user's full
		// name.
		result.creator = task.getCreator() == null ? null : getUriIdentifier(task.getCreator().getValue());
		// A parent URI whose path ends in /tasks/42 is stored as "42"; a null parent URI stays
		// null.
		result.parent = getUriIdentifier(task.getParentTask());
		// The "order" extended property must be an Integer or absent; a value of any other type
		// fails this cast with a ClassCastException.
		Integer order = (Integer)task.getExtendedProperties().get(OslcCore.qname("order"));
		result.order = order == null ? 0 : order;
		result.description = task.getDescription();
		result.step = task.getCurrentStep();
		result.steps = task.getTotalSteps();
		result.issues = task.getIssuesCount();
		result.status = task.getStatus();
		result.completed = task.getCompleted();
		return result;
	}
	
	/**
	 * Create a {@link Task} object from a {@link SerializableTask} instance.
	 * @param task The {@link SerializableTask} instance to transform.
	 * @return The {@link Task} object.
	 * @throws FriendRehostingException 
	 */
	public static Task of(SerializableTask task) throws FriendRehostingException {
		// The resource URI is not stored; it is rebuilt from the identifier through the
		// friend-rehosting service URI, the same way as the parent link below.
		CoreURIFactory uriFactory = CoreURIFactory.getInstance();
		Task result = new Task();
		result.setAbout(uriFactory.getFriendRehostingServiceURI(task.getIdentifier()));
		result.setIdentifier(task.getIdentifier());
		result.setTitle(task.getTitle());
		result.setCreated(task.getCreated());
		
		try {
			// The creator Link is set only when ObIdUtils yields a non-empty ufid for the user
			// found; otherwise the rebuilt task has no creator.
			WTUser user = new WTUserDbOperation().getFromIdentifier(task.getCreator());
			String ufid = ObIdUtils.getUfid(user);
			if (Strings.nonEmpty(ufid)) {
				result.setCreator(new Link(PersonURIFactory.getInstance().getPersonUri(ufid), user.getFullName()));
			}
		} catch (WTException e) {
			// A lookup failure aborts the whole conversion, wrapping the WTException in a
			// FriendRehostingException that names the task.
			throw new FriendRehostingException("Failed to fetch creator of task " + task.getIdentifier(), e);
		}
			
		// Null and empty parent strings both mean the task gets no parent link.
		if (task.getParent()!=null && !task.getParent().isEmpty()) {
			result.setParentTask(uriFactory.getFriendRehostingServiceURI(task.getParent()));
		}
		result.setDescription(task.getDescription());
		result.setCurrentStep(task.getStep());
		result.setTotalSteps(task.getSteps());
		result.setIssuesCount(task.getIssues());
		result.setStatus(task.getStatus());
		result.setCompleted(task.getCompleted());
		// Keeps the zero-means-absent rule set by of(Task).
		if (task.getOrder() != 0) {
			result.getExtendedProperties().put(OslcCore.qname("order"), task.getOrder());
		}
		return result;
	}
	
	/**
	 * Returns the text after the last '/' in the URI path; a path with no slash comes back whole,
	 * since lastIndexOf gives -1 and the substring then starts at 0.
	 */
	private static String getUriIdentifier(URI uri) {
		if (uri==null) {
			return null;
		} else {
			String path = uri.getPath();
			return path.substring(path.lastIndexOf("/")+1);
		}
	}
	
}
