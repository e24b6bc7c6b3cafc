/*
 * Shows the user's rules in a list, one inflated rules_item row per RuleResponse. The row's switch
 * and buttons become calls on IRulesAdapterCallback with that row's rule. Changing a rule is left
 * to the callback: the adapter only reads the list it holds, which updateList replaces before
 * asking the view to redraw.
 */
package com.dalsaria.onboarding.Controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses.RuleResponse;
import com.dalsaria.onboarding.Model.IRulesAdapterCallback;
import com.dalsaria.onboarding.R;

import java.util.ArrayList;

/**
 * The rules list: a row per rule with its name, description, an enable switch and
 * the test, edit, clone and delete buttons
 */
public class RulesAdapter extends ArrayAdapter<RuleResponse> {

    private ArrayList<RuleResponse> rules;
    private final IRulesAdapterCallback callback;
    private final LayoutInflater inflater;

    public RulesAdapter(Context context, int resource, ArrayList<RuleResponse> rules, IRulesAdapterCallback callback) {
        super(context, resource, rules);
        this.rules = rules;
        this.callback = callback;
        this.inflater = LayoutInflater.from(context);
    }

    public void updateList(ArrayList<RuleResponse> newRules) {
        rules = newRules;
        notifyDataSetChanged();
    }

    /**
     * getCount and getItem read the rules field, so the list passed to updateList is the one the
     * view shows.
     */
    @Override
    public int getCount() {
        return rules.size();
    }

    @Override
    public RuleResponse getItem(int position) {
        return rules.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: when a convertView is reused, every view below must be rebound on
        // each call.
        View view = convertView != null ? convertView : inflater.inflate(R.layout.rules_item, parent, false);
        final RuleResponse rule = rules.get(position);
        ((TextView) view.findViewById(R.id.rule_name)).setText(rule.getName());
        ((TextView) view.findViewById(R.id.rule_description)).setText(rule.getDescription());

        Switch enabled = (Switch) view.findViewById(R.id.rule_enabled);
        // The old listener is dropped first because, on a recycled row, setChecked would otherwise
        // fire the listener bound to the previous rule and send it this row's enabled state.
        enabled.setOnCheckedChangeListener(null);
        enabled.setChecked(rule.isEnabled());
        enabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This runs only for changes made after binding, so isChecked is the user's choice
                // for this rule.
                callback.onEnable(rule, isChecked);
            }
        });

        // Click listeners are replaced on every bind, so each button acts on the rule now shown in
        // the row.
        view.findViewById(R.id.test_rule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onTestAction(rule);
            }
        });
        view.findViewById(R.id.edit_rule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onEdit(rule);
            }
        });
        view.findViewById(R.id.clone_rule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onClone(rule);
            }
        });
        view.findViewById(R.id.delete_rule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onDelete(rule);
            }
        });
        return view;
    }
}
