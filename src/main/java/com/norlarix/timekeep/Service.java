/*
 * Runs one of two screens, chosen by the "call" extra: "terms" swaps the settings scroll view for
 * a web view showing an asset page, and any other value shows the settings. Settings controls
 * write to the localPreferences store as soon as they change. Maintained lists swap the scroll
 * view for a DBOps-backed list, keyed by the id of the button that opened it, and every change
 * passes through an edit dialog, a confirmation, changeItem and a reload. Backup and restore first
 * open the document picker and finish in onActivityResult, copying the database file with the
 * stream helper.
 */
package com.norlarix.timekeep;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.format.DateFormat;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * This activity is opened from Main's menu with the extra "call". "terms" shows the terms page
 * from the assets; "settings" shows the preferences that Main reads, the upkeep of the suggestion
 * lists, the user name, the deletion of old records, and the backup and restore of the database.
 */
public class Service extends AppCompatActivity {

	/**
	 * scrollView holds the settings and is swapped for webview on the terms screen, or for
	 * listLayout while a list is maintained.
	 */
	ScrollView scrollView;
	WebView webview;
	LinearLayout listLayout;
	ListView listView;
	Spinner dateFormatSpinner;
	Spinner timeFormatSpinner;
	EditText defaultStartTimeText;
	ToggleButton overlappingTimeCheckToggleButton;
	ToggleButton reuseTaskToggleButton;
	Button themeButton;

	/**
	 * Serves the list fetches and edits, the user-name update and the deletion of old records.
	 */
	DBOps DB;
	/**
	 * The same preference file Main reads; every value this activity stores in it is a string.
	 */
	SharedPreferences defaultSettings;

	// The list being maintained: the id of the button that opened it.
	int listCaller;
	/**
	 * The current list's values in display order; list position p maps to itemList[p - 1] because
	 * of the add row in the header.
	 */
	ArrayList<String> itemList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.service);

		DB = new DBOps(Service.this);
		// Mode 0 is private mode: the file belongs to this app alone.
		defaultSettings = getSharedPreferences("localPreferences",0);

		scrollView = findViewById(R.id.scrollView);
		webview = findViewById(R.id.webview);
		listLayout = findViewById(R.id.listLayout);
		listView = findViewById(R.id.listView);
		dateFormatSpinner = findViewById(R.id.dateFormatSpinner);
		timeFormatSpinner = findViewById(R.id.timeFormatSpinner);
		defaultStartTimeText = findViewById(R.id.defaultStartTimeText);
		overlappingTimeCheckToggleButton = findViewById(R.id.overlappingTimeCheckToggleButton);
		reuseTaskToggleButton = findViewById(R.id.reuseTaskToggleButton);
		themeButton = findViewById(R.id.themeButton);

		// A missing or unknown call extra falls through to the settings screen.
		String call = getIntent().getStringExtra("call");
		if (call != null && call.equals("terms")) {
			setTitle(R.string.terms);
			scrollView.setVisibility(View.GONE);
			webview.setVisibility(View.VISIBLE);
			webview.loadUrl("file:///android_asset/terms.html");
		} else {
			setTitle(R.string.settings);
		}

//		show the stored settings; each control stores its changes under the name Main reads
		setupSpinner(dateFormatSpinner, R.array.datePatternSpinner, "datePattern");
		setupSpinner(timeFormatSpinner, R.array.timeFormatSpinner, "timeFormat");

		// Stored as HHmm; with nothing stored it shows 08:00, and "0930" shows as 09:30.
		String defaultStartTime = defaultSettings.getString("defaultStartTime","");
		if (defaultStartTime.equals("")) {defaultStartTime = "0800";}
		defaultStartTimeText.setText(defaultStartTime.substring(0,2) + ":" + defaultStartTime.substring(2,4));

		// As in Main, a missing overlap setting means the check is on, and the last task is reused
		// for any value other than empty or "OFF".
		String overlappingTimeCheck = defaultSettings.getString("overlappingTimeCheck","");
		setupToggle(overlappingTimeCheckToggleButton, "overlappingTimeCheck", !overlappingTimeCheck.equals("OFF"));
		String reuseTask = defaultSettings.getString("reuseTask","");
		setupToggle(reuseTaskToggleButton, "reuseTask", !reuseTask.equals("") && !reuseTask.equals("OFF"));

		// Any theme value other than light or dark, including none stored, is labelled as the
		// default.
		themeButton.setText(themeName(defaultSettings.getString("theme","")));

