package com.dorlenex.oslc.server;

import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.solstice.core.util.Strings;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

/**
 * OSLC4J error when thrown by consumer server implementation code.
 */
public class OslcWebApplicationException extends WebApplicationException {

	/**
	 * The entity field is transient, so a serialized exception keeps the status but not the
	 * entity.
	 */
	private static final long serialVersionUID = -8457625340540057188L;

	/** serialization does not handle object models */
    private final transient Object responseEntity;

	/**
	 * Creates an exception with no response entity.
	 *
	 * @param status the response status code.
	 * @deprecated Response must be created with an entity and set from particular methods {@link OslcResponses}.
	 * Use {@link #OslcWebApplicationException(Response)}.
	 */
	@Deprecated(since = "1.13.0", forRemoval = false)
	public OslcWebApplicationException(int status) {
		super(status);
		this.responseEntity = null;
	}

	/**
	 * Creates an exception with no response entity.
	 *
	 * @param status the response status code.
	 * @deprecated Response must be created with an entity and set from particular methods {@link OslcResponses}.
	 * Use {@link #OslcWebApplicationException(Response)}.
	 */
	@Deprecated(since = "1.13.0", forRemoval = false)
	public OslcWebApplicationException(Response.Status status) {
		super(status);
		this.responseEntity = null;
	}
	
	/**
	 * This external constructor must be used in your OSLC4J provider code to throw an exception
	 * that will be handled by JAX-RS layer and written to actual client response. Create the response using
	 * {@link OslcResponses}, {@link OslcErrors} and {@link OslcResponses.OslcResponseBuilder}, then call build() to get the response
	 * used here.
	 * 
	 * @param response The response to build the exception from.
	 */
	public OslcWebApplicationException(Response response) {
	    // The superclass gets a copy of the response without the entity, while the field keeps the
	    // original entity from the given response.
	    super(getCause(response), removeEntity(response));
	    this.responseEntity = response.getEntity();
	}

    private static Throwable getCause(Response response) {
        Object entity = response.getEntity();
        if (entity instanceof OslcError) {
            // The backend cause stored in the error's server details becomes this exception's
            // cause, so it shows up in log reports.
            return ((OslcError) entity).getServerDetails().getCause();
        }
        return null;
    }

    private static Response removeEntity(Response response) {
        Objects.requireNonNull(response, "Response cannot be null");

        // A response without an entity is reused as is instead of being copied.
        if (response.getEntity() == null) {
            // already cleaned
            return response;
        }

        // the response of the exception does not carry the entity, which is kept apart
        return Response.fromResponse(response).entity(null).build();
    }

    @Override
    public String getMessage() {
        // For example, "HTTP 404 - Item missing" when the entity has a message, and just "HTTP
        // 404" when it does not.
        String status = "HTTP " + getResponse().getStatus();
        String message = null;
        if (this.responseEntity instanceof org.eclipse.lyo.oslc4j.core.model.Error) {
            message = ((org.eclipse.lyo.oslc4j.core.model.Error) this.responseEntity).getMessage();
        }
        if (Strings.isEmpty(message)) {
            return status;
        }
        return status + " - " + message;
    }
	
	/**
	 * The response entity, or <code>null</code> if none is available.
	 */
	public Object getResponseEntity() {
	    return this.responseEntity;
	}
	
	/**
	 * The response error entity, or empty if not available.
	 */
    public Optional<OslcError> getResponseError() {
        if (this.responseEntity instanceof OslcError) {
            return Optional.of((OslcError) this.responseEntity);
        }
        return Optional.empty();
    }
    
    /**
     * The response error entity causes array, or empty if not available.
     */
    public List<OslcError> getResponseCauses() {
        if (this.responseEntity instanceof OslcError) {
            // The array is wrapped, not copied, so the list has a fixed size.
            return Arrays.asList(((OslcError) this.responseEntity).getCauses());
        }
        return Collections.emptyList();
    }
	
}
