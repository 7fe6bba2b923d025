package com.dorlenex.oslc.client.requests;

import com.dorlenex.oslc.client.internal.nls.Messages;
import com.dorlenex.oslc.client.oauth.Friend;
import com.dorlenex.oslc.core.model.RootServices;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Validates a Friend in order: root services first, then the friend against them, then an
 * overridable check that passes by default.
 */
public class ValidateFriend implements ResourceRequest<IStatus> {

	private final Friend friend;
	private final List<Locale> locales;

	public ValidateFriend(Friend friend) {
		this.friend = friend;
		// No locales given.
		this.locales = Collections.emptyList();
	}

	public ValidateFriend(Friend friend, List<Locale> locales) {
		this.friend = friend;
		// Copied, so later changes to the caller's list do not affect this request.
		this.locales = new ArrayList<>(locales);
	}

	@Override
	public IStatus call() {
		// initial root services validation
		RootServices rootServices = null;
		// No client is passed here, only the locales used for the messages.
		Validations.ValidationResult<RootServices> result = Validations.validateRootServices(this.friend.getRootServices(), RootServices.class, this.locales);
		if (!result.isValid()) {
			return toErrorStatus(result);
		}
		rootServices = result.getResult();

		// validate the friend
		Validations.ValidationResult<Void> friendResult = Validations.validateFriend(rootServices, this.friend, this.locales);
		if (!friendResult.isValid()) {
			return toErrorStatus(friendResult);
		}

		// Final copy so the anonymous Callable can capture it.
		final RootServices finalRootServices = rootServices;

		// run the sub class validation
		Validations.ValidationResult<IStatus> result2 = Validations.runValidation(this.friend.getRootServices(), Messages.getInstance(this.locales), new Callable<Validations.ValidationResult<IStatus>>() {
			@Override
			public Validations.ValidationResult<IStatus> call() throws Exception {
				return new Validations.ValidationResult<IStatus>(ValidateFriend.this.call(finalRootServices));
			}
		});
		if (!result2.isValid()) {
			return toErrorStatus(result2);
		}

		// return the status of the core activity of this request
		return result2.getResult();
	}

	private static IStatus toErrorStatus(Validations.ValidationResult<?> result) {
		return new Status(IStatus.ERROR, "com.dorlenex.oslc.client", result.getErrorMessage());
	}

	/**
	 * Perform the subclassed {@link ValidateFriend}.
	 *
	 * @param rootServices the validated root services
	 */
	protected IStatus call(RootServices rootServices) {
		// Passes by default; subclasses override it to add checks.
		return Status.OK_STATUS;
	}

	/**
	 * Check given resource type is published in the root services.
	 *
	 * @param rootServices the root services
	 * @param identifier the checked publisher identifier
	 */
	protected final IStatus validatePublisher(RootServices rootServices, String identifier) {
		Validations.ValidationResult<?> result = Validations.validatePublisher(rootServices, identifier, this.locales);
		if (result.isValid()) {
			return Status.OK_STATUS;
		} else {
			// Same error shape as toErrorStatus.
			return new Status(IStatus.ERROR, "com.dorlenex.oslc.client", result.getErrorMessage());
		}
	}

}
