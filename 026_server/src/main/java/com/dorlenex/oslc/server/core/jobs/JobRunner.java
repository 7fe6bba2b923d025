package com.dorlenex.oslc.server.core.jobs;

/**
 * Job runners handle job execution.
 * 
 * This interface is functional, i.e. job runners are typically implemented using lambdas as follows:
 * <pre>
 * JobRunner runner = job -> {
 *      // do something here
 * };
 * </pre>
 */
@FunctionalInterface
public interface JobRunner {

    /**
     * Runs the job.
     * @param job the job to run.
     */
    void run(Job job);

}
