package com.norlarix.timekeep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /** Starts the app as a launcher does: the manifest's launcher activity on the launch intent. */
    static ActivityController<Main> launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    static String queryOne(Context context, String sql) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("timekeep").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cur = db.rawQuery(sql, null)) {
            return cur.moveToFirst() ? cur.getString(0) : null;
        } finally {
            db.close();
        }
    }

    @Test
    public void firstStartCreatesTheDatabaseAsksTheNameAndShowsTheAboutDialogOnce() {
        Main main = launch().get();
        assertTrue(main.getDatabasePath("timekeep").exists());
        assertEquals("r1", queryOne(main, "SELECT resid FROM resources"));

        List<android.app.Dialog> dialogs = ShadowAlertDialog.getShownDialogs();
        assertEquals(2, dialogs.size());
        AlertDialog nameDialog = (AlertDialog) dialogs.get(0);
        AlertDialog aboutDialog = (AlertDialog) dialogs.get(1);
        assertEquals(main.getString(R.string.aboutApp), shadowOf(aboutDialog).getTitle().toString());

        ((EditText) shadowOf(nameDialog).getView()).setText("Ann O'Neil");
        nameDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        aboutDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        SharedPreferences prefs = main.getSharedPreferences("localPreferences", 0);
        assertEquals("Ann ONeil", prefs.getString("username", ""));
        assertFalse(prefs.getBoolean("isFirstRun", true));
        assertEquals("Ann ONeil", queryOne(main, "SELECT resource FROM resources WHERE resid = 'r1'"));

        launch();
        assertEquals(2, ShadowAlertDialog.getShownDialogs().size());
    }
}
