/*
 * Backs process schemes and their project-area assignments with Windchill persistence. Scheme
 * reads and writes go through OslcSchemeDbOperation and convert between ProcessScheme and
 * OslcScheme. Project-area mappings go through OslcSchemeProjectDbOperation, where each
 * OslcSchemeProject pairs a WTContainer with a scheme id. Each Windchill exception is rethrown as
 * ProcessSchemeStoreException with the identifier in its message. getProjectAreaScheme lazily
 * assigns the default scheme to a container that has none, doing the insert under a per-container
 * named lock with a re-check.
 */
package com.dorlenex.oslc.app.wc.server.process;

import com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils;
import com.dorlenex.oslc.app.wc.server.process.db.OslcScheme;
import com.dorlenex.oslc.app.wc.server.process.db.OslcSchemeDbOperation;
import com.dorlenex.oslc.app.wc.server.process.db.OslcSchemeProject;
import com.dorlenex.oslc.app.wc.server.process.db.OslcSchemeProjectDbOperation;
import com.dorlenex.oslc.server.concurrent.lock.LockExecutors;
import com.dorlenex.oslc.server.process.scheme.ProcessSchemeStore;
import com.dorlenex.oslc.server.process.scheme.ProcessSchemeStoreException;
import com.dorlenex.oslc.server.process.scheme.model.ProcessScheme;
import com.dorlenex.solstice.core.util.Strings;

import java.net.URI;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import wt.inf.container.WTContainer;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

public class WindchillProcessSchemeStore extends ProcessSchemeStore {

  /**
   * Both helpers are created once per store instance and used by every method that needs them.
   */
  private final OslcSchemeDbOperation schemeDbOperation = new OslcSchemeDbOperation();
  private final OslcSchemeProjectDbOperation schemeProjectDbOperation = new OslcSchemeProjectDbOperation();



  @Override
  public Collection<ProcessScheme> getSchemes() throws ProcessSchemeStoreException {
    try {
      Collection<OslcScheme> schemes = this.schemeDbOperation.getAll();
      // Each stored OslcScheme is converted with convertOslcToProcessScheme into a new list.
      return schemes.stream().map(this::convertOslcToProcessScheme).collect(Collectors.toList());
    } catch (WTException e) {
      throw new ProcessSchemeStoreException("Could not get the Schemes.", e);
    }
  }

  @Override
  public Optional<ProcessScheme> getScheme(String identifier) throws ProcessSchemeStoreException {
    try {
      // An absent scheme gives an empty Optional rather than an exception.
      return this.schemeDbOperation.get(identifier).map(this::convertOslcToProcessScheme);
    } catch (WTException e) {
      String message = MessageFormat.format("An error occurred when getting the scheme {0}.", identifier);
      throw new ProcessSchemeStoreException(message, e);
    }
  }

  @Override
  public void addScheme(ProcessScheme scheme) throws ProcessSchemeStoreException {
    try {
      // The scheme is converted to a fresh OslcScheme whose id is the ProcessScheme identifier.
      this.schemeDbOperation.create(convertProcessToOslcScheme(scheme));
    } catch (WTException | WTPropertyVetoException e) {
      String message = MessageFormat.format("Could not save the scheme {0}.", scheme.getIdentifier());
      throw new ProcessSchemeStoreException(message, e);
    }
  }

  @Override
  public void removeScheme(String identifier) throws ProcessSchemeStoreException {
    try {
      this.schemeDbOperation.delete(identifier);
    } catch (WTException e) {
      String message = MessageFormat.format("Could not delete the scheme {0}.", identifier);
      throw new ProcessSchemeStoreException(message, e);
    }
  }

  @Override
  public void updateScheme(ProcessScheme scheme) throws ProcessSchemeStoreException {
    try {
      // Update builds a new OslcScheme from the given scheme, in the same way as addScheme.
      this.schemeDbOperation.update(convertProcessToOslcScheme(scheme));
    } catch (WTPropertyVetoException | WTException e) {
      String message = MessageFormat.format("Could not update the scheme {0}.", scheme.getIdentifier());
      throw new ProcessSchemeStoreException(message, e);
    }
  }

  @Override
  public Collection<String> getSchemeProjectAreas(String schemeIdentifier) throws ProcessSchemeStoreException {
    try {
      return this.schemeProjectDbOperation.getSchemeProjectAreas(schemeIdentifier);
    } catch (WTException e) {
      String message = MessageFormat.format("Could not get the Project areas for scheme {0}.", schemeIdentifier);
      throw new ProcessSchemeStoreException(message, e);
    }
  }

