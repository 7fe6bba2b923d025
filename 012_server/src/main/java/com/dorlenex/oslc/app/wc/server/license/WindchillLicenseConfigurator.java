/*
 * Adapts the shared license configurator to this server. It picks the cluster or standard license
 * key from cluster mode and activates that key for access checks. It also fills the license
 * configuration view with the request URI, host and product name. For that view it builds a
 * license request mail body that asks for a trial when no license is installed.
 */
package com.dorlenex.oslc.app.wc.server.license;

import com.ptc.windchill.instassm.ReleaseIdException;
import com.dorlenex.licensing.ActivationException;
import com.dorlenex.licensing.License;
import com.dorlenex.oslc.app.wc.server.common.util.PropertyUtils;
import com.dorlenex.oslc.core.util.Uris;
import com.dorlenex.oslc.server.OslcRequests;
import com.dorlenex.oslc.server.security.model.LicenseConfiguration;
import com.dorlenex.oslc.server.security.services.LicenseConfigurator;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Optional;

import wt.util.version.WindchillVersion;

public class WindchillLicenseConfigurator extends LicenseConfigurator {

    /**
     * License keys checked by getRequiredLicense; the cluster key applies only in cluster mode.
     */
    public static final String COM_DORLENEX_OSLC_APP_WINDCHILL = "com.dorlenex.oslc.app.windchill";
    public static final String COM_DORLENEX_OSLC_APP_WINDCHILL_CLUSTER = "com.dorlenex.oslc.app.windchill.cluster";

    /**
     * Builds the request mail text. trial adds placeholders for tools, users, organization and
     * location; otherwise it asks for a support contract reference.
     */
    private String getLicenseRequestMailBody(boolean trial, String hostName) {
        StringBuilder sb = new StringBuilder("Hello Support Team.");
        sb.append("\n\nI would like a ");
        sb.append(trial ? "trial" : "new");
        sb.append(" license for ");
        sb.append("OSLC Connect for Windchill");
        sb.append(" for my server:\n\n");
        sb.append("Server Name: ");
        sb.append(hostName);
        sb.append("\n\nLicense Type: " + (PropertyUtils.isClusterMode() ? "cluster" : "standard"));
        try {
            // An unreadable release id gives "Unknown" rather than failing the configuration page.
            sb.append("\n\nServer Version: " + WindchillVersion.getInstallationReleaseNumber());
        } catch (ReleaseIdException e) {
            sb.append("\n\nServer Version: Unknown");
        }
        if (trial) {
            sb.append(".\n\nWe are planning to use the OSLC interface with these tools and versions: <Please Update Tool Connections>");
            sb.append("\n\nWe would like the following users (with e-mails) to have access to the support during the evaluation: <Please Update with E-mails>");
            sb.append("\n\nMy evaluation is being done for the following organization: <Please Update Organization>");
            sb.append("\n\nOur team is located: <Please Update Location>");
        } else {
            sb.append(".\n\nMy support contract reference is: <Support Contract or Reference>");
        }
        return sb.toString();
    }
/**
 * Activation of the required key throws ActivationException on failure, which the caller turns
 * into a rejection.
 */
@Override
protected void validateAccess(HttpServletRequest request, License license) throws ActivationException {
	license.createActivationExecutor().activate(getRequiredLicense());	
}

    @Override
    protected void validateConfiguration(HttpServletRequest request, Optional<License> license, LicenseConfiguration licenseConfiguration) {
        licenseConfiguration.setAbout(OslcRequests.of(request).getFullUri());
        licenseConfiguration.setHostName(Uris.getHost(request).getHost());
        licenseConfiguration.setName("OSLC Connect for Windchill");
        // The activation key is checked only when a license exists; without one, the page still
        // gets its fields and a trial request mail.
        if (license.isPresent()) {
            validateActivationKey(request, licenseConfiguration, license.get(), getRequiredLicense());
        }
        licenseConfiguration.setMbox("license-requests@vendor.example", 
				"OSLC Connect for Windchill License Request", 
                getLicenseRequestMailBody(!license.isPresent(), licenseConfiguration.getHostName()));

    }

    /**
     * Read on each call, so a change in cluster mode affects both the access check and the mail
     * body.
     */
    private String getRequiredLicense() {
        if (PropertyUtils.isClusterMode()) {
            return COM_DORLENEX_OSLC_APP_WINDCHILL_CLUSTER;
        } else {
            return COM_DORLENEX_OSLC_APP_WINDCHILL;
        }
    }

}
