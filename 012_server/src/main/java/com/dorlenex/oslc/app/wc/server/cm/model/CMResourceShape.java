/*
 * Enumerates the change-management resource shapes. Each constant links an OSLC shape class to its
 * Windchill class, a display label and the token used in URL paths. Two lookups resolve a constant
 * either from the shape class's simple name or from the path token. Neither returns null: a failed
 * match throws an OSLC not-found exception.
 */
package com.dorlenex.oslc.app.wc.server.cm.model;

import com.dorlenex.oslc.app.wc.server.cm.nls.Errors;
import com.dorlenex.oslc.app.wc.server.cm.nls.Messages;
import com.dorlenex.oslc.app.wc.server.common.model.WindchillResourceShape;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.solstice.core.util.NLS;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.change2.VersionableChangeItem;
import wt.change2.WTChangeIssue;
import wt.change2.WTChangeOrder2;
import wt.change2.WTChangeRequest2;

public enum CMResourceShape implements WindchillResourceShape {

   /**
    * The generic entry is mapped to VersionableChangeItem, the common Windchill change type,
    * rather than to one concrete kind.
    */
   CHANGE_OBJECT(WindchillChangeObject.class, VersionableChangeItem.class, "Change Object", "ChangeObject"),
   CHANGE_NOTICE(WindchillChangeNotice.class, WTChangeOrder2.class, "Change Notice", "ChangeNotice"),
   CHANGE_REQUEST(WindchillChangeRequest.class, WTChangeRequest2.class, "Change Request", "ChangeRequest"),
   PROBLEM_REPORT(WindchillProblemReport.class, WTChangeIssue.class, "Problem Report", "ProblemReport");

   private static final Logger LOGGER = LoggerFactory.getLogger(CMResourceShape.class);

   private final Class<?> shapeClass;
   private final Class<?> windchillObjectClass;
   /**
    * Readable label with a space, e.g. "Change Notice", which WindchillChangeNotice adds as its
    * dcterms type.
    */
   private final String type;
   /**
    * Space-free token matched exactly by fromPathParam, e.g. "ProblemReport".
    */
   private final String pathParamType;

   private CMResourceShape(Class<?> shapeClass, Class<?> windchillObjectClass, String type, String pathParamType) {
      this.shapeClass = shapeClass;
      this.windchillObjectClass = windchillObjectClass;
      this.type = type;
      this.pathParamType = pathParamType;
   }

   @Override
   public Class<?> getShapeClass() {
      return shapeClass;
   }

   @Override
   public Class<?> getWindchillObjectClass() {
      return windchillObjectClass;
   }

   public String getType() {
      return type;
   }

   public String getPathParamType() {
      return pathParamType;
   }

   /**
    * Compares against the shape class's simple name, so "WindchillProblemReport" yields
    * PROBLEM_REPORT. The match is case-sensitive, and a null value never matches because
    * equals(null) is false, so null also ends in not-found.
    */
   public static CMResourceShape fromString(String value) {
      for (CMResourceShape shape : values()) {
         if (shape.shapeClass.getSimpleName().equals(value)) {
            return shape;
         }
      }
      String message = NLS.bind(Messages.CMResourceShape_NOT_FOUND, value);
      OslcError error = OslcErrors.notFound(Errors.CMResourceShape_NOT_FOUND, message).build();
      throw OslcResponses.of(error, LOGGER).buildException();
   }

   /**
    * Exact, case-sensitive match on the path token: "ChangeRequest" gives CHANGE_REQUEST, while
    * "changerequest" is not found. It shares the not-found message with fromString but reports a
    * separate error code, so the two failure paths can be told apart.
    */
   public static CMResourceShape fromPathParam(String value) {
      for (CMResourceShape shape : values()) {
         if (shape.pathParamType.equals(value)) {
            return shape;
         }
      }
      String message = NLS.bind(Messages.CMResourceShape_NOT_FOUND, value);
      OslcError error = OslcErrors.notFound(Errors.CMResourceShape_FROM_PATH_NOT_FOUND, message).build();
      throw OslcResponses.of(error, LOGGER).buildException();
   }
}
