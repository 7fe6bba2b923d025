/*
 * Exposes job administration over HTTP under /job: list every job's configuration, read one by id,
 * or replace one job's schedule with PUT. Each endpoint first checks administrator access through
 * the OAuth server. It then makes ScheduleWatcher refresh, so watched jobs whose schedule changed
 * in the shared scheduling cache are rescheduled before their configuration is read or replaced.
 * Configurations come from the JobScheduler singleton. Failures become OSLC error responses that
 * carry an Errors key and are logged with this class's logger.
 */
package com.dorlenex.oslc.server.core.services;

import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.util.OslcStreams;
import com.dorlenex.oslc.core.util.Uris;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.SettingStoreException;
import com.dorlenex.oslc.server.core.jobs.Job;
import com.dorlenex.oslc.server.core.jobs.JobScheduler;
import com.dorlenex.oslc.server.core.jobs.JobSchedulerException;
import com.dorlenex.oslc.server.internal.core.jobs.ScheduleWatcher;
import com.dorlenex.oslc.server.internal.nls.Errors;
import com.dorlenex.oslc.server.model.JobConfig;
import com.dorlenex.oslc.server.model.JobScheduleConfig;
import com.dorlenex.oslc.server.model.DorlenexJobs;
import com.dorlenex.oslc.server.oauth.OAuthServer;
import com.dorlenex.solstice.core.util.Strings;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response;

import java.net.URI;
import java.util.Collection;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RESTful service for job administration.
 */
@Path("/job")
public class JobConfigService {

    private static final Logger LOGGER = LoggerFactory.getLogger(JobConfigService.class);

    /**
     * Injected per request by JAX-RS; supplies the request URL for about URIs, the body parsed in
     * updateConfig, and the input to the administrator check.
     */
    @Context
    private HttpServletRequest request;

    /**
     * Passed along with the request when parsing bodies and building responses, which pick among
     * the listed RDF, XML, JSON and Turtle media types.
     */
    @Context
    private HttpHeaders headers;

    @GET
    @Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
    public Response getConfigs() {
        // The access check runs before the refresh, so a caller who is not an administrator never
        // triggers rescheduling.
        validateAdministratorAccess();
        refreshJobSchedules();
        Collection<JobConfig> configs = JobScheduler.getInstance().getJobs().stream().map(job -> {
            JobConfig config = getConfig(job);
            // Each config's about URI is the collection URL plus the job identifier, e.g. .../job
            // with identifier "nightly" gives .../job/nightly.
            config.setAbout(Uris.builder(URI.create(request.getRequestURL().toString())).path(config.getIdentifier()).build());
            return config;
        }).collect(Collectors.toList());
        return OslcResponses.ok(DorlenexJobs.GenericEntities.forJobConfig(configs)).build(request, headers);
    }

    @GET
    @Path("{id}")
    @Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
    public Response getConfig(@PathParam("id") String id) {
        validateAdministratorAccess();
        refreshJobSchedules();

        JobConfig config = getConfig(getJob(id));
        // The request URL already ends in the id here, so it is used unchanged as the about URI.
        config.setAbout(URI.create(request.getRequestURL().toString()));
        return OslcResponses.ok(config).build(request, headers);
    }

    @PUT
    @Path("{id}")
    @Consumes({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
    @Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
    public Response updateConfig(@PathParam("id") String id) {
        validateAdministratorAccess();
        refreshJobSchedules();

        // The job is looked up before the try block, so an unknown id yields the 404 from getJob
        // rather than a 400 or 500.
        Job job = getJob(id);

        try {
            JobConfig jobConfig = OslcStreams.toEntity(JobConfig.class, request, headers);

            JobScheduleConfig scheduleConfig = jobConfig.getSchedule();
            if (scheduleConfig == null) {
                // Thrown into the catch below, so a missing schedule is answered with a 400 like
                // any other invalid input.
                throw new IllegalArgumentException("Schedule is not set on JobConfig");
            }
            JobScheduler.getInstance().schedule(job, scheduleConfig);

            // The config is read back from the scheduler after scheduling and is returned without
            // an about URI.
            return OslcResponses.ok(getConfig(job)).build(request, headers);
        }
        catch (IllegalArgumentException e) {
            String message = e.getMessage();
            OslcError error = OslcErrors.badRequest(Errors.JobConfigService_INVALID_CONFIG, message).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
		catch (WebApplicationException e) {
			throw e;
		}
        catch (JobSchedulerException | SettingStoreException | RuntimeException e) {
            // Falls back to toString when the message is empty, so the error still names the
            // exception class.
            String message = Strings.isEmpty(e.getMessage()) ? e.toString() : e.getMessage();
            OslcError error = OslcErrors.serverError(Errors.JobConfigService_RESCHEDULE_ERROR, message).cause(e).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
    }

    /**
     * Throws a 404 OSLC error when the scheduler knows no job with this id.
     */
    private Job getJob(String id) {
        Optional<Job> job = JobScheduler.getInstance().getJob(id);
        if (job.isEmpty()) {
            String message = "The job does not exist: " + id;
            OslcError error = OslcErrors.notFound(Errors.JobConfigService_JOB_NOT_FOUND, message).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
        return job.get();
    }

    private JobConfig getConfig(Job job) {
        return JobScheduler.getInstance().getJobConfig(job);
    }

    private void validateAdministratorAccess() {
        OAuthServer.getInstance().validateAdministratorAccess(request);
    }

    /**
     * Refresh reschedules each watched job whose cached schedule differs from its current one, and
     * finishes those reschedules before returning.
     */
    private void refreshJobSchedules() {
        // update view of job schedules right away
        ScheduleWatcher.getInstance().refresh();
    }
}
