package com.dorlenex.oslc.server.core.jobs;

import com.dorlenex.oslc.server.internal.nls.Messages;
import com.dorlenex.oslc.server.model.JobScheduleConfig;
import com.dorlenex.solstice.core.util.Strings;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Describes a {@link Job} schedule.
 */
public abstract class JobSchedule implements Serializable {

    private static final long serialVersionUID = -3739027810264462953L;

    /**
     * Available job schedule types.
     */
    public enum Type {

        /**
         * Indicates that the job is scheduled every day at a fixed time.
         */
        FIXED_RATE,

        /**
         * Indicates that the job is scheduled with a delay between the termination of one execution and the commencement of the next.
         */
        FIXED_DELAY,

        /**
         * Indicates that the job is registered but will never be executed.
         */
        DISABLED;

    }

    /**
     * @param hour the hour of the schedule at which the execution is initiated; must be between 0 and 23.
     * @param minute the minute of the schedule at which the execution is initiated; must be between 0 and 59.
     * @return a new schedule at the given rate.
     * @throws IllegalArgumentException if the parameters are outside the acceptable range.
     */
    public static FixedRateSchedule atFixedRate(int hour, int minute) {
        // These bounds are the ones LocalTime.of accepts, so Jobs.getDescription can always format
        // the time.
        if (hour < 0 || hour > 23) {
            throw new IllegalArgumentException("hour must be between 0 and 23");
        }
        if (minute < 0 || minute > 59) {
            throw new IllegalArgumentException("minute must be between 0 and 59");
        }
        return new FixedRateSchedule(hour, minute);
    }

    /**
     * @param initialDelay the time to delay first execution; 0 for no delay.
     * @param delay the delay between the termination of one execution and the commencement of the next (must be positive).
     * @param unit the time unit of the initialDelay and delay parameters, must be not null.
     * @return a new schedule with the given delay.
     * @throws NullPointerException if unit is null.
     * @throws IllegalArgumentException if delay is non positive.
     */
    public static FixedDelaySchedule withFixedDelay(long initialDelay, long delay, TimeUnit unit) {
        // Delay is checked before unit, so a call with both invalid reports the delay.
        if (delay <= 0) {
            throw new IllegalArgumentException("delay must be a positive number");
        }
        Objects.requireNonNull(unit, "unit must not be null");
        return new FixedDelaySchedule(initialDelay, delay, unit);
    }

    /**
     * @return a disabled schedule.
     */
    public static JobSchedule disabled() {
        return new DisabledSchedule();
    }

    /**
     * @param config the schedule configuration.
     * @return a new {@link JobSchedule} matching the given configuration.
     * @throws IllegalArgumentException for any invalid configuration.
     */
    static JobSchedule of(JobScheduleConfig config) throws IllegalArgumentException {
        // A NullPointerException from a missing field is turned into IllegalArgumentException, so
        // callers handle one exception type for any invalid configuration.
        try {

            if (Type.FIXED_RATE.name().equals(config.getScheduleType())) {
                Objects.requireNonNull(config.getHour(), "hour must not be null"); //$NON-NLS-1$
                Objects.requireNonNull(config.getMinute(), "minute must not be null"); //$NON-NLS-1$
                return JobSchedule.atFixedRate(config.getHour(), config.getMinute());
            }

            if (Type.FIXED_DELAY.name().equals(config.getScheduleType())) {
                Objects.requireNonNull(config.getDelay(), "delay must not be null"); //$NON-NLS-1$
                Strings.requireNonEmpty(config.getDelayUnit(), "delayUnit must not be empty"); //$NON-NLS-1$
                // delayUnit must be an exact TimeUnit constant name such as "MINUTES"; any other
                // spelling makes valueOf throw IllegalArgumentException. Schedules rebuilt from a
                // config always have an initial delay of 0.
                return JobSchedule.withFixedDelay(0, config.getDelay(), TimeUnit.valueOf(config.getDelayUnit()));
            }

            if (Type.DISABLED.name().equals(config.getScheduleType())) {
                return JobSchedule.disabled();
            }

            // Also reached when the schedule type is null.
            throw new IllegalArgumentException("Unsupported schedule type: " + config.getScheduleType());

        } catch (NullPointerException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * Internal constructor, only allows job schedules defined by this class.
     */
    private JobSchedule() {
        // nothing
    }

    /**
     * @return the type of this schedule.
     */
    public abstract Type getType();

    /**
     * Abstract so that each schedule kind must define value equality rather than inherit identity
     * equality.
     */
    @Override
    public abstract int hashCode();

    @Override
    public abstract boolean equals(Object obj);

    /**
     * Returns a new config on each call. Overrides of fillInto must call super so the schedule
     * type is always set.
     */
    JobScheduleConfig getConfig() {
        JobScheduleConfig config = new JobScheduleConfig();
        fillInto(config);
        return config;
    }

    void fillInto(JobScheduleConfig config) {
        config.setScheduleType(getType().name());
    }

    public abstract String getDescription();

    @Override
    public final String toString() {
        return getDescription();
    }

    /**
     * Schedules the job at a fixed time every day, at the given hour and minute.
     */
    public static final class FixedRateSchedule extends JobSchedule {

        private static final long serialVersionUID = -8150374783649073323L;

        private final int hour;
        private final int minute;

        private FixedRateSchedule(int hour, int minute) {
            this.hour = hour;
            this.minute = minute;
        }

        @Override
        public Type getType() {
            return Type.FIXED_RATE;
        }

        public int getHour() {
            return this.hour;
        }

        public int getMinute() {
            return this.minute;
        }

        @Override
        public String getDescription() {
            return MessageFormat.format(Messages.getInstance().JobSchedule_FIXED_RATE_DESCRIPTION, this.hour, this.minute);
        }

        @Override
        void fillInto(JobScheduleConfig config) {
            super.fillInto(config);
            config.setHour(this.hour);
            config.setMinute(this.minute);
        }

        @Override
        public int hashCode() {
            return Objects.hash(this.hour, this.minute);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof FixedRateSchedule)) {
                return false;
            }
            FixedRateSchedule other = (FixedRateSchedule) obj;
            return this.hour == other.hour
                    && this.minute == other.minute;
        }

    }

