/*
 * Converts each stored local configuration that the migration query returns into a shared
 * Windchill navigation filter, then links the configuration to that filter. Both isRequired and
 * call run the query through getOslcLocalConfigurationToMigrate. call copies the first stored
 * config spec into a part config spec and wraps it in a filter. The filter is named from its
 * baseline, view, lifecycle state and working flag. It is saved only the first time that name
 * appears in a run, so configurations with identical settings share one saved filter.
 */
package com.dorlenex.oslc.app.wc.server.install.migration;

import com.dorlenex.oslc.app.wc.server.common.nls.Errors;
import com.dorlenex.oslc.app.wc.server.common.nls.Messages;
import com.dorlenex.oslc.app.wc.server.config.db.OslcLocalConfigSpec;
import com.dorlenex.oslc.app.wc.server.config.db.OslcLocalConfiguration;
import com.dorlenex.oslc.app.wc.server.config.db.OslcLocalConfigurationDbOperation;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;

import java.util.Collections;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.fc.QueryResult;
import wt.filter.NavigationCriteria;
import wt.filter.StandardNavigationCriteriaService;
import wt.part.WTPartConfigSpec;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.baseline.ManagedBaseline;

public class LocalConfigurationMigration extends Migration {

    private static final Logger LOGGER = LoggerFactory.getLogger(LocalConfigurationMigration.class);

    public LocalConfigurationMigration() {
        super(Messages.OslcLocalConfigurationMigration_TITLE,
                Messages.OslcLocalConfigurationMigration_DESCRIPTION);
    }

