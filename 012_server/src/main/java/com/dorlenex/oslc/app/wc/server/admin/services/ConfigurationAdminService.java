/*
 * Reads and writes the server's admin configuration through two stores: named rows in the OSLC
 * server setting table (latest default view, request timeout, developer tools flag) and the
 * Settings server store (product and library admin roles). It also queries Windchill directly for
 * the choices an admin screen offers: every View, the team roles of every container, and the
 * part-applicable navigation criteria shared to all. Some methods turn a WTException into an
 * OslcError and throw the exception OslcResponses builds, while others declare WTException to
 * their callers. The timeout and developer tools getters write a default row when none exists, so
 * reading them can change the table.
 */
package com.dorlenex.oslc.app.wc.server.admin.services;

import com.dorlenex.oslc.app.wc.server.admin.ContainerRoles;
import com.dorlenex.oslc.app.wc.server.admin.LocalConfigurationFilters;
import com.dorlenex.oslc.app.wc.server.admin.db.OslcServerSetting;
import com.dorlenex.oslc.app.wc.server.admin.db.OslcServerSettingDbOperation;
import com.dorlenex.oslc.app.wc.server.admin.nls.Errors;
import com.dorlenex.oslc.app.wc.server.admin.nls.Messages;
import com.dorlenex.oslc.app.wc.server.common.util.Option;
import com.dorlenex.oslc.app.wc.server.core.db.WTContainerDbOperation;
import com.dorlenex.oslc.app.wc.server.wt.db.WindchillDbOperation;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.SettingStoreException;
import com.dorlenex.oslc.server.Settings;
import com.dorlenex.solstice.core.util.NLS;
import com.dorlenex.solstice.core.util.Strings;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.filter.NavigationCriteria;
import wt.inf.container.WTContainer;
import wt.inf.team.ContainerTeam;
import wt.inf.team.ContainerTeamHelper;
import wt.inf.team.ContainerTeamManaged;
import wt.part.WTPart;
import wt.pdmlink.PDMLinkProduct;
import wt.project.Role;
import wt.query.ClassAttribute;
import wt.query.ConstantExpression;
import wt.query.OrderBy;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.views.View;

public class ConfigurationAdminService {

    private static final Logger LOGGER = LoggerFactory.getLogger(ConfigurationAdminService.class);

    /**
     * Row names in the OSLC server setting table; TIMEOUT_DEFAULT_VALUE is the text stored and
     * parsed when no timeout row exists.
     */
    private static final String LATEST_DEFAULT_VIEW = "Latest default view";
    private static final String TIMEOUT = "Timeout";
    private final static String TIMEOUT_DEFAULT_VALUE = "3000";
    public static final String PROPERTY_OAUTH_USER_NAME = "oauth.username";
    private static final String DEVELOPER_TOOLS = "developerTools";

    /**
     * Every table read and write in this class goes through this one instance.
     */
    private final OslcServerSettingDbOperation oslcServerSettingDbOperation = new OslcServerSettingDbOperation();

    /**
     * Gets the configured default value for latest config context.
     * 
     * @return Windchill default view for latest config context
     */
    public String getLatestDefaultView() throws WTException {
        // Reads the same row that getLocalConfigurationFilters reads and
        // saveLocalConfigurationFilters deletes and rewrites.
        return oslcServerSettingDbOperation.getValue(LATEST_DEFAULT_VIEW);
    }


    public LocalConfigurationFilters getLocalConfigurationFilters() {
        LocalConfigurationFilters oslcLocalConfigurationFilters = new LocalConfigurationFilters();
        try {
            String selectedLatestDefaultView = oslcServerSettingDbOperation.getValue(LATEST_DEFAULT_VIEW);

            // The view list is filled even when no default is selected, so the client gets the
            // full choice list either way.
            oslcLocalConfigurationFilters.setViews(getAllWindchillViews());
            // An empty stored value counts as no selection; a non-empty one becomes an Option
            // whose label and value are both the view name, matching the Options built in
            // getAllWindchillViews.
            if (Strings.nonEmpty(selectedLatestDefaultView)) {
                oslcLocalConfigurationFilters.setSelectedLatestDefaultView(new Option(selectedLatestDefaultView, selectedLatestDefaultView));
            }
        } catch (WTException e) {
            String message = "LocalConfigurationFilters - Couldn't get OslcLocalConfigurationFilters from database";
            OslcError error = OslcErrors.serverError(Errors.ConfigurationAdminService_WINDCHILL_FILTERS_ERROR, message).cause(e).build();
            // A WTException from the row read or the View query becomes a server-error OslcError
            // carrying the cause, and the built exception is thrown instead of returning partly
            // filled filters.
            throw OslcResponses.of(error, LOGGER).buildException();
        }
        return oslcLocalConfigurationFilters;
    }