  @Override
  public String getProjectAreaScheme(String projectAreaIdentifier) throws ProcessSchemeStoreException {
    try {
      String schemeIdentifier = this.schemeProjectDbOperation.getProjectAreaScheme(projectAreaIdentifier);
      // An empty result means the container has no mapping yet, so the default scheme is assigned
      // and returned.
      if (Strings.isEmpty(schemeIdentifier)) {
        // The default identifier is read before taking the lock and is used both as the value to
        // store and as the fallback result.
        String defaultIdentifier = this.schemeDbOperation.getDefaultSchemeIdentifier();

        // Lock to prevent concurrent insert of SchemeProject for the same Container
        String lockName = this.getClass().getSimpleName() + "_" + projectAreaIdentifier;

        // The lambda can only capture effectively final locals and cannot throw checked
        // exceptions, so the result and any error are passed out through AtomicReferences and read
        // right after execute returns.
        AtomicReference<String> schemeId = new AtomicReference<>(defaultIdentifier);
        AtomicReference<ProcessSchemeStoreException> error = new AtomicReference<>();
        LockExecutors.get(lockName).execute(() -> {
          try {
            // The mapping is checked again inside the lock, because another caller may have
            // created it after the first check and before the lock was taken.
            String reTestSchemeIdentifier = this.schemeProjectDbOperation.getProjectAreaScheme(projectAreaIdentifier);
            if (Strings.isEmpty(reTestSchemeIdentifier)) {
              // Example: container "A" has no mapping and the default is "S1", so a row pairing A
              // with S1 is created and "S1" is returned.
              OslcSchemeProject oslcSchemeProject = createOslcSchemeProject(projectAreaIdentifier, defaultIdentifier);
              this.schemeProjectDbOperation.create(oslcSchemeProject);
            } else {
              // Another caller stored a mapping first, so its scheme is returned instead of the
              // default.
              schemeId.set(reTestSchemeIdentifier);
            }
          } catch (WTException | WTPropertyVetoException e) {
            String message = MessageFormat.format("Could not save the scheme {0} for Product or Library {1}.", defaultIdentifier,
                projectAreaIdentifier);
            error.set(new ProcessSchemeStoreException(message, e));
          }
        });
        if (error.get() != null) {
          // The stored error is rethrown outside the lock, where the checked exception can
          // propagate.
          throw error.get();
        }
        return schemeId.get();
      }

      return schemeIdentifier;
    } catch (WTException e) {
      String message = MessageFormat.format("Could not get the scheme for Project area {0}.", projectAreaIdentifier);
      throw new ProcessSchemeStoreException(message, e);
    }
  }

  @Override
  public void setProjectAreaScheme(String projectAreaIdentifier, String schemeIdentifier) throws ProcessSchemeStoreException {
    try {
      // The container is looked up once and used both for the new row and for the existence check.
      WTContainer projectArea = WindchillObjectUtils.getContainer(projectAreaIdentifier);
      OslcSchemeProject oslcSchemeProject = createOslcSchemeProject(projectArea, schemeIdentifier);
      // Works as an upsert: an existing mapping for the container is updated, otherwise a new one
      // is created.
      if (Strings.nonEmpty(this.schemeProjectDbOperation.getProjectAreaScheme(projectArea))) {
        this.schemeProjectDbOperation.update(oslcSchemeProject);
      } else {
        this.schemeProjectDbOperation.create(oslcSchemeProject);
      }
    } catch (WTPropertyVetoException | WTException e) {
      String message = MessageFormat.format("Could not save the scheme project for Project area {0} adnd scheme {1}.", projectAreaIdentifier,
          schemeIdentifier);
      throw new ProcessSchemeStoreException(message, e);
    }
  }

  /**
   * Resolves the identifier to a WTContainer and delegates to the overload that takes a container.
   */
  private OslcSchemeProject createOslcSchemeProject(String projectAreaIdentifier, String schemeIdentifier)
      throws WTPropertyVetoException, WTException {
    WTContainer projectArea = WindchillObjectUtils.getContainer(projectAreaIdentifier);
    return createOslcSchemeProject(projectArea, schemeIdentifier);
  }

  /**
   * Builds an unsaved mapping row; callers decide whether to create or update it.
   */
  private OslcSchemeProject createOslcSchemeProject(WTContainer projectArea, String schemeIdentifier)
      throws WTPropertyVetoException, WTException {
    OslcSchemeProject oslcSchemeProject = new OslcSchemeProject();
    oslcSchemeProject.setContainer(projectArea);
    oslcSchemeProject.setId(schemeIdentifier);
    return oslcSchemeProject;
  }


  private OslcScheme convertProcessToOslcScheme(ProcessScheme processScheme) throws WTPropertyVetoException {
    OslcScheme oslcScheme = new OslcScheme();
    oslcScheme.setDescription(processScheme.getDescription());
    oslcScheme.setId(processScheme.getIdentifier());
    oslcScheme.setTitle(processScheme.getTitle());
    // A null usage is left unset on the stored scheme.
    if (processScheme.getUsage() != null) {
      oslcScheme.setUsage(processScheme.getUsage().toString());
    }
    return oslcScheme;
  }

  private ProcessScheme convertOslcToProcessScheme(OslcScheme oslcScheme) {
    ProcessScheme processScheme = new ProcessScheme();
    processScheme.setDescription(oslcScheme.getDescription());
    processScheme.setIdentifier(oslcScheme.getId());
    processScheme.setTitle(oslcScheme.getTitle());
    // Only a non-empty stored usage is parsed with URI.create, so a null or empty column leaves
    // usage unset on the returned scheme.
    if (Strings.nonEmpty(oslcScheme.getUsage())) {
      processScheme.setUsage(URI.create(oslcScheme.getUsage()));
    }
    return processScheme;
  }


}
