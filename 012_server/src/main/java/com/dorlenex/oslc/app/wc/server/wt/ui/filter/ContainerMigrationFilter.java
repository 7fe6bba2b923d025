/*
 * Hides the action while MigrationManager reports that a migration is required and shows it
 * otherwise, whatever the context object is.
 */
package com.dorlenex.oslc.app.wc.server.wt.ui.filter;

import com.ptc.core.ui.validation.DefaultSimpleValidationFilter;
import com.ptc.core.ui.validation.UIValidationCriteria;
import com.ptc.core.ui.validation.UIValidationKey;
import com.ptc.core.ui.validation.UIValidationStatus;
import com.dorlenex.oslc.app.wc.server.install.migration.MigrationManager;

public class ContainerMigrationFilter extends DefaultSimpleValidationFilter {

    @Override
    public UIValidationStatus preValidateAction(UIValidationKey validationKey, UIValidationCriteria validationCriteria) {
        // Checked on every validation call, so visibility follows the manager's current answer.
        if (MigrationManager.getInstance().isMigrationRequired()) {
            return UIValidationStatus.HIDDEN;
        } else {
            return UIValidationStatus.ATTR_VISIBLE;
        }
    }

}
