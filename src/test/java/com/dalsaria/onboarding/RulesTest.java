/*
 * Drives the rules list (RulesActivity) and the rule form (NewRuleActivity) under Robolectric and
 * checks each screen against the rules read back from the cloud through the inherited call helper.
 * The helpers share four fields. openRules sets rules and list. openForm must come after a click
 * on the list that starts the form, and it sets formController and form for select, type,
 * fillCondition and finishForm. A form test runs sign-in, openRules, a click, openForm, the field
 * steps and then finishForm, which resumes the paused list and waits for it to show the new data.
 * Results arrive later than the actions that cause them, so most checks poll with waitFor rather
 * than assert at once.
 */
package com.dalsaria.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitCall.FetchDevicesHandling;
import com.dalsaria.onboarding.Utilities.CustomActionsDialog;
import com.dalsaria.onboarding.Utilities.CustomAlertDialog;
import com.dalsaria.onboarding.View.NewRuleActivity;
import com.dalsaria.onboarding.View.RulesActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 9 and 10: the rules list and the new / edit / clone rule form, against the stand-in cloud */
public class RulesTest extends CloudTest {

    /**
     * The list activity, kept for the whole test: openForm pauses it as the system would when the
     * form opens, and finishForm resumes it so it fetches the rules again.
     */
    private ActivityController<RulesActivity> rules;
    /**
     * The rules list view; row and showsRules read its adapter, so both need openRules to have run
     * first.
     */
    private ListView list;
    /**
     * Set by openForm; the e-mail test drives it through pause, stop, restart and resume to check
     * the form keeps its choices.
     */
    private ActivityController<NewRuleActivity> formController;
    /**
     * The form activity that select, type and finishForm look their views up in; each openForm
     * replaces it.
     */
    private NewRuleActivity form;

