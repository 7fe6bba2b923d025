/*
 * Singleton holding a fixed, ordered list of migrations and narrowing it to those still required.
 * Each getRequiredMigrations call asks every remaining migration again and keeps only the required
 * ones. A migration that once reports it is not required is therefore never queried again.
 * runMigrations calls the required ones in list order.
 */
package com.dorlenex.oslc.app.wc.server.install.migration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MigrationManager {

	private static final List<Migration> MIGRATIONS = Arrays.asList(new FileToDatabaseMigration(),
																	new DeliverableMigration(),
																	new ServerSettingsMigration(),
																	new LocalConfigurationMigration());

	private static final MigrationManager INSTANCE = new MigrationManager();

	public static MigrationManager getInstance() {
		return INSTANCE;
	}

	private List<Migration> requiredMigrations;

	private MigrationManager() {
		this.requiredMigrations = MIGRATIONS;
	}
	
	public List<Migration> getRequiredMigrations() {

		List<Migration> result = new ArrayList<>();
		for (var migration : requiredMigrations) {
			if (migration.isRequired()) {
				result.add(migration);
			}
		}
		requiredMigrations = new ArrayList<>(result);
		return result;
	}


	public boolean isMigrationRequired() {
		return !getRequiredMigrations().isEmpty();
	}

	public void runMigrations() {
		for (var migration : getRequiredMigrations()) {
			migration.call();
		}
	}

}
