package com.dorlenex.oslc.app.wc.server.common.util;

import com.dorlenex.oslc.app.wc.server.admin.services.ConfigurationAdminService;
import com.dorlenex.oslc.app.wc.server.common.nls.Messages;
import com.dorlenex.oslc.core.util.Uris;
import com.dorlenex.solstice.core.util.Strings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.util.WTException;
import wt.util.WTProperties;

/**
 * Utilities for Windchill properties resolving<br/>
 *
 */
public class PropertyUtils {

	private static final Logger LOGGER = LoggerFactory.getLogger(PropertyUtils.class);

	/**
	 * System property containing a fake properties path. System property: <code>oslc-windchill.windchill.debugPropertiesPath</code><br/>
	 * For testing and debugging purposes, allows to deploy the connector without
	 * touching wt.properties.
	 */
	public static final String PROPERTY_DEBUG_PATH = "oslc-windchill.windchill.debugPropertiesPath";

	/**
	 * Windchill property containing the real properties path. Windchill property: <code>com.dorlenex.oslc.app.wc.server.config</code><br/>
	 */
	public static final String PROPERTY_CONFIG_PATH = "com.dorlenex.oslc.app.wc.server.config";

	/**
	 * Windchill property containing the path to a folder where we store persistent data like configuration and OAuth tokens. Windchill property: <code>com.dorlenex.oslc.app.wc.server.data</code><br/>
	 */
	public static final String PROPERTY_DATA_PATH = "com.dorlenex.oslc.app.wc.server.data";

	/**
	 * Windchill property used to configure the maximum time lifetime of the OAuth
	 * memory cache (in hours). Windchill property: <code>oslc.oauth.cache.maxhours</code><br/>
	 */
	public static final String OAUTH_CACHE_MAX_HOURS = "oslc.oauth.cache.maxhours";

	/**
	 * Windchill property used to identify the PLM server database type Windchill
	 * property: <code>wt.db.type</code><br/>
	 */
	public static final String WT_DB_TYPE = "wt.db.type";

	/**
	 * Windchill property used to identify the PLM server installation directory
	 * Windchill property: <code>wt.install.dir</code><br/>
	 */
	public static final String WT_INSTALL_DIR = "wt.install.dir";

	/**
	 * Windchill property used to identify the PLM server context path Windchill property:
	 * <code>windchill.contextPath</code><br/>
	 */
	public static final String WINDCHILL_CONTEXTPATH = "windchill.contextPath";
	
	/**
	 * Windchill property used to identify PLM server enabled services Windchill property:
	 * <code>wt.manager.monitor.services</code><br/>
	 */
	 
	public static final String MONITORING_SERVICES= "wt.manager.monitor.services";

	// list of required properties, flagged when displaying properties
	protected static final List<String> REQUIRED_PROPERTIES = populateRequiredProperties();

	/**
	 * These are filled on first use and then reused for the life of the class. Changes to the
	 * files after the first read are not picked up.
	 */
	private static Properties oslcConnectProperties;
	private static Map<Object, Object> backgroundQueuesProperties;
	private static URI contextURI;

	private PropertyUtils() {
	}

	/**
	 * Names flagged in the display when their value is empty.
	 */
	private static List<String> populateRequiredProperties() {
		List<String> list = new ArrayList<>();
		list.add(WT_DB_TYPE);
		list.add(WT_INSTALL_DIR);
		list.add(WINDCHILL_CONTEXTPATH);
		return list;
	}

	public static String getLatestVersionDefaultView() throws WTException {
		ConfigurationAdminService configurationAdminService = new ConfigurationAdminService();
		String latestView = configurationAdminService.getLatestDefaultView();
		// A null or empty configured view falls back to "Design".
		if (Strings.isEmpty(latestView)) {
			latestView = "Design";
		}
		return latestView;
	}

	/**
	 * Get the OSLC Connector properties
	 * 
	 * @return properties
	 * @throws IOException if properties cannot be read
	 */
	public static Properties getProperties() throws IOException {
		// Only a successful read is cached. After a failure the field stays null, so the next call
		// reads the file again.
		if (oslcConnectProperties == null) {
			String configFilePath = getPropertiesPath();
			Properties configProperties = new Properties();
			try {
				// The file must be in the XML properties format. loadFromXML closes the stream
				// once it returns.
				configProperties.loadFromXML(new FileInputStream(configFilePath));
			} catch (IOException e) {
				throw new IOException(Messages.PropertyUtils_CONFIG_FILE_READ_FAILED, e);
			}
			oslcConnectProperties = configProperties;
		}
		return oslcConnectProperties;
	}

	/**
	 * Read and display the connector properties. Secondly, check the
	 * mandatory ones (listed above)
	 *
	 * @return the properties, in HTML format
	 */
	public static String getPropertiesDisplayed() {
		Map<Object, Object> properties;
		try {
			properties = PropertyUtils.getProperties();
		} catch (IOException e) {
			String message = Messages.PropertyUtils_PROPERTIES_READ_FAILED;
			LOGGER.error(message, e);
			// On failure the caller gets the plain message text instead of an HTML list.
			return message;
		}

		return displayProperties(properties);
	}

