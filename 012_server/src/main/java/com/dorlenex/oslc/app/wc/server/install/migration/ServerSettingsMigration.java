/*
 * Moves the server settings that the migration query returns into the exchange container. For each
 * setting, call sets its container reference to the exchange and deletes stored settings with the
 * same name and no container. It then renames the old license key and saves the name and value. A
 * uniqueness clash on one setting is logged and skipped; any other WT error aborts the run as an
 * OSLC server error.
 */
package com.dorlenex.oslc.app.wc.server.install.migration;

import com.dorlenex.oslc.app.wc.server.admin.db.OslcServerSetting;
import com.dorlenex.oslc.app.wc.server.admin.db.OslcServerSettingDbOperation;
import com.dorlenex.oslc.app.wc.server.common.nls.Errors;
import com.dorlenex.oslc.app.wc.server.common.nls.Messages;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.fc.QueryResult;
import wt.fc.batch.DeleteBatchSpec;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainerHelper;
import wt.pom.UniquenessException;
import wt.query.ClassTableExpression;
import wt.query.CompositeWhereExpression;
import wt.query.LogicalOperator;
import wt.query.SearchCondition;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

public class ServerSettingsMigration extends Migration {

    private static final Logger LOGGER = LoggerFactory.getLogger(ServerSettingsMigration.class);

    /**
     * Legacy setting name that is replaced by the license key during migration.
     */
    private static final String OLD_LICENSE_KEY = "License";

    public ServerSettingsMigration() {
        super(Messages.ServerSettingsMigration_TITLE, Messages.ServerSettingsMigration_DESCRIPTION);
    }

    /**
     * Shared by isRequired and call; a query failure is thrown as an OSLC server error.
     */
    private QueryResult getServerSettingsToMigrate() {
        try {
            OslcServerSettingDbOperation db = new OslcServerSettingDbOperation();
            return db.getServerSettingsToMigrate();
        } catch (WTException e) {
            String message = Messages.OslcServerSettingDbOperation_GET_SERVERSETTINGS_TO_MIGRATE_ERROR;
            OslcError error = OslcErrors.serverError(Errors.OslcServerSettingDbOperation_GET_SERVERSETTINGS_TO_MIGRATE_ERROR, message).cause(e).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
    }

    @Override
    public boolean isRequired() {
        return getServerSettingsToMigrate().hasMoreElements();
    }

    @Override
    public Void call() {
        OslcServerSettingDbOperation db = new OslcServerSettingDbOperation();
        QueryResult qr = getServerSettingsToMigrate();
        try {
            while (qr.hasMoreElements()) {
                OslcServerSetting serversetting = (OslcServerSetting) qr.nextElement();
                serversetting.setContainerReference(WTContainerHelper.getExchangeRef());
                try {
                    // The delete uses the name before any rename, so for "License" it removes the
                    // container-less row named "License".
                    delete(serversetting.getName());
                    if (serversetting.getName().equals(OLD_LICENSE_KEY)) {
                        serversetting.setName("com.dorlenex.oslc.security.license");
                    }
                    // The save uses the possibly renamed name.
                    db.save(serversetting.getName(), serversetting.getValue());
                } catch (UniquenessException e) {
                    LOGGER.debug("Cannot migrate setting '{}' value: {}", serversetting.getName(), serversetting.getValue(), e);
                }
            }
            return null;
        } catch (WTException | WTPropertyVetoException e) {
            String message = "An error occurred during the migration of Server Settings";
            OslcError error = OslcErrors.serverError(Errors.ServerSettingMigration_ERROR, message).cause(e).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
    }

    /**
     * Batch-deletes setting rows that match both the name and a null container id, so same-named
     * settings that already belong to a container stay.
     */
    private void delete(String name) throws WTException {
        try {
            DeleteBatchSpec deleteBatchSpec = new DeleteBatchSpec();
            deleteBatchSpec.setTarget(new ClassTableExpression(OslcServerSetting.class));
            CompositeWhereExpression where = new CompositeWhereExpression(LogicalOperator.AND);
            where.append(new SearchCondition(OslcServerSetting.class, "name", "=", name));
            where.append(new SearchCondition(WTContained.class, WTContained.CONTAINER_ID, "IS NULL", 0L));
            deleteBatchSpec.appendWhere(where, null);
            new OslcServerSettingDbOperation().executeBatchSpec(deleteBatchSpec);
        } catch (WTPropertyVetoException e) {
            // Wraps the veto so callers only handle WTException.
            throw new WTException(e);
        }
    }
}
