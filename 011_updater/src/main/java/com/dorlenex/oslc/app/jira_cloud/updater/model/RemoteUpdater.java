/*
 * Buffers rows arriving through accept until the subclass reports that the next resource cannot
 * join the batch, then handles the whole batch as one HTTP request. When both an HTTP client and
 * an executor are available, each batch is copied and run on the executor. There, execute looks up
 * the stored remote resource, skips the request if that resource is already up to date, and
 * otherwise builds and sends the request; either way it reports a RemoteUpdateResult to the result
 * consumer. When either is missing, validate only logs what would be sent and counts it. flush
 * must be called last to submit the final batch and wait for the pending requests.
 */
package com.dorlenex.oslc.app.jira_cloud.updater.model;

import com.dorlenex.oslc.app.jira_cloud.core.util.HttpResponses;
import com.dorlenex.oslc.app.jira_cloud.core.util.HttpStatusException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Resources updater which update remote elements via HTTP requests */
public abstract class RemoteUpdater<T, R> extends Updater<T> {
    private static final Logger LOGGER = LoggerFactory.getLogger(RemoteUpdater.class);

    /** Represent a stored resource */
    public class StoredResource {
        private final String url;
        private final R resource;
        /**
         * May be null; only url and resource are required.
         */
        private final String eTag;

        public StoredResource(String url, R resource, String eTag) {
            this.url = Objects.requireNonNull(url, "url cannot be null");
            this.resource = Objects.requireNonNull(resource, "resource cannot be null");
            this.eTag = eTag;
        }

        public String url() {
            return url;
        }

        public R resource() {
            return resource;
        }

        public String eTag() {
            return eTag;
        }
    }

    /** Resources waiting to be submitted */
    private final Map<Integer, T> submitBuffer = new LinkedHashMap<>();
    /**
     * Futures of the submitted batches, which flush waits on in submission order. The constructor
     * without a consumer stores an immutable empty list here, and add on that list throws, which
     * submit catches and logs.
     */
    private final List<Future<?>> pendingRequests;

    /**
     * Incremented by validate on the calling thread and by count, under the instance lock, on
     * executor threads.
     */
    private int successes;
    private int failures;

    protected RemoteUpdater(Consumer<RemoteUpdateResult<T>> resultConsumer) {
        super(resultConsumer);
        pendingRequests = new ArrayList<>();
    }

    /**
     * No result consumer is set here, while execute reports every batch to that consumer, so only
     * the validate path of submit fits this constructor.
     */
    protected RemoteUpdater() {
        super(null);
        pendingRequests = Collections.emptyList();
    }

    /** @return available http client */
    protected abstract Optional<CloseableHttpClient> getHttpClient();

    /** @return executor for asynchronous request execution */
    protected abstract Optional<ExecutorService> getExecutorService();

    @Override
    public final void accept(Integer row, T resource) {
        // The check runs before the new row is added, so a batch is sent only when an incompatible
        // resource arrives. For example, with rows 1 and 2 buffered and row 3 incompatible, rows 1
        // and 2 are submitted and row 3 starts the next batch. An empty buffer is never submitted,
        // and the subclass sees only a read-only view.
        if (!submitBuffer.isEmpty() && isBufferSubmittable(Collections.unmodifiableMap(submitBuffer), resource)) {
            submit();
        }
        // If the same row index arrives twice within one batch, the later resource replaces the
        // earlier one.
        submitBuffer.put(row, resource);
    }

    /**
     * @param bufferedResources the resources waiting to be submitted
     * @param resource the new resource to add to the buffer
     * @return true if the buffer is not "compatible" with the new resource and needs to be submitted
     */
    protected abstract boolean isBufferSubmittable(Map<Integer, T> bufferedResources, T resource);

    private void submit() {
        try {
            Optional<CloseableHttpClient> client = getHttpClient();
            Optional<ExecutorService> executorService = getExecutorService();
            // A missing client or executor switches to dry-run mode: the batch is logged and
            // counted on this thread instead of being sent.
            if (client.isEmpty() || executorService.isEmpty()) {
                validate(submitBuffer);
            } else {
                // The copy is needed because the buffer is cleared in finally before the
                // background task reads it.
                Map<Integer, T> resources = new LinkedHashMap<>(submitBuffer);
                pendingRequests.add(executorService.get().submit(() -> execute(getHttpClient().get(), resources)));
            }
        } catch (RuntimeException e) {
            // A submission failure is only logged: its rows are neither counted nor reported, and
            // the buffer is still cleared.
            LOGGER.error("Failed to submit request", e);
        } finally {
            submitBuffer.clear();
        }
    }

    /** Creates HTTP request for the specified resources */
    protected abstract HttpEntityEnclosingRequestBase createRequest(Collection<T> resources, StoredResource storedResource) throws IOException;
    /** Create HTTP request contents for the specified resources */
    protected abstract HttpEntity buildRequestBody(Collection<T> resources, StoredResource storedResource) throws IOException;
    /** @return resource stored on remote server corresponding to the specified object, or null if it does not exist */
    protected StoredResource getStoredResource(Collection<T> resources) throws IOException {
        // By default there is no stored resource, so execute always builds a request with a null
        // stored resource.
        return null;
    }
    /** @return true if the stored resource is already up to date with the specified resources */
    protected boolean isResourceUpdated(StoredResource storedResource, Collection<T> resources) throws IOException {
        // By default an update is never skipped; this is consulted only when a stored resource
        // exists.
        return false;
    }