	private static String displayProperties(Map<Object, Object> properties) {
		StringBuilder display = new StringBuilder();
		display.append("<ul>");
		for (Map.Entry<Object, Object> entry : properties.entrySet()) {
			Object name = entry.getKey();
			Object value = entry.getValue();
			// Each entry is rendered as "<li>name : [value]". A missing value prints as "null".
			display.append("<li>").append(name).append(" : [").append(value).append("]");
			// The String cast runs only for required names. The Integer server count is never
			// cast, because its name is not in the list.
			if (REQUIRED_PROPERTIES.contains(name) && Strings.isEmpty((String) value)) {
				display.append("<i style='padding-left: 20px;'");
				display.append("class='glyphicon glyphicon-remove'>");
				display.append(" Property required</i>");
			}
			display.append("</li>");
		}
		display.append("</ul>");
		return display.toString();
	}

    public static String getBackgroundQueuesPropertiesDisplayed() {
        Map<Object, Object> properties;
        try {
            properties = PropertyUtils.getBackgroundQueuesProperties();
        } catch (IOException e) {
            String message = Messages.PropertyUtils_BACKGROUND_QUEUE_PROPERTIES_READ_FAILED;
            LOGGER.error(message, e);
            return message;
        }

		return displayProperties(properties);
	}

	private static Map<Object, Object> getBackgroundQueuesProperties() throws IOException { 
		if (backgroundQueuesProperties == null) {
			Map<Object, Object> properties = new HashMap<>();
			// An absent property is stored as a null value, which HashMap accepts.
			properties.put(MONITORING_SERVICES, WTProperties.getServerProperties().getProperty(MONITORING_SERVICES));
			properties.put( "wt.manager.monitor.start.MethodServer" ,WTProperties.getServerProperties().getProperty("wt.manager.monitor.start.MethodServer"));
						// Stored as an Integer, not as the raw property text.
						properties.put("wt.manager.monitor.start.BackgroundMethodServer", countBackgroundMethodServers() );
			properties.put( "wt.queue.executeQueues" ,WTProperties.getServerProperties().getProperty("wt.queue.executeQueues"));
			backgroundQueuesProperties = properties;
		}
		return backgroundQueuesProperties;
	}
	
	private static int countBackgroundMethodServers() throws IOException {
		String services = WTProperties.getServerProperties().getProperty(MONITORING_SERVICES);
		int count = 0;
		
		if (Strings.nonEmpty(services)) {
			// Counts every whitespace-separated entry other than exactly "MethodServer". Example:
			// "MethodServer BackgroundMethodServer BackgroundMethodServer" gives 2.
			String[] serviceList = services.split("\\s+");
			count = (int) Arrays.asList(serviceList).stream().filter(s -> !s.equals("MethodServer")).count();
		}
		return count;
	}

	/**
	 * Get the file "path" to the properties file. Calculation involves a Dorlenex OSLC
	 * Connector path or an override for developers and tests.
	 *
	 * @return properties path
	 * @throws IOException If wt.properties cannot be read
	 */
	private static String getPropertiesPath() throws IOException {
		// if setting of the Props was done by developers/tests, override default value
		String debugPropertiesPath = System.getProperty(PROPERTY_DEBUG_PATH);
		// The system property, when set, takes precedence over wt.properties.
		if (debugPropertiesPath != null) {
			return debugPropertiesPath;
		}
		try {
			return WTProperties.getServerProperties().getProperty(PROPERTY_CONFIG_PATH);
		} catch (IOException e) {
			throw new IOException(Messages.PropertyUtils_CONFIG_FILE_LOCATION_FAILED, e);
		}
	}

	/**
	 * Get or creates the data folder
	 * 
	 * @return the data folder
	 * @throws IOException 
	 */
	public static File getDataFolder() throws IOException {
		try {
			String dataFolderPath = WTProperties.getServerProperties().getProperty(PROPERTY_DATA_PATH);
			File dataFolder = new File(dataFolderPath);
			// mkdir creates only the last folder level. A missing parent makes creation fail with
			// an IOException.
			if (!dataFolder.isDirectory() && !dataFolder.mkdir()) {
				throw new IOException(Messages.PropertyUtils_DATA_FOLDER_LOCATION_FAILED);
			}
			return dataFolder;
		} catch (IOException e) {
			// Every IO failure, including the one thrown just above, is reported with the same
			// message and keeps the original as cause.
			throw new IOException(Messages.PropertyUtils_DATA_FOLDER_LOCATION_FAILED, e);
		}
	}

	/**
	 * Get the connector context URI (webapp root path)
	 * 
	 * @return connector context URI
	 * @throws URISyntaxException
	 * @throws IOException If wt.properties cannot be read
	 */
	public static URI getContextURI() throws URISyntaxException, IOException {
		if (contextURI == null) {
			// Derived from the server codebase on the first call, then cached.
			contextURI = Uris.getContext(WTProperties.getServerCodebase().toURI());
		}
		return contextURI;
	}

    public static boolean isClusterMode() {
        try {
            // Cluster mode depends only on whether the key exists; its value is ignored. A read
            // failure is logged and gives false.
            return WTProperties.getServerProperties().containsKey(("wt.cache.master.slaveHosts"));
        } catch (IOException e) {
            LOGGER.error("Error when trying to get ServerProperties", e);
        }
        return false;
    }

}
