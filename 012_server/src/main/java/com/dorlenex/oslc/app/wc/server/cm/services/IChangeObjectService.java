/*
 * Supplies the person lookup and compact preview setup as default methods for the change object
 * services. resolvePerson keeps a caller-owned map from person URI to Person, so repeated URIs
 * within one page build are looked up once. buildPreview sets the small and large previews on a
 * Compact with the same size hints.
 */
package com.dorlenex.oslc.app.wc.server.cm.services;

import com.dorlenex.oslc.app.wc.server.core.command.GetWindchillPerson;
import com.dorlenex.oslc.core.model.Person;

import jakarta.servlet.http.HttpServletRequest;

import java.net.URI;
import java.util.Map;

import org.eclipse.lyo.oslc4j.core.model.Compact;
import org.eclipse.lyo.oslc4j.core.model.Preview;
import org.slf4j.LoggerFactory;

public interface IChangeObjectService {
   /**
    * Failed lookups are stored as null too. A URI that failed once is therefore not retried for
    * the same map, and the caller gets null again.
    */
   default Person resolvePerson(final URI uri, final Map<URI, Person> persons, final HttpServletRequest request)
   {

      if (persons.containsKey(uri)) {
         return persons.get(uri);
      }

      String obid = uri.getPath();
      // The person id is the last segment of the already decoded path. For example, ".../a%20b"
      // gives "a b".
      obid = obid.substring(obid.lastIndexOf('/') + 1);
      Person person = null;
      // Any exception from the lookup is logged at debug level and swallowed, so a missing user
      // never fails the preview page.
      try {
         person = new GetWindchillPerson(obid).call();
      }
      catch (final Exception e) {
         LoggerFactory.getLogger(IChangeObjectService.class).debug("Failed to get user with id '{}'", obid, e);
      }

      persons.put(uri, person);
      return person;
   }

   /**
    * The large preview copies its hints from the small one, so changing the small preview's 520 by
    * 580 pixel hints changes both.
    */
   default void buildPreview(final URI changeObjectSmallPreviewUri, final URI changeObjectLargePreviewUri,
            final Compact compact) {

      final Preview smallPreview = new Preview();
      smallPreview.setHintHeight("520px");
      smallPreview.setHintWidth("580px");
      smallPreview.setDocument(changeObjectSmallPreviewUri);
      compact.setSmallPreview(smallPreview);

      final Preview largePreview = new Preview();
      largePreview.setHintHeight(smallPreview.getHintHeight());
      largePreview.setHintWidth(smallPreview.getHintWidth());
      largePreview.setDocument(changeObjectLargePreviewUri);
      compact.setLargePreview(largePreview);
   }
}
