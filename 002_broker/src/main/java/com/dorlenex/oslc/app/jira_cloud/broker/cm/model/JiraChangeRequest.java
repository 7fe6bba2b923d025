/*
 * Declares a Jira change request type that takes every property from ChangeRequest and is also
 * typed as a JiraResource.
 */
package com.dorlenex.oslc.app.jira_cloud.broker.cm.model;

import com.dorlenex.oslc.app.jira_cloud.broker.core.model.JiraResource;
import com.dorlenex.oslc.domain.cm.model.ChangeRequest;

import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;

/**
 * It adds no members, and its OSLC annotations describe it under the cm ChangeRequest name,
 * namespace and shape.
 */
@OslcName("ChangeRequest")
@OslcNamespace("http://open-services.net/ns/cm#")
@OslcResourceShape(title = "Jira Change Request", describes = "http://open-services.net/ns/cm#ChangeRequest")
public class JiraChangeRequest extends ChangeRequest implements JiraResource {
}