    public void saveLocalConfigurationFilters(LocalConfigurationFilters localConfigurationFilters) throws WTPropertyVetoException, WTException {
        // Deleting first means a null selection leaves no row behind, and a non-null one is
        // written only after the old row is gone.
        oslcServerSettingDbOperation.delete(LATEST_DEFAULT_VIEW);
        if (localConfigurationFilters.getSelectedLatestDefaultView() != null) {
            OslcServerSetting oslcServerSettingLatestDefaultview = new OslcServerSetting();
            oslcServerSettingLatestDefaultview.setName(LATEST_DEFAULT_VIEW);
            // Only the Option's value is stored; on read the label is rebuilt from that same
            // value.
            oslcServerSettingLatestDefaultview.setValue(localConfigurationFilters.getSelectedLatestDefaultView().getValue());
            oslcServerSettingDbOperation.save(oslcServerSettingLatestDefaultview);
        }
    }

    /**
     * Runs an unfiltered query for every View, maps each to an Option using the view name as both
     * label and value, then sorts with OptionComparator, so the order follows String ordering of
     * the names.
     */
    private List<Option> getAllWindchillViews() throws WTException {
        List<Option> views = new ArrayList<>();

        QuerySpec qs = new QuerySpec(View.class);
        QueryResult result = PersistenceHelper.manager.find(qs);
        for (int i = 0; i < result.size(); i++) {
            View view = (View) result.nextElement();
            views.add(new Option(view.getName(), view.getName()));

        }
        views.sort(new OptionComparator());
        return views;
    }

    /**
     * Gets the available roles from the various product and library containers
     * 
     * @throws WTException
     */
    public ContainerRoles getAvailableRoles() throws WTException {
        // PDMLinkProduct containers feed the product set, and every other container kind, not only
        // libraries, feeds the library set; using sets lets a role seen in many containers be
        // collected once, as far as Option defines equality.
        List<WTContainer> allContainers = WTContainerDbOperation.getAllContainers();
        Set<Option> productRoles = new HashSet<>();
        Set<Option> libraryRoles = new HashSet<>();
        for (WTContainer container : allContainers) {
            ContainerTeam team = ContainerTeamHelper.service.getContainerTeam((ContainerTeamManaged) container);
            Stream<?> rawValues = team.getRoles().stream();
            if (container instanceof PDMLinkProduct) {
                addRoles(productRoles, rawValues);
            } else {
                addRoles(libraryRoles, rawValues);
            }
        }
        // The selected roles come from the Settings store with PRODUCT MANAGER and LIBRARY MANAGER
        // as defaults; if the store fails the error is only logged, and any role not yet read
        // stays null in the returned ContainerRoles.
        String productRole = null, libraryRole = null;
        try {
            productRole = Settings.server().getString("com.dorlenex.oslc.admin.role.product", "PRODUCT MANAGER");
            libraryRole = Settings.server().getString("com.dorlenex.oslc.admin.role.library", "LIBRARY MANAGER");
        } catch (SettingStoreException e) {
            LOGGER.error("Could not get the role to administrate at Product/Library level.", e);
        }
        return new ContainerRoles(productRoles, libraryRoles, productRole, libraryRole);
    }

    /**
     * Each raw team role is cast to Role and becomes an Option labelled with its display text, its
     * value being the string value minus the Role class name prefix; for example
     * wt.project.Role.PRODUCT MANAGER becomes PRODUCT MANAGER, the same form as the defaults in
     * getAvailableRoles.
     */
    private void addRoles(Set<Option> roles, Stream<?> rawValues) {
        roles.addAll(rawValues.map(Role.class::cast)
                .map(role -> new Option(role.getDisplay(), role.getStringValue().replace(Role.class.getName() + ".", "")))
                .collect(Collectors.toSet()));
    }

    /**
     * Saves the selected roles.
     */
    public void saveRoles(ContainerRoles containerRoles) {
        // The two keys are written one after the other; if the first throws, the second is not
        // written.
        updateServerSetting("com.dorlenex.oslc.admin.role.product", containerRoles.getSelectedProductRole());
        updateServerSetting("com.dorlenex.oslc.admin.role.library", containerRoles.getSelectedLibraryRole());
    }

