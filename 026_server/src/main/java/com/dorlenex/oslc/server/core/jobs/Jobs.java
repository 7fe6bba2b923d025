/*
 * Static helpers for jobs: a factory for an executor-backed scheduler that adapts every runner,
 * localized descriptions of a job under its current schedule, and ready-made validators to pass to
 * Job.Builder.scheduleValidator. Job.getConfig uses getDescription, with the job id as the
 * description, when a config carries no description of its own.
 */
package com.dorlenex.oslc.server.core.jobs;

import com.dorlenex.oslc.server.internal.core.jobs.ExecutorJobScheduler;
import com.dorlenex.oslc.server.internal.nls.Messages;
import com.dorlenex.solstice.core.util.NLS;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.UnaryOperator;

public class Jobs {

    /**
     * The adapter is handed to the executor scheduler, which can wrap each job's runner, for
     * example to set up a context around every run.
     */
    public static JobScheduler createScheduler(UnaryOperator<JobRunner> runnerAdapter) {
        Objects.requireNonNull(runnerAdapter, "runnerAdapter must not be null");
        return new ExecutorJobScheduler(runnerAdapter);
    }

    /**
     * Dispatches on the concrete schedule class; anything else, including a DISABLED schedule or
     * null, falls through to the disabled message.
     */
    public static String getDescription(String jobDescription, JobSchedule schedule) {
        Messages messages = Messages.getInstance();
        if (schedule instanceof JobSchedule.FixedRateSchedule) {
            return getDescription(jobDescription, (JobSchedule.FixedRateSchedule) schedule, messages);
        }
        if (schedule instanceof JobSchedule.FixedDelaySchedule) {
            return getDescription(jobDescription, (JobSchedule.FixedDelaySchedule) schedule, messages);
        }
        return NLS.bind(messages.Jobs_DESCRIPTION_DISABLED, new Object[] { jobDescription });
    }

    private static String getDescription(String jobDescription, JobSchedule.FixedRateSchedule schedule, Messages messages) {
        // The hour and minute are always in range because atFixedRate checks them, so LocalTime.of
        // cannot fail here; 14:05 is rendered in the default locale's short time style.
        String time = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT).format(LocalTime.of(schedule.getHour(), schedule.getMinute()));
        return  NLS.bind(messages.Jobs_DESCRIPTION_FIXED_RATE, new Object[] { jobDescription, time });
    }

    private static String getDescription(String jobDescription, JobSchedule.FixedDelaySchedule schedule, Messages messages) {
        // The enum name is lowercased for display, so MINUTES becomes "minutes".
        String unitDisplay = schedule.getUnit().name().toLowerCase();
        return  NLS.bind(messages.Jobs_DESCRIPTION_FIXED_DELAY, new Object[] { jobDescription, schedule.getDelay(), unitDisplay });
    }

    public static Function<JobSchedule, String> rejectFixedRateSchedule() {
        return schedule -> {
            if (JobSchedule.Type.FIXED_RATE == schedule.getType()) {
                return "This job does not support scheduling at a fixed rate";
            }
            // Null means accepted, because Job.validate only throws when the returned message is
            // non-empty.
            return null; // accept
        };
    }

    public static Function<JobSchedule, String> rejectFixedDelaySchedule() {
        return schedule -> {
            if (JobSchedule.Type.FIXED_DELAY == schedule.getType()) {
                return "This job does not support scheduling with a fixed delay";
            }
            return null; // accept
        };
    }

    private Jobs() {
        // prevent instantiation
    }

}
