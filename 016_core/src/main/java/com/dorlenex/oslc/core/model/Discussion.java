/*
 * Models an OSLC Discussion as a JavaBean: a link to the discussed item plus a set of Comment
 * resources. The Lyo annotations on the getters map each one to an OSLC property, so serialization
 * reads the resource through these getters. Comments are kept in a Set that is changed only
 * through ResourceFields calls, whose result is always stored back into the field. Both addComment
 * and setComments go through this path.
 */
package com.dorlenex.oslc.core.model;

import java.net.URI;
import java.util.Set;

import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcRange;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcTitle;
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;

//@formatter:off
/**
 * 
 * 
```
 * <messages>
 *   <o:Discussion rdf:about="http://localhost:8080/api/discussion_about/1_1">
 *       <o:discussionAbout rdf:resource="http://localhost:8080/api/discussion_about/1"/>
 *       <o:comment rdf:resource="http://localhost:8080/api/comment/1_1_1"/>
 *   </o:Discussion>
 *   <o:Comment rdf:about="http://localhost:8080/api/comment/1_1_1">
 *       <dcterms:description>This is a comment linked to the requirement with title A</dcterms:description>
 *       <dcterms:creator rdf:resource="http://localhost:8080/api/user/1"/>
 *       <dcterms:created rdf:datatype="http://www.w3.org/2001/XMLSchema#dateTime">2020-03-03T10:29:00Z</dcterms:created>
 *       <o:inReplyToDescription>This is a comment linked to the requirement with title A</o:inReplyToDescription>
 *       <o:inReplyTo rdf:resource="http://localhost:8080/api/comment/1_1_0"/>
 *       <o:commentOf rdf:resource="http://localhost:8080/api/comment_of/1_1"/>
 *   </o:Comment>
 *   <o:CommentOf rdf:about="http://localhost:8080/api/comment_of/1_1">
 *       <o:discussesResource rdf:resource="http://localhost:8080/api/resource/1"/>
 *       <o:resourceType rdf:resource="http://localhost:8080/api/shape/Requirement"/>
 *       <o:identifier>1</o:identifier>
 *       <o:title>A</o:title>
 *   </o:CommentOf>
 * </messages>
 * ```
 */
// @formatter:on
@OslcNamespace("http://open-services.net/ns/core#")
@OslcName("Discussion")
@OslcResourceShape(title = "OSLC Discussion Resource Shape", describes = "http://open-services.net/ns/core#Discussion")
public class Discussion extends AbstractResource {

	private URI discussionAbout;
	/**
	 * Can stay null until a comment is added or set; getComments passes it as is to
	 * ResourceFields.get.
	 */
	private Set<Comment> comments;

	public Discussion() {
	}

	/**
	 * Sets the resource's about URI through AbstractResource, which becomes rdf:about when written
	 * out.
	 */
	public Discussion(URI about) {
		super(about);
	}

	@OslcPropertyDefinition("http://open-services.net/ns/core#discussionAbout")
	@OslcRange("http://open-services.net/ns/core#Discussion")
	@OslcTitle("Discussion")
	public URI getDiscussionAbout() {
		return discussionAbout;
	}

	public void setDiscussionAbout(URI discussionAbout) {
		this.discussionAbout = discussionAbout;
	}

	/**
	 * The OSLC name is the singular "comment", while the Java property is the plural "comments".
	 */
	@OslcName("comment")
	@OslcPropertyDefinition("http://open-services.net/ns/core#comment")
	@OslcTitle("Comment")
	public Comment[] getComments() {
		// Comment.class is passed because the set's element type is erased at runtime and is
		// needed to build a typed array.
		return ResourceFields.get(comments, Comment.class);
	}

	public void addComment(Comment comment) {
		// The helper may return a different set than the one it was given, so the result is
		// assigned back to the field.
		comments = ResourceFields.add(comments, comment);
	}

	public void setComments(Comment[] comments) {
		this.comments = ResourceFields.set(this.comments, comments);
	}
}
