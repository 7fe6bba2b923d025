package com.dorlenex.oslc.app.wc.server.install.migration;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.concurrent.Callable;

/**
 * A migration of data from an earlier version, listed by {@link MigrationManager}: its title and description are
 * shown (as JSON) to the administrator, who runs the required ones.
 */
public abstract class Migration implements Callable<Void> {

	private final String title;
	private final String description;

	protected Migration(String title, String description) {
		this.title = title;
		this.description = description;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Tells whether data is left to migrate; not written to JSON, as it queries the data.
	 */
	@JsonIgnore
	public abstract boolean isRequired();

	/**
	 * Migrates the data; failures are reported as OSLC errors.
	 */
	@Override
	public abstract Void call();
}
