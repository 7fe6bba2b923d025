/*
 * Builds an OSLC configuration resource, a Stream or a Baseline, from a stored
 * OslcLocalConfiguration. create picks the resource class and its instance shape from the stored
 * configuration type, then looks up the owning component with the GetComponent command. It copies
 * the name, timestamps, people and description across and adds URIs derived from the new
 * resource's identifier and from the component. Any other configuration type yields null before
 * the component lookup runs.
 */
package com.dorlenex.oslc.app.wc.server.config.model;

import com.dorlenex.oslc.app.jazz.model.JazzNetProcess;
import com.dorlenex.oslc.app.wc.server.common.util.ObIdUtils;
import com.dorlenex.oslc.app.wc.server.config.ConfigURIFactory;
import com.dorlenex.oslc.app.wc.server.config.command.GetComponent;
import com.dorlenex.oslc.app.wc.server.config.db.OslcLocalConfiguration;
import com.dorlenex.oslc.app.wc.server.config.db.OslcLocalConfigurationType;
import com.dorlenex.oslc.app.wc.server.core.CoreURIFactory;
import com.dorlenex.oslc.app.wc.server.core.PersonURIFactory;
import com.dorlenex.oslc.app.wc.server.process.ProcessURIFactory;
import com.dorlenex.oslc.core.acc.model.Acc;
import com.dorlenex.oslc.core.model.ResourceProperties;
import com.dorlenex.oslc.domain.config.model.Baseline;
import com.dorlenex.oslc.domain.config.model.Component;
import com.dorlenex.oslc.domain.config.model.Configuration;
import com.dorlenex.oslc.domain.config.model.Stream;

import java.net.URI;

public class ConfigurationFactory {

	public Configuration create(OslcLocalConfiguration windchillConfiguration) {

		Configuration oslcConfiguration = null;

		// The switch below needs a non-null value here, since switching on a null enum throws
		// NullPointerException.
		OslcLocalConfigurationType configurationType = OslcLocalConfigurationType.fromString(windchillConfiguration.getConfigurationType());

		ConfigURIFactory uriFactory = ConfigURIFactory.getInstance();
		PersonURIFactory personUriFactory = PersonURIFactory.getInstance();

	    switch (configurationType) {

	    	case STREAM:
				oslcConfiguration = new Stream();
				((Stream)oslcConfiguration).setBaselines(uriFactory.getConfigurationBaselines());

				oslcConfiguration.setInstanceShape(uriFactory.getStreamResourceShape());
				break;
	    	case BASELINE:
				oslcConfiguration = new Baseline();
				oslcConfiguration.setInstanceShape(uriFactory.getBaselineResourceShape());

				break;
			default:
				// Returning here skips the component lookup and every later step, so callers must
				// handle a null result for types other than stream and baseline.
				return null;
	    }

		String componentIdentifier = ObIdUtils.getUfid(windchillConfiguration.getContainerReference());
		Component component = new GetComponent(componentIdentifier).call();

		// Order matters here: the about URI is built from the identifier set on this line, and the
		// selections URI is later built from about, so these two steps must stay ahead of the
		// selections array.
		oslcConfiguration.setIdentifier(ObIdUtils.getShortObid(windchillConfiguration));
		oslcConfiguration.setAbout(uriFactory.getConfiguration(oslcConfiguration.getIdentifier()));
		oslcConfiguration.setTitle(windchillConfiguration.getName());

		oslcConfiguration.setComponent(component.getAbout());

		oslcConfiguration.setCreated(windchillConfiguration.getCreateTimestamp());
		URI creator = personUriFactory.getPersonUri(windchillConfiguration.getCreatorInstance());
		// Creator and modifier are added only when the person URI is non-null, so no null entry
		// goes into either list.
		if(creator != null)
			oslcConfiguration.addCreator(creator);
		oslcConfiguration.setModified(windchillConfiguration.getModifyTimestamp());
		URI modifier = personUriFactory.getPersonUri(windchillConfiguration.getModifierInstance());
		if(modifier != null)
			oslcConfiguration.addModifiedBy(modifier);
		oslcConfiguration.setDescription(windchillConfiguration.getDescription());

		oslcConfiguration.setServiceProviders(component.getServiceProviders());

		oslcConfiguration.addAcceptedBy(URI.create("http://open-services.net/ns/config#Configuration"));

		oslcConfiguration.setSelectionsArray(new URI[]{uriFactory.getConfigurationSelections(oslcConfiguration.getAbout())});

	    // Both the access context and the project area are keyed by the component's identifier,
	    // not by this configuration's own identifier.
	    ResourceProperties.setURI(oslcConfiguration,
				Acc.getInstance().getQName("http://open-services.net/ns/core/acc#accessContext"),
				CoreURIFactory.getInstance().getAccessContext(component.getIdentifier()));

	    ResourceProperties.setURI(oslcConfiguration,
				JazzNetProcess.getInstance().getQName("http://jazz.net/ns/process#projectArea"),
				ProcessURIFactory.getInstance().getProjectArea(component.getIdentifier()));

		return oslcConfiguration;
	}

}
