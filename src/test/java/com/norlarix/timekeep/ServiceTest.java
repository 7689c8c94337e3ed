/*
 * Robolectric tests drive the Service screen opened from Main's menu: settings, the maintenance
 * lists, the user name, deleting old records, backup and restore, and the terms page. Main and
 * Service share the app database and the default preferences, so a test changes something in
 * Service and then checks it in Main or through SQL. The open and backToMain helpers step both
 * activities through their lifecycles in the system's order, so that Main reads the stored
 * settings again on its return. Dialogs are answered through their latest shadow, followed by idle
 * so queued callbacks run.
 */
package com.norlarix.timekeep;

import static com.norlarix.timekeep.MainTest.addEntry;
import static com.norlarix.timekeep.MainTest.clickDialog;
import static com.norlarix.timekeep.MainTest.idle;
import static com.norlarix.timekeep.MainTest.pickDate;
import static com.norlarix.timekeep.MainTest.pickTime;
import static com.norlarix.timekeep.MainTest.queryOne;
import static com.norlarix.timekeep.MainTest.row;
import static com.norlarix.timekeep.MainTest.start;
import static com.norlarix.timekeep.MainTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    /**
     * Returns the ActivityController held in the activity's shadow, read by reflection, so
     * lifecycle steps can be applied to an activity built elsewhere; the type is inferred from the
     * caller.
     */
    static <T extends Activity> ActivityController<T> controller(T activity) {
        return ReflectionHelpers.getField(shadowOf(activity), "controller");
    }

    /** Opens the screen from Main's menu, as a user does: Main pauses, then stops once the screen shows. */
    static Service open(Main main, int menuItem) {
        // The click records the started intent, which getNextStartedActivity below hands to the
        // new Service; Main is paused before Service is set up and stopped after it, which is the
        // system's order.
        shadowOf(main).clickMenuItem(menuItem);
        controller(main).pause();
        Service service = Robolectric.buildActivity(Service.class, shadowOf(main).getNextStartedActivity()).setup().get();
        controller(main).stop();
        idle();
        return service;
    }

    /** Goes back from Service to Main as the system does: Service pauses, Main starts again, then Service ends. */
    static Main backToMain(Main main, Service service) {
        // The back press comes first so Service handles it itself; restarting and resuming Main
        // afterwards makes it reload the settings that Service changed.
        service.getOnBackPressedDispatcher().onBackPressed();
        controller(service).pause();
        controller(main).restart().resume();
        controller(service).stop().destroy();
        idle();
        return controller(main).get();
    }

    static void answer(String text, int button) {
        // Expects the latest dialog to be an AlertDialog whose own view is a single EditText; idle
        // lets the click's handlers and any follow-up dialog run.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(button).performClick();
        idle();
    }

    static void tapItem(Service service, int position) {
        // No view and id 0 are passed; position 0 is the add row that precedes the items, as the
        // adapter count below shows.
        service.listView.performItemClick(null, position, 0);
        idle();
    }

    @Test
    public void settingsShowTheStoredValuesAndStoreChangesUnderTheNamesMainReads() {
        Main main = start(2, 2);
        Service service = open(main, R.id.settings);
        // These assert the initial state: settings keep the web view hidden, the default start
        // time is 08:00, the overlap check is on, task reuse is off and the theme is the default.
        assertEquals(View.GONE, service.webview.getVisibility());
        assertEquals("08:00", service.defaultStartTimeText.getText().toString());
        assertTrue(service.overlappingTimeCheckToggleButton.isChecked());
        assertFalse(service.reuseTaskToggleButton.isChecked());
        assertEquals(service.getString(R.string.themeDef), service.themeButton.getText().toString());

        service.dateFormatSpinner.setSelection(3);
        service.timeFormatSpinner.setSelection(2);
        // Idle lets the spinner selection listeners run and store the new formats.
        idle();
        service.defaultStartTimeText.performClick();
        pickTime(7, 30);
        service.overlappingTimeCheckToggleButton.performClick();
        service.reuseTaskToggleButton.performClick();
        assertEquals("07:30", service.defaultStartTimeText.getText().toString());

        // After the return, Main holds the new values: date format 3 shows the date as 2026-03-02,
        // time format 2 reads as "24", and the start time is stored without its colon as "0730".
        Main restarted = backToMain(main, service);
        assertEquals("2026-03-02", restarted.fromDateText.getText().toString());
        assertEquals("24", restarted.userTimeFormat);
        assertEquals("OFF", restarted.overlappingTimeCheck);
        assertEquals("0730", restarted.defaultStartTime);
        addEntry(restarted, 2, 9, 0, 1, 0, "Repeat me");
        // With the overlap check off, an entry from 9:30 that overlaps the 9:00 one is accepted;
        // with reuse on, pressing add again pre-fills the last task text.
        addEntry(restarted, 2, 9, 30, 1, 0, "Overlap, unchecked");
        restarted.addButton.performClick();
        assertEquals("Overlap, unchecked", restarted.taskText.getText().toString());

        Service again = open(restarted, R.id.settings);
        assertEquals(3, again.dateFormatSpinner.getSelectedItemPosition());
        assertFalse(again.overlappingTimeCheckToggleButton.isChecked());
        assertTrue(again.reuseTaskToggleButton.isChecked());
        String[] themes = {"light", "dark", "default"};
        int[] modes = {AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM};
        // Theme item i must store themes[i] and set the matching AppCompat night mode, for light,
        // dark and follow-system in turn.
        for (int i = 0; i < themes.length; i++) {
            again.themeButton.performClick();
            idle();
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(i);
            idle();
            assertEquals(themes[i], again.defaultSettings.getString("theme", ""));
            assertEquals(modes[i], AppCompatDelegate.getDefaultNightMode());
        }
    }

    @Test
    public void eachListIsShownAndItsValuesAddedRenamedAndDeletedAfterAConfirmation() {
        Main main = start(2, 2);
        addEntry(main, 2, 9, 0, 1, 0, "Design");
        addEntry(main, 2, 10, 0, 1, 0, "Build");
        Service service = open(main, R.id.settings);

        service.findViewById(R.id.maintainTasksButton).performClick();
        assertEquals(View.VISIBLE, service.listLayout.getVisibility());
        // The list is sorted, so Build comes before Design, and the adapter has one row more than
        // the list.
        assertEquals("[Build, Design]", service.itemList.toString());
        assertEquals(3, service.listView.getAdapter().getCount()); // the add row first

        tapItem(service, 0);
        // A name of only blanks adds nothing and asks for no confirmation.
        answer("  ", DialogInterface.BUTTON_POSITIVE); // an empty name changes nothing
        assertEquals("[Build, Design]", service.itemList.toString());
        tapItem(service, 0);
        answer("Test", DialogInterface.BUTTON_POSITIVE);
        // A new name asks for confirmation; No leaves the list as it was, and Yes below adds it in
        // sorted order.
        clickDialog(DialogInterface.BUTTON_NEGATIVE); // No
        assertEquals("[Build, Design]", service.itemList.toString());
        tapItem(service, 0);
        answer("Test", DialogInterface.BUTTON_POSITIVE);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("[Build, Design, Test]", service.itemList.toString());
        tapItem(service, 0);
        answer("Build", DialogInterface.BUTTON_POSITIVE); // a listed name is not added twice: no confirmation
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("[Build, Design, Test]", service.itemList.toString());

        // Position 2 is Design, because the add row sits at 0 and Build at 1.
        tapItem(service, 2); // Design
        answer("Drawing", DialogInterface.BUTTON_POSITIVE);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        tapItem(service, 1); // Build
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("[Drawing, Test]", service.itemList.toString());
        // The renamed and deleted values also reach the tasks table, not only the shown list.
        assertEquals("Drawing,Test", queryOne(service, "SELECT group_concat(task) FROM (SELECT task FROM tasks ORDER BY task)"));

        // The first back press only closes the list and returns to the settings scroll view; the
        // second one, below, finishes the activity.
        service.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(View.VISIBLE, service.scrollView.getVisibility());
        assertFalse(service.isFinishing());

        int[] buttons = {R.id.maintainProjectsButton, R.id.maintainJobsButton, R.id.maintainCostcentersButton,
                R.id.maintainPartnersButton, R.id.maintainCustomerButton};
        String[] tables = {"project FROM projects", "job FROM jobs", "costcenter FROM costcenters", "partner FROM partners", "customer FROM customers"};
        // Each of the other lists has its own table: a value added through its add row must appear
        // there, and back returns to settings before the next button.
        for (int i = 0; i < buttons.length; i++) {
            service.findViewById(buttons[i]).performClick();
            tapItem(service, 0);
            answer("Item " + i, DialogInterface.BUTTON_POSITIVE);
            clickDialog(DialogInterface.BUTTON_POSITIVE);
            assertEquals("Item " + i, queryOne(service, "SELECT " + tables[i]));
            service.getOnBackPressedDispatcher().onBackPressed();
        }
        service.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(service.isFinishing());
    }

    @Test
    public void theUserNameIsAskedAndStoredAsTheFirstRunPromptStoresIt() {
        Main main = start(2, 2);
        Service service = open(main, R.id.settings);
        service.findViewById(R.id.maintainUserButton).performClick();
        idle();
        // An empty answer stores "anon" as the user name, yet the r1 row in resources still holds
        // an empty string.
        answer("", DialogInterface.BUTTON_POSITIVE);
        assertEquals("anon", service.defaultSettings.getString("username", ""));
        assertEquals("", queryOne(service, "SELECT resource FROM resources WHERE resid = 'r1'"));

        service.findViewById(R.id.maintainUserButton).performClick();
        idle();
        // The apostrophe is dropped, so "Bea D'Arcy" is stored as "Bea DArcy" both in the
        // preferences and in the r1 row.
        answer("Bea D'Arcy", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Bea DArcy", service.defaultSettings.getString("username", ""));
        assertEquals("Bea DArcy", queryOne(service, "SELECT resource FROM resources WHERE resid = 'r1'"));
    }

    @Test
    public void oldRecordsUpToThePickedDateAreDeletedAfterAConfirmation() {
        Main main = start(2, 5);
        addEntry(main, 2, 9, 0, 1, 0, "Old");
        addEntry(main, 3, 9, 0, 1, 0, "Also old");
        addEntry(main, 5, 9, 0, 1, 0, "Kept");
        Service service = open(main, R.id.settings);

        service.findViewById(R.id.deleteButton).performClick();
        // The picked date is the day of the second entry, so the deletion includes that day: the
        // entries of days 2 and 3 go, and day 5 stays.
        pickDate(2026, 3, 3);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Kept", queryOne(service, "SELECT group_concat(task) FROM times"));
        assertEquals(service.getString(R.string.deleteOldMessage), ShadowToast.getTextOfLatestToast());

        Main back = backToMain(main, service);
        // Main reloads after the return and shows a single group holding only the kept entry.
        assertEquals(1, back.expAdapter.getGroupCount());
        assertEquals("Kept", text(row(back, 0, 0), R.id.taskTV));
    }

    @Test
    public void theDatabaseIsBackedUpToAChosenDocumentAndRestoredOnlyFromADatabase() throws Exception {
        Main main = start(2, 2);
        addEntry(main, 2, 9, 0, 1, 0, "Before backup");
        Service service = open(main, R.id.settings);
        File database = service.getDatabasePath("timekeep");

        service.findViewById(R.id.backupButton).performClick();
        idle();
        // The backup asks for confirmation first and then starts a create-document request; the
        // test answers it with a file in the app's files folder.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Intent create = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        File backup = new File(service.getFilesDir(), "backup.db");
        shadowOf(service).receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(backup)));
        idle();
        assertEquals(service.getString(R.string.backupComplete), ShadowToast.getTextOfLatestToast());
        // The backup must be a byte-for-byte copy of the database file.
        assertArrayEquals(Files.readAllBytes(database.toPath()), Files.readAllBytes(backup.toPath()));

        service.findViewById(R.id.deleteButton).performClick();
        // Deleting up to the entry's own date empties times, so the checks below can tell whether
        // a restore changed anything.
        pickDate(2026, 3, 2);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        File notes = new File(service.getFilesDir(), "notes.txt");
        Files.writeString(notes.toPath(), "not a database");
        service.findViewById(R.id.restoreButton).performClick();
        Intent openDocument = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, openDocument.getAction());
        shadowOf(service).receiveResult(openDocument, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
        idle();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Restoring from a file that is not a database shows the failure toast and leaves the
        // empty table in place.
        assertEquals(service.getString(R.string.restoreFailedIncorrectInputFile), ShadowToast.getTextOfLatestToast());
        assertEquals("0", queryOne(service, "SELECT count(*) FROM times"));

        service.findViewById(R.id.restoreButton).performClick();
        // The open-document request is answered straight away with the earlier backup, and after
        // confirmation the deleted entry returns.
        shadowOf(service).receiveResult(shadowOf(service).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(backup)));
        idle();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(service.getString(R.string.restoreComplete), ShadowToast.getTextOfLatestToast());
        assertEquals("Before backup", queryOne(service, "SELECT group_concat(task) FROM times"));
    }

    @Test
    public void theTermsScreenShowsTheTermsPageFromTheAssets() throws Exception {
        Main main = start(2, 2);
        Service service = open(main, R.id.terms);
        // For the terms, the web view replaces the settings scroll view and loads terms.html from
        // the assets, whose text contains the terms string.
        assertEquals(View.VISIBLE, service.webview.getVisibility());
        assertEquals(View.GONE, service.scrollView.getVisibility());
        assertEquals("file:///android_asset/terms.html", shadowOf(service.webview).getLastLoadedUrl());
        assertTrue(new String(service.getAssets().open("terms.html").readAllBytes()).contains(service.getString(R.string.terms)));
    }
}