    /** Spinners notify their listener on layout, and only on a change, as on a device */
    @Before
    public void realSpinners() {
        // A system property is shared by the whole JVM, so it is set before the test builds any
        // activity.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void fakeSpinners() {
        // Cleared after each test so the setting does not reach other test classes run in the same
        // JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Signs in and stores the devices, as the home screen does (with their manifests if asked) */
    private void signInWithDevices(boolean manifests) throws Exception {
        signIn();
        // The fetch is built on the application context; its result is read later through
        // countDevices, hence the wait below.
        final FetchDevicesHandling fetch = new FetchDevicesHandling(RuntimeEnvironment.getApplication());
        fetch.fetchDevices();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Four is the number of devices the tests expect the cloud to hold.
                return fetch.countDevices() == 4;
            }
        });
        if (manifests) {
            // Manifest version 1 is loaded only for the light and thermostat types, the types of
            // the two devices the seeded rule uses (source dHallThermostat, target
            // dLivingRoomLight); the wait checks that both manifests are stored.
            fetch.loadDeviceManifestProperties("dtSmartLight", 1);
            fetch.loadDeviceManifestProperties("dtThermostat", 1);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return db().getDeviceManifest(db().getDevice("dLivingRoomLight")) != null
                            && db().getDeviceManifest(db().getDevice("dHallThermostat")) != null;
                }
            });
        }
    }

    /** Opens the rules list and waits until it shows the given number of rules from the cloud */
    private void openRules(int expected) throws Exception {
        // setup() runs create, start and resume; the rules show up later, so showsRules polls the
        // adapter count.
        rules = Robolectric.buildActivity(RulesActivity.class).setup();
        list = (ListView) rules.get().findViewById(R.id.listview);
        showsRules(expected);
    }

    private void showsRules(final int expected) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == expected;
            }
        });
    }

    private View row(int position) {
        // A new row view is built on each call, with no recycled view, so a row read after a
        // change shows the adapter's current data; the switch test relies on this by calling
        // row(0) inside its wait.
        return list.getAdapter().getView(position, null, list);
    }

    private void toastIs(final String expected) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // expected is the receiver, so a null from no toast yet just keeps the wait going
                // instead of throwing.
                return expected.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Waits for an alert showing the cloud's message, closes it with OK and returns its text */
    private String alertDetail(final String detail) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // Matches on the detail line (errortext2), which carries the cloud's message; the
                // headline in errortext is what the method returns.
                return dialog instanceof CustomAlertDialog && dialog.isShowing()
                        && detail.equals(text(dialog.findViewById(R.id.errortext2)));
            }
        });
        Dialog alert = ShadowDialog.getLatestDialog();
        String message = text(alert.findViewById(R.id.errortext));
        // OK must dismiss the alert, as the next assert checks, so a later wait for an alert finds
        // a new one.
        alert.findViewById(R.id.ok).performClick();
        assertFalse(alert.isShowing());
        return message;
    }

    private JsonArray cloudRules() throws Exception {
        // Rules come in the cloud's own order, not the list's: CloudState keeps rules in insertion
        // order, so the seeded rule is at 0 and a rule created by a test at 1, while the list
        // shows the new rule first.
        return JsonParser.parseString(call("GET", "users/self/rules", null)).getAsJsonObject().getAsJsonArray("data");
    }

    /** Follows the list's intent to the form, as the system does (the list pauses), and waits out its 3 s */
    private void openForm(String action, String ruleId) throws Exception {
        // getNextStartedActivity removes the intent it returns, so each click that starts the form
        // is matched by one openForm.
        Intent intent = shadowOf(rules.get()).getNextStartedActivity();
        assertEquals(NewRuleActivity.class.getName(), intent.getComponent().getClassName());
        // The form takes its mode from the action extra (add, edit or clone) and, for edit and
        // clone, the rule id; for add the rule id is null.
        assertEquals(action, intent.getStringExtra("action"));
        assertEquals(ruleId, intent.getStringExtra("ruleid"));
        rules.pause();
        formController = Robolectric.buildActivity(NewRuleActivity.class, intent).setup();
        form = formController.get();
        // A 100 ms margin over the form's 3 s.
        Thread.sleep(3100);
    }

    @SuppressWarnings("unchecked")
    private static int position(Spinner spinner, String item) {
        // getPosition gives -1 for an item the adapter does not hold.
        return ((ArrayAdapter<String>) spinner.getAdapter()).getPosition(item);
    }

    /** Picks an item of a spinner once the form lists it */
    private void select(int spinnerId, final String item) throws Exception {
        final Spinner spinner = (Spinner) form.findViewById(spinnerId);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Above 0, not 0 or more: the item at position 0 is never picked, and a missing
                // item (-1) keeps the wait going until the form fills the list.
                return position(spinner, item) > 0;
            }
        });
        spinner.setSelection(position(spinner, item));
        // Idling the main looper runs the form's selection listener now, so a spinner it fills in
        // turn, such as the fields after a device, is ready for the next select.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View view) {
        // Works for EditText and Switch as well, since both are TextViews; any other view throws
        // ClassCastException.
        return ((TextView) view).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    private void fillCondition(String title, String device, String field) throws Exception {
        type(R.id.ruletitle, title);
        type(R.id.ruledescription, "made by a test");
        // Device before field: the field spinner lists the chosen device's fields, and select
        // waits for the field to appear.
        select(R.id.select_device, device);
        select(R.id.select_field, field);
    }

    /** Presses finish, waits for the success toast and the form's end, and returns to the list showing the rule */
    private void finishForm(String toast, int expected, final int position, final String name) throws Exception {
        form.findViewById(R.id.finish).performClick();
        toastIs(toast);
        // The form does not end with the toast; advancing the main looper's clock by one second
        // runs its delayed finish.
        assertFalse(form.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(form.isFinishing());
        // Resuming the list makes it fetch the rules again; the count and the name at the given
        // position confirm the new data.
        rules.resume();
        showsRules(expected);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return name.equals(text(row(position).findViewById(R.id.rule_name)));
            }
        });
    }

    @Test
    public void listShowsTheCloudsRulesAndTheEmptyTextWithoutAny() throws Exception {
        signIn();
        // The cloud starts with one rule, shown in the first row with its name, description and an
        // enabled switch.
        openRules(1);
        View row = row(0);
        assertEquals("Light up a warm hall", text(row.findViewById(R.id.rule_name)));
        assertEquals("When the hall is at 25 degrees, set the living room light to 80%",
                text(row.findViewById(R.id.rule_description)));
        assertTrue(((Switch) row.findViewById(R.id.rule_enabled)).isChecked());
        // The no-rules text stays hidden while the list has rows.
        assertEquals(View.GONE, rules.get().findViewById(R.id.norules).getVisibility());

        // gone from the cloud: the list follows when the user comes back to it
        call("DELETE", "rules/rWarmHall", null);
        // Pause then resume stands for leaving and coming back; the resume refetches and finds no
        // rules.
        rules.pause().resume();
        showsRules(0);
        assertEquals(View.VISIBLE, rules.get().findViewById(R.id.norules).getVisibility());
        // With no rules the list itself is hidden and the no-rules text shown in its place.
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void testingARuleSendsItsActionToTheTargetDevice() throws Exception {
        signIn();
        openRules(1);
        row(0).findViewById(R.id.test_rule).performClick();
        // The test button runs the rule's action at once; the result is checked in the cloud, not
        // on screen.
        toastIs("Rule tested successfully");
        // Up to five of the target light's messages, newest first, so element 0 is the action this
        // test just caused.
        JsonObject last = JsonParser.parseString(call("GET", "messages/last?count=5&sdids=dLivingRoomLight", null))
                .getAsJsonObject().getAsJsonArray("data").get(0).getAsJsonObject();
        JsonObject action = last.getAsJsonObject("data").getAsJsonArray("actions").get(0).getAsJsonObject();
        assertEquals("setLevel", action.get("name").getAsString());
        // The rule stores the level as {"value":80}; CloudState.testRule unwraps such values, so
        // the action carries the plain number 80.
        assertEquals(80, action.getAsJsonObject("parameters").get("level").getAsInt());
    }

    @Test
    public void switchingARuleOffDisablesItInTheCloudAndTheList() throws Exception {
        signIn();
        openRules(1);
        // One click flips the switch from on to off and sends the change to the cloud.
        row(0).findViewById(R.id.rule_enabled).performClick();
        toastIs("Rule updated successfully");
        assertFalse(cloudRules().get(0).getAsJsonObject().get("enabled").getAsBoolean());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Rows are rebuilt until the adapter reflects the change.
                return !((Switch) row(0).findViewById(R.id.rule_enabled)).isChecked();
            }
        });
    }

    @Test
    public void deletingARuleRemovesItFromTheCloudAndTheList() throws Exception {
        signIn();
        openRules(1);
        // Deleting removes the rule in the cloud; the list then empties and shows its no-rules
        // text.
        row(0).findViewById(R.id.delete_rule).performClick();
        toastIs("Rule deleted successfully");
        showsRules(0);
        assertEquals(0, cloudRules().size());
        assertEquals(View.VISIBLE, rules.get().findViewById(R.id.norules).getVisibility());
    }

    @Test
    public void newRuleWithADeviceActionIsCreatedAndListed() throws Exception {
        // No manifests are stored beforehand here, yet the form still has to list the devices'
        // fields and actions.
        signInWithDevices(false);
        openRules(1);
        rules.get().findViewById(R.id.add_rule).performClick();
        openForm("add", null);
        // Field items read "name - type"; the condition is stored with the name alone,
        // temperature.
        fillCondition("Hot hall", "Hall Thermostat", "temperature - Double");
        // "is more than" becomes the operator > and the typed 27.5 becomes the number operand
        // 27.5, as the asserts below check.
        select(R.id.select_operation, "is more than");
        type(R.id.specify_value, "27.5");
        select(R.id.select_target, "Send action on a device");
        assertEquals(View.VISIBLE, form.findViewById(R.id.layoutsendaction).getVisibility());
        // an action without a parameters section is taken as it is
        select(R.id.select_target_device, "Garden Weather");
        select(R.id.select_target_field, "reset");
        // No error alert appears for it, so choosing that action alone is enough.
        assertFalse(ShadowDialog.getLatestDialog() instanceof CustomAlertDialog);
        select(R.id.select_target_device, "Living Room Light");
        // setLevel has parameters, so choosing it opens the actions dialog; child 1 of its
        // parameters group takes the level.
        select(R.id.select_target_field, "setLevel");
        Dialog parameters = ShadowDialog.getLatestDialog();
        assertTrue(parameters instanceof CustomActionsDialog);
        ViewGroup inputs = (ViewGroup) parameters.findViewById(R.id.parameters);
        ((EditText) inputs.getChildAt(1)).setText("30");
        // Send takes the typed level into the form's action; it reaches the cloud wrapped as
        // {"level":{"value":30}}.
        parameters.findViewById(R.id.send).performClick();
        // Two rules now, with the new one in the list's first row.
        finishForm("Rule created successfully", 2, 0, "Hot hall");
        JsonObject rule = cloudRules().get(1).getAsJsonObject().getAsJsonObject("rule");
        JsonObject condition = rule.getAsJsonObject("if").getAsJsonArray("and").get(0).getAsJsonObject();
        assertEquals("dHallThermostat", condition.get("sdid").getAsString());
        assertEquals("temperature", condition.get("field").getAsString());
        assertEquals(">", condition.get("operator").getAsString());
        // Compared as a double with no tolerance: 27.5 is exact in binary, so the typed text must
        // arrive as that same number.
        assertEquals(27.5, condition.getAsJsonObject("operand").get("value").getAsDouble(), 0);
        JsonObject then = rule.getAsJsonArray("then").get(0).getAsJsonObject();
        assertEquals("dLivingRoomLight", then.get("ddid").getAsString());
        assertEquals("setLevel", then.get("action").getAsString());
        assertEquals(30, then.getAsJsonObject("parameters").getAsJsonObject("level").get("value").getAsInt());
    }

    @Test
    public void newRuleWithAnEmailAtATimeOfDayIsCreated() throws Exception {
        signInWithDevices(false);
        openRules(1);
        rules.get().findViewById(R.id.add_rule).performClick();
        openForm("add", null);
        // A Boolean field opens a prompt for the value; its positive button fills in true.
        fillCondition("Light on at seven", "Living Room Light", "state - Boolean");
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the prompt's choice reach the value field before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("true", text(form.findViewById(R.id.specify_value)));
        // Choosing a time of day opens a time picker.
        select(R.id.timeoftheday_list, "At a specific time of the day");
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 30);
        // Its positive button confirms 7:30, which the rule stores as 30 7 * * * TZ and a zone:
        // minute 30, hour 7, then any day, month and weekday.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        select(R.id.select_target, "Send Email");
        type(R.id.email, "alice@example.com");
        type(R.id.subject, "Light \"on\"");
        type(R.id.body, "It is 7:30 and the light is on");
        // away to another app and back: the form keeps what was chosen
        formController.pause().stop().restart().resume();
        // Idling runs whatever the resume posted before finish is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        finishForm("Rule created successfully", 2, 0, "Light on at seven");

        JsonObject rule = cloudRules().get(1).getAsJsonObject().getAsJsonObject("rule");
        JsonArray and = rule.getAsJsonObject("if").getAsJsonArray("and");
        // The time condition comes first in the and list and the device condition second.
        assertEquals("datetime", and.get(0).getAsJsonObject().get("field").getAsString());
        assertTrue(and.get(0).getAsJsonObject().getAsJsonObject("operand").get("value").getAsString()
                .startsWith("30 7 * * * TZ "));
        JsonObject condition = and.get(1).getAsJsonObject();
        assertEquals("state", condition.get("field").getAsString());
        // A Boolean field compares with =, and the operand is the boolean true, not the text
        // "true".
        assertEquals("=", condition.get("operator").getAsString());
        assertTrue(condition.getAsJsonObject("operand").get("value").getAsBoolean());
        JsonObject then = rule.getAsJsonArray("then").get(0).getAsJsonObject();
        assertEquals("sendEmail", then.get("action").getAsString());
        JsonObject parameters = then.getAsJsonObject("parameters");
        assertEquals("alice@example.com", parameters.getAsJsonObject("to").get("value").getAsString());
        // The quotes in the subject arrive as they were typed.
        assertEquals("Light \"on\"", parameters.getAsJsonObject("subject").get("value").getAsString());
    }

    @Test
    public void editChangesTheSameRuleAndCloneAddsASecondOne() throws Exception {
        // With manifests stored, the edit form fills itself from the existing rule, as the asserts
        // below show.
        signInWithDevices(true);
        openRules(1);
        row(0).findViewById(R.id.edit_rule).performClick();
        openForm("edit", "rWarmHall");
        assertEquals("Light up a warm hall", text(form.findViewById(R.id.ruletitle)));
        // The condition's stored value 25 is shown as text.
        assertEquals("25", text(form.findViewById(R.id.specify_value)));
        type(R.id.ruletitle, "Light up a hot hall");
        type(R.id.specify_value, "28");
        // An edit keeps the count at 1 and renames the row in place.
        finishForm("Rule updated successfully", 1, 0, "Light up a hot hall");
        JsonObject edited = cloudRules().get(0).getAsJsonObject();
        // The same id: the edit changed rWarmHall rather than adding a rule.
        assertEquals("rWarmHall", edited.get("id").getAsString());
        assertEquals("Light up a hot hall", edited.get("name").getAsString());
        JsonObject rule = edited.getAsJsonObject("rule");
        assertEquals(28, rule.getAsJsonObject("if").getAsJsonArray("and").get(0).getAsJsonObject()
                .getAsJsonObject("operand").get("value").getAsInt());
        // The target's parameters stay as stored, still wrapped as value 80.
        assertEquals("{\"level\":{\"value\":80}}",
                rule.getAsJsonArray("then").get(0).getAsJsonObject().get("parameters").toString());

        row(0).findViewById(R.id.clone_rule).performClick();
        openForm("clone", "rWarmHall");
        // The clone starts from the edited rule, with "Clone of " before its name.
        assertEquals("Clone of Light up a hot hall", text(form.findViewById(R.id.ruletitle)));
        finishForm("Rule created successfully", 2, 0, "Clone of Light up a hot hall");
        JsonObject clone = cloudRules().get(1).getAsJsonObject();
        // The clone is a second rule with its own id.
        assertNotEquals("rWarmHall", clone.get("id").getAsString());
        assertEquals("Clone of Light up a hot hall", clone.get("name").getAsString());
        // Its rule body equals the edited one, the condition value 28 included.
        assertEquals(rule, clone.getAsJsonObject("rule"));
    }

    @Test
    public void aRuleWhoseTargetIsGoneIsRefusedWithTheCloudsMessage() throws Exception {
        signInWithDevices(true);
        openRules(1);
        // The light is removed straight through the cloud's API; the seeded rule still names it as
        // its target.
        call("DELETE", "devices/dLivingRoomLight", null);
        String message = "Unknown destination device in the rule: dLivingRoomLight";

        row(0).findViewById(R.id.test_rule).performClick();
        // CloudState.testRule validates the rule again before running it, so the missing target
        // gives a 400 whose message the alert shows as its detail.
        assertEquals("The rule could not be tested.", alertDetail(message));

        row(0).findViewById(R.id.edit_rule).performClick();
        openForm("edit", "rWarmHall");
        type(R.id.ruletitle, "Renamed");
        form.findViewById(R.id.finish).performClick();
        // Saving is refused with the same message, since the rule the form sends still names the
        // deleted light.
        assertEquals("The rule could not be updated.", alertDetail(message));
        assertFalse(form.isFinishing());
        // The form stays open with finish enabled again, so the user can retry.
        assertTrue(form.findViewById(R.id.finish).isEnabled());
        // The cloud still holds the old name: nothing of the edit was stored.
        assertEquals("Light up a warm hall", cloudRules().get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void aFormWithoutAFieldIsRefusedOnScreen() throws Exception {
        signInWithDevices(false);
        openRules(1);
        rules.get().findViewById(R.id.add_rule).performClick();
        openForm("add", null);
        type(R.id.ruletitle, "No field");
        type(R.id.ruledescription, "the condition has no field");
        // A device is chosen but no field.
        select(R.id.select_device, "Hall Thermostat");
        select(R.id.select_target, "Send Email");
        type(R.id.email, "alice@example.com");
        type(R.id.subject, "s");
        type(R.id.body, "b");
        // The form checks its fields on screen and shows the alert.
        form.findViewById(R.id.finish).performClick();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert instanceof CustomAlertDialog);
        assertEquals("Missing Fields", text(alert.findViewById(R.id.errortext)));
        // 300 ms and an idle give any request time to arrive before the cloud is asked; the count
        // of one shows no rule was created.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, cloudRules().size());
        assertFalse(form.isFinishing());
    }
}
