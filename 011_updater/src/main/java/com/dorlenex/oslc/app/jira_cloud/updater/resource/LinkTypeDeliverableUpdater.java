/*
 * Turns spreadsheet rows that pair a link type with a deliverable into one Java properties file
 * per run, or logs that file when no output directory is set. createResource maps a row's column
 * values to a LinkTypeDeliverable, and the nested updater collects these records in accept. Its
 * flush then either writes the file or only renders it to the log. After a write, the outcome for
 * every collected row is sent through updateRowsStatus. The file is named after the project id of
 * the first accepted record.
 */
package com.dorlenex.oslc.app.jira_cloud.updater.resource;

import com.dorlenex.oslc.app.jira_cloud.indexer.model.LinkTypeDeliverable;
import com.dorlenex.oslc.app.jira_cloud.updater.model.RemoteUpdateResult;
import com.dorlenex.oslc.app.jira_cloud.updater.model.SheetProcessor;
import com.dorlenex.oslc.app.jira_cloud.updater.model.Updater;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.function.Consumer;

import org.apache.poi.ss.usermodel.Sheet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinkTypeDeliverableUpdater extends SheetProcessor<LinkTypeDeliverable> {

  private static class LinkTypeDeliverableRemoteUpdater extends Updater<LinkTypeDeliverable> {

    private static final Logger LOGGER = LoggerFactory.getLogger(LinkTypeDeliverableRemoteUpdater.class);
    
    private static final String HEADER = "LinkType -> Deliverable mappings";

    /**
     * Keyed by sheet row and kept in insertion order. The whole map goes into each
     * RemoteUpdateResult, so every collected row gets the same outcome.
     */
    private final Map<Integer, LinkTypeDeliverable> resources = new LinkedHashMap<>();
    /**
     * Keyed by link type, so a later row with the same link type replaces the earlier deliverable.
     * With three rows where two share a link type, size() is 2. That size is what the success and
     * failure counts report.
     */
    private final Properties properties = new Properties();
    
    private final Path dir;
    /**
     * Set by the first accept call and stays null when dir is null. flush relies on that null to
     * choose between validate and save.
     */
    private Path file;
    
    private boolean failed;
    
    LinkTypeDeliverableRemoteUpdater(Path dir, Consumer<RemoteUpdateResult<LinkTypeDeliverable>> resultConsumer) {
      super(resultConsumer);
      this.dir = dir;
    }
    
    @Override
    public void accept(Integer row, LinkTypeDeliverable resource) {
      if ((this.file == null) && (this.dir != null)) {
        // A project id of "P1" gives linkType_P1_deliverables.properties. Later rows with another
        // project id still go into this same file.
        String fileName = MessageFormat.format("linkType_{0}_deliverables.properties", resource.projectId()); //$NON-NLS-1$
        this.file = this.dir.resolve(fileName);
      }
      // Properties is backed by a Hashtable, which rejects null values. A row whose deliverable
      // mapped to null throws here.
      this.properties.setProperty(resource.linkType(), resource.deliverable());
      this.resources.put(row, resource);
    }
    
    @Override
    public void flush() {
      if (file == null) {
        validate();
      } else {
        save();
      }
    }
    
    /**
     * Dry run: the text is built only when INFO logging is on. The result consumer is never
     * called, so no row status is written.
     */
    private void validate() {
      if (LOGGER.isInfoEnabled()) {
        StringWriter writer = new StringWriter();
        try {
          properties.store(writer, HEADER);
          LOGGER.info("[VERIFY] Would write\n{}", writer);
        } catch (IOException e) {
          // Never happen writing to a StringWriter 
          LOGGER.warn("Failed to write {}", HEADER, e);
        }
      }
    }

    private void save() {
      // Files.newOutputStream with no options creates the file or truncates an existing one.
      try (OutputStream output = Files.newOutputStream(file)) {
        // Save the properties file
        properties.store(output, HEADER);
        getResultConsumer().accept(new RemoteUpdateResult<>(resources, properties.size(), 0));
        LOGGER.info("{} saved successfully", HEADER);
      } catch (IOException e) {
        LOGGER.warn("Failed to write {}", HEADER, e);
        // On a write error, every stored mapping is reported as a failure. The failed flag also
        // flips both counters.
        getResultConsumer().accept(new RemoteUpdateResult<>(resources, e, 0, properties.size()));
        this.failed = true;
      }
    }
    
    @Override
    public int getSuccesses() {
      // All-or-nothing: either every distinct link type counts as a success or none does.
      return failed
          ? 0
          : properties.size();
    }
    
    @Override
    public int getFailures() {
      return failed
          ? properties.size()
          : 0;
    }
  }


  /**
   * Empty when built with the no-argument constructor, which makes flush run only validate.
   */
  private final Optional<Path> dir;
  
  public LinkTypeDeliverableUpdater(Path dir) {
    // Passes no HTTP client or executor, because this processor writes only to the local file
    // system.
    super(null, null, "link_type", "deliverable"); //$NON-NLS-1$ //$NON-NLS-2$
    this.dir = Optional.of(Objects.requireNonNull(dir, "dir cannot be null")); //$NON-NLS-1$
  }
  
  public LinkTypeDeliverableUpdater() {
    super(null, null, "link_type", "deliverable"); //$NON-NLS-1$ //$NON-NLS-2$
    this.dir = Optional.empty();
  }

  @Override
  protected Updater<LinkTypeDeliverable> createRemoteUpdater(Sheet sheet, int processableRows, int statusIndex, int statusDetailIndex, Path bookFile) {
  	return new LinkTypeDeliverableRemoteUpdater(this.dir.orElse(null),
  			result -> updateRowsStatus(result, sheet, statusIndex, statusDetailIndex, bookFile, processableRows));
  }
  
  @Override
  protected LinkTypeDeliverable createResource(Map<String, String> resourceProperties) {
    String id = getRequiredProperty("old_id", resourceProperties); //$NON-NLS-1$
    String projectId = getRequiredProperty("new_id", resourceProperties); //$NON-NLS-1$
    String linkType = getRequiredProperty("link_type", resourceProperties); //$NON-NLS-1$
    // A sheet value of "versions" becomes FOUND_IN and "fixVersions" becomes PLANNED_FOR. Any
    // other value gives null.
    String deliverable = switch (getRequiredProperty("deliverable", resourceProperties)) { //$NON-NLS-1$
      case "versions" -> "FOUND_IN"; //$NON-NLS-1$ //$NON-NLS-2$
      case "fixVersions" -> "PLANNED_FOR"; //$NON-NLS-1$ //$NON-NLS-2$
      default -> null;
    };
    // old_id must parse as a long, otherwise Long.parseLong throws NumberFormatException.
    return new LinkTypeDeliverable(Long.parseLong(id), projectId, linkType, deliverable);
  }
}
