/*
 * Implements an Android screen that builds a cloud rule from spinners and text fields and submits
 * it as a JSON document. The rule has a condition on one source device field, an optional
 * time-of-day and calendar-date condition, and one target: a device action or an email. The
 * activity sets up all adapters and listeners in onCreate. On its first onResume it either fills
 * the form from a stored rule (edit or clone) or resets every spinner to index 0. Most user
 * choices are copied into the mSelected* fields, and the finish button formats those fields into
 * the rule JSON. Create, update and manifest-load results come back as broadcasts, which re-enable
 * the button, close the screen or refresh a spinner's list.
 */
package com.dalsaria.onboarding.View;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitCall.FetchDevicesHandling;
import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses.RuleResponse;
import com.dalsaria.onboarding.Database.DatabaseAccessor;
import com.dalsaria.onboarding.Model.Device;
import com.dalsaria.onboarding.Model.DeviceActionItem;
import com.dalsaria.onboarding.Model.DeviceManifest;
import com.dalsaria.onboarding.R;
import com.dalsaria.onboarding.Utilities.CustomActionsDialog;
import com.dalsaria.onboarding.Utilities.CustomAlertDialog;
import com.sdsmdg.tastytoast.TastyToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CustomActionsDialog.OnActionsInterface so the parameter dialog opened for a device
 * action can hand its values back through onActionSent.
 */
public class NewRuleActivity extends AppCompatActivity implements CustomActionsDialog.OnActionsInterface {

    private static final String TAG = "NewRuleActivity";

    private ImageView mBack;

    private Spinner select_date;
    private Spinner select_time;
    private Spinner select_device;
    private Spinner select_operation;
    private Spinner select_field;
    private Spinner select_target_device;
    private Spinner select_target_field;
    private Spinner select_target_operation;
    private Spinner select_target;
    private EditText specify_value;
    private EditText specify_target_rule;

    public ArrayAdapter<String> fieldAdapter;
    public ArrayAdapter<String> timeAdapter;
    public ArrayAdapter<String> dateAdapter;
    public ArrayAdapter<String> deviceAdapter;
    public ArrayAdapter<String> targetFieldAdapter;
    public ArrayAdapter<String> targetDeviceAdapter;
    public ArrayAdapter<String> operatorAdapter;

    private IntentFilter mIntentFilter;

    private EditText rule_title;
    private EditText rule_description;

    private TextView mTitle;

    private EditText email_address;
    private EditText email_subject;
    private EditText email_body;

    private Button finish;

    /**
     * Devices read once from the database in onCreate; both device spinners and the name-to-object
     * lookups in updateFieldSelector and updateTargetActions use this list.
     */
    private ArrayList<Device> mDevices;

    private FetchDevicesHandling fetchDevicesHandling;
    private DatabaseAccessor databaseAccessor;

    public String ruleType, ruleId;

    /**
     * Holds the time part of the datetime operand as "minute hour", for example "5 14" for 14:05,
     * or "* *" for any time; null means no time was chosen.
     */
    public String mSelectedTime = null;
    /**
     * Holds the date part of the datetime operand as "day month ? year" from the picker, or "* *
     * *" for any date; null means no date was chosen.
     */
    public String mSelectedDate = null;
    public String mSelectedDevice, mTargetDevice;
    /**
     * The field name and its manifest type, taken from a spinner entry of the form "name - type";
     * a type of "String" makes the finish button quote the value.
     */
    public String mSelectedField, mSelectedFieldType;
    public String mSelectedAction;
    public String mSelectedOperator;
    /**
     * JSON text placed unchanged as the "parameters" object of a device action: "{}" for an action
     * without parameters, or the object built in onActionSent.
     */
    public String mSelectedActionParams;
    /**
     * Set as a side effect of updateFieldSelector or initValues; the finish button reads its id
     * for the "sdid" of the condition.
     */
    public Device mSelectedDeviceObject;
    public Device mTargetDeviceObject;

    public LinearLayout llTime;
    public LinearLayout llDate;
    public LinearLayout sendAction;
    public LinearLayout sendEmail;

    public TextView tvDate;
    public TextView tvTime;

    /**
     * Appended after the time and date in the datetime operand, so the condition is evaluated in
     * the phone's time zone.
     */
    public String mTimeZone;

    /**
     * Tells the manifest-loaded broadcast which list to rebuild: true after a target device pick,
     * false after a source device pick.
     */
    boolean mTargetDeviceChosen = false;
    /**
     * True when the target spinner is on "Send Email"; the finish button then builds a sendEmail
     * action and ignores the target device fields.
     */
    boolean mSendEmail = false;

    /**
     * The stored rule being edited or cloned; it stays null for a new rule.
     */
    public RuleResponse mRule = null;

    /**
     * Start time in milliseconds; each spinner listener ignores selections made within 3000 ms of
     * it, so the programmatic setSelection calls made while the form is filled do not open pickers
     * or dialogs.
     */
    public long startTs = 0;

