/*
 * Decides whether a Document passes by running each rule's evaluate and combining the results by
 * the operator; equals, hashCode and toString all use just the operator and the rule list.
 */
package com.quanoren.ensemble.pipeline.model;

import com.google.common.base.MoreObjects;
import com.quanoren.ensemble.sdk.model.Document;

import java.util.List;
import java.util.Objects;

/**
 * A Condition Group joins its rules with an operator: AND holds when every rule holds, OR when any
 * rule does.
 */
public class ConditionGroup {

    private final ConditionOperator operator;
    private final List<ConditionRule> rules;

    public ConditionGroup(ConditionOperator pOperator, List<ConditionRule> pRules) {
        // A null operator or rule list fails here with NullPointerException; the elements of the
        // list are not checked.
        operator = Objects.requireNonNull(pOperator);
        rules = Objects.requireNonNull(pRules);
    }

    /**
     * Anything other than AND is combined as OR. An empty rule list gives true under AND and false
     * under OR, and the stream stops at the first rule that settles the answer.
     */
    public boolean evaluate(Document pDoc) {
        if (operator == ConditionOperator.AND) {
            return rules.stream().allMatch(rule -> rule.evaluate(pDoc));
        }
        return rules.stream().anyMatch(rule -> rule.evaluate(pDoc));
    }

    @Override
    public boolean equals(Object pThat) {
        if (this == pThat) {
            return true;
        }

        if (pThat instanceof ConditionGroup) {
            ConditionGroup other = (ConditionGroup) pThat;

            return Objects.equals(operator, other.operator) &&
                    Objects.equals(rules, other.rules);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(operator, rules);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("operator", operator)
                .add("rules", rules)
                .toString();
    }

}
