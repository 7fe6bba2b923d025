/*
 * Validation passes only when the feedback lists no matching URIs, which includes the case where
 * nothing was checked.
 */
package com.dorlenex.oslc.app.wc.server.process.workflow;

import wt.fc.WTObject;

class OslcNonePropertyValidator extends OslcPropertyValidator {

  protected OslcNonePropertyValidator(WTObject primaryBusinessObject) {
    super(primaryBusinessObject);
  }

  @Override
  protected boolean validateResult() {
    return feedback.getMatchingUris().isEmpty();
  }
}
