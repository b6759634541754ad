/*
 * Drives MainActivity's reminder page under Robolectric. Each test opens the page and works the
 * add/edit dialog, a row's switch or the options menu, then checks the list rows, the AlarmManager
 * shadow and what AlarmController reports. The helpers do the setup around each step: menu and
 * confirm click and then drain the main looper so posted work has run before the asserts. dialog
 * finds the reminder dialog by its fragment tag, and row lays out a list so its children exist.
 * Reminders get ids from 1 in the order they are added, which the hasAlarm checks rely on.
 */
package com.bravolor.mainmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.Id;

import com.bravolor.mainmodel.helper.Alarm.AlarmController;
import com.bravolor.mainmodel.helper.Bookmark;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.RecordItem;
import com.dpro.widgets.WeekdaysPicker;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    /**
     * Kept so the notification test can hand a new intent to the same running activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void openPage() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Page 11 is the page whose list and menu these tests drive; the idle drains what
        // selecting it posted before any menu click.
        activity.onPageSelected(11);
        idle();
    }

    /**
     * Runs every task queued on the main looper, so clicks, dialogs and list updates have settled
     * before the next step reads them.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    private Dialog dialog() {
        // Works only while the reminder dialog is shown; with no fragment under that tag the
        // lookup gives null and the call fails.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("alarm_dialog")).getDialog();
    }

    /**
     * Sets only the title and time and saves with button2, keeping the dialog's default source and
     * days; hour 19 and minute 5 show on the row as "7:05 pm", as the first test checks.
     */
    private void addReminder(String title) {
        menu(Id.add_reminder);
        Dialog dialog = dialog();
        ((EditText) dialog.findViewById(Id.title)).setText(title);
        TimePicker time = dialog.findViewById(Id.timepicker);
        time.setHour(19);
        time.setMinute(5);
        dialog.findViewById(Id.button2).performClick();
        idle();
    }

    private View row(int position) {
        return row(activity.getWindow().getDecorView(), Id.recycler_view, position);
    }

    private static View row(Dialog dialog, int listId, int position) {
        return row(dialog.getWindow().getDecorView(), listId, position);
    }

    /**
     * A RecyclerView creates child views only during layout, so the list is measured and laid out
     * at 480 by 800 before a child is read; getChildAt counts laid-out children, which match
     * adapter positions here because the list sits at its top.
     */
    private static View row(View parent, int listId, int position) {
        RecyclerView list = parent.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Presses the positive button of the most recently shown dialog, so it must come right after
     * the step that opened the confirmation.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) activity.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Fires the scheduled alarm to the receiver that the manifest gives for its intent (Robolectric
     * 4.18 under SDK 35 doesn't register manifest receivers for broadcasts, so it is registered here).
     */
    private Notification fireAlarm() throws Exception {
        // Takes the first scheduled alarm, so a reminder must already be saved; with none, get(0)
        // throws.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getScheduledAlarms().get(0);
        ResolveInfo receiver = activity.getPackageManager().queryBroadcastReceivers(shadowOf(alarm.operation).getSavedIntent(), 0).get(0);
        // The receiver class named by the resolved intent is created by reflection and registered
        // before firing, so the broadcast reaches it.
        activity.getApplication().registerReceiver((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance(), new IntentFilter());
        alarms().fireAlarm(alarm);
        idle();
        // Returns the first posted notification; the tests read its title and its content intent.
        return shadowOf((NotificationManager) activity.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
    }

    @Test
    public void addsAReminderThatTheListShows() {
        assertEquals(View.VISIBLE, activity.findViewById(Id.result_layout).getVisibility());
        addReminder("Words");

        View row = row(0);
        assertEquals("Words", text(row, Id.title));
        assertEquals("7:05 pm", text(row, Id.time));
        assertEquals("Set: Random (All)", text(row, Id.source));
        assertEquals("Every day", text(row, Id.days_of_week));
        assertTrue(((Checkable) row.findViewById(Id.SwitchCompat)).isChecked());
        // The empty-state layout hides once the list has a row and shows again when the list
        // empties, as the delete and clear tests check.
        assertEquals(View.INVISIBLE, activity.findViewById(Id.result_layout).getVisibility());
        // The first saved reminder has id 1.
        assertTrue(AlarmController.hasAlarm(activity, 1));
        assertEquals(1, alarms().getScheduledAlarms().size());
    }

    @Test
    public void firedReminderNotifiesAnEntryOfItsCategoryAndTheTapOpensIt() throws Exception {
        menu(Id.add_reminder);
        Dialog dialog = dialog();
        ((Spinner) dialog.findViewById(Id.language_compat_spinner)).setSelection(1);
        row(dialog, Id.category_recycler_view, 1).performClick();
        dialog.findViewById(Id.button2).performClick();
        idle();
        assertEquals("Set: Random (Animals)", text(row(0), Id.source));

        Notification notification = fireAlarm();
        RecordItem entry = DatabaseHelper.getInstance(activity, null).findItemByTitle(notification.extras.getString(Notification.EXTRA_TITLE), true, false);
        assertEquals(1, entry.category.id);
        assertEquals(0, entry.language);
        // Firing does not use up the reminder: one alarm is still scheduled afterwards.
        assertEquals(1, alarms().getScheduledAlarms().size());

        // Tapping the notification is simulated by giving its saved content intent to the running
        // activity, which then shows the drawn entry's title.
        controller.newIntent(shadowOf(notification.contentIntent).getSavedIntent());
        Pages.waitFor(() -> activity.findViewById(dictionary.base.app.R.id.item_title) != null);
        assertEquals(entry.title, text(activity.getWindow().getDecorView(), Id.item_title));
    }

    @Test
    public void bookmarkReminderDrawsFromThePickedFolder() throws Exception {
        DatabaseHelper db = DatabaseHelper.getInstance(activity, null);
        Bookmark pets = new Bookmark();
        pets.name = "Pets";
        int folder = (int) db.insertBookmark(pets);
        // The new folder holds only item 5, so a reminder drawn from it has a known title.
        db.getWritableDatabase().execSQL("INSERT INTO bookmark_items (bi_b_id, bi_i_id) VALUES (?, 5)", new Object[]{folder});
        menu(Id.add_reminder);
        Dialog dialog = dialog();
        ((Spinner) dialog.findViewById(Id.source_compat_spinner)).setSelection(2);
        idle();
        assertEquals(View.VISIBLE, dialog.findViewById(Id.bookmark_source_layout).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(Id.category_source_layout).getVisibility());
        row(dialog, Id.recycler_view, 1).performClick();
        dialog.findViewById(Id.button2).performClick();
        idle();
        assertEquals("Set: Bookmarks (Pets)", text(row(0), Id.source));

        Notification notification = fireAlarm();
        assertEquals("horse", notification.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void tapEditsTheReminder() {
        // Item 5 is favourited first because a Favourites source with no items is refused with "No
        // items found", as the next test shows.
        DatabaseHelper.getInstance(activity, null).toggleFavorite(5, true);
        addReminder("Words");
        row(0).performClick();
        idle();
        Dialog dialog = dialog();
        assertEquals("Words", ((EditText) dialog.findViewById(Id.title)).getText().toString());
        ((EditText) dialog.findViewById(Id.title)).setText("Verbs");
        ((Spinner) dialog.findViewById(Id.source_compat_spinner)).setSelection(1);
        dialog.findViewById(Id.button2).performClick();
        idle();
        assertEquals("Verbs", text(row(0), Id.title));
        assertEquals("Set: Favourites", text(row(0), Id.source));
    }

    @Test
    public void dialogRefusesNoDayAndAnEmptySource() {
        menu(Id.add_reminder);
        Dialog dialog = dialog();
        ((WeekdaysPicker) dialog.findViewById(Id.weekdays_picker)).setSelectedDays(new ArrayList<Integer>());
        dialog.findViewById(Id.button2).performClick();
        assertEquals("Select at least one day", ShadowToast.getTextOfLatestToast());
        ((Spinner) dialog.findViewById(Id.source_compat_spinner)).setSelection(1);
        dialog.findViewById(Id.button2).performClick();
        assertEquals("No items found", ShadowToast.getTextOfLatestToast());
        // Button1 closes the dialog without saving, so nothing is stored.
        dialog.findViewById(Id.button1).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(new AlarmController(activity).getAlarmItems().isEmpty());
    }

    @Test
    public void dialogDeletesAfterConfirmation() {
        addReminder("Words");
        row(0).performClick();
        idle();
        // Button0 on the edit dialog deletes, but only after the confirmation is accepted; the
        // alarm is cancelled with it.
        dialog().findViewById(Id.button0).performClick();
        confirm();
        assertEquals(View.VISIBLE, activity.findViewById(Id.result_layout).getVisibility());
        assertFalse(AlarmController.hasAlarm(activity, 1));
    }

    @Test
    public void switchTogglesOneReminder() {
        addReminder("Words");
        // The switch affects only this reminder: its alarm is cancelled and its stored enabled
        // flag cleared, while it stays in the list.
        row(0).findViewById(Id.SwitchCompat).performClick();
        idle();
        assertFalse(AlarmController.hasAlarm(activity, 1));
        assertFalse(new AlarmController(activity).getAlarmItem(1).enabled);
    }

    @Test
    public void menuEnablesAndDisablesAll() {
        addReminder("Words");
        addReminder("Verbs");
        menu(Id.disable_all);
        // Disabling all asks for confirmation; enabling all acts at once, so no confirm follows
        // it.
        confirm();
        assertFalse(AlarmController.hasAlarm(activity, 1) || AlarmController.hasAlarm(activity, 2));
        menu(Id.enable_all);
        assertTrue(AlarmController.hasAlarm(activity, 1) && AlarmController.hasAlarm(activity, 2));
    }

    @Test
    public void menuClearsAll() {
        addReminder("Words");
        menu(Id.clear_all);
        // After the confirmed clear, both the stored reminders and their alarms are gone and the
        // empty-state layout returns.
        confirm();
        assertEquals(View.VISIBLE, activity.findViewById(Id.result_layout).getVisibility());
        assertFalse(AlarmController.hasAlarm(activity, 1));
        assertTrue(new AlarmController(activity).getAlarmItems().isEmpty());
    }

    @Test
    public void menuOpensSettings() {
        menu(Id.settings);
        // The settings activity is not started here; only the intent sent by the menu is read.
        assertEquals("com.bravolor.mainmodel.SettingActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
