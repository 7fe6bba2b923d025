package com.dorlenex.oslc.core.internal.provider.jena;

import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.rdf.Model;
import com.dorlenex.oslc.core.rdf.Resource;

import java.util.Comparator;
import java.util.Objects;

import org.eclipse.lyo.oslc4j.core.model.IResource;

/**
 * Orders errors first, then resources that are not inlined, inlined resources, resources without "about" and
 * any other objects.
 */
class ResourceComparator implements Comparator<Object> {

   private final Model model;

   ResourceComparator(Model model) {
      this.model = Objects.requireNonNull(model);
   }

   @Override
   public int compare(Object o1, Object o2) {
      // Equal ranks compare as 0, so their relative order is left to the sort algorithm.
      return Integer.compare(getRank(o1), getRank(o2));
   }

   private int getRank(Object object) {
      // Error ranks are always -1 or lower, so errors sort before every other object (ranks 1 to
      // 4).
      if (object instanceof OslcError error) {
         return getErrorDepth(error);
      }
      if (object instanceof IResource resource) {
         if (resource.getAbout() != null) {
            Resource rdfResource = model.getResource(resource.getAbout().toString());
            if (!isInline(rdfResource)) {
               // it is not an inlined resource, it is the most important
               return 1;
            }
            // resource with an "about" that is referenced by another statement
            return 2;
         }
         // resource that has no "about"
         return 3;
      }
      // other things
      return 4;
   }

   private boolean isInline(Resource resource) {
      // A resource counts as inline when any statement in the model has it as its object.
      return model.listStatements(null, null, resource).hasNext();
   }

   /**
    * Example: no causes gives -1; one cause that has no causes gives -2; a chain three levels deep
    * gives -3.
    */
   private int getErrorDepth(OslcError error) {
      // errors with deeper chains of causes get a lower rank
      return -1+getCausesDepth(error.getCauses());
   }

   private int getCausesDepth(OslcError[] causes) {
      // Starts at 0 so an empty causes array adds nothing; taking the minimum follows the deepest
      // branch.
      int min = 0;
      for (OslcError cause : causes) {
         min = Math.min(min, getErrorDepth(cause));
      }
      return min;
   }

}
