/*
 * Moves OAuth consumers, OAuth friends and one server setting out of three XML files in the data
 * folder and into database-backed stores. isRequired reports work to do when any of the three
 * files exists. call migrates them in a fixed order: consumers, then friends, then configuration.
 * Each step reads its file, writes the content through the new store, then renames the file with a
 * ".backup" infix so that a later run skips it. A step that throws stops call, so the steps after
 * it do not run. Files that were already renamed are then no longer seen by isRequired.
 */
package com.dorlenex.oslc.app.wc.server.install.migration;

import com.dorlenex.oslc.app.wc.server.admin.db.OslcServerSettingDbOperation;
import com.dorlenex.oslc.app.wc.server.common.nls.Errors;
import com.dorlenex.oslc.app.wc.server.common.nls.Messages;
import com.dorlenex.oslc.app.wc.server.common.util.PropertyUtils;
import com.dorlenex.oslc.app.wc.server.oauth.services.WindchillConsumerStore;
import com.dorlenex.oslc.app.wc.server.oauth.services.WindchillFriendStore;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.oauth.FileSystemConsumerStore;
import com.dorlenex.oslc.server.oauth.FileSystemFriendStore;
import com.dorlenex.oslc.server.oauth.FriendStore;
import com.dorlenex.oslc.server.oauth.Stores;
import com.dorlenex.oslc.server.oauth.model.Friend;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Properties;

import org.eclipse.lyo.server.oauth.core.consumer.ConsumerStore;
import org.eclipse.lyo.server.oauth.core.consumer.ConsumerStoreException;
import org.eclipse.lyo.server.oauth.core.consumer.LyoOAuthConsumer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.util.WTException;

/**
 * Migration of settings in XML stored on file systems to database
 */
public class FileToDatabaseMigration extends Migration {

	private static final Logger LOGGER = LoggerFactory.getLogger(FileToDatabaseMigration.class);

	private static final String CONSUMER_ENCRYPT_KEY = "CONSUMER_ENCRYPT_KEY_PLACEHOLDER";
	private static final String FRIEND_ENCRYPT_KEY = "FRIEND_ENCRYPT_KEY_PLACEHOLDER";

	public FileToDatabaseMigration() {
		super(Messages.FileToDatabaseMigration_TITLE, Messages.FileToDatabaseMigration_DESCRIPTION);
	}

	@Override
	public boolean isRequired() {
		try {
			// check if files exist
			File consumerFile = new File(PropertyUtils.getDataFolder(), "consumer-store.xml");
			File friendFile = new File(PropertyUtils.getDataFolder(), "friends-store.xml");
			File configurationFile = new File(PropertyUtils.getDataFolder(), "configuration-store.xml");

			// Only the existence of the files is checked; their content is not parsed until call
			// runs.
			return consumerFile.exists() || friendFile.exists() || configurationFile.exists();

		} catch (IOException e) {
			// unable to get folder? just assuming there is nothing to migrate then
			LOGGER.error("Failed to check if migration is needed, assuming it isn't", e);
			return false;
		}
	}

	@Override
	public Void call() {

		// The order matters only for failures: an exception from migrateConsumers prevents friends
		// and configuration from being migrated in this call.
		migrateConsumers();
		migrateFriends();
		migrateConfiguration();

		return null; // no value to return
	}