//		the first row of a maintained list adds a value, the others change or delete theirs
		TextView addRow = (TextView) getLayoutInflater().inflate(R.layout.list_item, listView, false);
		addRow.setText(String.format("+ %s", getResources().getString(R.string.addItem)));
		// A header added before the adapter shifts every item's position by one, which the click
		// listener undoes.
		listView.addHeaderView(addRow);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the add row, so null asks for a new value; position 3 edits
				// itemList[2].
				editItem(position == 0 ? null : itemList.get(position - 1));
			}
		});

		// Back first closes an open list and returns to the settings; it finishes the activity
		// only when no list is open.
		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				if (listLayout.getVisibility() == View.VISIBLE) {
					listLayout.setVisibility(View.GONE);
					scrollView.setVisibility(View.VISIBLE);
					setTitle(R.string.settings);
				} else {
					finish();
				}
			}
		});
	}

	/**
	 * Selects the stored value's entry in the string array, or the first entry when nothing is
	 * stored or the value isn't in the array. Each selection then stores the array value itself.
	 */
	private void setupSpinner(Spinner spinner, int arrayId, final String key) {
		final String[] values = getResources().getStringArray(arrayId);
		int position = Arrays.asList(values).indexOf(defaultSettings.getString(key,""));
		spinner.setSelection(Math.max(position,0));
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				defaultSettings.edit().putString(key, values[position]).apply();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * setChecked runs before the listener is attached, so showing the initial state writes nothing
	 * back; each later change stores "ON" or "OFF".
	 */
	private void setupToggle(ToggleButton toggle, final String key, boolean on) {
		toggle.setChecked(on);
		toggle.setOnCheckedChangeListener((button, checked) -> defaultSettings.edit().putString(key, checked ? "ON" : "OFF").apply());
	}

	/**
	 * Opens a 24-hour picker at the stored start time, or 08:00 if none: stored "0745" opens at
	 * hour 7, minute 45.
	 */
	public void showStartTimePicker(View view) {
		String defaultStartTime = defaultSettings.getString("defaultStartTime","");
		if (defaultStartTime.equals("")) {defaultStartTime = "0800";}
		TimePickerDialog timePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hour, int minute) {
				// Stored as HHmm, the form every caller in Main splits with substring.
				String picked = String.format(Locale.US, "%02d%02d", hour, minute);
				defaultSettings.edit().putString("defaultStartTime", picked).apply();
				defaultStartTimeText.setText(picked.substring(0,2) + ":" + picked.substring(2,4));
			}
		}, Integer.parseInt(defaultStartTime.substring(0,2)), Integer.parseInt(defaultStartTime.substring(2,4)), true);
		timePicker.setTitle(R.string.defaultStartTime);
		timePicker.show();
	}

	/**
	 * Turns a stored theme value into its label, both for the button and for the dialog entries.
	 */
	private String themeName(String theme) {
		if (theme.equals("light")) {return getResources().getString(R.string.themeLight);}
		if (theme.equals("dark")) {return getResources().getString(R.string.themeDark);}
		return getResources().getString(R.string.themeDef);
	}

	/**
	 * The dialog items and the themes array are in the same order, so "which" indexes both; the
	 * third stores "default", which themeName labels as the default.
	 */
	public void chooseTheme(View view) {
		final String[] themes = {"light", "dark", "default"};
		AlertDialog.Builder themeDialog = new AlertDialog.Builder(Service.this);
		themeDialog.setTitle(R.string.changeTheme);
		themeDialog.setItems(new CharSequence[]{themeName("light"), themeName("dark"), themeName("default")}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				defaultSettings.edit().putString("theme", themes[which]).apply();
				themeButton.setText(themeName(themes[which]));
				// Applied as Main applies it at start.
				if (which == 0) {AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);}
				else if (which == 1) {AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);}
				else {AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);}
			}
		});
		themeDialog.show();
	}

	/**
	 * Remembers the calling button's id, so loadItems and changeItem act on the same list, then
	 * swaps the settings for the list.
	 */
	public void maintainList(View view) {
		listCaller = view.getId();
		loadItems();
		scrollView.setVisibility(View.GONE);
		listLayout.setVisibility(View.VISIBLE);
	}

	private void loadItems() {
		itemList = new ArrayList<String>();
		int title;
		// Any caller id other than the five checked falls through to customers.
		if (listCaller == R.id.maintainTasksButton) {
			DB.fetchTasks(itemList);
			title = R.string.maintainTasks;
		} else if (listCaller == R.id.maintainProjectsButton) {
			DB.fetchProjects(itemList);
			title = R.string.maintainProjects;
		} else if (listCaller == R.id.maintainJobsButton) {
			DB.fetchJobs(itemList);
			title = R.string.maintainJobs;
		} else if (listCaller == R.id.maintainCostcentersButton) {
			DB.fetchCostcenters(itemList);
			title = R.string.maintainCostcenters;
		} else if (listCaller == R.id.maintainPartnersButton) {
			DB.fetchPartners(itemList);
			title = R.string.maintainPartners;
		} else {
			DB.fetchCustomers(itemList);
			title = R.string.maintainCustomers;
		}
		setTitle(title);
		// A new adapter over the freshly fetched list replaces the old one, keeping itemList and
		// the shown rows in step.
		listView.setAdapter(new ArrayAdapter<String>(Service.this, R.layout.list_item, itemList));
	}

	/**
	 * Asks for a new value (item null) or for a new name of item, or offers to delete it. Each
	 * change is confirmed before it goes to the database.
	 */
	private void editItem(final String item) {
		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		input.setText(item);
		AlertDialog.Builder itemDialog = new AlertDialog.Builder(Service.this);
		itemDialog.setTitle(item == null ? R.string.addItem : R.string.change);
		itemDialog.setView(input);
		// This button only opens a confirmation; nothing reaches DB until Yes is pressed in that
		// second dialog.
		itemDialog.setPositiveButton(item == null ? R.string.addItem : R.string.change, (dialog, which) -> {
			final String name = input.getText().toString().trim();
			// An empty or already listed name, the unchanged one included, changes nothing.
			if (name.equals("") || itemList.contains(name)) {return;}
			if (item == null) {
				confirm(String.format(getResources().getString(R.string.addItemConfirmation), name), () -> changeItem(null, name));
			} else {
				confirm(String.format(getResources().getString(R.string.editItemConfirmation), item, name), () -> changeItem(item, name));
			}
		});
		// Delete is offered only for an existing item.
		if (item != null) {
			itemDialog.setNeutralButton(R.string.deleteItem, (dialog, which) ->
					confirm(String.format(getResources().getString(R.string.deleteItemConfirmation), item), () -> changeItem(item, null)));
		}
		itemDialog.setNegativeButton(R.string.cancel, null);
		itemDialog.show();
	}

	/** Adds newName when oldName is null, deletes oldName when newName is null, else renames. */
	private void changeItem(String oldName, String newName) {
		if (listCaller == R.id.maintainTasksButton) {
			if (oldName == null) {DB.addTask(newName);} else if (newName == null) {DB.deleteTask(oldName);} else {DB.editTask(oldName, newName);}
		} else if (listCaller == R.id.maintainProjectsButton) {
			if (oldName == null) {DB.addProject(newName);} else if (newName == null) {DB.deleteProject(oldName);} else {DB.editProject(oldName, newName);}
		} else if (listCaller == R.id.maintainJobsButton) {
			if (oldName == null) {DB.addJob(newName);} else if (newName == null) {DB.deleteJob(oldName);} else {DB.editJob(oldName, newName);}
		} else if (listCaller == R.id.maintainCostcentersButton) {
			if (oldName == null) {DB.addCostcenter(newName);} else if (newName == null) {DB.deleteCostcenter(oldName);} else {DB.editCostcenter(oldName, newName);}
		} else if (listCaller == R.id.maintainPartnersButton) {
			if (oldName == null) {DB.addPartner(newName);} else if (newName == null) {DB.deletePartner(oldName);} else {DB.editPartner(oldName, newName);}
		} else {
			if (oldName == null) {DB.addCustomer(newName);} else if (newName == null) {DB.deleteCustomer(oldName);} else {DB.editCustomer(oldName, newName);}
		}
		// Reloads from DB afterwards, so itemList and the rows show the outcome and DB's order.
		loadItems();
	}

	/**
	 * Runs action only on Yes; No just closes the dialog.
	 */
	private void confirm(String message, final Runnable action) {
		AlertDialog.Builder confirmDialog = new AlertDialog.Builder(Service.this);
		confirmDialog.setMessage(message);
		confirmDialog.setPositiveButton(R.string.yes, (dialog, which) -> action.run());
		confirmDialog.setNegativeButton(R.string.no, null);
		confirmDialog.show();
	}

	public void maintainUser(View view) {
		final EditText userNameInput = new EditText(this);
		userNameInput.setHint(R.string.usernameTitle);
		userNameInput.setText(defaultSettings.getString("username",""));
		userNameInput.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		// Typing stops at 30 characters.
		userNameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
		AlertDialog.Builder userNameAlert = new AlertDialog.Builder(Service.this);
		userNameAlert.setTitle(R.string.usernameTitle);
		userNameAlert.setView(userNameInput);
		userNameAlert.setMessage(R.string.usernameMessage);
		userNameAlert.setIcon(android.R.drawable.ic_menu_myplaces);
		userNameAlert.setPositiveButton(R.string.save, (dialog, whichButton) -> {
			// Stored as Main's first-run prompt stores it: an empty name becomes "anon", and only a
			// real name is passed to DB.
			String title = userNameInput.getText().toString().replace("'","");
			// Apostrophes are removed before this check, so a typed "it's" is stored as "its", and
			// a name made only of apostrophes is stored as anon.
			if (title.length() <= 0) {
				defaultSettings.edit().putString("username", "anon").apply();
			} else {
				defaultSettings.edit().putString("username", title).apply();
				// The resource row with id r1 takes the new name.
				DB.editResource("r1",title);
			}
		});
		userNameAlert.setNeutralButton(R.string.cancel, null);
		userNameAlert.show();
	}

	/**
	 * Opens a date picker at today. The picked date goes to DB as yyyyMMdd and appears in the
	 * confirmation in the device's date format.
	 */
	public void deleteOldRecords(View view) {
		Calendar today = Calendar.getInstance();
		DatePickerDialog datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// The picker's months run 0 to 11, hence month + 1: 2 March 2026 arrives as (2026,
				// 2, 2) and becomes "20260302".
				final String toDate = String.format(Locale.US, "%04d%02d%02d", year, month + 1, day);
				// GregorianCalendar takes the same 0-based month, so no adjustment is needed here.
				String displayDate = DateFormat.getDateFormat(Service.this).format(new GregorianCalendar(year, month, day).getTime());
				confirm(String.format(getResources().getString(R.string.deleteOldConfirmation), displayDate), () -> {
					DB.deleteOldRecords(toDate);
					Toast.makeText(Service.this, R.string.deleteOldMessage, Toast.LENGTH_SHORT).show();
				});
			}
		}, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		datePicker.setTitle(R.string.selectDeleteToDate);
		datePicker.show();
	}

	/**
	 * Asks first, then lets the user choose where to create the file, suggesting the database's
	 * name; the copy is made in onActivityResult under request code 2.
	 */
	public void backupDatabase(View view) {
		confirm(getResources().getString(R.string.backupConfirmation), () -> {
			Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("application/octet-stream");
			intent.putExtra(Intent.EXTRA_TITLE, "timekeep.db");
			startActivityForResult(intent, 2);
		});
	}

	/**
	 * No question is asked here: the user confirms only after a document is picked, in
	 * onActivityResult under request code 3.
	 */
	public void restoreDatabase(View view) {
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("*/*");
		startActivityForResult(intent, 3);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// On the way back from the settings, Main.onStart finds its list gone and recreates Main,
		// which then re-reads what changed here. A theme change recreates both and is not a way back.
		if (isFinishing() && webview.getVisibility() != View.VISIBLE) {Main.expTimeList = null;}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		super.onActivityResult(requestCode, resultCode, resultData);
		// A cancelled picker, or a result without a document URI, ends here silently.
		if (resultCode != RESULT_OK || resultData == null || resultData.getData() == null) {return;}
		final Uri uri = resultData.getData();
		// Request code 2 is the backup's create-document request, 3 the restore's open-document.
		if (requestCode == 2) {
			Toast.makeText(this, backup(uri), Toast.LENGTH_LONG).show();
		} else if (requestCode == 3) {
			// The restore copy waits for a second Yes, and its outcome message is shown as a
			// toast.
			confirm(getResources().getString(R.string.restoreConfirmation), () -> Toast.makeText(this, restore(uri), Toast.LENGTH_LONG).show());
		}
	}

	/** Copies the database file to the document; returns the message that tells the outcome. */
	private int backup(Uri uri) {
		File dbFile = getDatabasePath("timekeep");
		// Without a database file, the document is never opened.
		if (!dbFile.exists()) {return R.string.backupFailedNoInputFile;}
		try (InputStream in = new FileInputStream(dbFile); OutputStream out = getContentResolver().openOutputStream(uri)) {
			// A null stream from the resolver is reported like a target that can't be opened.
			if (out == null) {return R.string.backupFailedNoOutputFile;}
			copy(in, out);
			return R.string.backupComplete;
		} catch (FileNotFoundException e) {
			return R.string.backupFailedNoOutputFile;
		} catch (IOException e) {
			return R.string.backupFailedOther;
		}
	}

	/**
	 * Reads the document into a cache file and, when it is a database with the times table, puts
	 * it in place of the database. Returns the message that tells the outcome.
	 */
	private int restore(Uri uri) {
		// A fixed cache file name: each restore overwrites it, and the finally below removes it.
		File restoreFile = new File(getCacheDir(), "restore.db");
		try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(restoreFile)) {
			// A null stream from the resolver is reported like a document that can't be read.
			if (in == null) {return R.string.restoreFailedNoInputFile;}
			copy(in, out);
		} catch (IOException e) {
			return R.string.restoreFailedNoInputFile;
		}
		try {
			// The check runs on the cache copy, so a file without a times table never replaces the
			// database.
			if (!isTimekeepDatabase(restoreFile)) {return R.string.restoreFailedIncorrectInputFile;}
			// The database file is overwritten byte for byte by the checked copy.
			try (InputStream in = new FileInputStream(restoreFile); OutputStream out = new FileOutputStream(getDatabasePath("timekeep"))) {
				copy(in, out);
				return R.string.restoreComplete;
			} catch (FileNotFoundException e) {
				return R.string.restoreFailedNoOutputFile;
			} catch (IOException e) {
				return R.string.restoreFailedOther;
			}
		} finally {
			// Runs on every return after the first copy has succeeded.
			restoreFile.delete();
		}
	}

	/**
	 * Opens the file read-only and looks up a table named times in sqlite_master; a file SQLite
	 * can't open or query gives false.
	 */
	private boolean isTimekeepDatabase(File file) {
		try {
			SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
			Cursor cur = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{"times"});
			boolean found = cur.moveToFirst();
			cur.close();
			db.close();
			return found;
		} catch (SQLiteException e) {
			return false;
		}
	}

	/**
	 * Copies in chunks of up to 1024 bytes until read reports no more data; closing both streams
	 * is left to the caller.
	 */
	private void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int length;
		while ((length = in.read(buffer)) > 0) {
			out.write(buffer, 0, length);
		}
	}
}
