package com.dorlenex.oslc.app.wc.server.admin;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.dorlenex.oslc.app.wc.server.common.util.Option;
import com.dorlenex.solstice.core.util.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import wt.util.WTException;
import wt.vc.views.ViewHelper;

/**
 * View options pair a view identifier (the option name) with a display name (the option label).
 */
public class LocalConfigurationFilters {

    private List<Option> views;

    private Option selectedLatestDefaultView;


    public LocalConfigurationFilters() {
        this.views = new ArrayList<>(0);
    }

    /**
     * The size only presets the list capacity. The list starts empty either way.
     */
    public LocalConfigurationFilters(int viewsSize) {
        this.views = new ArrayList<>(viewsSize);
    }

    /**
     * Creates a new instance of {@code LocalConfigurationFilters}.
     *
     * @param views
     *     the list of view options.
     */
    public LocalConfigurationFilters(List<Option> views) {
        // Keeps the caller's list as given. A null list makes getViewNames throw.
        this.views = views;
    }

    /**
     * Returns the names of the views. Note that {@link #views} contains {@code Option} instances - the {@code name} field
     * contains the view identifier and the {@code label} field contains the view name. To set the views from such names,
     * see {@link #setViewNames(List)}.
     *
     * @return
     *      the {@code name} of each view option.
     */
    @JsonIgnore
    public List<String> getViewNames() {
        return views.stream().map(Option::getName).collect(Collectors.toList());
    }

    /**
     * Sets the views from the passed {@code viewNames}. Null and empty entries are skipped. If a view corresponding to a
     * given entry cannot be found, then that entry is simply used as the view name.
     *
     * @param viewNames
     *     the list of view identifiers.
     */
    @JsonIgnore
    public void setViewNames(List<String> viewNames) {
        // Always replaces the current views, even when nothing is added. A null argument throws
        // before any change. Capacity follows the input size, but null and empty entries are
        // skipped, so three names with one null give two options.
        this.views = new ArrayList<>(viewNames.size());
        viewNames.stream().filter(Objects::nonNull).forEach(viewId -> {
            if (Strings.nonEmpty(viewId)) {
                try {
                    // The label is the name the view service returns for this identifier. Only a
                    // WTException falls back to the identifier.
                    this.views.add(new Option(viewId, ViewHelper.service.getView(viewId).getName()));
                } catch (WTException e) {
                    // Need to handle when the view does not exist in this Windchill server, in which case it will just
                    // use the view ID as the view name.
                    this.views.add(new Option(viewId, viewId));
                }
            }
        });
    }


    public List<Option> getViews() {
        return views;
    }

    public void setViews(List<Option> views) {
        this.views = views;
    }

    public Option getSelectedLatestDefaultView() {
        return selectedLatestDefaultView;
    }

    public void setSelectedLatestDefaultView(Option selectedLatestDefaultView) {
        this.selectedLatestDefaultView = selectedLatestDefaultView;
    }
}