	/**
	 * Each consumer from the file store is added one by one to the new store, which is wrapped by
	 * Stores.secure with CONSUMER_ENCRYPT_KEY. A missing file only logs; a missing data folder
	 * (IOException) is logged at debug and treated as nothing to migrate.
	 */
	private void migrateConsumers() {
		LOGGER.debug("Starting migration of Oslc Consumers stored in WindchillHome/dorlenex/data/consumer-store.xml");
		try {
			File file = new File(PropertyUtils.getDataFolder(), "consumer-store.xml");
			if (file.exists()) {
				// load old store
				FileSystemConsumerStore oldStore = new FileSystemConsumerStore(file);
				Collection<LyoOAuthConsumer> consumers = oldStore.getAllConsumers();

				// store them in secure new store
				ConsumerStore newStore = Stores.secure(new WindchillConsumerStore(), CONSUMER_ENCRYPT_KEY);

				for (LyoOAuthConsumer lyoOAuthConsumer : consumers) {
					newStore.addConsumer(lyoOAuthConsumer);
				}

				// move it
				boolean renamed = file.renameTo(new File(PropertyUtils.getDataFolder(), "consumer-store.backup.xml"));
				// By the time this error is thrown, every consumer has already been added to the
				// new store. The file keeps its old name, so isRequired still reports it.
				if (!renamed) {
					String message = "Consumers migration processed, but renaming consumer-store.xml to consumer-store.backup.xml failed, please do it manually";
					OslcError error = OslcErrors.serverError(Errors.FileToDatabaseMigration_CONSUMERS_RENAME_ERROR, message).build();
					throw OslcResponses.of(error, LOGGER).buildException();
				}
				LOGGER.debug("End of consumers migration, consumer-store.xml renamed to consumer-store.backup.xml");
			} else {
				LOGGER.debug("consumer-store.xml file not found, nothing to migrate");
			}
		} catch (IOException e) {
			// unable to get folder? just assuming there is nothing to migrate then
			LOGGER.debug("Unable to find consumer-store.xml", e);
		} catch (ConsumerStoreException e) {
			// A ConsumerStoreException thrown while reading the old store or adding to the new one
			// is turned into a server error. Consumers added before the failure remain in the new
			// store, and the file is not renamed.
			String message = "An error occurred during the migration of consumer-store.xml";
			OslcError error = OslcErrors.serverError(Errors.FileToDatabaseMigration_CONSUMERS_ERROR, message).cause(e).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
	}

	/**
	 * Follows the same pattern as migrateConsumers. The new friend store is wrapped with
	 * FRIEND_ENCRYPT_KEY, and the file is renamed to friends-store.backup.xml.
	 */
	private void migrateFriends() {
		LOGGER.debug("Starting migration of Oslc Friend stored in WindchillHome/dorlenex/data/friends-store.xml");
		try {
			File file = new File(PropertyUtils.getDataFolder(), "friends-store.xml");

			if (file.exists()) {
				// load old store
				FileSystemFriendStore oldStore = new FileSystemFriendStore(file);
				Collection<Friend> friends = oldStore.getAllFriends();

				// store them in secure new store
				FriendStore newStore = Stores.secure(new WindchillFriendStore(), FRIEND_ENCRYPT_KEY);

				for (Friend friend : friends) {
					newStore.addFriend(friend);
				}

				// move it
				boolean renamed = file.renameTo(new File(PropertyUtils.getDataFolder(), "friends-store.backup.xml"));
				if (!renamed) {
					String message = "Friends migration processed, but renaming friends-store.xml to friends-store.backup.xml failed, please do it manually";
					OslcError error = OslcErrors.serverError(Errors.FileToDatabaseMigration_FRIENDS_RENAME_ERROR, message).build();
					throw OslcResponses.of(error, LOGGER).buildException();
				}
				LOGGER.debug("End of friends migration, friends-store.xml renamed to friends-store.backup.xml");
			} else {
				LOGGER.debug("friends-store.xml file not found, nothing to migrate");
			}
		} catch (IOException e) {
			// unable to get folder? just assuming there is nothing to migrate then
			LOGGER.debug("Unable to find friends-store.xml", e);
		} catch (ConsumerStoreException e) {
			// ConsumerStoreException is the checked type caught here for failures of both the file
			// friend store and the new friend store.
			String message = "An error occurred during the migration of friends-store.xml";
			OslcError error = OslcErrors.serverError(Errors.FileToDatabaseMigration_FRIENDS_ERROR, message).cause(e).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
	}

	/**
	 * Unlike the other two steps, an IOException here, including one from locating the data
	 * folder, is raised as a server error rather than logged.
	 */
	private void migrateConfiguration() {
		LOGGER.debug("Starting migration of Server Settings stored in WindchillHome/dorlenex/data/configuration-store.xml");

		OslcServerSettingDbOperation db = new OslcServerSettingDbOperation();

		try {
			File file = new File(PropertyUtils.getDataFolder(), "configuration-store.xml");
			if (file.exists()) {
				// XML file written by Properties.storeToXML, we have to reuse the method to read it back
				Properties properties = new Properties();
				try (FileInputStream is = new FileInputStream(file)) {
					properties.loadFromXML(is);
				}
				// we are very interested about the "oauth.username", as it represents the TRS admin user name
				String trsAdminUser = properties.getProperty("oauth.username");
				// Only this one key is carried over; every other property in the file is dropped
				// when the file is renamed. getProperty returns null if the key is absent, and
				// that null is passed to save.
				db.save("oauth.username", trsAdminUser);

				// move it
				boolean renamed = file.renameTo(new File(PropertyUtils.getDataFolder(), "configuration-store.backup.xml"));
				if (!renamed) {
					String message = "Server Settings migration processed, but renaming configuration-store.xml to configuration-store.backup.xml failed, please do it manually";
					OslcError error = OslcErrors.serverError(Errors.FileToDatabaseMigration_SERVER_SETTINGS_RENAME_ERROR, message).build();
					throw OslcResponses.of(error, LOGGER).buildException();
				}
				LOGGER.debug("End of Server Settings migration, configuration-store.xml renamed to configuration-store.backup.xml");
			} else {
				LOGGER.debug("configuration-store.xml file not found, nothing to migrate");
			}

		} catch (IOException | WTException e) {
			// This covers a read or parse failure of the file, or a WTException from save. In
			// either case the file keeps its name.
			String message = "An error occurred during the migration of configuration-store.xml";
			OslcError error = OslcErrors.serverError(Errors.FileToDatabaseMigration_SERVER_SETTINGS_ERROR, message).cause(e).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
	}

}
