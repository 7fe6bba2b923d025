// Stand-in for the Windchill host class com.ptc.core.lwc.server.LWCConstraintRuleDefinition.
package com.ptc.core.lwc.server;

import wt.fc.WTObject;
import wt.util.WTException;

/** A kind of constraint, named by the class implementing it. */
public class LWCConstraintRuleDefinition extends WTObject {

    private static final long serialVersionUID = 1L;

    String ruleClassname;

    public LWCConstraintRuleDefinition() {
    }

    public static LWCConstraintRuleDefinition newLWCConstraintRuleDefinition(String ruleClassname) throws WTException {
        LWCConstraintRuleDefinition rule = new LWCConstraintRuleDefinition();
        rule.initialize();
        rule.ruleClassname = ruleClassname;
        return rule;
    }

    public String getRuleClassname() {
        return ruleClassname;
    }
}
