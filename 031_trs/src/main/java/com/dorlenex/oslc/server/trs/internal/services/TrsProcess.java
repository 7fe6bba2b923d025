/*
 * Serializable, mutable record of one long-running store process: its kind, creator, creation
 * time, project-area scope, current status and completion and validity dates. The nested Status is
 * an immutable snapshot built only through static factories. It pairs a state with an event tally
 * and, for the concluded and aborted states, the acting user; commands replace it whole as they
 * progress. toResource turns the record into the model resource of the same simple name, resolving
 * each project-area identifier to a title through a caller-supplied function.
 */
package com.dorlenex.oslc.server.trs.internal.services;

import com.dorlenex.oslc.app.jazz.model.ProjectArea;
import com.dorlenex.oslc.server.trs.model.TrsProcessStatus;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.Optional;
import java.util.Set;
import java.util.function.UnaryOperator;

public class TrsProcess implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Kind of process; toResource copies the constant name as-is into the resource's process type,
     * so renaming a constant changes the exposed value.
     */
    public static enum Type {

        VALIDATION,
        REPAIR,
        FORCE_UPDATE,
        REBUILD

    }

    /**
     * Immutable snapshot; both constructors are private, so the static factories below are the
     * only way to create one.
     */
    public static class Status implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * State of the process; like the outer Type, its name becomes the identifier of the
         * exposed status.
         */
        public static enum Type {

            RUNNING,
            COMPLETED,
            FAILED,
            CONCLUDED,
            ABORTED;

        }

        /**
         * Running with a zero tally, used when a command starts and no progress figures exist yet.
         */
        public static Status running() {
            return new Status(Type.RUNNING, ResourceEventCount.ZERO_COUNT);
        }

        public static Status running(ResourceEventCount resourceEventCount) {
            return new Status(Type.RUNNING, resourceEventCount);
        }

        public static Status failed() {
            return new Status(Type.FAILED, ResourceEventCount.ZERO_COUNT);
        }

        /**
         * Completed carries the final tally but no user.
         */
        public static Status complete(ResourceEventCount resourceEventCount) {
            return new Status(Type.COMPLETED, resourceEventCount);
        }

        /**
         * Only the concluded and aborted factories record a user; every other factory leaves it
         * null.
         */
        public static Status concluded(ResourceEventCount resourceEventCount, String user) {
            return new Status(Type.CONCLUDED, resourceEventCount, user);
        }

        /**
         * Aborted always reports a zero tally, whatever progress was reached before.
         */
        public static Status aborted(String user) {
            return new Status(Type.ABORTED, ResourceEventCount.ZERO_COUNT, user);
        }

        private final Type type;
        private final String user;
        private final ResourceEventCount resourceEventCount;

        private Status(Type type, ResourceEventCount resourceEventCount) {
            this(type, resourceEventCount, null);
        }

        private Status(Type type, ResourceEventCount resourceEventCount, String user) {
            this.type = type;
            this.resourceEventCount = resourceEventCount;
            this.user = user;
        }

        public Type getType() {
            return type;
        }

        public ResourceEventCount getResourceEventCount() {
            return resourceEventCount;
        }

        public String getUser() {
            return user;
        }

    }

    private String id;
    private Type type;
    private Date created;
    private String creator;
    /**
     * May stay null; getProjectAreasScope hides that by returning an empty set.
     */
    private Set<String> projectAreasScope;
    private Status status;
    private Date completed;
    private Date valid;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    /**
     * Never returns null, so toResource can stream the scope without a check; a set passed to the
     * setter is returned as the same instance.
     */
    public Set<String> getProjectAreasScope() {
        return (projectAreasScope == null) ? Collections.emptySet() : projectAreasScope;
    }

    public void setProjectAreasScope(Set<String> projectAreasScope) {
        this.projectAreasScope = projectAreasScope;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public Date getCompleted() {
        return completed;
    }

    public void setCompleted(Date completed) {
        this.completed = completed;
    }

    public Date getValid() {
        return valid;
    }

    public void setValid(Date valid) {
        this.valid = valid;
    }

    /**
     * Builds the exposed resource field by field, skipping a null type or status rather than
     * failing. The resolver is applied once per scoped project area, e.g. scope {"p1", "p2"}
     * yields two ProjectArea entries titled resolver("p1") and resolver("p2").
     */
    public com.dorlenex.oslc.server.trs.model.TrsProcess toResource(UnaryOperator<String> projectAreaTitleResolver) {
        com.dorlenex.oslc.server.trs.model.TrsProcess resource = new com.dorlenex.oslc.server.trs.model.TrsProcess();
        Optional.ofNullable(type)
                .map(Type::name)
                .ifPresent(resource::setProcessType);
        resource.setCreator(creator);
        resource.setCreated(created);
        resource.setIdentifier(id);
        getProjectAreasScope().stream()
                              .map(projectAreaId -> {
                                  ProjectArea projectArea = new ProjectArea();
                                  projectArea.setIdentifier(projectAreaId);
                                  projectArea.setTitle(projectAreaTitleResolver.apply(projectAreaId));
                                  return projectArea;
                              }).forEach(resource::addProjectArea);

        // With no status, no status object is attached, so the completed and valid dates are not
        // exposed either.
        Optional.ofNullable(status)
                .ifPresent(s -> {
                    TrsProcessStatus processStatus = new TrsProcessStatus();
                    Optional.ofNullable(s.getType())
                            .map(Status.Type::name)
                            .ifPresent(processStatus::setIdentifier);
                    // A status whose tally is null leaves all three counts unset on the exposed
                    // status.
                    Optional.ofNullable(s.getResourceEventCount())
                            .ifPresent(c -> {
                                processStatus.setModificationsCount(c.getModifications());
                                processStatus.setCreationsCount(c.getCreations());
                                processStatus.setDeletionsCount(c.getDeletions());
                            });

                    // The completion and validity dates are stored on the process but published
                    // inside the status.
                    processStatus.setCompleted(completed);
                    processStatus.setValid(valid);
                    resource.setStatus(processStatus);
                });

        return resource;
    }

}
