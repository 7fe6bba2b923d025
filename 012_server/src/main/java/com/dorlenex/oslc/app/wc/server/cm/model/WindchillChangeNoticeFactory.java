/*
 * Builds the OSLC resource for a Windchill change notice (a WTChangeOrder2). create makes the
 * resource with its about URI and sets its complexity through the enum helper. It then hands off
 * to the shared base-class filler, which calls back into getAboutUri, getNumber, getDescription
 * and getCycleTime here for the values specific to a notice.
 */
package com.dorlenex.oslc.app.wc.server.cm.model;

import com.ptc.core.richtext.HTMLText;
import com.dorlenex.oslc.app.wc.server.cm.CmURIFactory;
import com.dorlenex.oslc.app.wc.server.common.EnumAttributesHelper;
import com.dorlenex.oslc.app.wc.server.common.util.ObIdUtils;
import com.dorlenex.solstice.core.util.Strings;

import jakarta.servlet.http.HttpServletRequest;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.change2.ChangeNoticeComplexity;
import wt.change2.WTChangeOrder2;
import wt.change2._ChangeOrder2;
import wt.util.WTException;

public class WindchillChangeNoticeFactory extends WindchillChangeObjectFactory<WTChangeOrder2, WindchillChangeNotice> {

   private static final Logger LOGGER = LoggerFactory.getLogger(WindchillChangeNoticeFactory.class);

   public WindchillChangeNoticeFactory(HttpServletRequest request) {
      super(request);
   }

   @Override
   public WindchillChangeNotice create(WTChangeOrder2 changeNotice, boolean extendedProperties) {

      WindchillChangeNotice result = new WindchillChangeNotice(CmURIFactory.getInstance().getChangeNotice(ObIdUtils.getUfid(changeNotice)));
      EnumAttributesHelper enumHelper = new EnumAttributesHelper();

      // There are three cases. A null complexity leaves the property unset. A complexity whose
      // text is empty falls back to the BASIC value. Any other complexity is mapped from its own
      // text under the cn_complexity key.
      ChangeNoticeComplexity changeNoticeComplexity = changeNotice.getChangeNoticeComplexity();
      if (changeNoticeComplexity != null) {
         String complexity = changeNoticeComplexity.toString();
         if (Strings.nonEmpty(complexity)) {
            result.setComplexity(enumHelper.setEnumAttributesReferencesOnOslcResource("cn_complexity", complexity, changeNotice,
                  result.getClass()));
         } else {
            result.setComplexity(enumHelper.setEnumAttributesReferencesOnOslcResource("cn_complexity",
                  ChangeNoticeComplexity.BASIC.toString(), changeNotice, result.getClass()));
         }
      }
      // This runs last, after the complexity is set. It sets the about URI again through
      // getAboutUri, which yields the same URI as the one built in the constructor call above.
      super.setChangeObjectProperties(changeNotice, result, extendedProperties);
      return result;
   }

   @Override
   protected URI getAboutUri(String obid) {
      return CmURIFactory.getInstance().getChangeNotice(obid);
   }

   @Override
   protected String getNumber(WTChangeOrder2 changeNotice) {
      return changeNotice.getNumber();
   }

   @Override
   protected String getDescription(WTChangeOrder2 changeNotice) {

      // Get HTML formated description from Notice class
      String result = changeNotice.getDescription();
      // use Reflection because the corresponding attribute is declared at a class
      // level being not public !!!
      try {
         // The rich-text long description sits in a non-public field of _ChangeOrder2, so it is
         // read reflectively. When the field holds an HTMLText, its rich text replaces the plain
         // description. A null or other value keeps the plain one.
         Field privateField = _ChangeOrder2.class.getDeclaredField("longDescription");
         privateField.setAccessible(true);
         Object value = privateField.get(changeNotice);
         if (value instanceof HTMLText) {
            result = ((HTMLText) value).getRichText();
         }
      } catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException | WTException e) {
         // Any failure to find, open or read the field is only logged at debug level, and the
         // plain description fetched above is returned instead.
         LOGGER.debug("Failed to get Change Notice long description", e);
      }
      return result;
   }

   @Override
   protected Date getCycleTime(WTChangeOrder2 changeNotice) {
      return changeNotice.getCycleTime();
   }
}