    /**
     * Runs the migration query. A WTException becomes an OSLC server error, which is logged
     * through this class's logger and thrown as the exception OslcResponses builds.
     */
    private QueryResult getOslcLocalConfigurationToMigrate() {
        try {
            OslcLocalConfigurationDbOperation db = new OslcLocalConfigurationDbOperation();
            return db.getOslcLocalConfigurationToMigrate();
        } catch (WTException e) {
            String message = Messages.OslcLocalConfigurationDbOperation_GET_MIGRATION_ERROR;
            OslcError error = OslcErrors.serverError(Errors.OslcLocalConfigurationDbOperation_GET_MIGRATION_ERROR, message).cause(e).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
    }

    @Override
    public boolean isRequired() {
        // True while the query still returns at least one configuration.
        return getOslcLocalConfigurationToMigrate().hasMoreElements();
    }

    @Override
    public Void call() {
        // Filters created in this run, deduplicated by derived name, because MigratedFilter
        // equality and hash use only the name.
        Set<MigratedFilter> migratedFilters = new HashSet<>();
        OslcLocalConfigurationDbOperation db = new OslcLocalConfigurationDbOperation();
        QueryResult qr = getOslcLocalConfigurationToMigrate();
        try {

            StandardNavigationCriteriaService standardNavigationCriteriaService = StandardNavigationCriteriaService.newStandardNavigationCriteriaService();

            while (qr.hasMoreElements()) {
                OslcLocalConfiguration oslcLocalConfiguration = (OslcLocalConfiguration) qr.nextElement();

                // Only the first config spec of each configuration is migrated.
                OslcLocalConfigSpec oslcConfigspec = (OslcLocalConfigSpec) oslcLocalConfiguration.getConfigSpecs().get(0);

                WTPartConfigSpec partConfigSpec = new WTPartConfigSpec();
                partConfigSpec.setDomainRef(oslcConfigspec.getDomainRef());
                partConfigSpec.setStandard(oslcConfigspec.getStandard());
                partConfigSpec.setOwnership(oslcConfigspec.getOwnership());

                // The baseline decides the name prefix: its number if present, otherwise "Latest".
                partConfigSpec.setBaseline(oslcConfigspec.getBaseline());
                partConfigSpec.setBaselineActive(oslcConfigspec.isBaselineActive());


                NavigationCriteria windchillFilter = new NavigationCriteria();
                windchillFilter.setApplicableType(oslcLocalConfiguration.getApplicableType());
                windchillFilter.setConfigSpecs(Collections.singletonList(partConfigSpec));
                windchillFilter.setSharedToAll(true);

                MigratedFilter migratedFilter = new MigratedFilter(windchillFilter);

                // The name is set before saving so the stored filter carries it, and it must equal
                // the key used for deduplication.
                windchillFilter.setName(migratedFilter.getFilterName());

                // add returns false when a same-named filter is already in the set. For example,
                // two configurations that both derive "OSLC - Latest - Design" cause one save, and
                // the second configuration reuses that saved filter.
                if (migratedFilters.add(migratedFilter)) {
                    NavigationCriteria savedObject = standardNavigationCriteriaService.saveNavigationCriteria(windchillFilter);

                    oslcLocalConfiguration.setWindchillInstanceNavigationCriteria(savedObject);
                    // Replaces the unsaved instance with the saved object, so later duplicates
                    // link to the persisted filter.
                    migratedFilter.setWindchillFilter(savedObject);
                    LOGGER.info("Creating Windchill filter named {}", windchillFilter.getName());

                } else {
                    // Finds the earlier set entry with the same name; its windchillFilter already
                    // holds the saved object.
                    Optional<MigratedFilter> foundFilter = migratedFilters.stream().filter(filters -> filters.equals(migratedFilter)).findFirst();
                    if (foundFilter.isPresent()) {
                        oslcLocalConfiguration.setWindchillInstanceNavigationCriteria(foundFilter.get().windchillFilter);
                    }
                }

                // The applicable type now lives on the filter, so it is cleared from the
                // configuration before the update.
                oslcLocalConfiguration.setApplicableType(null);
                LOGGER.info("Linking local context {} with  Windchill filter named {}", oslcLocalConfiguration.getName(), windchillFilter.getName());
                db.modify(oslcLocalConfiguration);
            }

            return null;

        } catch (WTException | WTPropertyVetoException e) {
            String message = "An error occurred during the migration of Oslc Windchill Contexts";
            OslcError error = OslcErrors.serverError(Errors.OslcLocalConfigurationDbOperation_GET_MIGRATION_ERROR, message).cause(e).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
    }

    /**
     * Pairs a filter with its derived name; two instances are equal exactly when their names
     * match.
     */
    static class MigratedFilter {

        private NavigationCriteria windchillFilter;


        public void setWindchillFilter(NavigationCriteria windchillFilter) {
            this.windchillFilter = windchillFilter;
        }

        private final String filterName;

        public String getFilterName() {
            return filterName;
        }

        public MigratedFilter(NavigationCriteria windchillFilter) {
            this.windchillFilter = windchillFilter;
            // The name is computed once at construction, so the later setWindchillFilter call
            // never changes equality or hash.
            this.filterName = getFilterName((WTPartConfigSpec) windchillFilter.getConfigSpecs().get(0));
        }

        private static String getFilterName(WTPartConfigSpec partConfigSpec)
        {
            // Example: no baseline, view "Design", no lifecycle state and working included give
            // "OSLC - Latest - Design - WIP".
            StringBuilder name = new StringBuilder("OSLC");
            if(partConfigSpec.getBaseline() != null)
            {
                // The baseline number comes from the object the baseline reference resolves to.
                name.append(" - Baseline ").append(((ManagedBaseline)partConfigSpec.getBaseline().getBaselineRef().getObject()).getNumber());
            }
            else {
                name.append(" - Latest");
            }

            // Each of these parts checks for a missing standard spec separately, so a null
            // standard just leaves the name at its baseline part.
            if(partConfigSpec.getStandard() != null && partConfigSpec.getStandard().getView() != null)
            {
                name.append(" - ").append(partConfigSpec.getStandard().getView().getName());
            }

            if(partConfigSpec.getStandard() != null && partConfigSpec.getStandard().getLifeCycleState() != null)
            {
                name.append(" - ").append(partConfigSpec.getStandard().getLifeCycleState().toString());
            }
            if(partConfigSpec.getStandard() != null && partConfigSpec.getStandard().isWorkingIncluded())
            {
                name.append(" - WIP");
            }

            return name.toString();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            return filterName.equals(((MigratedFilter) obj).filterName);
        }

        @Override
        public int hashCode() {
            return filterName.hashCode();
        }
    }
}
