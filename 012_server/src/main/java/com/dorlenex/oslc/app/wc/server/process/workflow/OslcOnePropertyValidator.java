/*
 * Validation passes when the feedback lists at least one matching URI, so it fails when nothing
 * was checked.
 */
package com.dorlenex.oslc.app.wc.server.process.workflow;

import wt.fc.WTObject;

class OslcOnePropertyValidator extends OslcPropertyValidator {

  protected OslcOnePropertyValidator(WTObject primaryBusinessObject) {
    super(primaryBusinessObject);
  }

  @Override
  protected boolean validateResult() {
    return !feedback.getMatchingUris().isEmpty();
  }
}
