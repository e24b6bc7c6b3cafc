/*
 * Callbacks a rules list row makes, each with the rule it stands for; onEnable also passes the new
 * checked state.
 */
package com.dalsaria.onboarding.Model;

import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses.RuleResponse;

/**
 * Callbacks from the rules list rows
 */
public interface IRulesAdapterCallback {
    void onTestAction(RuleResponse ruleResponse);

    void onDelete(RuleResponse ruleResponse);

    void onEdit(RuleResponse ruleResponse);

    void onClone(RuleResponse ruleResponse);

    void onEnable(RuleResponse ruleResponse, boolean isChecked);
}
