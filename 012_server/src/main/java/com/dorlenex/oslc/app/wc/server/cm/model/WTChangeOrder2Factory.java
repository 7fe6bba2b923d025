/*
 * Builds an unsaved Windchill change notice adapter from a WindchillChangeNotice. It resolves the
 * complexity first, then stages the common fields, then runs the shared write-and-validate step.
 */
package com.dorlenex.oslc.app.wc.server.cm.model;

import com.ptc.core.lwc.server.PersistableAdapter;
import com.dorlenex.oslc.app.wc.server.common.db.CustomAttributesDbOperation;

import java.util.Date;

import wt.change2.ChangeOrder2;
import wt.inf.container.WTContainer;

public class WTChangeOrder2Factory extends WTChangeItemFactory<WindchillChangeNotice> {

   public WTChangeOrder2Factory(WTContainer container, String changeNoticeSoftType) {
      super(container, changeNoticeSoftType, ChangeOrder2.class);
   }

   @Override
   public PersistableAdapter create(WindchillChangeNotice windchillChangeObject) {
      String complexity = null;
      // When the request has no complexity, the soft type's default for that hard attribute is
      // used instead of null. Otherwise the value is decoded from the segment after
      // "cn_complexity." in the URI.
      if (windchillChangeObject.getComplexity() == null) {
         complexity = new CustomAttributesDbOperation().getHardAttributeDefaultValue("theChangeNoticeComplexity", changeObjectSoftType);
      } else {
         complexity = getEnumValueFromURI("cn_complexity", windchillChangeObject.getComplexity());
      }
      mapAttributes.put("theChangeNoticeComplexity", complexity);
      // Complexity is staged first and setAttributes runs last, so every entry is in the map
      // before loading.
      setChangeObjectProperties(windchillChangeObject);
      return setAttributes();
   }

   @Override
   protected Date getCycleTime(WindchillChangeNotice changeNotice) {
      return changeNotice.getCycleTime();
   }

}
