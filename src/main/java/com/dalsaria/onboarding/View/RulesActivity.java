/*
 * Lists the rules stored in the local database and lets each one be tested, deleted, edited,
 * cloned or switched on and off. Network work goes through FetchDevicesHandling. Its outcomes come
 * back as broadcast actions, which the receiver turns into alerts, success toasts or a reload of
 * the list. The receiver is registered only between onResume and onPause, and every resume
 * requests a fresh rule list. Each request starts the swipe spinner, and the next broadcast stops
 * it. Add, edit and clone open NewRuleActivity with an "action" extra that names the mode.
 */
package com.dalsaria.onboarding.View;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitCall.FetchDevicesHandling;
import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses.RuleResponse;
import com.dalsaria.onboarding.Controller.RulesAdapter;
import com.dalsaria.onboarding.Database.DatabaseAccessor;
import com.dalsaria.onboarding.Model.IRulesAdapterCallback;
import com.dalsaria.onboarding.R;
import com.dalsaria.onboarding.Utilities.CustomAlertDialog;
import com.sdsmdg.tastytoast.TastyToast;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RulesActivity extends AppCompatActivity implements IRulesAdapterCallback {
    private ImageView mBack;
    private TextView mTitle, mNoRulesTv;
    private static String TAG = "RulesActivity";
    private ListView mListView;
    private RulesAdapter mRulesAdapter;
    private ArrayList<RuleResponse> rules = new ArrayList<>();
    private DatabaseAccessor databaseAccessor;
    private IntentFilter mIntentFilter;
    private FloatingActionButton addRule;
    private SwipeRefreshLayout swipeContainer;
    private FetchDevicesHandling fetchDevicesHandling;

    /**
     * Each broadcast may carry a "message" extra, which is shown as alert detail; without it a
     * single space is used.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = " ";
            if (intent.hasExtra("message")) {
                message = intent.getStringExtra("message");
            }
            // Re-reads the rules from the database, toggles the empty view and pushes the list to
            // the adapter.
            if ("rules_refreshed".equals(intent.getAction())) {
                rules = databaseAccessor.getRules();
                Log.i(TAG, "Refresh Rules with size " + rules.size());
                updateVisibility();
                mRulesAdapter.updateList(rules);

            }
            if ("rules_action_failed".equals(intent.getAction())) {
                CustomAlertDialog customAlertDialog = new CustomAlertDialog(context, getString(R.string.test_rules_caps),
                        getResources().getString(R.string.test_rule_failure_message), message);
                customAlertDialog.show();
            }
            if ("rules_delete_failed".equals(intent.getAction())) {
                CustomAlertDialog customAlertDialog = new CustomAlertDialog(context, getString(R.string.delete_rules_caps),
                        getResources().getString(R.string.delete_rule_failure_message), message);
                customAlertDialog.show();
            }
            if ("rules_update_failed".equals(intent.getAction())) {
                CustomAlertDialog customAlertDialog = new CustomAlertDialog(context, getString(R.string.update_rules_caps),
                        getResources().getString(R.string.update_rule_failure_message), message);
                customAlertDialog.show();
            }
            if ("rules_delete_success".equals(intent.getAction())) {
                TastyToast.makeText(context, getResources().getString(R.string.delete_rule_success),
                        TastyToast.LENGTH_SHORT, TastyToast.SUCCESS);
            }
            if ("rules_update_success".equals(intent.getAction())) {
                TastyToast.makeText(context, getResources().getString(R.string.update_rule_success),
                        TastyToast.LENGTH_SHORT, TastyToast.SUCCESS);
            }
            if ("rules_action_success".equals(intent.getAction())) {
                TastyToast.makeText(context, getResources().getString(R.string.action_rule_success),
                        TastyToast.LENGTH_SHORT, TastyToast.SUCCESS);
            }
            // Stops the spinner for every registered action, whether it succeeded or failed.
            swipeContainer.setRefreshing(false);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rules);

        databaseAccessor = DatabaseAccessor.getInstance();
        // Loads cached rules so the list has content before the network reply arrives.
        rules = databaseAccessor.getRules();
        Log.i(TAG, "Number of rules stored " + rules.size());
        fetchDevicesHandling = new FetchDevicesHandling(this);
        mNoRulesTv = (TextView) findViewById(R.id.norules);
        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText("Rules");

        mBack = (ImageView) findViewById(R.id.back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mListView = (ListView) findViewById(R.id.listview);
        addRule = (FloatingActionButton) findViewById(R.id.add_rule);

        addRule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RulesActivity.this, NewRuleActivity.class);
                intent.putExtra("action", "add");
                startActivity(intent);
            }
        });
        // Has to run after mListView and mNoRulesTv are found, since it sets their visibility.
        updateVisibility();

        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The "rules_refreshed" broadcast stops the spinner and reloads the list.
                fetchDevicesHandling.getRules();
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int topRowVerticalPosition;
                if (mListView == null || mListView.getChildCount() == 0)
                    topRowVerticalPosition = 0;
                else
                    topRowVerticalPosition = (mListView.getChildAt(0).getTop());
                // Pull-to-refresh is enabled only while the first row is at the very top of the
                // list.
                swipeContainer.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
            }
        });

        mRulesAdapter = new RulesAdapter(getApplicationContext(), 0, rules, this);
        mListView.setAdapter(mRulesAdapter);
        mRulesAdapter.notifyDataSetChanged();

        // The filter is built here but registered in onResume.
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("rules_action_failed");
        mIntentFilter.addAction("rules_action_success");

        mIntentFilter.addAction("rules_update_failed");
        mIntentFilter.addAction("rules_update_success");

        mIntentFilter.addAction("rules_delete_failed");
        mIntentFilter.addAction("rules_delete_success");

        mIntentFilter.addAction("rules_refreshed");
    }

    /**
     * Shows the "no rules" text in place of the list when there are no rules.
     */
    private void updateVisibility() {
        if (rules.size() > 0) {
            mNoRulesTv.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        } else {
            mNoRulesTv.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(broadcastReceiver, mIntentFilter);
        // Registered before the request so that the "rules_refreshed" reply reaches this activity.
        fetchDevicesHandling.getRules();
    }

    @Override
    protected void onPause() {
        super.onPause();
        swipeContainer.setRefreshing(false);
        // Any exception from unregistering is ignored.
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {

        }
    }

    /**
     * The spinner runs until a rules_action broadcast arrives.
     */
    @Override
    public void onTestAction(RuleResponse ruleResponse) {
        swipeContainer.setRefreshing(true);
        fetchDevicesHandling.testRuleAction(ruleResponse.getId());
    }

    @Override
    public void onDelete(RuleResponse ruleResponse) {
        // The spinner runs until a rules_delete broadcast arrives; the deleted row is not removed
        // here.
        swipeContainer.setRefreshing(true);
        fetchDevicesHandling.deleteRule(ruleResponse.getId());
    }

    /**
     * Edit and clone differ only in the "action" extra passed with the rule id.
     */
    @Override
    public void onEdit(RuleResponse ruleResponse) {
        Intent intent = new Intent(this, NewRuleActivity.class);
        intent.putExtra("ruleid", ruleResponse.getId());
        intent.putExtra("action", "edit");
        startActivity(intent);
    }

    @Override
    public void onClone(RuleResponse ruleResponse) {
        Intent intent = new Intent(this, NewRuleActivity.class);
        intent.putExtra("ruleid", ruleResponse.getId());
        intent.putExtra("action", "clone");
        startActivity(intent);
    }

    /**
     * Sends the rule back with its name, description and body unchanged and with the enabled flag
     * taken from the switch. The body is re-parsed from its string form into a JSONObject. If that
     * parse fails, no update is sent and no spinner is shown.
     */
    @Override
    public void onEnable(RuleResponse ruleResponse, boolean isChecked) {
        try {
            fetchDevicesHandling.updateRule(ruleResponse.getId(), ruleResponse.getName(),
                    ruleResponse.getDescription(), isChecked, new JSONObject(ruleResponse.getRule().toString()));
            swipeContainer.setRefreshing(true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
