/*
 * Turns a WindchillProblemReport into an unsaved Windchill problem report adapter. It stages the
 * issue-specific attributes, then calls the base class steps that add the common fields and write
 * and validate everything.
 */
package com.dorlenex.oslc.app.wc.server.cm.model;

import com.ptc.core.lwc.server.PersistableAdapter;

import java.util.Date;

import wt.change2.ChangeIssue;
import wt.inf.container.WTContainer;

public class WTChangeIssueFactory extends WTChangeItemFactory<WindchillProblemReport> {

   /**
    * Passing ChangeIssue.class selects the PROBLEM_REPORT simplified field set and the soft types
    * used to look up custom attributes.
    */
   public WTChangeIssueFactory(WTContainer container, String problemReportSoftType) {
      super(container, problemReportSoftType, ChangeIssue.class);
   }

   @Override
   public PersistableAdapter create(WindchillProblemReport windchillChangeObject) {
      // Enumerated values arrive as URIs and are decoded using their OSLC property name as the
      // marker. A null URI stays a null entry.
      mapAttributes.put("theCategory", getEnumValueFromURI("pr_category", windchillChangeObject.getCategory()));
      mapAttributes.put("theConfirmationCategory", getEnumValueFromURI("confirmationCategory", windchillChangeObject.getConfirmationCategory()));
      mapAttributes.put("occurrenceDate", windchillChangeObject.getOccurenceDate());
      mapAttributes.put("theIssuePriority", getEnumValueFromURI("issuePriority", windchillChangeObject.getPriority()));
      mapAttributes.put("recurring", windchillChangeObject.getRecurring());
      mapAttributes.put("requester", windchillChangeObject.getRequester());

      // Common and custom attributes must be staged before setAttributes, because setAttributes
      // loads and writes only what is already in the map.
      setChangeObjectProperties(windchillChangeObject);

      return setAttributes();
   }

   @Override
   protected Date getCycleTime(WindchillProblemReport problemReport) {
      return problemReport.getCycleTime();
   }
}
