/*
 * Robolectric tests that drive Main as a user does, through its buttons, pickers, dialogs, menu
 * and list, and then check the screen and the database file. launch sends the package's launch
 * intent and idles the main looper. start then answers the two first-run dialogs and picks the
 * list's date range, and fillForm, addEntry and save build entries on that screen. pickDate,
 * pickTime and clickDialog act on the latest shown dialog, so calls must follow the order in which
 * Main opens its dialogs. Results are read back through queryOne and through group and child views
 * built by the list's adapter.
 */
package com.norlarix.timekeep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.util.List;

/**
 * Within one test, a later launch sees the database and preferences written by earlier steps,
 * which the restart checks rely on.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /** Starts the app as a launcher does: the manifest's launcher activity on the launch intent. */
    static ActivityController<Main> launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup takes the activity through create, start, resume and visible; idle then runs what
        // Main posted to the main looper, such as its first-run dialogs.
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class, intent).setup();
        idle();
        return controller;
    }

    /** A fresh install: the first-run dialogs answered, then the list's range picked. */
    static Main start(int fromDay, int toDay) {
        Main main = launch().get();
        // Dialog 0 is the name prompt, dismissed with its neutral button; dialog 1 is the about
        // dialog, closed with its negative button.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        ((AlertDialog) dialogs.get(0)).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ((AlertDialog) dialogs.get(1)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        main.fromDateText.performClick();
        // All days are in March 2026, and the range sets which dates the list shows: start(2, 3)
        // shows the 2nd and the 3rd.
        pickDate(2026, 3, fromDay);
        pickDate(2026, 3, toDay); // the to-date picker follows the from-date picker
        return main;
    }

    /**
     * Runs every task already due on the paused main looper; handlers that post work need this
     * before their results are checked.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * month is 1-based here and given to the picker 0-based, so (2026, 3, 2) sets month index 2;
     * the positive button fires Main's date listener.
     */
    static void pickDate(int year, int month, int day) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Also used for the duration picker, where hour and minute are the duration's hours and
     * minutes.
     */
    static void pickTime(int hour, int minute) {
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * which is a DialogInterface button constant; the tests note which constant means Yes or No
     * for each dialog.
     */
    static void clickDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    /** Fills the form the way a user does: start date and time, then the duration picker, then the task. */
    static void fillForm(Main main, int day, int hour, int minute, int durationHours, int durationMinutes, String task) {
        main.startDateText.performClick();
        pickDate(2026, 3, day);
        pickTime(hour, minute); // the start time picker follows the start date picker
        main.durationText.performClick();
        pickTime(durationHours, durationMinutes);
        main.taskText.setText(task);
    }

    /**
     * Opens a new form, fills it and saves it, leaving the entry in the list for the next step.
     */
    static void addEntry(Main main, int day, int hour, int minute, int durationHours, int durationMinutes, String task) {
        main.addButton.performClick();
        fillForm(main, day, hour, minute, durationHours, durationMinutes, task);
        save(main);
    }

    /** Saves the form in the next second of the clock, as an entry's id is the second it is saved in. */
    static void save(Main main) {
        try {
            // Sleeps to the start of the next second: at 250 ms past a second it sleeps 750 ms, so
            // no two saves fall in the same second.
            Thread.sleep(1000 - Instant.now().toEpochMilli() % 1000);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        // earlier messages time out first: a message queued behind one is held only weakly, and a garbage collection drops it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        main.saveButton.performClick();
        idle();
    }

    /**
     * Opens the app's database file read-only and returns the first column of the first row, or
     * null when there is no row; each call opens and closes its own connection.
     */
    static String queryOne(Context context, String sql) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("timekeep").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cur = db.rawQuery(sql, null)) {
            return cur.moveToFirst() ? cur.getString(0) : null;
        } finally {
            db.close();
        }
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Header text, count and duration of each group as the list shows them. */
    static String groups(Main main) {
        StringBuilder out = new StringBuilder();
        // Builds fresh group views from the adapter instead of reading the screen, so collapsed
        // groups count too: entries of 1 h 30 m and 45 m on one date give "<date> 2 02 h, 15 m; ".
        for (int g = 0; g < main.expAdapter.getGroupCount(); g++) {
            View header = main.expAdapter.getGroupView(g, false, null, main.timeExpListView);
            out.append(text(header, R.id.groupTV)).append(" ").append(text(header, R.id.groupCountTV))
                    .append(" ").append(text(header, R.id.groupDurationTV)).append("; ");
        }
        return out.toString();
    }

    static View row(Main main, int group, int child) {
        // A child view as the adapter builds it, whether or not its group is expanded.
        return main.expAdapter.getChildView(group, child, false, null, main.timeExpListView);
    }

    /** Taps a row, as a user does after opening its group. */
    static void tapRow(Main main, int group, int child) {
        ExpandableListView list = main.timeExpListView;
        // A child has a flat position only while its group is expanded, hence expandGroup first;
        // performItemClick then reaches the list's child click handling.
        list.expandGroup(group);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        list.performItemClick(null, flat, list.getAdapter().getItemId(flat));
        idle();
    }

    static void longPressRow(Main main, int group, int child) {
        ExpandableListView list = main.timeExpListView;
        list.expandGroup(group);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        // Calls the list's long-click listener directly with the child's flat position, passing
        // null as the row view.
        list.getOnItemLongClickListener().onItemLongClick(list, null, flat, list.getAdapter().getItemId(flat));
        idle();
    }

    /**
     * Depth-first search for a shown TextView whose whole text equals text; a hidden view or a
     * partial match doesn't count.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.isShown()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static boolean showsMessage(Main main, int stringId) {
        // Looks for the resource's text anywhere in Main's window.
        return shows(main.getWindow().getDecorView(), main.getString(stringId));
    }

    @Test
    public void firstStartCreatesTheDatabaseAsksTheNameAndShowsTheAboutDialogOnce() {
        Main main = launch().get();
        assertTrue(main.getDatabasePath("timekeep").exists());
        // The first launch creates the database with one resource row, r1.
        assertEquals("r1", queryOne(main, "SELECT resid FROM resources"));

        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        assertEquals(2, dialogs.size());
        AlertDialog nameDialog = (AlertDialog) dialogs.get(0);
        AlertDialog aboutDialog = (AlertDialog) dialogs.get(1);
        assertEquals(main.getString(R.string.aboutApp), shadowOf(aboutDialog).getTitle().toString());

        ((EditText) shadowOf(nameDialog).getView()).setText("Ann O'Neil");
        nameDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        aboutDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();

        assertEquals("Ann ONeil", main.defaultSettings.getString("username", ""));
        assertFalse(main.defaultSettings.getBoolean("isFirstRun", true));
        assertEquals("Ann ONeil", queryOne(main, "SELECT resource FROM resources WHERE resid = 'r1'"));

        // The shown-dialog list spans the whole test, so a count still at two means the second
        // launch showed no dialog.
        launch();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void savedEntriesShowInDateGroupsWithTotalsAndSurviveARestart() {
        Main main = start(2, 3);
        addEntry(main, 2, 9, 0, 1, 30, "Design");
        addEntry(main, 2, 11, 0, 0, 45, "Review <b>");
        addEntry(main, 3, 8, 0, 1, 0, "Design");

        // Durations add up per date: 1 h 30 m + 45 m = 02 h, 15 m on the 2nd and 1 h on the 3rd,
        // 03 h, 15 m in all.
        String expected = main.formatDate("20260302") + " 2 02 h, 15 m; " + main.formatDate("20260303") + " 1 01 h; ";
        assertEquals(expected, groups(main));
        assertEquals(main.getString(R.string.totalCount, "3"), main.totalCountLabel.getText().toString());
        assertEquals(main.getString(R.string.totalDuration, "03 h, 15 m"), main.totalDurationLabel.getText().toString());
        // Markup in a task is shown as typed.
        assertEquals("Review <b>", text(row(main, 0, 1), R.id.taskTV));
        assertEquals("3", queryOne(main, "SELECT count(*) FROM times"));
        // The task suggestions hold each task once, Design included.
        assertEquals("[Design, Review <b>]", main.tasksList.toString());

        // A second launch reads the saved entries back with the same groups and totals.
        Main restarted = launch().get();
        assertEquals(expected, groups(restarted));
        assertEquals(main.getString(R.string.totalDuration, "03 h, 15 m"), restarted.totalDurationLabel.getText().toString());

        // the range follows the picked dates: one day shows one group
        restarted.toDateText.performClick();
        pickDate(2026, 3, 2);
        assertEquals(1, restarted.expAdapter.getGroupCount());
    }

    @Test
    public void theNextEntryStartsAtTheLastEndWithTheLastDuration() {
        Main main = start(2, 2);
        addEntry(main, 2, 23, 0, 1, 30, "Night shift");

        // After a 23:00 entry of 1 h 30 m, the new form starts at its end, 00:30 on the 3rd, and
        // keeps the duration, ending at 02:00.
        main.addButton.performClick();
        assertEquals("20260303", main.startDate);
        assertEquals("0030", main.startTime);
        assertEquals("20260303", main.endDate);
        assertEquals("0200", main.endTime);
        assertEquals("", main.taskText.getText().toString());

        // a new start keeps the last duration
        main.startTimeText.performClick();
        pickTime(9, 0);
        // 09:00 plus the kept 1 h 30 m gives 10:30.
        assertEquals("1030", main.endTime);
        assertEquals(main.formatTime("10", "30"), main.endTimeText.getText().toString());
    }

    @Test
    public void saveRefusesAZeroDurationAndABlankTask() {
        Main main = start(2, 2);
        // An untouched form has a zero duration, so the first refusal is about the duration; the
        // task is checked once a duration is set.
        main.addButton.performClick();
        save(main);
        assertTrue(showsMessage(main, R.string.durationNotBlank));

        fillForm(main, 2, 9, 0, 1, 0, "");
        save(main);
        assertTrue(showsMessage(main, R.string.taskNotBlank));
        // A refused save keeps the form open and writes nothing.
        assertEquals(View.VISIBLE, main.clTime.getVisibility());
        assertEquals("0", queryOne(main, "SELECT count(*) FROM times"));
    }

    @Test
    public void anOverlapAsksFirstNoReturnsToTheFormAndYesSaves() {
        Main main = start(2, 2);
        addEntry(main, 2, 9, 0, 1, 0, "First");
        // 10:00 to 11:00 starts where 9:00 to 10:00 ends; touching ends are no overlap.
        addEntry(main, 2, 10, 0, 1, 0, "Adjacent, no overlap");
        assertEquals("2", queryOne(main, "SELECT count(*) FROM times"));

        // an edit does not clash with the entry it replaces
        tapRow(main, 0, 0);
        save(main);
        assertEquals(View.GONE, main.clTime.getVisibility());

        main.addButton.performClick();
        // 9:30 to 10:30 overlaps both saved entries, so the save asks first.
        fillForm(main, 2, 9, 30, 1, 0, "Overlapping");
        save(main);
        AlertDialog clash = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.timeClashTitle), shadowOf(clash).getTitle().toString());
        clash.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // No
        idle();
        assertEquals(View.VISIBLE, main.clTime.getVisibility());
        assertEquals("2", queryOne(main, "SELECT count(*) FROM times"));

        // The form still holds the overlapping entry, so saving again asks again.
        save(main);
        clickDialog(DialogInterface.BUTTON_NEGATIVE); // Yes
        assertEquals("3", queryOne(main, "SELECT count(*) FROM times"));
        assertEquals(View.GONE, main.clTime.getVisibility());

        // a start late in the day and an end the next morning clash with an entry that morning
        addEntry(main, 3, 8, 0, 1, 0, "Next morning");
        main.addButton.performClick();
        // 22:00 on the 2nd plus 12 h ends at 10:00 on the 3rd, across the 8:00 to 9:00 entry; the
        // save asks, and only Next morning was added.
        fillForm(main, 2, 22, 0, 12, 0, "Overnight");
        save(main);
        assertEquals(View.VISIBLE, main.clTime.getVisibility());
        assertEquals("4", queryOne(main, "SELECT count(*) FROM times"));
    }

    @Test
    public void tappingARowEditsItAndTheGroupTotalsFollow() {
        Main main = start(2, 3);
        addEntry(main, 2, 9, 0, 1, 0, "Draft");
        addEntry(main, 3, 9, 0, 0, 30, "Other");

        tapRow(main, 0, 0);
        // Tapping a row opens the form in edit mode with that row's values.
        assertEquals(main.getString(R.string.edit) + " " + main.getString(R.string.timeEntry), main.entryLabel.getText().toString());
        assertEquals("Draft", main.taskText.getText().toString());
        main.startDateText.performClick();
        pickDate(2026, 3, 3);
        pickTime(11, 0);
        main.durationText.performClick();
        pickTime(2, 0);
        main.taskText.setText("Final");
        save(main);

        // the entry moved to the 3rd: the 2nd's group is empty, the 3rd's holds both
        assertEquals(main.formatDate("20260302") + " 0 0; " + main.formatDate("20260303") + " 2 02 h, 30 m; ", groups(main));
        assertEquals(main.getString(R.string.totalDuration, "02 h, 30 m"), main.totalDurationLabel.getText().toString());
        assertEquals("2", queryOne(main, "SELECT count(*) FROM times"));
        // Stored as date yyyyMMdd, start and end HHmm, duration HHmm and minutes: 11:00 plus 2 h
        // gives 1300, 0200 and 120.
        assertEquals("20260303 1100 1300 0200 120", queryOne(main, "SELECT fdate || ' ' || ftime || ' ' || ttime || ' ' || duration || ' ' || duramin FROM times WHERE task = 'Final'"));
    }

    @Test
    public void copyingARowOpensANewEntryAtTheLastEnd() {
        Main main = start(2, 2);
        addEntry(main, 2, 9, 0, 1, 15, "Standup");

        // A long press selects the row and shows the copy button.
        longPressRow(main, 0, 0);
        assertEquals(View.VISIBLE, main.copyButton.getVisibility());
        main.copyButton.performClick();
        assertEquals(main.getString(R.string.newTime) + " " + main.getString(R.string.timeEntry), main.entryLabel.getText().toString());
        assertEquals("Standup", main.taskText.getText().toString());
        // The copy starts at the last end, 9:00 + 1 h 15 m = 10:15, and keeps 1 h 15 m, ending at
        // 11:30.
        assertEquals("1015", main.startTime);
        assertEquals("1130", main.endTime);
        save(main);

        assertEquals("2", queryOne(main, "SELECT count(*) FROM times"));
        // Two entries of 1 h 15 m on the 2nd make 02 h, 30 m.
        assertEquals(main.formatDate("20260302") + " 2 02 h, 30 m; ", groups(main));
    }

    @Test
    public void longPressedRowsAreDeletedTogetherAfterTheConfirmation() {
        Main main = start(2, 3);
        addEntry(main, 2, 9, 0, 1, 0, "One");
        addEntry(main, 2, 11, 0, 1, 0, "Two");
        addEntry(main, 3, 9, 0, 0, 20, "Three");

        // Two long presses select rows in two groups; with two rows selected, the edit button is
        // hidden.
        longPressRow(main, 0, 0);
        longPressRow(main, 1, 0);
        assertEquals(View.GONE, main.editButton.getVisibility());
        main.deleteButton.performClick();
        idle();
        clickDialog(DialogInterface.BUTTON_NEGATIVE); // Cancel keeps them
        assertEquals("3", queryOne(main, "SELECT count(*) FROM times"));

        main.deleteButton.performClick();
        idle();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // One and Three were selected, so only Two remains.
        assertEquals("Two", queryOne(main, "SELECT group_concat(task) FROM times"));
        assertEquals(main.formatDate("20260302") + " 1 01 h; " + main.formatDate("20260303") + " 0 0; ", groups(main));
        assertEquals(main.getString(R.string.totalCount, "1"), main.totalCountLabel.getText().toString());
        assertEquals(View.VISIBLE, main.addButton.getVisibility());
    }

    @Test
    public void cancelBackEscapeAndEnterCloseTheFormAndTheOptionalSectionsButtonAndClearIconsWork() {
        Main main = start(2, 2);
        main.addButton.performClick();
        main.cancelButton.performClick();
        assertEquals(View.GONE, main.clTime.getVisibility());

        main.addButton.performClick();
        main.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(View.GONE, main.clTime.getVisibility());
        // Back with the form open only closes the form.
        assertFalse(main.isFinishing());

        main.addButton.performClick();
        main.onKeyUp(android.view.KeyEvent.KEYCODE_ESCAPE, null);
        assertEquals(View.GONE, main.clTime.getVisibility());

        main.addButton.performClick();
        // Optional sections start hidden; a fab tap shows project and billability, and a second
        // tap with a project filled in still leaves the job section hidden.
        assertEquals(View.GONE, main.clProject.getVisibility());
        main.fab.performClick();
        assertEquals(View.VISIBLE, main.clProject.getVisibility());
        assertEquals(View.VISIBLE, main.clBillability.getVisibility());
        main.projectText.setText("Apollo");
        main.fab.performClick();
        assertEquals(View.VISIBLE, main.clProject.getVisibility());
        assertEquals(View.GONE, main.clJob.getVisibility());

        // The clear icon shows while the field has focus, and tapping it empties the field.
        main.projectText.requestFocus();
        assertEquals(View.VISIBLE, main.projectTextCancel.getVisibility());
        main.projectTextCancel.performClick();
        assertEquals("", main.projectText.getText().toString());

        fillForm(main, 2, 9, 0, 1, 0, "By keyboard");
        // Enter on a filled form saves it.
        main.onKeyUp(android.view.KeyEvent.KEYCODE_ENTER, null);
        idle();
        assertEquals("1", queryOne(main, "SELECT count(*) FROM times"));

        // Back with no form open finishes Main.
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void theListGroupsByTheChosenField() {
        Main main = start(2, 3);
        addEntry(main, 2, 9, 0, 1, 0, "Build");
        addEntry(main, 3, 9, 0, 0, 30, "Test");
        addEntry(main, 3, 10, 0, 1, 0, "Build");

        shadowOf(main).clickMenuItem(R.id.groupList);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the group-by dialog groups by task and is stored under groupBy as Task.
        shadowOf(dialog).clickOnItem(1); // Task
        idle();
        assertEquals("Build 2 02 h; Test 1 30 m; ", groups(main));
        assertEquals("Task", main.defaultSettings.getString("groupBy", ""));
        // Under a grouping other than date, a row shows its date before its start and end times.
        assertEquals(main.formatDate("20260303") + ", " + main.formatTime("10", "00") + " - " + main.formatTime("11", "00"),
                text(row(main, 0, 1), R.id.startTimeTV));

        // a new entry joins its group in place
        addEntry(main, 3, 11, 0, 0, 15, "Test");
        assertEquals("Build 2 02 h; Test 2 45 m; ", groups(main));

        String[] billability = main.getResources().getStringArray(R.array.billabilitySpinner);
        String[] timeTypes = main.getResources().getStringArray(R.array.timeTypeSpinner);
        // Pairs of group-by dialog item and expected groups. Under items 7, 8 and 9 all four
        // entries, 1 h + 30 m + 1 h + 15 m, form one group of 02 h, 45 m; item 0 returns to dates.
        String[][] expected = {
                {"7", billability[2] + " 4 02 h, 45 m; "},
                {"8", timeTypes[0] + " 4 02 h, 45 m; "},
                {"9", main.getString(R.string.actual) + " 4 02 h, 45 m; "},
                {"0", main.formatDate("20260302") + " 1 01 h; " + main.formatDate("20260303") + " 3 01 h, 45 m; "}};
        for (String[] choice : expected) {
            shadowOf(main).clickMenuItem(R.id.groupList);
            idle();
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(Integer.parseInt(choice[0]));
            idle();
            assertEquals(choice[1], groups(main));
        }
    }

    @Test
    public void anEntryIsActualOrScheduledByItsStartAndBillableWithItsRateAndValue() {
        Main main = start(2, 2);
        main.addButton.performClick();
        fillForm(main, 2, 9, 0, 1, 30, "Consulting");
        main.fab.performClick();
        main.billabilitySpinner.setSelection(1);
        idle();
        assertEquals(View.VISIBLE, main.rateText.getVisibility());
        main.rateText.requestFocus();
        main.rateText.setText("30");
        // The value is rate times hours: 30 × 1.5 h = 45.0.
        assertEquals("45.0", main.valueText.getText().toString());
        main.rateText.setText("."); // a lone decimal point is no rate yet
        assertEquals("", main.valueText.getText().toString());
        main.rateText.setText("30");
        save(main);

        // the next entry is prefilled with the billability and rate; the value follows the duration
        main.addButton.performClick();
        assertEquals(1, main.billabilitySpinner.getSelectedItemPosition());
        main.durationText.performClick();
        pickTime(2, 0);
        // Two hours at the kept rate of 30 give 60.0.
        assertEquals("60.0", main.valueText.getText().toString());
        main.billabilitySpinner.setSelection(2);
        main.taskText.setText("Planning");
        main.startDateText.performClick();
        // A start in 2099 lies ahead of the clock, so that entry counts as scheduled.
        pickDate(2099, 1, 5);
        pickTime(9, 0);
        save(main);

        // By date, the first row is actual and billable at 30.0 with a value of 45.0, and the
        // second is not actual, billability P, with no rate or value; the replace makes a rate
        // stored as 30 read as 30.0.
        assertEquals("Y Y 30.0 45.0|N P  ", queryOne(main,
                "SELECT group_concat(actual || ' ' || billable || ' ' || rate || ' ' || value, '|') FROM (SELECT * FROM times ORDER BY fdate)")
                .replace("30 ", "30.0 "));
        assertEquals(main.getString(R.string.scheduled), text(row(main, 1, 0), R.id.scheduledTV));
    }

    static MenuItem menuItem(Main main, int id) {
        // Idles first so item visibility set by posted work is current, then reads the item from
        // the action bar toolbar's menu.
        idle();
        return ((Toolbar) main.findViewById(androidx.appcompat.R.id.action_bar)).getMenu().findItem(id);
    }

    static String read(Context context, Uri uri) throws Exception {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // Reads the whole content behind a URI as UTF-8.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    // FileProvider keeps its roots in a static cache, so one test alone runs through it.
    @Test
    public void theSheetIsPrintedOrSharedThroughTheFileProviderOrDownloadedToAChosenDocument() throws Exception {
        Main main = start(2, 2);
        // The print item stays hidden until the range holds an entry.
        assertFalse(menuItem(main, R.id.printTimeSheet).isVisible());
        addEntry(main, 2, 9, 0, 1, 0, "Fix <script> & \"quotes\"");
        assertTrue(menuItem(main, R.id.printTimeSheet).isVisible());

        shadowOf(main).clickMenuItem(R.id.printTimeSheet);
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("text/html", viewer.getType());
        assertEquals("com.norlarix.timekeep.fileprovider", viewer.getData().getAuthority());
        String html = read(main, viewer.getData());
        // The sheet escapes the task's HTML characters.
        assertTrue(html, html.contains("<td>Fix &lt;script&gt; &amp; &quot;quotes&quot;</td>"));
        assertTrue(html, html.contains("<td>" + main.formatDate("20260302") + "</td><td>" + main.formatTime("09", "00") + "</td>"));

        shadowOf(main).clickMenuItem(R.id.shareTimeSheet);
        idle();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        // Sharing goes through a chooser whose EXTRA_INTENT holds the send intent.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // No name was entered at start, so the subject reads anon.
        assertEquals("Time sheet for anon from " + main.formatDate("20260302") + " to " + main.formatDate("20260302"),
                share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(html, read(main, share.getParcelableExtra(Intent.EXTRA_STREAM)));

        shadowOf(main).clickMenuItem(R.id.shareTimeSheet);
        idle();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Intent create = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        assertEquals("Time sheet-20260302-20260302.html", create.getStringExtra(Intent.EXTRA_TITLE));
        File document = new File(main.getFilesDir(), "download.html");
        // The picker's result is delivered by hand, with a file URI as the chosen document.
        shadowOf(main).receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(document)));
        idle();
        assertEquals(html, new String(Files.readAllBytes(document.toPath()), StandardCharsets.UTF_8));
        assertTrue(showsMessage(main, R.string.fileExportSuccess));
    }

    @Test
    public void theMenuOpensAboutTermsSettingsAndTheShareContactAndOtherAppsIntents() {
        Main main = start(2, 2);
        shadowOf(main).clickMenuItem(R.id.aboutApp);
        idle();
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.appInfo), shadowOf(about).getMessage().toString());
        // The about dialog's positive button opens the terms in Service.
        about.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent terms = shadowOf(main).getNextStartedActivity();
        assertEquals(Service.class.getName(), terms.getComponent().getClassName());
        assertEquals("terms", terms.getStringExtra("call"));

        shadowOf(main).clickMenuItem(R.id.terms);
        assertEquals("terms", shadowOf(main).getNextStartedActivity().getStringExtra("call"));
        shadowOf(main).clickMenuItem(R.id.settings);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Service.class.getName(), settings.getComponent().getClassName());
        assertEquals("settings", settings.getStringExtra("call"));

        shadowOf(main).clickMenuItem(R.id.shareApp);
        Intent shareApp = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shareApp.getAction());
        assertTrue(shareApp.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.norlarix.timekeep"));

        shadowOf(main).clickMenuItem(R.id.contactDev);
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Android - " + main.getString(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        shadowOf(main).clickMenuItem(R.id.otherApps);
        assertEquals("market", shadowOf(main).getNextStartedActivity().getData().getScheme());
    }

    static boolean reviewRequested() {
        // Scans every captured log line for one naming requestInAppReview.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains("requestInAppReview")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theReviewIsRequestedFromTheTwentiethSaveAndTheAdBannerIsTheStandIn() {
        ActivityController<Main> controller = launch();
        Main main = controller.get();
        // The first child of the ads container is the ad view.
        assertTrue(main.rlAds.getChildAt(0) instanceof AdView);
        for (int save = 1; save <= 20; save++) {
            // the count of saves carries across a restart
            if (save == 11) {
                controller.pause().stop().destroy();
                main = launch().get();
            }
            main.addButton.performClick();
            // Only the first entry sets a duration; each later form keeps the last duration and
            // starts at the last end, so no save is refused or asks about an overlap.
            if (save == 1) {
                main.durationText.performClick();
                pickTime(0, 30);
            }
            main.taskText.setText("Entry " + save);
            main.saveButton.performClick();
            idle();
            // The request must be absent after saves 1 to 19 and present after the 20th.
            assertEquals(save == 20, reviewRequested());
        }
        // with no app store the request does not succeed, so the count is not reset
        assertEquals(20, main.saveCounter);
    }
}
