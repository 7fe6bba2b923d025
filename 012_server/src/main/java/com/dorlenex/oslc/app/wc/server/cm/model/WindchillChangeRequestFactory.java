/*
 * Converts a Windchill change request into its OSLC resource form. create builds the resource with
 * its about URI, then copies the costs, review text and decision summary directly. It turns the
 * proposed solution into formatted text and resolves each enumerated attribute into a URI
 * reference through EnumAttributesHelper. Only after these type-specific fields are set does it
 * call the shared base-class step. The protected overrides supply the change-request flavour of
 * the number, URI, long description and cycle time to WindchillChangeObjectFactory. Optional
 * sources that fail to load are logged at debug level and leave the plain value in place.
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

import wt.change2.Category;
import wt.change2.Complexity;
import wt.change2.RequestPriority;
import wt.change2.WTChangeRequest2;
import wt.change2._ChangeRequest2;
import wt.util.WTException;

/**
 * Factory to create a {@link WindchillChangeRequest} from a {@link WTChangeRequest2}
 * 
 */
public class WindchillChangeRequestFactory extends WindchillChangeObjectFactory<WTChangeRequest2, WindchillChangeRequest> {

    /**
     * Used only at debug level, to record attribute reads that fail and are swallowed.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(WindchillChangeRequestFactory.class);

    public WindchillChangeRequestFactory(HttpServletRequest request) {
        super(request);
    }

    /**
     * Create a {@link WindchillChangeRequest} from a {@link WTChangeRequest2}.
     * 
     * @param changeRequest
     *            the {@link WTChangeRequest2} object
     * @return a {@link WindchillChangeRequest} object corresponding to {@link WTChangeRequest2}
     */
    @Override
    public WindchillChangeRequest create(WTChangeRequest2 changeRequest, boolean extendedProperties) {

        // Builds the same URI that getAboutUri would return for this object's ufid.
        WindchillChangeRequest result = new WindchillChangeRequest(CmURIFactory.getInstance().getChangeRequest(ObIdUtils.getUfid(changeRequest)));
        EnumAttributesHelper enumHelper = new EnumAttributesHelper();

        result.setRecurringCost(changeRequest.getRecurringCostEst());

        result.setNonRecurringCost(changeRequest.getNonRecurringCostEst());

        // A failure while reading the proposed solution is caught inside the helper, so it never
        // aborts the conversion.
        setProposedSolution(changeRequest, result);

        result.setReviewDescription(changeRequest.getReviewDescription());

        // Each enum attribute is converted only when set, because toString on a null value would
        // throw; a null source leaves the property unset, which its ZeroOrOne occurrence allows.
        // The first argument matches the @OslcName on the matching getter, e.g.
        // "businessDecisionCategory".
        if (changeRequest.getBusinessDecisionCategory() != null)
            result.setBusinessDecisionCategory(enumHelper.setEnumAttributesReferencesOnOslcResource("businessDecisionCategory",
                    changeRequest.getBusinessDecisionCategory().toString(), changeRequest, result.getClass()));

        result.setBusinessDecisionSummary(changeRequest.getBusinessDecisionSummary());

        Category category = changeRequest.getCategory();
        if (category != null) {
            result.setCategory(
                    enumHelper.setEnumAttributesReferencesOnOslcResource("category", category.toString(), changeRequest, result.getClass()));
        }

        Complexity complexity = changeRequest.getComplexity();
        if (complexity != null) {
            result.setComplexity(enumHelper.setEnumAttributesReferencesOnOslcResource("cr_complexity", complexity.toString(), changeRequest,
                    result.getClass()));
        }

        RequestPriority requestPriority = changeRequest.getRequestPriority();
        if (requestPriority != null) {
            result.setPriority(
                    enumHelper.setEnumAttributesReferencesOnOslcResource("priority", requestPriority.toString(), changeRequest, result.getClass()));
        }

        // Receives the extendedProperties flag unchanged; the common change-object properties are
        // applied last, after every type-specific field.
        super.setChangeObjectProperties(changeRequest, result, extendedProperties);

        return result;
    }

    /**
     * Leaves proposedSolution null both when Windchill has no long proposed solution and when
     * getFormattedText throws WTException.
     */
    private void setProposedSolution(WTChangeRequest2 changeRequest, WindchillChangeRequest result) {
        try {
            if (changeRequest.getLongProposedSolution() != null) {
                result.setProposedSolution(changeRequest.getLongProposedSolution().getFormattedText());
            }
        } catch (WTException e) {
            LOGGER.debug("Failed to get Change Request Long Proposed Solution", e);
        }
    }

    @Override
    protected URI getAboutUri(String ufid) {
        return CmURIFactory.getInstance().getChangeRequest(ufid);
    }

    @Override
    protected String getNumber(WTChangeRequest2 changeRequest) {
        return changeRequest.getNumber();
    }

    @Override
    protected String getDescription(WTChangeRequest2 changeItem) {
        // Starts from the short plain description, so any failure below still yields that value.
        String result = changeItem.getDescription();
        try {
            // the rich text long description is only reachable through the private field
            Field privateField = _ChangeRequest2.class.getDeclaredField("longDescription");
            privateField.setAccessible(true);
            Object value = privateField.get(changeItem);
            if (value instanceof HTMLText) {
                result = ((HTMLText) value).getRichText();
            }
        } catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException | WTException e) {
            LOGGER.debug("Failed to get Change Request long description", e);
        }

        return result;
    }

    @Override
    protected Date getCycleTime(WTChangeRequest2 changeRequest) {
        return changeRequest.getCycleTime();
    }

}