    boolean mValuesShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Recorded before any view exists so the 3000 ms window covers the whole first fill of the
        // form.
        startTs = System.currentTimeMillis();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_rule);

        databaseAccessor = DatabaseAccessor.getInstance();
        fetchDevicesHandling = new FetchDevicesHandling(NewRuleActivity.this);

        // Loaded once; devices added while this screen is open do not appear in the spinners.
        mDevices = databaseAccessor.getDevices();

        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText("New Rule");

        mBack = (ImageView) findViewById(R.id.back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        select_date = (Spinner) findViewById(R.id.date_list);
        select_time = (Spinner) findViewById(R.id.timeoftheday_list);
        select_device = (Spinner) findViewById(R.id.select_device);

        select_operation = (Spinner) findViewById(R.id.select_operation);
        select_target = (Spinner) findViewById(R.id.select_target);
        select_field = (Spinner) findViewById(R.id.select_field);

        select_target_device = (Spinner) findViewById(R.id.select_target_device);
        select_target_field = (Spinner) findViewById(R.id.select_target_field);
        select_target_operation = (Spinner) findViewById(R.id.select_target_operation);

        specify_value = (EditText) findViewById(R.id.specify_value);
        specify_target_rule = (EditText) findViewById(R.id.specify_target_value);
        rule_title = (EditText) findViewById(R.id.ruletitle);
        rule_description = (EditText) findViewById(R.id.ruledescription);

        email_address = (EditText) findViewById(R.id.email);
        email_subject = (EditText) findViewById(R.id.subject);
        email_body = (EditText) findViewById(R.id.body);

        sendAction = (LinearLayout) findViewById(R.id.layoutsendaction);
        sendEmail = (LinearLayout) findViewById(R.id.layoutsendemail);

        llDate = (LinearLayout) findViewById(R.id.lldate);
        llTime = (LinearLayout) findViewById(R.id.lltime);

        tvDate = (TextView) findViewById(R.id.tvdate);
        tvTime = (TextView) findViewById(R.id.tvtime);

        finish = (Button) findViewById(R.id.finish);

        // The five actions the receiver handles; the filter is registered in onResume and
        // unregistered in onPause.
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("rules_create_failed");
        mIntentFilter.addAction("rules_create_success");
        mIntentFilter.addAction("rules_update_failed");
        mIntentFilter.addAction("rules_update_success");
        mIntentFilter.addAction("devicemanifestloaded");

        // Produces "TZ " followed by the zone id from Calendar, which is then used verbatim inside
        // the datetime operand.
        mTimeZone = "TZ " + Calendar.getInstance().getTimeZone().getID();

        Log.i(TAG, "TimeZone is " + mTimeZone);

        /* Wire up all the elements */

        initTimeSelector();
        // Every adapter is created here in onCreate, before onResume runs initValues, which looks
        // up spinner positions through deviceAdapter, fieldAdapter, operatorAdapter,
        // targetDeviceAdapter and targetFieldAdapter.
        initDateSelector();
        initDeviceSelector();
        initFieldSelector();
        initOperationSelector();
        initTargetSelector();
        initFinishButton();
    }

    /**
     * Puts each spinner of a new rule on its placeholder or first entry; the target operation
     * spinner is not touched because it has only one entry.
     */
    public void initDefaultValues() {
        select_time.setSelection(0);
        select_date.setSelection(0);
        select_device.setSelection(0);
        select_field.setSelection(0);
        select_operation.setSelection(0);
        select_target.setSelection(0);
        select_target_device.setSelection(0);
        select_target_field.setSelection(0);
    }

    /**
     * Fills the form from mRule by parsing its rule JSON. Each entry of the "and" array is either
     * the datetime condition or a device condition keyed by "sdid". Only the first "then" entry is
     * read, as a device action ("ddid") or an email. Any JSONException stops the fill where it
     * happened and leaves the rest of the form as it was.
     */
    public void initValues() {

        String rule_name = mRule.getName();

        // For a clone the title gets a "Clone of " prefix; any other ruleType is shown as an edit.
        // The later submit sends an update only when ruleType is "edit".
        if(ruleType.equals("clone")) {
            rule_name = "Clone of " + rule_name;
            mTitle.setText("CLONE RULE");
        } else {
            mTitle.setText("EDIT RULE");
        }

        rule_title.setText(rule_name);
        rule_description.setText(mRule.getDescription());

        try {
            // Re-parses the rule through its string form so the JSONObject methods can be used on
            // it.
            JSONObject mRuleObj = new JSONObject(mRule.getRule().toString());
            JSONArray ifObj = mRuleObj.getJSONObject("if").getJSONArray("and");

            for(int i = 0; i < ifObj.length(); i++) {
                JSONObject ruleObj = ifObj.getJSONObject(i);
                if(ruleObj.has("field") && ruleObj.getString("field").equals("datetime")) {
                    String timerule = ruleObj.getJSONObject("operand").getString("value");
                    // Splits the operand on whitespace into minute, hour, day, month, "?", year,
                    // "TZ" and zone, the same layout the finish button writes.
                    String[] rules = timerule.split("\\s");
                    // A "*" in the minute token means any time, so the time spinner goes back to
                    // index 0.
                    if(!rules[0].contains("*")) {
                        mSelectedTime = rules[0] + " " + rules[1];
                        select_time.setSelection(1);
                        // The token order is minute then hour, so the arguments are swapped to
                        // match updateTimeBox(hourOfDay, minute); for "5 14" the box shows 2:05
                        // PM.
                        updateTimeBox(Integer.parseInt(rules[1]),Integer.parseInt(rules[0]));
                    } else {
                        mSelectedTime = "* *";
                        select_time.setSelection(0);
                    }

                    // Index 2 is the day; a "*" there means the stored date was the three-token "*
                    // * *", so rules[5] is only read in the specific-date branch.
                    if(!rules[2].contains("*")) {
                        // Keeps the four tokens including the "?" placeholder, matching what the
                        // date picker writes.
                        mSelectedDate = rules[2] + " " + rules[3] + " " + rules[4] + " " + rules[5];
                        select_date.setSelection(1);
                        updateDateBox(Integer.parseInt(rules[2]),Integer.parseInt(rules[3]),Integer.parseInt(rules[5]));
                    } else {
                        mSelectedDate = "* * *";
                        select_date.setSelection(0);
                    }
                }

                // A device condition: the device is looked up by id, and the form is filled only
                // when both the device and its manifest are stored locally.
                if(ruleObj.has("sdid")) {
                    String deviceId = ruleObj.getString("sdid");
                    mSelectedDeviceObject = databaseAccessor.getDevice(deviceId);
                    if(mSelectedDeviceObject!= null) {
                        mSelectedDevice = mSelectedDeviceObject.getName();
                        mSelectedField = ruleObj.getString("field");
                        mSelectedOperator = ruleObj.getString("operator");
                        DeviceManifest deviceManifest = databaseAccessor.getDeviceManifest(mSelectedDeviceObject);

                        if(deviceManifest != null) {
                            JSONObject all_fields = deviceManifest.getFields();
                            if(all_fields!=null) {
                                // Scans the manifest fields for the stored field name to recover
                                // its type, which the field spinner entries and the String quoting
                                // at submit both need.
                                for(int fieldIndex = 0; fieldIndex < all_fields.length(); fieldIndex++) {
                                    String field;
                                    try {
                                        field = all_fields.names().getString(fieldIndex);
                                        if (field.equals(mSelectedField)) {
                                            JSONObject fieldObject = all_fields.getJSONObject(field);
                                            mSelectedFieldType = fieldObject.getString("type");
                                        }
                                    } catch (JSONException e) {

                                    }
                                }

                                // The device must be selected and updateFieldSelector run first,
                                // because that call rebuilds fieldAdapter and the next line looks
                                // the field entry up in it.
                                select_device.setSelection(deviceAdapter.getPosition(mSelectedDevice));
                                updateFieldSelector();
                                String fieldString = mSelectedField + " - " + mSelectedFieldType;
                                // Builds the entry text exactly as updateFieldSelector does, for
                                // example "temp - Double"; getPosition returns -1 if the entry is
                                // absent.
                                select_field.setSelection(fieldAdapter.getPosition(fieldString));
                                // Maps the stored operator symbol back to its spinner label, for
                                // example ">=" to "is more than or equal to".
                                select_operation.setSelection(operatorAdapter.getPosition(getDisplayOperator(mSelectedOperator)));
                                // toString turns a numeric or boolean operand into its plain text,
                                // so 25 shows as "25" and a String operand shows without quotes.
                                specify_value.setText(ruleObj.getJSONObject("operand").get("value").toString());
                            }
                        }
                    }
                } else {
                    // The datetime entry also reaches this branch; rules built by the finish
                    // button list it before the device entry, so this reset runs before the device
                    // condition is filled in.
                    select_device.setSelection(0);
                    select_field.setSelection(0);
                    select_operation.setSelection(0);
                }
            }

            // Only the first action of the rule is shown and edited.
            JSONObject ruleObj = mRuleObj.getJSONArray("then").getJSONObject(0);
            if(ruleObj.has("ddid")) {
                String deviceId = ruleObj.getString("ddid");
                mTargetDeviceObject = databaseAccessor.getDevice(deviceId);
                if(mTargetDeviceObject!= null) {
                    mTargetDevice = mTargetDeviceObject.getName();
                    mSelectedAction = ruleObj.getString("action");
                    JSONObject params = ruleObj.getJSONObject("parameters");
                    mSelectedActionParams = params.toString();
                    // updateTargetActions sets mTargetDeviceObject from mTargetDevice and rebuilds
                    // targetFieldAdapter, so it must run before the action position is looked up.
                    updateTargetActions();
                    select_target_device.setSelection(targetDeviceAdapter.getPosition(mTargetDevice));
                    select_target_field.setSelection(targetFieldAdapter.getPosition(mSelectedAction));
                }

                // Index 1 of the target spinner is "Send action on a device"; the panels are
                // toggled here because the listener ignores this call during the startup window.
                select_target.setSelection(1);
                mSendEmail = false;
                sendEmail.setVisibility(View.GONE);
                sendAction.setVisibility(View.VISIBLE);
            } else {
                // Index 2 is "Send Email"; the address, subject and body are each read from the
                // "value" key of their parameter object.
                if(ruleObj.getString("action").equals("sendEmail")) {
                    select_target.setSelection(2);
                    JSONObject params = ruleObj.getJSONObject("parameters");
                    mSendEmail = true;
                    sendEmail.setVisibility(View.VISIBLE);
                    sendAction.setVisibility(View.GONE);
                    email_address.setText(params.getJSONObject("to").getString("value"));
                    email_subject.setText(params.getJSONObject("subject").getString("value"));
                    email_body.setText(params.getJSONObject("body").getString("value"));
                }
            }
        } catch (JSONException e) {
            // A malformed stored rule only logs; the fields filled so far keep their values.
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume so results that arrive while the screen is in front reach the
        // receiver.
        registerReceiver(broadcastReceiver, mIntentFilter);

        // the form is filled once; back from another app it keeps what the user chose
        if(mValuesShown) {
            return;
        }
        mValuesShown = true;

        Intent intent = getIntent();

        // The "action" extra selects create, edit or clone behaviour for the title and for the
        // final submit.
        ruleType = intent.getStringExtra("action");
        Log.i(TAG, "Rule " + ruleType);

        // The form is filled from the stored rule only when a "ruleid" extra is present and the
        // rule exists in the database; otherwise the spinners keep their initial state.
        if(intent.hasExtra("ruleid")) {
            ruleId = intent.getStringExtra("ruleid");
            mRule = databaseAccessor.getRule(ruleId);
            if(mRule != null) {
                Log.i(TAG, "Rule Name is " + mRule.getName());
                initValues();
            }
        } else {
            // A new rule starts from index 0 on every spinner.
            initDefaultValues();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        try {
            // The exception is swallowed, so a pause without a matching registration does not
            // crash the activity.
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {

        }
    }

    /**
     * Sets up the two-choice time spinner: choosing the specific-time entry opens a 24-hour
     * TimePickerDialog, and choosing "Any time" or tapping the shown time clears the choice.
     */
    private void initTimeSelector() {
        List<String> times = new ArrayList<>();
        times.add("Any time");
        times.add("At a specific time of the day");

        timeAdapter = new ArrayAdapter<String>(this, R.layout.spinner_style, times);
        timeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        select_time.setAdapter(timeAdapter);

        select_time.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Skips selections fired while the form is being filled; a user pick within the
                // first three seconds is also ignored.
                if (System.currentTimeMillis()- startTs < 3000) {
                    Log.i(TAG, "Select Time Init ");
                    return;
                }
                String item = parent.getItemAtPosition(position).toString();

                switch (item) {
                    case "At a specific time of the day" :
                        final Calendar calendar = Calendar.getInstance();
                        TimePickerDialog timePickerDialog;
                        timePickerDialog = new TimePickerDialog(NewRuleActivity.this, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                // Stored minute first, matching the token order initValues
                                // expects; 14:05 gives "5 14".
                                mSelectedTime = minute + " " + hourOfDay;
                                updateTimeBox(hourOfDay, minute);
                            }
                        },
                                calendar.get(Calendar.HOUR_OF_DAY),
                                calendar.get(Calendar.MINUTE), true);

                        timePickerDialog.show();
                        break;
                    case "Any time" :
                        // Clears mSelectedTime, so the submitted rule has no time restriction
                        // unless a date is set.
                        resetTimeBox();
                        break;
                    default :
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Log.i(TAG, "Nothing selected. Item is ");
            }
        });

        // Tapping the shown time clears it and returns the spinner to index 0, so picking the
        // specific-time entry again fires the listener.
        llTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetTimeBox();
            }
        });
    }

    /**
     * Rebuilds the two spinner entries, hides the time box and selects index 0; mSelectedTime
     * becomes null.
     */
    public void resetTimeBox() {
        mSelectedTime = null;
        llTime.setVisibility(View.GONE);
        List<String> times = new ArrayList<>();
        times.add("Any time");
        times.add("At a specific time of the day");
        timeAdapter.clear();
        timeAdapter.addAll(times);
        timeAdapter.notifyDataSetChanged();
        select_time.setSelection(0);
    }

    /**
     * Converts 24-hour input to a 12-hour label: 14 and 5 give "2:05 PM", 0 and 7 give "12:07 AM",
     * and 12 stays 12 with "PM".
     */
    public void updateTimeBox(int hourOfDay, int minute) {
        String amPm = "AM";

        if(hourOfDay < 12) {
            amPm = "AM";
        } else {
            amPm = "PM";
        }

        // Hours above 12 drop by 12 and hour 0 becomes 12; hour 12 is left as it is.
        if(hourOfDay>12) {
            hourOfDay=hourOfDay-12;
        } else if(hourOfDay==0) {
            hourOfDay=12;
        }

        llTime.setVisibility(View.VISIBLE);
        tvTime.setText(String.format("%d:%02d %s", hourOfDay, minute, amPm));
    }

    /**
     * Sets up the date spinner the same way as the time spinner, with a DatePickerDialog that
     * opens on today's date.
     */
    private void initDateSelector() {
        List<String> days = new ArrayList<>();
        days.add("Any date");
        days.add("On specific calendar days");

        dateAdapter = new ArrayAdapter<String>(this, R.layout.spinner_style, days);
        dateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        select_date.setAdapter(dateAdapter);

        select_date.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (System.currentTimeMillis()- startTs < 3000) {
                    Log.i(TAG, "Select Date Init ");
                    return;
                }
                String item = parent.getItemAtPosition(position).toString();

                switch (item) {
                    case "On specific calendar days" :
                        final Calendar calendar = Calendar.getInstance();
                        DatePickerDialog datePickerDialog;
                        datePickerDialog = new DatePickerDialog(NewRuleActivity.this, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int month, int date) {
                                // The picker's month is zero-based; adding one gives a calendar
                                // month, so a picker value of 5 is stored as 6.
                                month = month + 1;
                                // Writes "day month ? year", with "?" filling the weekday slot,
                                // which matches the split positions used in initValues.
                                mSelectedDate = date + " " + month + " ? " + year;
                                updateDateBox(date, month, year);
                            }
                        },
                                calendar.get(Calendar.YEAR),
                                calendar.get(Calendar.MONTH),
                                calendar.get(Calendar.DAY_OF_MONTH));

                        datePickerDialog.show();
                        break;
                    case "Any date" :
                        resetDateBox();
                        break;
                    default :
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        llDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetDateBox();
            }
        });
    }

    /**
     * Mirror of resetTimeBox for the date: clears mSelectedDate, hides the box and selects index
     * 0.
     */
    public void resetDateBox() {
        mSelectedDate = null;
        llDate.setVisibility(View.GONE);
        List<String> days = new ArrayList<>();
        days.add("Any date");
        days.add("On specific calendar days");
        dateAdapter.clear();
        dateAdapter.addAll(days);
        dateAdapter.notifyDataSetChanged();
        select_date.setSelection(0);
    }

    /**
     * Displays month/day/year, so day 9 of month 6 shows as 6/9 followed by the year.
     */
    public void updateDateBox(int day, int month, int year) {
        llDate.setVisibility(View.VISIBLE);
        tvDate.setText(String.format("%d/%d/%d", month, day, year));
    }

    /**
     * Builds one name list and gives it to two adapters, so the source and target device spinners
     * show the same devices in the same order.
     */
    private void initDeviceSelector() {
        List<String> devices = new ArrayList<>();
        // The placeholder sits at index 0, so device k of mDevices appears at position k + 1.
        devices.add("Select a device");

        for(Device device: mDevices) {
            devices.add(device.getName());
        }

        deviceAdapter = new ArrayAdapter<String>(this, R.layout.spinner_style, devices);
        deviceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        select_device.setAdapter(deviceAdapter);

        select_device.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (System.currentTimeMillis()- startTs < 3000) {
                    Log.i(TAG, "Select Device Init ");
                    return;
                }
                mSelectedDevice = parent.getItemAtPosition(position).toString();
                // Marks the source side as the one waiting for a manifest, so a later manifest
                // broadcast refreshes the field list.
                mTargetDeviceChosen = false;
                updateFieldSelector();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The target spinner shows the same entries as the source spinner, placeholder included.
        targetDeviceAdapter = new ArrayAdapter<String>(this, R.layout.spinner_style, devices);
        targetDeviceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        select_target_device.setAdapter(targetDeviceAdapter);

        select_target_device.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (System.currentTimeMillis()- startTs < 3000) {
                    Log.i(TAG, "Select Target Device Init ");
                    return;
                }
                mTargetDevice = parent.getItemAtPosition(position).toString();
                // Marks the target side, so a manifest broadcast refreshes the action list instead
                // of the field list.
                mTargetDeviceChosen = true;
                updateTargetActions();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Sets up the source field spinner and the target action spinner. Both start with a
     * placeholder only and are filled later by updateFieldSelector and updateTargetActions.
     */
    private void initFieldSelector() {
        List<String> fields = new ArrayList<>();
        fields.add("Select a field");

        fieldAdapter = new ArrayAdapter<String>(this, R.layout.spinner_style, fields);
        fieldAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        select_field.setAdapter(fieldAdapter);

        select_field.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (System.currentTimeMillis()- startTs < 3000) {
                    Log.i(TAG, "Select Field Init ");
                    return;
                }
                String field = parent.getItemAtPosition(position).toString();
                // Choosing the placeholder clears both field values, which makes the finish button
                // report missing fields.
                if(!field.equals("Select a field")) {
                    // Splits "temp - Double" at the hyphen into the trimmed name "temp" and type
                    // "Double".
                    String fieldParts[] = field.split("-");
                    mSelectedField = fieldParts[0].trim();
                    mSelectedFieldType = fieldParts[1].trim();
                    // A Boolean field asks for True or False at once and fills in both the
                    // operator and the value.
                    if(mSelectedFieldType.equals("Boolean")) {

                        DialogInterface.OnClickListener alertClickedListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                // Sets the operator spinner and mSelectedOperator directly,
                                // because the forced "=" is needed even if the listener does not
                                // run for this selection.
                                select_operation.setSelection(operatorAdapter.getPosition("is equal to"));
                                mSelectedOperator = "=";
                                switch (i) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        specify_value.setText("true");
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        specify_value.setText("false");
                                        break;
                                }
                            }
                        };

                        new AlertDialog.Builder(NewRuleActivity.this).setMessage("Please choose the value of this field")
                                .setPositiveButton("True", alertClickedListener)
                                .setNegativeButton("False", alertClickedListener).show();
                    }
                } else {
                    mSelectedField = null;
                    mSelectedFieldType = null;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The target action spinner starts with the "Select an action" placeholder only.
        List<String> target_fields = new ArrayList<>();
        target_fields.add("Select an action");

        targetFieldAdapter = new ArrayAdapter<String>(this, R.layout.spinner_style, target_fields);
        targetFieldAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        select_target_field.setAdapter(targetFieldAdapter);

        select_target_field.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (System.currentTimeMillis()- startTs < 3000) {
                    Log.i(TAG, "Select Target Device Action Init ");
                    return;
                }
                String action = parent.getItemAtPosition(position).toString();
                // The placeholder leaves mSelectedAction and its parameters unchanged.
                if(!action.equals("Select an action")) {
                    mSelectedAction = action;
                    try {
                        // Reads the chosen action from the target device's manifest; getJSONObject
                        // throws when the action is not listed, and the catch below handles that.
                        DeviceManifest deviceManifest = databaseAccessor.getDeviceManifest(mTargetDeviceObject);
                        JSONObject actionApi = deviceManifest.getActions()
                                .getJSONObject(mSelectedAction);
                        JSONObject actionParams = deviceManifest.getActions()
                                .getJSONObject(mSelectedAction).optJSONObject("parameters");

                        // An action with a non-empty "parameters" object opens
                        // CustomActionsDialog, and onActionSent later stores the entered values in
                        // mSelectedActionParams.
                        if(actionParams != null && actionParams.length()!=0) {
                            DeviceActionItem item = new DeviceActionItem(mSelectedAction, actionApi.getString("description"));

                            CustomActionsDialog customDialog = new CustomActionsDialog(NewRuleActivity.this, NewRuleActivity.this, item, actionParams);
                            customDialog.show();
                        } else {
                            // An action without parameters is sent with an empty object.
                            mSelectedActionParams = "{}";
                        }
                    } catch (JSONException e) {
                        // The list is rebuilt before the not-supported dialog, which returns the
                        // spinner to the placeholder entries.
                        updateTargetActions();
                        CustomAlertDialog customDialog = new CustomAlertDialog(view.getContext(),
                                getString(R.string.device_actions_caps), getString(R.string.not_supported_caps),
                                getResources().getString(R.string.device_action_not_supported));
                        customDialog.show();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Rebuilds the field spinner for the device named in mSelectedDevice. If its manifest is not
     * stored, it starts an asynchronous load and shows only the placeholder until the
     * "devicemanifestloaded" broadcast calls this method again. Each field that has a "type" is
     * listed as "name - type".
     */
    public void updateFieldSelector() {
        fieldAdapter.clear();
        List<String> fields = new ArrayList<>();
        fields.add("Select a field");
        for(Device device: mDevices) {
            // Devices are matched by display name, and the first device with that name wins; the
            // placeholder text matches no device and leaves only the placeholder entry.
            if(device.getName().equals(mSelectedDevice)) {
                mSelectedDeviceObject = device;
                DeviceManifest deviceManifest = databaseAccessor.getDeviceManifest(device);
                if(deviceManifest == null) {
                    // Fetches the manifest by device type id and version; the result arrives later
                    // as the "devicemanifestloaded" broadcast.
                    fetchDevicesHandling.loadDeviceManifestProperties(device.getDtid(), device.getVersion());
                } else {

                    JSONObject all_fields = deviceManifest.getFields();

                    // A manifest without fields gets one explanatory entry, and the loop stops.
                    if(all_fields==null || all_fields.names() == null) {
                        fields.add("This device does not have any field");
                        break;
                    }

                    for(int i = 0; i < all_fields.names().length(); i++) {
                        String field = null;
                        try {
                            field = all_fields.names().getString(i);
                            JSONObject fieldObject = all_fields.getJSONObject(field);
                            // Fields without a "type" are left out, because both the entry format
                            // and the String quoting depend on the type.
                            if(fieldObject.has("type")) {
                                String fieldType = fieldObject.getString("type");
                                String fieldString = field + " - " + fieldType;
                                fields.add(fieldString);
                            }
                        } catch (JSONException e) {

                        }
                    }
                }
                // Stops after the first name match.
                break;
            }
        }
        // The adapter was cleared at the start, so the list always begins with the placeholder.
        fieldAdapter.addAll(fields);
        fieldAdapter.notifyDataSetChanged();
    }

    /**
     * Same pattern as updateFieldSelector for the target device: sets mTargetDeviceObject, loads a
     * missing manifest, and lists every action name found in the manifest's actions.
     */
    public void updateTargetActions() {
        targetFieldAdapter.clear();
        List<String> actions = new ArrayList<>();
        actions.add("Select an action");
        for(Device device: mDevices) {
            if(device.getName().equals(mTargetDevice)) {
                mTargetDeviceObject = device;
                DeviceManifest deviceManifest = databaseAccessor.getDeviceManifest(device);
                if (deviceManifest == null) {
                    fetchDevicesHandling.loadDeviceManifestProperties(device.getDtid(), device.getVersion());
                } else {

                    JSONObject all_actions = deviceManifest.getActions();

                    // An actions object with no names gets one explanatory entry in place of the
                    // action list.
                    if(all_actions.names() == null) {
                        actions.add("This device does not have any action");
                        break;
                    }

                    for (int i = 0; i < all_actions.names().length(); i++) {
                        String action = null;
                        try {
                            action = all_actions.names().getString(i);
                            actions.add(action);
                        } catch (JSONException e) {

                        }
                    }
                }
                break;
            }
        }
        targetFieldAdapter.addAll(actions);
        targetFieldAdapter.notifyDataSetChanged();
    }

    /**
     * The operator spinner labels map one-to-one to the rule operator symbols; getDisplayOperator
     * holds the reverse mapping, so the two must be kept in step when a label is added.
     */
    private void initOperationSelector() {
        List<String> operations = new ArrayList<>();
        operations.add("Select an operator");
        operations.add("is equal to");
        operations.add("is not equal to");
        operations.add("contains");
        operations.add("not contains");
        operations.add("is less than");
        operations.add("is less than or equal to");
        operations.add("is more than");
        operations.add("is more than or equal to");
        operatorAdapter = new ArrayAdapter<String>(this, R.layout.spinner_style, operations);
        operatorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        select_operation.setAdapter(operatorAdapter);

        select_operation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (System.currentTimeMillis()- startTs < 3000) {
                    Log.i(TAG, "Select Operator Init ");
                    return;
                }
                String operation = parent.getItemAtPosition(position).toString();
                // For example "not contains" becomes "does not contain" and "is more than" becomes
                // ">".
                switch (operation) {
                    case "is equal to" :
                        mSelectedOperator = "=";
                        break;
                    case "is not equal to" :
                        mSelectedOperator = "!=";
                        break;
                    case "contains" :
                        mSelectedOperator = "contains";
                        break;
                    case "not contains" :
                        mSelectedOperator = "does not contain";
                        break;
                    case "is more than" :
                        mSelectedOperator = ">";
                        break;
                    case "is less than" :
                        mSelectedOperator = "<";
                        break;
                    case "is less than or equal to" :
                        mSelectedOperator = "<=";
                        break;
                    case "is more than or equal to" :
                        mSelectedOperator = ">=";
                        break;
                    // The "Select an operator" placeholder falls through to "=".
                    default :
                        mSelectedOperator = "=";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The target operation spinner has one fixed entry, and no listener reads it.
        List<String> target_operations = new ArrayList<>();
        target_operations.add("is equal to");
        ArrayAdapter<String> target_operatorAdapter = new ArrayAdapter<String>(this, R.layout.spinner_style, target_operations);
        target_operatorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        select_target_operation.setAdapter(target_operatorAdapter);
    }

    /**
     * Turns a stored operator symbol into the operator spinner label, for example "!=" into "is
     * not equal to"; any unknown symbol maps to "is equal to".
     */
    public String getDisplayOperator(String operator) {
        String textOperator = "is equal to";

        switch (operator) {
            case "=" :
                textOperator = "is equal to";
                break;
            case "!=" :
                textOperator = "is not equal to";
                break;
            case "contains" :
                textOperator = "contains";
                break;
            case "does not contain" :
                textOperator = "not contains";
                break;
            case ">" :
                textOperator = "is more than";
                break;
            case "<" :
                textOperator = "is less than";
                break;
            case "<=" :
                textOperator = "is less than or equal to";
                break;
            case ">=" :
                textOperator = "is more than or equal to";
                break;
            default :
                textOperator = "is equal to";
        }

        return textOperator;
    }

    /**
     * Sets up the target kind spinner: position 0 is the placeholder, 1 shows the device action
     * panel and 2 shows the email panel, the same positions initValues selects.
     */
    private void initTargetSelector() {

        List<String> targets = new ArrayList<>();
        targets.add("Select target");
        targets.add("Send action on a device");
        targets.add("Send Email");

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_style, targets);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        select_target.setAdapter(adapter);

        select_target.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (System.currentTimeMillis()- startTs < 3000) {
                    Log.i(TAG, "Select Target Role Init ");
                    return;
                }
                String target_role = parent.getItemAtPosition(position).toString();

                switch (target_role) {
                    case "Send action on a device" :
                        mSendEmail = false;
                        sendEmail.setVisibility(View.GONE);
                        sendAction.setVisibility(View.VISIBLE);
                        break;
                    case "Send Email" :
                        mSendEmail = true;
                        sendEmail.setVisibility(View.VISIBLE);
                        sendAction.setVisibility(View.GONE);
                        break;
                    // The placeholder hides both panels and clears mSendEmail.
                    default:
                        mSendEmail = false;
                        sendEmail.setVisibility(View.GONE);
                        sendAction.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /* Escapes text for use inside a JSON string literal, without the surrounding quotes */
    private static String jsonEscape(String text) {
        // JSONObject.quote adds surrounding quotes and escapes the content; the substring strips
        // the first and last characters, so text containing a quote mark comes back with that mark
        // backslash-escaped and no outer quotes.
        String quoted = JSONObject.quote(text);
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * Builds the rule JSON as text with String.format, parses it to check it, then calls
     * updateRule for an edit or createRule otherwise.
     */
    private void initFinishButton() {
        /* To publish the rule to the cloud when the finish button is clicked */
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The button stays disabled while a request is pending; each validation failure,
                // the parse failure and the failure broadcasts enable it again.
                finish.setEnabled(false);

                String title, description, requiredRule;
                title = rule_title.getText().toString();
                description = rule_description.getText().toString();
                String value = specify_value.getText().toString();

                // A field, its type, an operator, a title and a description are all required. A
                // chosen source device is not checked here.
                if((mSelectedFieldType==null) || title.isEmpty() || description.isEmpty()
                        || value == null || mSelectedField==null || mSelectedOperator==null) {
                    finish.setEnabled(true);
                    CustomAlertDialog customDialog = new CustomAlertDialog(NewRuleActivity.this,
                            getString(R.string.create_rules_caps), "Missing Fields", " ");
                    customDialog.show();
                } else {
                    // Only String fields are quoted; other types are inserted raw, so "hot"
                    // becomes "\"hot\"" while 25 stays 25. An empty raw value makes the text
                    // unparseable, and the JSONException branch then reports it.
                    if(mSelectedFieldType.equals("String")) {
                        value = JSONObject.quote(value);
                    }
                    // The email path uses the email fields and skips the target device checks
                    // below.
                    if(mSendEmail) {
                        String email, subject, body;
                        email = email_address.getText().toString();
                        subject = email_subject.getText().toString();
                        body = email_body.getText().toString();
                        if(email.isEmpty() || body.isEmpty() || subject.isEmpty()) {
                            finish.setEnabled(true);
                            CustomAlertDialog customDialog = new CustomAlertDialog(NewRuleActivity.this,
                                    getString(R.string.create_rules_caps), "Missing email fields", " ");
                            customDialog.show();
                            return;
                        }
                        // The three email values are escaped before they are placed inside quoted
                        // JSON strings in the format.
                        email = jsonEscape(email);
                        subject = jsonEscape(subject);
                        body = jsonEscape(body);

                        // Without a time or date, the rule has only the device condition.
                        if(mSelectedDate == null && mSelectedTime == null) {
                            requiredRule = String.format("{\"if\":{\"and\":[{\"sdid\":\"%s\",\"field\":\"%s\"," +
                                            "\"operator\":\"%s\",\"operand\":{\"value\":%s}}]}," +
                                            "\"then\":[{\"action\":\"sendEmail\"," +
                                            "\"parameters\":{\"to\":{\"value\":\"%s\"}," +
                                            "\"subject\":{\"value\":\"%s\"}," +
                                            "\"body\":{\"value\":\"%s\"}}}]}",
                                    mSelectedDeviceObject.getId(), mSelectedField, mSelectedOperator, value,
                                    email, subject, body);
                        } else {

                            // A missing half of the datetime operand becomes a wildcard. The
                            // wildcard strings stay in the fields afterwards, so a retry after a
                            // failure still sends the datetime condition.
                            if (mSelectedTime != null && mSelectedDate == null) {
                                mSelectedDate = "* * *";
                            }

                            if (mSelectedDate != null && mSelectedTime == null) {
                                mSelectedTime = "* *";
                            }

                            // The operand becomes "minute hour day month ? year TZ zone"; with
                            // only a time set it is, for example, "5 14 * * * TZ " followed by the
                            // zone id.
                            requiredRule = String.format("{\"if\":{\"and\":[{\"field\":\"datetime\",\"operator\":\"=\",\"operand\":{\"value\":\"%s %s %s\"}}," +
                                            " {\"sdid\":\"%s\",\"field\":\"%s\",\"operator\":\"%s\",\"operand\":{\"value\":%s}}]}," +
                                            "\"then\":[{\"action\":\"sendEmail\"," +
                                            "\"parameters\":{\"to\":{\"value\":\"%s\"}," +
                                            "\"subject\":{\"value\":\"%s\"}," +
                                            "\"body\":{\"value\":\"%s\"}}}]}",
                                    mSelectedTime, mSelectedDate, mTimeZone, mSelectedDeviceObject.getId(), mSelectedField, mSelectedOperator, value,
                                    email, subject, body);
                        }
                    } else if(mTargetDeviceObject == null || mSelectedAction == null || mSelectedActionParams == null) {
                        // A device action needs a target device, an action and its parameters; a
                        // missing one stops the submit here.
                        finish.setEnabled(true);
                        CustomAlertDialog customDialog = new CustomAlertDialog(NewRuleActivity.this,
                                getString(R.string.create_rules_caps), "Missing Target Device Fields", " ");
                        customDialog.show();
                        return;
                    } else {
                        // Device-action rule without a datetime condition; mSelectedActionParams
                        // is inserted as raw JSON.
                        if(mSelectedDate == null && mSelectedTime == null) {
                            requiredRule = String.format("{\"if\":{\"and\":[{\"sdid\":\"%s\",\"field\":\"%s\"," +
                                            "\"operator\":\"%s\",\"operand\":{\"value\":%s}}]},\"then\":[{\"ddid\":\"%s\"," +
                                            "\"action\":\"%s\",\"parameters\":%s}]}",
                                    mSelectedDeviceObject.getId(), mSelectedField, mSelectedOperator, value, mTargetDeviceObject.getId(),
                                    mSelectedAction, mSelectedActionParams);
                        } else {

                            if (mSelectedTime != null && mSelectedDate == null) {
                                mSelectedDate = "* * *";
                            }

                            if (mSelectedDate != null && mSelectedTime == null) {
                                mSelectedTime = "* *";
                            }

                            // Same datetime operand as the email case, followed by the device
                            // condition and the device action.
                            requiredRule = String.format("{\"if\":{\"and\":[{\"field\":\"datetime\",\"operator\":\"=\"," +
                                            "\"operand\":{\"value\":\"%s %s %s\"}},{\"sdid\":\"%s\",\"field\":\"%s\",\"operator\":\"%s\",\"operand\":" +
                                            "{\"value\":%s}}]},\"then\":[{\"ddid\":\"%s\"," +
                                            "\"action\":\"%s\",\"parameters\":%s}]}",
                                    mSelectedTime, mSelectedDate, mTimeZone, mSelectedDeviceObject.getId(), mSelectedField, mSelectedOperator, value, mTargetDeviceObject.getId(),
                                    mSelectedAction, mSelectedActionParams);
                        }
                    }
                    try {
                        // Parsing the formatted text checks that it is valid JSON before any
                        // network call; malformed text goes to the catch below.
                        JSONObject requiredRuleObj = new JSONObject(requiredRule);

                        // Only "edit" updates the stored rule, keeping its id and enabled flag; a
                        // clone and a new rule are both created as new rules.
                        if(ruleType.equals("edit")) {
                            fetchDevicesHandling.updateRule(mRule.getId(), title,
                                    description, mRule.isEnabled(), requiredRuleObj);
                        } else {
                            fetchDevicesHandling.createRule(title, description, requiredRuleObj);
                        }
                    } catch (JSONException e) {
                        // Re-enables the button and logs the generated text so the bad rule can be
                        // inspected.
                        finish.setEnabled(true);
                        e.printStackTrace();
                        Log.e(TAG, "Json exception with " + requiredRule);
                        CustomAlertDialog customDialog = new CustomAlertDialog(NewRuleActivity.this,
                                getString(R.string.create_rules_caps), "Error in creating the rule. Check all your conditions.", " ");
                        customDialog.show();
                    }
                }
            }
        });
    }

    /**
     * Handles the results of createRule, updateRule and loadDeviceManifestProperties. Failures
     * re-enable the finish button and show the server message, successes show a toast and close
     * the screen, and a manifest load refreshes one of the two lists.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A single space is shown when the broadcast carries no message.
            String err_msg = " ";
            if (intent.hasExtra("message")) {
                err_msg = intent.getStringExtra("message");
            }

            if ("rules_create_failed".equals(intent.getAction())) {
                // The button was disabled at submit, so a failed create enables it again for a
                // retry.
                finish.setEnabled(true);
                CustomAlertDialog customDialog = new CustomAlertDialog(context,
                        getString(R.string.create_rules_caps),
                        getResources().getString(R.string.create_rule_failure_message), err_msg);
                customDialog.show();
            }

            if ("rules_create_success".equals(intent.getAction())) {
                TastyToast.makeText(context, getResources().getString(R.string.create_rule_success),
                        TastyToast.LENGTH_SHORT, TastyToast.SUCCESS);
                // The close is delayed by one second so the toast is visible before the screen
                // goes away.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1000);
            }

            if ("rules_update_failed".equals(intent.getAction())) {
                finish.setEnabled(true);
                CustomAlertDialog customDialog = new CustomAlertDialog(context,
                        getString(R.string.update_rules_caps),
                        getResources().getString(R.string.update_rule_failure_message), err_msg);
                customDialog.show();
            }

            if ("rules_update_success".equals(intent.getAction())) {
                TastyToast.makeText(context, getResources().getString(R.string.update_rule_success),
                        TastyToast.LENGTH_SHORT, TastyToast.SUCCESS);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1000);
            }

            // Refreshes only the list whose device was picked last, as tracked by
            // mTargetDeviceChosen.
            if ("devicemanifestloaded".equals(intent.getAction())) {
                if(mTargetDeviceChosen) {
                    updateTargetActions();
                } else {
                    updateFieldSelector();
                }
            }
        }
    };

    /**
     * Receives the values entered in CustomActionsDialog and wraps each one as {"value": v}, the
     * shape used for action parameters in the rule.
     */
    @Override
    public void onActionSent(DeviceActionItem actionItem, JSONObject params) {
        JSONObject actions = new JSONObject();
        // Each parameter is copied on its own; a key that fails is logged and left out, and the
        // rest are still copied.
        for(int i = 0; i < params.names().length(); i++) {
            try {
                final String paramKey = params.names().getString(i);
                JSONObject param = new JSONObject();
                // For example {"level":5} becomes {"level":{"value":5}}.
                param.put("value", params.get(paramKey));
                actions.put(paramKey, param);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Stored as text because the finish button places it into the rule format unchanged.
        mSelectedActionParams = actions.toString();
    }
}