    protected void validate(Map<Integer, T> resources) {
        try {
            // Builds the request as execute would for a resource with no stored counterpart, but
            // never sends it.
            HttpEntityEnclosingRequestBase request = createRequest(resources.values(), null);
            request.setEntity(buildRequestBody(resources.values(), null));
            // Successes are counted only when INFO logging is on; with it off, the batch counts as
            // neither a success nor a failure.
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("[VERIFY] Would {} {} ({} resources)", request.getMethod(), request.getURI(), resources.size());
                if (LOGGER.isDebugEnabled()) {
                    String body = EntityUtils.toString(request.getEntity(), StandardCharsets.UTF_8);
                    LOGGER.debug("[VERIFY] {}", body);
                }
                successes += resources.size();
            } else {
                LOGGER.warn("[VERIFY] Running with INFO level disabled, enable INFO to see informative messages");
            }
        } catch (IOException | RuntimeException e) {
            // Any build error, including an unreadable body at debug level, counts every row of
            // the batch as failed; no result reaches the consumer from this path.
            failures += resources.size();
            LOGGER.warn("[VERIFY] Would FAIL updating {} resources", resources.size(), e);
        }
    }

    protected void execute(HttpClient client, Map<Integer, T> resources) {
        try {
            StoredResource storedResource = getStoredResource(resources.values());
            // The request is skipped only when a stored resource exists and the subclass confirms
            // it already matches; those rows are then counted as successes.
            if (storedResource != null && isResourceUpdated(storedResource, resources.values())) {
                LOGGER.debug("Resources already up to date, skipping update ({} resources)", resources.size());
                getResultConsumer().accept(count(resources, null));
            } else {
                HttpEntityEnclosingRequestBase request = createRequest(resources.values(), storedResource);
                LOGGER.debug("{} {} ({} resources)", request.getMethod(), request.getURI(), resources.size());
                request.setEntity(buildRequestBody(resources.values(), storedResource));
                // The callback given to consumeBody throws HttpStatusException carrying the status
                // and body. That exception leaves client.execute and reaches the catch below, so
                // the success report on the following line runs only when consumeBody returns
                // normally.
                client.execute(request, response -> {
                    HttpResponses.consumeBody(response, (status, body) -> {
                        throw new HttpStatusException(status, body);
                    });
                    getResultConsumer().accept(count(resources, null));
                    return null;
                });
            }
        } catch (IOException | RuntimeException e) {
            // Every row of the batch is reported with the exception, so the consumer marks each
            // one FAILED_UPDATE.
            logFailure(resources.size(), e);
            getResultConsumer().accept(count(resources, e));
        }
    }

    /**
     * Adds the batch to the successes, or with an exception to the failures, and takes the running
     * totals under one lock, since the executor threads count at the same time.
     */
    private synchronized RemoteUpdateResult<T> count(Map<Integer, T> resources, Exception exception) {
        // The totals in the returned result are cumulative across batches. For example, after a
        // 50-row success and then a 30-row failure, the second result carries 50 successes and 30
        // failures.
        if (exception == null) {
            successes += resources.size();
        } else {
            failures += resources.size();
        }
        return new RemoteUpdateResult<>(resources, exception, successes, failures);
    }

    private static void logFailure(int resourceCount, Exception e) {
        // Access-denied HTTP errors get a hint to run verify mode, other HTTP status errors log
        // only their message, and any other exception logs its stack trace.
        if (e instanceof HttpStatusException httpError) {
            if (httpError.isAccessDenied()) {
                LOGGER.error("Failed to update {} resources: access denied ({}). Run 'update --verify' to check the Cloud credentials' rights.",
                        resourceCount, httpError.status());
            } else {
                LOGGER.error("Failed to update {} resources: HTTP {}", resourceCount, httpError.getMessage());
            }
        } else {
            LOGGER.error("Failed to update resources", e);
        }
    }

    @Override
    public final void flush() {
        // Sends the last partial batch, which accept alone never submits.
        if (!submitBuffer.isEmpty()) {
            submit();
        }
        // With no executor, every batch was already handled synchronously, so there is nothing to
        // wait for.
        if (getExecutorService().isPresent()) {
            waitForPendingRequests();
        }
    }

    private void waitForPendingRequests() {
        // Each future gets its own three-minute limit, so the total wait can exceed three minutes.
        // The list is never cleared, so a later flush calls get again on futures that are already
        // done.
        for (Future<?> request : pendingRequests) {
            try {
                request.get(3, TimeUnit.MINUTES);
            } catch (ExecutionException e) {
                // execute catches IOException and RuntimeException itself, so only other
                // throwables surface here.
                LOGGER.error("Request failed", e.getCause());
            } catch (TimeoutException e) {
                // A timeout stops waiting for the remaining futures and propagates to the caller.
                throw new IllegalStateException("Timed out waiting for remote requests", e);
            } catch (InterruptedException e) {
                // Restores the interrupt flag before rethrowing, so callers can still see the
                // interruption.
                Thread.currentThread().interrupt();
                throw new IllegalStateException("Interrupted while waiting for remote requests", e);
            }
        }
    }

    @Override
    public int getSuccesses() {
        // Read without the lock; read it after flush, once the executor tasks have completed.
        return successes;
    }

    @Override
    public int getFailures() {
        return failures;
    }
}