    /**
     * Provides a fixed delay between one execution and the commencement of the next.
     */
    public static final class FixedDelaySchedule extends JobSchedule {

        private static final long serialVersionUID = -6011188533895781774L;

        private final long initialDelay;
        private final long delay;
        private final TimeUnit unit;

        private FixedDelaySchedule(long initialDelay, long delay, TimeUnit unit) {
            this.initialDelay = initialDelay;
            this.delay = delay;
            this.unit = unit;
        }

        @Override
        public Type getType() {
            return Type.FIXED_DELAY;
        }

        public long getInitialDelay() {
            return this.initialDelay;
        }

        public long getDelay() {
            return this.delay;
        }

        public TimeUnit getUnit() {
            return this.unit;
        }

        @Override
        public String getDescription() {
            Messages messages = Messages.getInstance();
            // A zero initial delay uses the shorter message with no initial delay part.
            if (this.initialDelay > 0) {
                return MessageFormat.format(messages.JobSchedule_FIXED_DELAY_WITH_INITIAL_DESCRIPTION, this.delay, this.unit, this.initialDelay, this.unit);
            } else {
                return MessageFormat.format(messages.JobSchedule_FIXED_DELAY_DESCRIPTION, this.delay, this.unit);
            }
        }

        @Override
        void fillInto(JobScheduleConfig config) {
            // Only delay and unit are written, which is why of() rebuilds this schedule with an
            // initial delay of 0.
            super.fillInto(config);
            config.setDelay(this.delay);
            config.setDelayUnit(this.unit.name());
        }

        @Override
        public int hashCode() {
            // Hashes the same three fields that equals compares.
            return Objects.hash(this.delay, this.initialDelay, this.unit);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof FixedDelaySchedule)) {
                return false;
            }
            FixedDelaySchedule other = (FixedDelaySchedule) obj;
            // The unit is compared as is, so 60 SECONDS and 1 MINUTES are not equal.
            return this.delay == other.delay
                    && this.initialDelay == other.initialDelay
                    && this.unit == other.unit;
        }

    }

    /**
     * Describes a disabled schedule.
     */
    private static final class DisabledSchedule extends JobSchedule {

        /**
         * All instances are equal, and the constant hash code keeps hashCode consistent with that.
         */
        private static final long serialVersionUID = 461626771885120170L;

        @Override
        public Type getType() {
            return Type.DISABLED;
        }

        @Override
        public String getDescription() {
            return Messages.getInstance().JobSchedule_DISABLED_DESCRIPTION;
        }

        @Override
        public int hashCode() {
            return 0;
        }

        @Override
        public boolean equals(Object obj) {
            return (obj == this) || obj instanceof DisabledSchedule;
        }

    }

}
