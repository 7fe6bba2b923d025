/*
 * Builds an unsaved Windchill change request adapter from a WindchillChangeRequest. Enumerated
 * fields, cost estimates, business-decision data, the proposed solution and the review text are
 * mapped onto Windchill internal attribute names before the shared steps run.
 */
package com.dorlenex.oslc.app.wc.server.cm.model;

import com.ptc.core.lwc.server.PersistableAdapter;

import java.util.Date;

import wt.change2.ChangeRequest2;
import wt.inf.container.WTContainer;

public class WTChangeRequest2Factory extends WTChangeItemFactory<WindchillChangeRequest> {

   public WTChangeRequest2Factory(WTContainer container, String changeRequestSoftType) {
      super(container, changeRequestSoftType, ChangeRequest2.class);
   }

   @Override
   public PersistableAdapter create(WindchillChangeRequest windchillChangeObject) {
      // Each enumerated URI is decoded using its OSLC property name as the marker ("category",
      // "cr_complexity", "priority", "businessDecisionCategory"); null URIs become null entries.
      mapAttributes.put("theCategory", getEnumValueFromURI("category", windchillChangeObject.getCategory()));
      mapAttributes.put("theComplexity", getEnumValueFromURI("cr_complexity", windchillChangeObject.getComplexity()));
      mapAttributes.put("theRequestPriority", getEnumValueFromURI("priority", windchillChangeObject.getPriority()));
      mapAttributes.put("recurringCostEst", windchillChangeObject.getRecurringCost());
      mapAttributes.put("nonRecurringCostEst", windchillChangeObject.getNonRecurringCost());
      mapAttributes.put("theBusinessDecisionCategory", getEnumValueFromURI("businessDecisionCategory", windchillChangeObject.getBusinessDecisionCategory()));
      mapAttributes.put("businessDecisionSummary", windchillChangeObject.getBusinessDecisionSummary());
      // The dotted key is passed to the adapter as a single attribute name, just as the base class
      // does for longDescription.formattedText.
      mapAttributes.put("longProposedSolution.formattedText", windchillChangeObject.getProposedSolution());
      mapAttributes.put("reviewDescription", windchillChangeObject.getReviewDescription());
      // With simplified dialogs on, every entry staged above is removed later, and only name and
      // containerReference are written.
      setChangeObjectProperties(windchillChangeObject);

      return setAttributes();
   }

   @Override
   protected Date getCycleTime(WindchillChangeRequest changeRequest) {
      return changeRequest.getCycleTime();
   }
}
