package com.dorlenex.oslc.client.requests;

import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.OslcClients;
import com.dorlenex.oslc.client.internal.nls.Messages;
import com.dorlenex.oslc.core.model.RootServices;

import java.net.URI;
import java.util.concurrent.Callable;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;

/**
 * Perform a {@link ResourceRequest} on an OSLC tool server that checks the connection has successfully been established and that everything is working normally.
 */
public abstract class ValidateConnection<T extends RootServices> implements ResourceRequest<IStatus> {

	private final OslcClient client;
	private final URI rootServices;
	private final Class<T> rootServicesType;
	private IProgressMonitor monitor;
	private Messages messages;

	protected ValidateConnection(OslcClient client, URI rootServices, Class<T> rootServicesType) {
		this(client, rootServices, rootServicesType, null);
	}

	/**
	 * A null monitor is replaced by a NullProgressMonitor, so progress calls never need null
	 * checks. Messages are resolved from the client.
	 */
	protected ValidateConnection(OslcClient client, URI rootServices, Class<T> rootServicesType, IProgressMonitor monitor) {
		if (client == null) {
			throw new IllegalArgumentException("OslcClient must not be null");
		}
		if (rootServices == null) {
			throw new IllegalArgumentException("URI must not be null");
		}
		if (rootServicesType == null) {
			throw new IllegalArgumentException("Type must not be null");
		}
		this.client = client;
		this.rootServices = rootServices;
		this.rootServicesType = rootServicesType;
		this.monitor = (monitor == null) ? new NullProgressMonitor() : monitor;
		this.messages = Messages.getInstance(client);
	}

	protected final OslcClient getClient() {
		return this.client;
	}

	protected final IProgressMonitor getProgressMonitor() {
		return this.monitor;
	}

	/**
	 * Stops at the first failure or cancellation. Each failure becomes an ERROR status carrying
	 * the validation's message.
	 */
	@Override
	public IStatus call() {
		// initial root services validation
		this.getProgressMonitor().subTask(this.messages.ValidateConnection_PROGRESS_CONTACTING);
		// One unit of work per step.
		this.getProgressMonitor().worked(1);
		if (this.getProgressMonitor().isCanceled()) {
			return Status.CANCEL_STATUS;
		}

		// validate the root services
		Validations.ValidationResult<T> result = Validations.validateRootServices(OslcClients.unauthenticated().create(), this.rootServices, this.rootServicesType, this.messages);
		if (!result.isValid()) {
			return toErrorStatus(result);
		}
		// Final copy so the anonymous Callable can capture it.
		final T finalRootServices = result.getResult();

		// any check at root services is assumed to be done when we reach this point
		if (this.getProgressMonitor().isCanceled()) {
			return Status.CANCEL_STATUS;
		}

		// run the sub class validation
		Validations.ValidationResult<IStatus> result1 = Validations.runValidation(this.rootServices, this.messages, new Callable<Validations.ValidationResult<IStatus>>() {
			@Override
			public Validations.ValidationResult<IStatus> call() throws Exception {
				return new Validations.ValidationResult<IStatus>(ValidateConnection.this.call(finalRootServices));
			}
		});
		if (!result1.isValid()) {
			return toErrorStatus(result1);
		}

		// return the status of the core activity of this request
		return result1.getResult();
	}

	private static IStatus toErrorStatus(Validations.ValidationResult<?> result) {
		return new Status(IStatus.ERROR, "com.dorlenex.oslc.client", result.getErrorMessage());
	}

	/**
	 * Perform the sub classed {@link ValidateConnection}.
	 *
	 * @param rootServices the validated root services
	 */
	protected abstract IStatus call(T rootServices);

	/**
	 * Check given resource type is published in the root services.
	 *
	 * @param rootServices the root services
	 * @param identifier the checked publisher identifier
	 */
	protected final IStatus validatePublisher(T rootServices, String identifier) {
		// Reports progress and honours cancellation before any request is sent.
		this.getProgressMonitor().subTask(this.messages.ValidateConnection_PROGRESS_PUBLISHER);
		this.getProgressMonitor().worked(1);
		if (this.getProgressMonitor().isCanceled()) {
			return Status.CANCEL_STATUS;
		}

		// Also uses a fresh unauthenticated client.
		Validations.ValidationResult<?> result = Validations.validatePublisher(OslcClients.unauthenticated().create(), rootServices, identifier, this.messages);
		if (result.isValid()) {
			return Status.OK_STATUS;
		} else {
			return new Status(IStatus.ERROR, "com.dorlenex.oslc.client", result.getErrorMessage());
		}
	}

}
