// Stand-in for the Windchill host class wt.util.version.WindchillVersion.
package wt.util.version;

import java.io.IOException;

import wt.util.WTProperties;

/** The release of the installed host (property {@code wt.version.release}). */
public final class WindchillVersion {

    private WindchillVersion() {
    }

    public static String getInstallationReleaseNumber() throws com.ptc.windchill.instassm.ReleaseIdException {
        try {
            return WTProperties.getLocalProperties().getProperty("wt.version.release", "13.0.2.0");
        } catch (IOException e) {
            return "13.0.2.0";
        }
    }
}
