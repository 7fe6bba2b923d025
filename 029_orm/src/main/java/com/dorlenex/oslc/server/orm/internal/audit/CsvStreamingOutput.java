/*
 * Writes all stored audit events as CSV rows to a response stream, reading the events from the
 * database as a stream rather than as one full list. The write method opens its own entity manager
 * and prints a header row. For each event, the format helpers turn its three collections into
 * single text cells by sorting each collection by title and joining the entries with a comma and a
 * space. Both write failures and runtime failures become an OSLC server error response, raised as
 * an exception.
 */
package com.dorlenex.oslc.server.orm.internal.audit;

import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.orm.internal.nls.Errors;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.StreamingOutput;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.time.ZoneId;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link StreamingOutput} that will use Jakarta Persistence to stream a list of Audit events and write it in CSV format.
 */
public class CsvStreamingOutput implements StreamingOutput {

   private static final Logger LOGGER = LoggerFactory.getLogger(CsvStreamingOutput.class);

   private final EntityManagerFactory entityManagerFactory;

   public CsvStreamingOutput(EntityManagerFactory entityManagerFactory) {
      this.entityManagerFactory = entityManagerFactory;
   }

   @Override
   public void write(OutputStream output) throws IOException, WebApplicationException {
      // A new entity manager is opened for each export and closed when writing ends, apart from
      // any the caller holds.
      try (EntityManager entityManager = entityManagerFactory.createEntityManager()) {
         var csvFormat = CSVFormat.DEFAULT.builder()
                                          .setHeader("Coverage level", "Created", "Creator", "Title", "Affected resources", "Audit attributes", "Changed values")
                                          .get();
         // Text is encoded as UTF-8 whatever the platform default charset is.
         try (var csvPrinter = new CSVPrinter(new OutputStreamWriter(output, StandardCharsets.UTF_8), csvFormat)) {
            try (Stream<AuditEventEntity> auditEventEntities = entityManager.createQuery("SELECT e FROM AuditEventEntity e", AuditEventEntity.class)
                                                                            .getResultStream()) {
               // printRecord throws a checked IOException that this lambda cannot pass on, so it
               // is wrapped here as an OSLC server error exception.
               auditEventEntities.forEach(e -> {
                  try {
                     // Created is written in the server's default time zone, so the same row reads
                     // differently on servers set to other zones.
                     csvPrinter.printRecord(e.getCoverageLevel(),
                                            e.getCreated().atZone(ZoneId.systemDefault()),
                                            e.getCreator(),
                                            e.getTitle(),
                                            formatAffectedResources(e.getAffectedResources()),
                                            formatAuditAttributes(e.getAuditAttributes()),
                                            formatChangedValues(e.getChangedValues()));
                  } catch (IOException x) {
                     final OslcError oslcError = OslcErrors.serverError(Errors.OrmAuditStore_EXPORT_CSV_ERROR, "An error occurred when retrieving Audit events").cause(x).build();
                     throw OslcResponses.of(oslcError, LOGGER).buildException();
                  }
               });
               // Pushes buffered text into the output stream while the result stream is still
               // open.
               csvPrinter.flush();
            }
         }
      } catch (RuntimeException x) {
         final OslcError oslcError = OslcErrors.serverError(Errors.OrmAuditStore_EXPORT_CSV_ERROR, "An error occurred when retrieving Audit events").cause(x).build();
         throw OslcResponses.of(oslcError, LOGGER).buildException();
      }

   }

   /**
    * Sorts the list in place, which also reorders the entity's own collection, and puts entries
    * with a null title first. For entries (title b, value u1) and (no title, value u2) the result
    * is u2, b=u1.
    */
   private String formatAffectedResources(List<AffectedResourceEntity> affectedResources) {
      if (affectedResources == null || affectedResources.isEmpty()) {
         return "";
      }
      // titles may be missing, see writeValue()
      affectedResources.sort(Comparator.comparing(AffectedResourceEntity::getTitle, Comparator.nullsFirst(Comparator.naturalOrder())));

      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < affectedResources.size(); i++) {
         var ar = affectedResources.get(i);
         if (i > 0) {
            sb.append(", ");
         }
         writeValue(sb, ar.getTitle(), ar.getValue());
      }
      return sb.toString();
   }

   private String formatAuditAttributes(List<AuditAttributeEntity> auditAttributes) {
      if (auditAttributes == null || auditAttributes.isEmpty()) {
         return "";
      }
      // titles may be missing, see writeValue()
      auditAttributes.sort(Comparator.comparing(AuditAttributeEntity::getTitle, Comparator.nullsFirst(Comparator.naturalOrder())));

      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < auditAttributes.size(); i++) {
         var aa = auditAttributes.get(i);
         if (i > 0) {
            sb.append(", ");
         }
         writeValue(sb, aa.getTitle(), aa.getValue());
      }
      return sb.toString();
   }

   /**
    * Writes title=value when both are present, only the one present otherwise, and nothing when
    * both are null. For example, title Status with value open gives Status=open, and a null title
    * with value open gives open.
    */
   private void writeValue(StringBuilder sb, String title, String value) {
      if (title != null && value != null) {
         sb.append(title).append("=").append(value);
      } else if (title != null) {
         sb.append(title);
      } else if (value != null) {
         sb.append(value);
      }
   }

   private String formatChangedValues(List<ChangedValueEntity> changedValues) {
      if (changedValues == null || changedValues.isEmpty()) {
         return "";
      }
      // Sorted in place by title in natural order, which also reorders the entity's list.
      changedValues.sort(Comparator.comparing(ChangedValueEntity::getTitle));

      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < changedValues.size(); i++) {
         var cv = changedValues.get(i);
         if (i > 0) {
            sb.append(", ");
         }
         // Renders title=from->to, for example state=open->closed. A null from or to shows as the
         // text null, because StringBuilder appends a null string that way.
         sb.append(cv.getTitle()).append("=").append(cv.getFrom()).append("->").append(cv.getTo());
      }
      return sb.toString();
   }
}
