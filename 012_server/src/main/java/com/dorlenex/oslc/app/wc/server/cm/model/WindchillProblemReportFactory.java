/*
 * Converts a Windchill problem report (a WTChangeIssue) into its OSLC resource form, following the
 * same pattern as the change-request factory. create sets the about URI and copies the occurrence
 * date, recurring flag and requester directly. It maps category, confirmation category and issue
 * priority to URI references through EnumAttributesHelper, then applies the shared change-object
 * properties. The protected overrides supply the number, about URI, long description and cycle
 * time to the base factory.
 */
package com.dorlenex.oslc.app.wc.server.cm.model;

import com.ptc.core.richtext.HTMLText;
import com.dorlenex.oslc.app.wc.server.cm.CmURIFactory;
import com.dorlenex.oslc.app.wc.server.common.EnumAttributesHelper;
import com.dorlenex.oslc.app.wc.server.common.util.ObIdUtils;

import jakarta.servlet.http.HttpServletRequest;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.change2.WTChangeIssue;
import wt.change2._ChangeIssue;
import wt.util.WTException;

/**
 * Factory to create a {@link WindchillProblemReport} from a {@link WTChangeIssue}
 * 
 */
public class WindchillProblemReportFactory extends WindchillChangeObjectFactory<WTChangeIssue, WindchillProblemReport> {

    private static final Logger LOGGER = LoggerFactory.getLogger(WindchillProblemReportFactory.class);

    public WindchillProblemReportFactory(HttpServletRequest request) {
        super(request);
    }

    /**
     * Create a {@link WindchillProblemReport} from a {@link WTChangeIssue}.
     * 
     * @param problemReport
     *            the {@link WTChangeIssue} object
     * @param extendedProperties
     * @return a {@link WindchillProblemReport} object corresponding to {@link WTChangeIssue}
     */
    @Override
    public WindchillProblemReport create(WTChangeIssue problemReport, boolean extendedProperties) {

        // The about URI comes from the object's ufid through CmURIFactory, matching getAboutUri.
        WindchillProblemReport result = new WindchillProblemReport(CmURIFactory.getInstance().getProblemReport(ObIdUtils.getUfid(problemReport)));
        EnumAttributesHelper enumHelper = new EnumAttributesHelper();

        // Guarded against null because toString is called on the value; an unset category leaves
        // the property null. The "pr_category" key matches the @OslcName on
        // WindchillProblemReport.getCategory.
        if (problemReport.getCategory() != null) {
            result.setCategory(enumHelper.setEnumAttributesReferencesOnOslcResource("pr_category", problemReport.getCategory().toString(),
                    problemReport, result.getClass()));
        }

        if (problemReport.getConfirmationCategory() != null) {
            result.setConfirmationCategory(enumHelper.setEnumAttributesReferencesOnOslcResource("confirmationCategory",
                    problemReport.getConfirmationCategory().toString(), problemReport, result.getClass()));
        }

        // The source getter is spelled getOccurrenceDate, while the OSLC property keeps the name
        // occurenceDate.
        result.setOccurenceDate(problemReport.getOccurrenceDate());

        if (problemReport.getIssuePriority() != null) {
            result.setPriority(enumHelper.setEnumAttributesReferencesOnOslcResource("issuePriority", problemReport.getIssuePriority().toString(),
                    problemReport, result.getClass()));
        }

        // Copied as a Boolean, so a null recurring flag stays null rather than becoming false.
        result.setRecurring(problemReport.getRecurring());

        result.setRequester(problemReport.getRequester());

        // The common properties are applied after every problem-report field is filled.
        super.setChangeObjectProperties(problemReport, result, extendedProperties);

        return result;
    }

    @Override
    protected URI getAboutUri(String ufid) {
        return CmURIFactory.getInstance().getProblemReport(ufid);
    }

    @Override
    protected String getNumber(WTChangeIssue problemReport) {
        return problemReport.getNumber();
    }

    @Override
    protected String getDescription(WTChangeIssue problemReport) {
        // The plain description is the fallback whenever the rich-text lookup fails or finds
        // nothing.
        String result = problemReport.getDescription();
        try {
            // the rich text long description is only reachable through the private field
            Field privateField = _ChangeIssue.class.getDeclaredField("longDescription");
            privateField.setAccessible(true);
            Object value = privateField.get(problemReport);
            if (value instanceof HTMLText) {
                result = ((HTMLText) value).getRichText();
            }
        } catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException | WTException e) {
            LOGGER.debug("Failed to get Problem Report long description", e);
        }

        return result;
    }

    @Override
    protected Date getCycleTime(WTChangeIssue problemReport) {
        return problemReport.getCycleTime();
    }

}