    private void updateServerSetting(String key, String value) {
        try {
            // A null or empty selection removes the key, so getAvailableRoles then gets the
            // default passed to getString.
            if (Strings.isEmpty(value)) {
                Settings.server().delete(key);
            } else {
                Settings.server().setString(key, value);
            }
        } catch (SettingStoreException e) {
            // The message names both the value and the key, and the store error becomes a
            // server-error OslcError thrown to the caller.
            String message = NLS.bind(Messages.AdminService_ROLE_SETTING_ERROR, new Object[] {value, key});
            OslcError error = OslcErrors.serverError(Errors.AdminService_ROLE_SETTING_ERROR, message).cause(e).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
    }

    /**
     * Gets the configured request timeout, storing the default one when none is set.
     * 
     * @return the request timeout
     */
    public Integer getRequestTimeout() throws WTPropertyVetoException, WTException {
        String timeout = oslcServerSettingDbOperation.getValue(TIMEOUT);
        // A missing or empty row is seeded with 3000 so later reads find a value, and that same
        // default is returned now.
        if (Strings.isEmpty(timeout)) {
            OslcServerSetting oslcServerSettingTimeout = new OslcServerSetting();
            oslcServerSettingTimeout.setName(TIMEOUT);
            oslcServerSettingTimeout.setValue(TIMEOUT_DEFAULT_VALUE);
            oslcServerSettingDbOperation.save(oslcServerSettingTimeout);
            timeout = TIMEOUT_DEFAULT_VALUE;
        }
        // A stored value that is not an integer makes parseInt throw NumberFormatException.
        return Integer.parseInt(timeout);
    }

    /**
     * Gets if developer's tools option is enabled.
     */
    public boolean isDeveloperToolsEnabled() throws WTException {
        String value = oslcServerSettingDbOperation.getValue(DEVELOPER_TOOLS);
        // The false row is written but value is left as read, so Boolean.valueOf sees the null or
        // empty text and returns false, which matches what was stored; any text other than true,
        // ignoring case, also reads as false.
        if (Strings.isEmpty(value)) {
            oslcServerSettingDbOperation.save(DEVELOPER_TOOLS, Boolean.FALSE.toString());
        }
        return Boolean.valueOf(value);
    }

    /**
     * Checks if developer's tools option is activated.
     */
    public void checkDeveloperTools() {
        // Gate for developer-only operations: returns normally only when the flag reads true, and
        // otherwise throws a forbidden OslcError exception.
        try {
            boolean developerTools = isDeveloperToolsEnabled();
            if (!developerTools) {
                String message = "Permission denied. Enable developer tools to perform this operation.";
                OslcError error = OslcErrors.forbidden(Errors.ConfigurationAdminService_CHECK_DEV_TOOLS_FORBIDDEN, message).build();
                throw OslcResponses.of(error, LOGGER).buildException();
            }
        } catch (WTException e) {
            // A WTException while reading or seeding the flag produces a server error rather than
            // a forbidden response.
            String message = "An error occurred while checking for developer tools.";
            OslcError error = OslcErrors.serverError(Errors.ConfigurationAdminService_CHECK_DEV_TOOLS_ERROR, message).cause(e).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
    }

    /**
     * Returns the {@link NavigationCriteria} shared to all and applicable to parts, sorted by name.
     */
    public List<NavigationCriteria> getAvailableFilters() {
        List<NavigationCriteria> result = new ArrayList<>();
        try {
            // One query on NavigationCriteria, ordered by name and restricted to rows whose
            // applicableType equals the WTPart class name and whose sharedToAll flag is TRUE, the
            // two conditions joined by appendAnd.
            QuerySpec qs = new QuerySpec(NavigationCriteria.class);
            ClassAttribute applicableType = new ClassAttribute(NavigationCriteria.class, "applicableType");
            ClassAttribute nameAttr = new ClassAttribute(NavigationCriteria.class, "name");

            // The index array points the ordering at class position 0, the NavigationCriteria
            // class the QuerySpec was created with.
            qs.appendOrderBy(new OrderBy(nameAttr, false), new int[] {0});

            qs.appendWhere(new SearchCondition(applicableType, "=", new ConstantExpression(WTPart.class.getName())), new int[] {});

            qs.appendAnd();
            qs.appendWhere(new SearchCondition(NavigationCriteria.class, "sharedToAll", "TRUE"), new int[] {});

            QueryResult qr = WindchillDbOperation.executePersistenceHelper(qs);

            // A null QueryResult counts as no rows and gives an empty list.
            while (qr != null && qr.hasMoreElements()) {
                result.add((NavigationCriteria) qr.nextElement());
            }

            return result;
        } catch (WTException e) {
            String message = "An error occurred while querying Windchill filters.";
            OslcError error = OslcErrors.serverError(Errors.ConfigurationAdminService_WINDCHILL_FILTERS_ERROR, message).cause(e).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
    }

}
