// Stand-in for the Windchill host class wt.util.WTProperties.
package wt.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

/**
 * The host's wt.properties: read from the file named by the system property {@code wt.properties} or else
 * {@code <wt.home>/codebase/wt.properties} (when present); system properties override the file's values.
 */
public class WTProperties extends Properties {

    private static final long serialVersionUID = 1L;

    private static WTProperties local;

    private WTProperties() {
    }

    public static synchronized WTProperties getLocalProperties() throws IOException {
        if (local == null) {
            WTProperties properties = new WTProperties();
            File file = propertiesFile();
            if (file != null && file.isFile()) {
                try (InputStream in = new FileInputStream(file)) {
                    properties.load(in);
                }
            }
            local = properties;
        }
        WTProperties current = new WTProperties();
        current.putAll(local);
        current.putAll(System.getProperties());
        return current;
    }

    public static WTProperties getServerProperties() throws IOException {
        return getLocalProperties();
    }

    /** The URL the host serves its web application at (property {@code wt.server.codebase}). */
    public static URL getServerCodebase() throws IOException {
        return java.net.URI.create(getLocalProperties().getProperty("wt.server.codebase", "http://localhost:8080/Windchill")).toURL();
    }

    /** Forgets the file's values, so the next read loads it again. */
    public static synchronized void reload() {
        local = null;
    }

    private static File propertiesFile() {
        String explicit = System.getProperty("wt.properties");
        if (explicit != null) {
            return new File(explicit);
        }
        String home = System.getProperty("wt.home");
        return home == null ? null : new File(new File(home, "codebase"), "wt.properties");
    }
}
