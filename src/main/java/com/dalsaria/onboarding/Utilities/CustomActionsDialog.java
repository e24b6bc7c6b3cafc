/*
 * Builds one input per parameter of a device action, reads the inputs back typed, and hands the
 * result to a listener. The constructor walks the parameter JSON and calls addInput for each
 * entry, which appends the name, type and view to three lists at the same index. When Send is
 * tapped, send walks those lists in step and converts each input with valueOf. Only if every input
 * converts does it call onActionSent and dismiss; inputs that fail get an error mark and the
 * dialog stays open.
 */
package com.dalsaria.onboarding.Utilities;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalsaria.onboarding.Model.DeviceActionItem;
import com.dalsaria.onboarding.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the parameters of a device action: one input per parameter of the manifest
 * ({"name": {"type": "Integer"}, ...}); on Send the values go to the listener typed as
 * the manifest says.
 */
public class CustomActionsDialog extends Dialog {

    public interface OnActionsInterface {
        void onActionSent(DeviceActionItem deviceActionItem, JSONObject parameters);
    }

    private final OnActionsInterface listener;
    private final DeviceActionItem item;
    /**
     * Parallel lists: index i holds one parameter's name, manifest type and input view, so all
     * three must be appended together.
     */
    private final List<String> names = new ArrayList<String>();
    private final List<String> types = new ArrayList<String>();
    private final List<View> inputs = new ArrayList<View>();

    public CustomActionsDialog(Context context, OnActionsInterface listener,
                               DeviceActionItem item, JSONObject parameters) {
        super(context);
        this.listener = listener;
        this.item = item;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_actions_dialog);

        ((TextView) findViewById(R.id.dialog_title)).setText(item.getName());
        ((TextView) findViewById(R.id.dialog_message)).setText(item.getDescription());

        LinearLayout layout = (LinearLayout) findViewById(R.id.parameters);
        Iterator<String> keys = parameters.keys();
        while (keys.hasNext()) {
            String name = keys.next();
            // A parameter whose spec is not an object, or has no type, is treated as a String.
            JSONObject spec = parameters.optJSONObject(name);
            addInput(layout, name, spec == null ? "String" : spec.optString("type", "String"));
        }

        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    private void addInput(LinearLayout layout, String name, String type) {
        TextView label = new TextView(getContext());
        label.setText(name);
        layout.addView(label);

        View input;
        // Types match without regard to case, so "boolean" also gets a check box; any unknown type
        // becomes free text.
        if (type.equalsIgnoreCase("Boolean")) {
            input = new CheckBox(getContext());
        } else {
            EditText editText = new EditText(getContext());
            editText.setHint(type);
            if (isWhole(type)) {
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
            } else if (isDecimal(type)) {
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
                        | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            } else {
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
            }
            input = editText;
        }
        layout.addView(input);
        names.add(name);
        types.add(type);
        inputs.add(input);
    }

    private void send() {
        JSONObject values = new JSONObject();
        boolean valid = true;
        // Every input is checked before deciding, so all bad fields are marked at once rather than
        // stopping at the first.
        for (int i = 0; i < inputs.size(); i++) {
            String name = names.get(i);
            View input = inputs.get(i);
            try {
                values.put(name, valueOf(types.get(i), input));
                // Clearing the error on success removes a mark left by an earlier failed Send.
                if (input instanceof EditText) {
                    ((EditText) input).setError(null);
                }
            } catch (NumberFormatException e) {
                ((EditText) input).setError(getContext().getString(R.string.invalid_value, name));
                valid = false;
            } catch (JSONException e) {
                ((EditText) input).setError(getContext().getString(R.string.invalid_value, name));
                valid = false;
            }
        }
        // Nothing is sent unless every input parsed.
        if (valid) {
            listener.onActionSent(item, values);
            dismiss();
        }
    }

    private static Object valueOf(String type, View input) {
        // A check box always yields a Boolean.
        if (input instanceof CheckBox) {
            return ((CheckBox) input).isChecked();
        }
        String text = ((EditText) input).getText().toString();
        if (isWhole(type)) {
            // Parsing as long lets values that fit an int go out as Integer: "42" gives Integer
            // 42, while "3000000000" stays a Long. Empty text, or text beyond long range, throws
            // NumberFormatException.
            long value = Long.parseLong(text.trim());
            if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
                return (int) value;
            }
            return value;
        }
        if (isDecimal(type)) {
            double value = Double.parseDouble(text.trim());
            // Double.parseDouble accepts "NaN" and "Infinity"; these get the same invalid-value
            // error as text that does not parse.
            if (Double.isNaN(value) || Double.isInfinite(value)) {
                throw new NumberFormatException(text);
            }
            return value;
        }
        // Any other type is sent as the raw, untrimmed text, possibly empty.
        return text;
    }

    private static boolean isWhole(String type) {
        return type.equalsIgnoreCase("Integer") || type.equalsIgnoreCase("Long");
    }

    private static boolean isDecimal(String type) {
        return type.equalsIgnoreCase("Double") || type.equalsIgnoreCase("Float");
    }
}
