/*
 * Common base for paged reads. createResponse turns a JSON page body into a Page holding its
 * values, found under valueProperty and converted one by one. The Page also holds a next-page link
 * found by the subclass's getNextPage. attemptCall runs a page fetch with bounded retries.
 * Failures judged retryable are followed by a sleep and another try, up to attemptsNumber tries in
 * all, and any other failure is thrown at once.
 */
package com.dorlenex.oslc.app.jira_cloud.client.requests;

import com.dorlenex.oslc.app.jira_cloud.client.model.JiraObject;
import com.dorlenex.oslc.app.jira_cloud.client.model.Page;
import com.dorlenex.oslc.client.ClientResponse;
import com.dorlenex.oslc.client.ClientRuntimeException;
import com.dorlenex.oslc.client.ClientWebException;
import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.OslcResource;
import com.dorlenex.oslc.client.requests.AbstractResourceRequest;
import com.dorlenex.solstice.core.util.Strings;

import jakarta.json.JsonObject;
import jakarta.ws.rs.core.Response;

import java.net.URI;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class PageRequest<T extends JiraObject> extends AbstractResourceRequest<Page<T>> {
    private static final Logger LOGGER = LoggerFactory.getLogger(PageRequest.class);
    private static final String REATTEMPT_MESSAGE_TEMPLATE = "{} response while requesting {}, re-attempt {} in {} ms";
    private static final String NO_REATTEMPT_MESSAGE_TEMPLATE = "{} response while requesting {}, propagating exception...";

    /**
     * Name of the JSON member holding the page's values, passed on to every Page this request
     * builds.
     */
    private final String valueProperty;
    private final Function<JsonObject, T> valueConverter;
    private final int attemptsNumber;
    /**
     * Pause in milliseconds between attempts, handed straight to Thread.sleep.
     */
    private final long waitingReattemptTime;

    protected PageRequest(OslcClient client, URI uri, String valueProperty, Function<JsonObject, T> valueConverter,
                          int attemptsNumber, long waitingReattemptTime) {
        super(client, uri);
        this.attemptsNumber = attemptsNumber;
        this.waitingReattemptTime = waitingReattemptTime;
        this.valueProperty = Strings.requireNonEmpty(valueProperty, "valueProperty must not be null");
        this.valueConverter = Objects.requireNonNull(valueConverter, "valueConverter must not be null");
    }

    protected PageRequest(OslcClient client, URI uri, String valueProperty, Function<JsonObject, T> valueConverter) {
        // The defaults give three tries in total, one second apart, so a page that keeps failing
        // costs at most two waits of 1000 ms before its last exception is thrown.
        this(client, uri, valueProperty, valueConverter, 3, 1000);
    }

    @Override
    protected final Page<T> createResponse(OslcResource resource, ClientResponse response ) {
        JsonObject pageObject = response.getEntity(JsonObject.class);
        // When getNextPage finds no link, null is passed to Page in place of a next-page value.
        return new Page<>(pageObject, getNextPage(pageObject).orElse(null), valueProperty, valueConverter);
    }

    abstract Optional<String> getNextPage(JsonObject pageObject);

    /**
     * Calls the supplier until it yields a non-null page or attemptsNumber tries are used up. For
     * example, with 3 attempts, two 502 errors followed by a success, it waits twice and returns
     * the third result.
     */
    protected Page<T> attemptCall(Supplier<Page<T>> caller, Supplier<String> pageInfo) {
        Page<T> page = null;
        int attemptNumber = 0;
        ClientRuntimeException e = null;
        // Because this is a do-while loop, one try always runs, even when attemptsNumber is zero
        // or negative.
        do {
            attemptNumber++;
            // when attemptNumber > 1, an exception occurred
            // need to wait before re-attempt
            if (attemptNumber > 1 && e != null) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug(REATTEMPT_MESSAGE_TEMPLATE, e.getMessage(), pageInfo.get(), attemptNumber, waitingReattemptTime);
                }
                waitBeforeNextRequest();
            }
            try {
                page = caller.get();
            } catch (ClientRuntimeException ex) {
                // A failure that is not retryable skips the remaining attempts and propagates the
                // original exception unchanged.
                if (!mustRetryRequest(ex)) {
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug(NO_REATTEMPT_MESSAGE_TEMPLATE, ex.getMessage(), pageInfo.get());
                    }
                    throw ex;
                }
                e = ex;
            }
        } while (page == null && attemptNumber < attemptsNumber);
        // if the execution failed, throw the last encountered exception
        if (page == null && e != null) {
            throw e;
        }
        return page;
    }

    /**
     * An HTTP error response is retried only for status 408, 429 or 502, so a status such as 404
     * or 500 is final. Any other ClientRuntimeException, one that carries no web response, is
     * always retried.
     */
    private boolean mustRetryRequest(ClientRuntimeException e) {
        if (e instanceof ClientWebException clientWebException) {
            int code = clientWebException.getResponse().getStatusCode();
            return code == Response.Status.REQUEST_TIMEOUT.getStatusCode() // 408
                    ||  code == Response.Status.BAD_GATEWAY.getStatusCode() // 502
                    ||  code == Response.Status.TOO_MANY_REQUESTS.getStatusCode(); // 429
        }
        return true;
    }

    private void waitBeforeNextRequest() {
        try {
            Thread.sleep(waitingReattemptTime);
        } catch (InterruptedException e) {
            LOGGER.error("waiting time thread was interrupted",e);
            // Restores the interrupt flag for callers to see. The next attempt then runs without
            // having waited the full delay.
            Thread.currentThread().interrupt();
        }
    }
}
