package com.dorlenex.oslc.server.core.jobs;

import com.dorlenex.oslc.server.model.JobConfig;
import com.dorlenex.solstice.core.util.Strings;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

/**
 * A job to run on server.
 * A job can be scheduled to run at a fixed rate, i.e. every day at the same hour, or with a fixed delay.
 * A job can choose to be maintained by only one cluster node.
 * A job is created and registered using the {@link Builder} creator.
 * A job can be scheduled later on if its schedule is disabled at creation.
 */
public abstract class Job {

    /**
     * Builds and registers jobs.
     */
    public static abstract class Builder {

        /**
         * id and cluster have package-private setters, so only JobScheduler.localJob and
         * clusterJob can set them; getId() returns null if neither was used.
         */
        private String id;
        private boolean cluster;
        private JobRunner runner;
        private Function<Job, JobConfig> configProvider;
        private Function<JobSchedule, String> scheduleValidator;

        Builder id(String id) {
            this.id = id;
            return this;
        }

        Builder cluster() {
            this.cluster = true;
            return this;
        }

        /**
         * @param runner sets the associated {@link JobRunner}
         * @return this builder
         * @throws NullPointerException if runner is null
         */
        public final Builder runner(JobRunner runner) {
            this.runner = Objects.requireNonNull(runner, "runner must not be null");
            return this;
        }

        public final Builder configProvider(Function<Job, JobConfig> configProvider) {
            this.configProvider = configProvider;
            return this;
        }

        public final Builder scheduleValidator(Function<JobSchedule, String> validator) {
            this.scheduleValidator = validator;
            return this;
        }

        protected final String getId() {
            return this.id;
        }

        protected final boolean isCluster() {
            return this.cluster;
        }

        protected final JobRunner getRunner() {
            return this.runner;
        }

        /**
         * Creates and registers a new job using the current builder settings.
         * Specialized implementations of this builder may return specialized implementations of {@code Job}.
         * @return a new, registered, {@code Job}, never null.
         * @throws IllegalStateException if builder settings are incomplete (i.e. no {@link JobRunner} is given).
         */
        public Job build() {
            // Checked before createJob, so a builder without a runner never creates or registers a
            // job.
            if (this.runner == null) {
                throw new IllegalStateException("A JobRunner must be set to build a Job");
            }

            // The cluster flag, config provider and validator are copied here, so createJob
            // implementations only need the id and runner.
            Job job = createJob();
            job.cluster = this.cluster;
            job.configProvider = this.configProvider;
            job.scheduleValidator = this.scheduleValidator;
            // Registered last, so the scheduler only sees a fully set up job. A duplicate id makes
            // register throw IllegalArgumentException, and the job built here is then dropped.
            JobScheduler.getInstance().register(job);

            return job;
        }

        /**
         * Creates a {@link Job} with the current builder settings.
         * @return a new {@code Job}.
         */
        protected abstract Job createJob();
    }

    private final String id;
    private boolean cluster;
    private JobSchedule schedule;
    private Function<Job, JobConfig> configProvider;
    private Function<JobSchedule, String> scheduleValidator;

    protected Job(String id) {
        Strings.requireNonEmpty(id, "id must not be empty");
        this.id = id;
        // Every job starts disabled until JobScheduler.schedule applies one, so getSchedule never
        // returns null.
        this.schedule = JobSchedule.disabled();
    }

    /**
     * @return
     *      the identifier of this job.
     */
    public final String getId() {
        return this.id;
    }

    /**
     * @return the job schedule, never null
     */
    public final JobSchedule getSchedule() {
        return this.schedule;
    }

    final void setSchedule(JobSchedule schedule) {
        this.schedule = schedule;
    }

    final boolean isCluster() {
        return this.cluster;
    }

    final JobConfig getConfig() {
        // Built anew on each call, from the provider's result or an empty config. Identifier and
        // schedule always overwrite what the provider set; title and description are filled only
        // when empty.
        JobConfig config = Optional.ofNullable(this.configProvider)
            .map(p -> p.apply(this))
            .orElseGet(JobConfig::new);
        config.setIdentifier(getId());
        config.setSchedule(getSchedule().getConfig());

        // Without a validator, validate rejects every edit, so the config shown to the UI is
        // marked read-only to match.
        if (this.scheduleValidator == null) {
            config.setReadOnly(true);
        }

        if (Strings.isEmpty(config.getTitle())) {
            config.setTitle(getId());
        }

        if (Strings.isEmpty(config.getDescription())) {
            // The id is passed as the job description, e.g. "myJob" gives the localized text for
            // "myJob" with its schedule.
            config.setDescription(Jobs.getDescription(getId(), getSchedule()));
        }

        return config;
    }

    final void validate(JobSchedule editedSchedule) throws IllegalArgumentException {
        if (this.scheduleValidator == null) {
            throw new IllegalArgumentException("The job schedule is not editable");
        }

        // A null or empty message accepts the schedule; any other text becomes the exception
        // message.
        String message = this.scheduleValidator.apply(editedSchedule);
        if (Strings.nonEmpty(message)) {
            throw new IllegalArgumentException(message);
        }
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append(this.id);
        buffer.append(' ');
        buffer.append("[cluster=").append(this.cluster).append(']'); //$NON-NLS-1$
        buffer.append("[schedule=").append(this.schedule).append(']'); //$NON-NLS-1$
        return buffer.toString();
    }

}
