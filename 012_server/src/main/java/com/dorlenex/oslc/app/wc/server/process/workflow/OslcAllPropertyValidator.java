/*
 * Validation passes only when the feedback lists no non-matching URIs, which is also true when
 * nothing was checked.
 */
package com.dorlenex.oslc.app.wc.server.process.workflow;

import wt.fc.WTObject;

class OslcAllPropertyValidator extends OslcPropertyValidator {

  protected OslcAllPropertyValidator(WTObject primaryBusinessObject) {
    super(primaryBusinessObject);
  }

  @Override
  protected boolean validateResult() {
    return feedback.getNonMatchingUris().isEmpty();
  }
}
