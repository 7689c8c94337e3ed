/*
 * Runs a one-screen time sheet. It shows time entries within a date range in a list grouped by a
 * chosen field, and has an entry form for adding, editing, copying and deleting entries. onCreate
 * reads saved preferences, fills the public static lists expTimeGroup and expTimeList through DB,
 * and wires the listeners; after that the list area and the form take turns being visible. Form
 * state lives in string fields (dates as yyyyMMdd, times and duration as HHmm) plus duramin in
 * minutes. The pickers and setFurtherDatesTimes keep these fields consistent with each other.
 * saveRecord writes to DB, patches the in-memory lists and totals through updateGroupArray, and
 * stores "last" values in preferences that addRecord reuses for the next entry.
 */
package com.norlarix.timekeep;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewGroupCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Keeps each layout section and widget in a field after onCreate looks it up. Most methods switch
 * between the list view (clDates, clList, clTotals) and the entry form (clTime) by toggling
 * visibility, not by starting other screens.
 */
public class Main extends AppCompatActivity {

	ConstraintLayout clParent;
	ConstraintLayout clDates;
	ConstraintLayout clList;
	ConstraintLayout clTime;
	ConstraintLayout clStartTime;
	ConstraintLayout clEndTime;
	ConstraintLayout clDuration;
	ConstraintLayout clTask;
	ConstraintLayout clProject;
	ConstraintLayout clJob;
	ConstraintLayout clCostcenter;
	ConstraintLayout clCustomer;
	ConstraintLayout clBillability;
	ConstraintLayout clButtons;
	ConstraintLayout clTotals;
	RelativeLayout rlAds;

	TextView entryLabel;
	TextView rateLabel;
	TextView valueLabel;

	/**
	 * Holds the group header rows of the expandable list, one map per group with keys groupId,
	 * groupDuration (minutes as text) and groupCount. The list is cleared and refilled in place
	 * rather than replaced, so the adapter built in onCreate keeps pointing at the same object.
	 */
	public static ArrayList<HashMap<String,String>> expTimeGroup;
	/**
	 * Holds one map per time entry: the stored record fields plus checkBox ("ON" or "OFF") and
	 * groupId, which ties the row to its header in expTimeGroup. listPosition and the click
	 * handlers use indexes into this flat list, not into the grouped view.
	 */
	public static ArrayList<HashMap<String,String>> expTimeList;
	/**
	 * Holds the running totals shown in the totals bar. They are set to zero before each reload
	 * and then adjusted by hand on save and delete instead of being recounted from the list.
	 */
	public static int totalCount = 0;
	public static int totalDuration = 0;

	ArrayList<String> tasksList;
	ArrayList<String> projectsList;
	ArrayList<String> jobsList;
	ArrayList<String> costcentersList;
	ArrayList<String> customersList;
	ArrayList<String> partnersList;

	DBOps DB;
	Spinner overTimeSpinner;
	Spinner billabilitySpinner;
	EditText fromDateText;
	EditText toDateText;
	EditText startDateText;
	EditText startTimeText;
	EditText durationText;
	EditText endDateText;
	EditText endTimeText;
	EditText narrationText;
	AutoCompleteTextView taskText;
	AutoCompleteTextView projectText;
	AutoCompleteTextView jobText;
	AutoCompleteTextView costcenterText;
	AutoCompleteTextView customerText;
	AutoCompleteTextView partnerText;
	EditText rateText;
	EditText valueText;
	ExpandableListView timeExpListView;
	TextView totalCountLabel;
	TextView totalDurationLabel;
	ImageView taskTextCancel;
	ImageView narrationTextCancel;
	ImageView projectTextCancel;
	ImageView jobTextCancel;
	ImageView costcenterTextCancel;
	ImageView customerTextCancel;
	ImageView partnerTextCancel;
	Button addButton;
	Button editButton;
	Button copyButton;
	Button deleteButton;
	Button saveButton;
	Button cancelButton;
	FloatingActionButton fab;

	/**
	 * Is the adapter over expTimeGroup and expTimeList. Every change to either list is followed by
	 * notifyDataSetChanged on it so the expandable list redraws.
	 */
	timeExpListAdapter expAdapter;
	ArrayAdapter tasksAdapter;
	ArrayAdapter projectsAdapter;
	ArrayAdapter jobsAdapter;
	ArrayAdapter costcentersAdapter;
	ArrayAdapter customersAdapter;
	ArrayAdapter partnersAdapter;

	/**
	 * Records the list width as inflated from the layout. onConfigurationChanged restores it when
	 * the screen leaves landscape after having been widened.
	 */
	int originalListViewWidth;

	SharedPreferences defaultSettings;

	/**
	 * Stores dates as yyyyMMdd strings, so Integer.parseInt on two of them compares them in date
	 * order. fromDate and toDate bound the list; startDate and endDate belong to the entry form.
	 */
	String fromDate;
	String toDate;
	String currentDate;
	String startDate;
	/**
	 * Stores times as four-digit 24-hour HHmm strings, and duration in the same shape. duramin
	 * always carries the same span in minutes: "0145" goes with 105.
	 */
	String startTime;
	String endDate;
	String endTime;
	String duration;
	int duramin;
	/**
	 * Are change markers set to "X" by the pickers when the user changes the start, the end or the
	 * duration. setFurtherDatesTimes reads them to decide what to recompute, then resets all three
	 * to "".
	 */
	String startChanged = "";
	String endChanged = "";
	String durationChanged = "";

	/**
	 * Is "addRecord" or "editRecord". It decides whether saveRecord inserts a new record or
	 * replaces the one at listPosition, and setFurtherDatesTimes also reads it, so it must be set
	 * before the form's pickers are used.
	 */
	String saveCaller;
	/**
	 * Is "Y" while rows are being multi-selected after a long press, and "" otherwise. While it is
	 * "Y", ordinary taps on rows also toggle ticks.
	 */
	String longClicked;
	/**
	 * Is the index in expTimeList of the row last tapped or opened for editing. saveRecord
	 * replaces the row at this index on an edit.
	 */
	int listPosition;
	/**
	 * Counts rows whose checkBox is "ON". Every tick or untick must adjust it, because the click
	 * handlers, editRecord, deleteRecord and cancelRecord rely on this count to decide what to do
	 * and when to stop scanning.
	 */
	int cbCounter;

	String defaultStartTime;
	String groupBy;
	String overlappingTimeCheck;

	SimpleDateFormat userDateFormat;
	String userDatePattern = "";
	String userTimeFormat;
	/**
	 * Names the field the open date or time picker writes back to: "fromDt", "toDt", "startDt",
	 * "endDt", "startTime" or "endTime".
	 */
	String pickerCaller;

	/**
	 * Is the theme for the date and time pickers. setColors switches it between the dark and light
	 * device dialog styles.
	 */
	int pickerDialog_style = android.R.style.Theme_DeviceDefault_Dialog;

	/**
	 * Counts saves since the last successful review request. onPause writes it to preferences and
	 * onStart and onResume read it back; once it reaches 20, saveRecord asks for a review.
	 */
	int saveCounter;
	int currentNightMode;

	int lightCol;
	int midCol;
	int darkCol;
	int rowSelectCol;

	InputMethodManager imm;

	/**
	 * timeClash holds the result of the last overlap query. timeClashAllowed becomes "X" after the
	 * user accepts a clash, which lets the very next save skip the check once.
	 */
	Boolean timeClash;
	String timeClashAllowed = "";

	/**
	 * listSubject is rebuilt by formExportString each time an export is produced and reused as the
	 * share text and subject. installSource holds the installer package name, or "not found".
	 */
	String listSubject;
	String installSource;

	AdView bannerAdView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Lets the content draw behind the system bars. The insets listener set near the end of
		// onCreate then pushes clParent back inside them with margins.
		WindowCompat.enableEdgeToEdge(getWindow());

//		create db object
		DB = new DBOps(Main.this);

//		create default setting object
		defaultSettings = getSharedPreferences("localPreferences",Context.MODE_PRIVATE);

//		Read default preferences
		String theme = defaultSettings.getString("theme","");
		// Applies a night mode only when a theme has been saved. An empty or missing value leaves
		// the app's default night mode alone; any value other than "light" or "dark" means follow
		// the system.
		if (theme != null && !theme.equals("")) {
			if (theme.equals("light")){AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);}
			else if (theme.equals("dark")){AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);}
			else {AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);}
		}

		// Falls back to the field's current value, which is 0 on a fresh activity.
		saveCounter = defaultSettings.getInt("saveCounter",saveCounter);
		// Captures the night-mode bits once. setColors and showDurationPicker compare this stored
		// value to choose dark or light styling.
		currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

		userDatePattern = defaultSettings.getString("datePattern","");
		// An empty pattern or "Default" leaves userDateFormat null, and formatDate then uses the
		// system's short date format instead.
		if (userDatePattern != null && !userDatePattern.equals("") && !userDatePattern.equals("Default")) {
			userDateFormat = new SimpleDateFormat(userDatePattern);
		}

		userTimeFormat = defaultSettings.getString("timeFormat","");
		// Without a saved choice, follows the device's 12- or 24-hour setting. After this,
		// userTimeFormat is always "12" or "24".
		if (userTimeFormat == null || userTimeFormat.equals("") || userTimeFormat.equals("Default")) {
			if (DateFormat.is24HourFormat(this)) {
				userTimeFormat = "24";
			} else {
				userTimeFormat = "12";
			}
		}

//		tie layouts to java
		clParent = findViewById(R.id.clParent);
		clDates = findViewById(R.id.clDates);
		clList = findViewById(R.id.clList);
		clTime = findViewById(R.id.clTime);
		clStartTime = findViewById(R.id.clStartTime);
		clEndTime = findViewById(R.id.clEndTime);
		clDuration = findViewById(R.id.clDuration);
		clTask = findViewById(R.id.clTask);
		clProject = findViewById(R.id.clProject);
		clJob = findViewById(R.id.clJob);
		clCostcenter = findViewById(R.id.clCostcenter);
		clCustomer = findViewById(R.id.clCustomer);
		clBillability = findViewById(R.id.clBillability);
		clButtons = findViewById(R.id.clButtons);
		clTotals = findViewById(R.id.clTotals);
		rlAds = findViewById(R.id.rlAds);

		entryLabel = findViewById(R.id.entryLabel);
		rateLabel = findViewById(R.id.rateLabel);
		valueLabel = findViewById(R.id.valueLabel);

//		tieCancels to java
		taskTextCancel = findViewById(R.id.taskTextCancel);
		narrationTextCancel = findViewById(R.id.narrationTextCancel);
		projectTextCancel = findViewById(R.id.projectTextCancel);
		jobTextCancel = findViewById(R.id.jobTextCancel);
		costcenterTextCancel = findViewById(R.id.costcenterTextCancel);
		customerTextCancel = findViewById(R.id.customerTextCancel);
		partnerTextCancel = findViewById(R.id.partnerTextCancel);

//		tie EditText to java
		fromDateText = findViewById(R.id.fromDateText);
		toDateText = findViewById(R.id.toDateText);
		startDateText = findViewById(R.id.startDateText);
		startTimeText = findViewById(R.id.startTimeText);
		durationText = findViewById(R.id.durationText);
		endDateText = findViewById(R.id.endDateText);
		endTimeText = findViewById(R.id.endTimeText);
		narrationText = findViewById(R.id.narrationText);
		taskText = findViewById(R.id.taskText);
		projectText = findViewById(R.id.projectText);
		jobText = findViewById(R.id.jobText);
		costcenterText = findViewById(R.id.costcenterText);
		customerText = findViewById(R.id.customerText);
		partnerText = findViewById(R.id.partnerText);
		rateText = findViewById(R.id.rateText);
		valueText = findViewById(R.id.valueText);

//		tie allother widgets to java
		overTimeSpinner = findViewById(R.id.overTimeSpinner);
		billabilitySpinner = findViewById(R.id.billabilitySpinner);
		timeExpListView = findViewById(R.id.timeExpListView);
		totalCountLabel = findViewById(R.id.totalCountLabel);
		totalDurationLabel = findViewById(R.id.totalDurationLabel);
		addButton = findViewById(R.id.addButton);
		editButton = findViewById(R.id.editButton);
		copyButton = findViewById(R.id.copyButton);
		deleteButton = findViewById(R.id.deleteButton);
		saveButton = findViewById(R.id.saveButton);
		cancelButton = findViewById(R.id.cancelButton);
		fab = findViewById(R.id.fab);

//		set up from date and to date
		String yearString = Integer.toString(Calendar.getInstance().get(Calendar.YEAR));
		// Calendar months are zero-based, hence the +1. Month and day are zero-padded so
		// currentDate is always eight digits; the third month becomes "03".
		String monthString = Integer.toString((Calendar.getInstance().get(Calendar.MONTH))+1);
		if (monthString.length() == 1) {monthString = "0" + monthString;}
		String dayString = Integer.toString(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
		if (dayString.length() == 1) {dayString = "0" + dayString;}
		currentDate = yearString + monthString + dayString;

		// Restores the last list range the user picked. Without one, the range is just today.
		String lastFromDate = defaultSettings.getString("lastFromDate","");
		if (lastFromDate != null && !lastFromDate.equals("")) {
			fromDate = lastFromDate;
		} else {
			fromDate = currentDate;
		}

		String fromDateString = formatDate(fromDate);
		fromDateText.setText(fromDateString);

		String lastToDate = defaultSettings.getString("lastToDate","");
		if (lastToDate != null && !lastToDate.equals("")) {
			toDate = lastToDate;
		} else {
			toDate = currentDate;
		}

		String toDateString = formatDate(toDate);
		toDateText.setText(toDateString);

//		set up start date and end date
		startDate = fromDate;
		endDate = fromDate;

		String startDateString = formatDate(startDate);
		startDateText.setText(startDateString);

		String endDateString = startDateString;
		endDateText.setText(endDateString);

//		set up start time and end time
		defaultStartTime = defaultSettings.getString("defaultStartTime","");
		// Falls back to 0800 when no default start time is set. Later code takes substrings 0-2
		// and 2-4, so the setting has to be four digits.
		if (defaultStartTime == null || defaultStartTime.equals("")) {defaultStartTime = "0800";}

		startTime = defaultStartTime;
		endTime = defaultStartTime;

		// Splits HHmm into hour and minute for display: with 12-hour format "0800" shows as "08:00
		// am", with 24-hour as "08:00".
		String startTimeString = formatTime(startTime.substring(0, 2), startTime.substring(2, 4));
		startTimeText.setText(startTimeString);

		String endTimeString = formatTime(endTime.substring(0, 2), endTime.substring(2, 4));
		endTimeText.setText(endTimeString);

//		set up duration
		duration = "0000";
		duramin = 0;

		// Shows the empty duration as "00:00"; duramin is 0 to match.
		String y = duration.substring(0,2) + ":" + duration.substring(2,4);
		durationText.setText(y);

//		set up colors
		setColors();

//		setup arrays for list
		expTimeGroup = new ArrayList<HashMap<String, String>>();
		expTimeList = new ArrayList<HashMap<String, String>>();

//		initiate variables
		totalCount = 0;
		totalDuration = 0;

		groupBy = defaultSettings.getString("groupBy","");
		// Loads the rows for the range and grouping; its return value is not used. The adapter,
		// refreshTotalDisplay and the menu then read expTimeGroup, expTimeList, totalCount and
		// totalDuration.
		DB.fetchExpTimeList(fromDate,toDate,groupBy);

		expAdapter = new timeExpListAdapter(this,expTimeGroup,expTimeList);
		timeExpListView.setAdapter(expAdapter);

		refreshTotalDisplay();

//		tie tasks to adapter
		tasksList = new ArrayList<String>();
		// Fills each autocomplete field with its known values from DB. saveRecord later appends
		// new values to both the list and its adapter so suggestions stay current without a
		// reload.
		tasksList = DB.fetchTasks(tasksList);
		tasksAdapter = new ArrayAdapter(Main.this, R.layout.list_item, tasksList);
		taskText.setAdapter(tasksAdapter);

//		tie projects to adapter
		projectsList = new ArrayList<String>();
		projectsList = DB.fetchProjects(projectsList);
		projectsAdapter = new ArrayAdapter(Main.this, R.layout.list_item, projectsList);
		projectText.setAdapter(projectsAdapter);

//		tie jobs to adapter
		jobsList = new ArrayList<String>();
		jobsList = DB.fetchJobs(jobsList);
		jobsAdapter = new ArrayAdapter(Main.this, R.layout.list_item, jobsList);
		jobText.setAdapter(jobsAdapter);

//		tie costcenters to adapter
		costcentersList = new ArrayList<String>();
		costcentersList = DB.fetchCostcenters(costcentersList);
		costcentersAdapter = new ArrayAdapter(Main.this, R.layout.list_item, costcentersList);
		costcenterText.setAdapter(costcentersAdapter);

//		tie partners to adapter
		partnersList = new ArrayList<String>();
		partnersList = DB.fetchPartners(partnersList);
		partnersAdapter = new ArrayAdapter(Main.this, R.layout.list_item, partnersList);
		partnerText.setAdapter(partnersAdapter);

//		tie customers to adapter
		customersList = new ArrayList<String>();
		customersList = DB.fetchCustomers(customersList);
		customersAdapter = new ArrayAdapter(Main.this, R.layout.list_item, customersList);
		customerText.setAdapter(customersAdapter);

//		set up list column widths depending on screen width, if needed
		int screenWidthDp = getResources().getConfiguration().screenWidthDp;
		// Rounds density to a whole number, so a density of 2.625 counts as 3 in the width
		// calculation below.
		int deviceDensity = Math.round(Resources.getSystem().getDisplayMetrics().density);

//		set up list width
		ConstraintLayout.LayoutParams expListLayout = (ConstraintLayout.LayoutParams) timeExpListView.getLayoutParams();
		originalListViewWidth = expListLayout.width;
		// In landscape on screens wider than 450 dp, makes the list 4/5 of the screen width. For
		// example, 800 dp at density 2 gives 800*4/5*2 = 1280 px. If that exceeds the physical
		// pixel width, 4/5 of the pixel width is used instead.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (screenWidthDp > 450) {
				int listViewWidth = screenWidthDp*4/5*deviceDensity;
				if (listViewWidth > Math.round(Resources.getSystem().getDisplayMetrics().widthPixels)) {
					listViewWidth = Math.round(Resources.getSystem().getDisplayMetrics().widthPixels)*4/5;
				}
				expListLayout.width = listViewWidth;
				timeExpListView.setLayoutParams(expListLayout);
			}
		}

//		set up screen fields
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

//		set up visibility of fields & buttons
		clDates.setVisibility(View.VISIBLE);
		clList.setVisibility(View.VISIBLE);
		clTotals.setVisibility(View.VISIBLE);
		clTime.setVisibility(View.GONE);

		addButton.setVisibility(View.VISIBLE);
		editButton.setVisibility(View.GONE);
		deleteButton.setVisibility(View.GONE);
		copyButton.setVisibility(View.GONE);
		saveButton.setVisibility(View.GONE);
		cancelButton.setVisibility(View.GONE);

//		Set the user user name
		String userName = defaultSettings.getString("username","");
		userName = userName.replace("'","");
		// Asks for a user name only when none is stored. Apostrophes are stripped from both the
		// stored and the typed name, and input is limited to 30 characters.
		if (userName == null || userName.equals("")) {

//			Create the alert dialog to get user name
			final EditText userNameInput = new EditText(this);
			userNameInput.setHint(getResources().getString(R.string.usernameTitle));
			userNameInput.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			userNameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
			final AlertDialog.Builder userNameAlert = new AlertDialog.Builder(Main.this);
			userNameAlert.setTitle(getResources().getString(R.string.usernameTitle));
			userNameAlert.setView(userNameInput);
			userNameAlert.setMessage(getResources().getString(R.string.usernameMessage));
			userNameAlert.setIcon(android.R.drawable.ic_menu_myplaces);
			userNameAlert.setPositiveButton(getResources().getString(R.string.save), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					String title = userNameInput.getText().toString().replace("'","");
					// A blank entry stores "anon". A real name is also written to resource "r1" in
					// DB, the same resource id that saveRecord stamps on every record.
					if (title == null || title.length() <= 0) {
						defaultSettings.edit().putString("username", "anon").apply();
					} else {
						defaultSettings.edit().putString("username", title).apply();
						DB.editResource("r1",title);
					}
				}
			});

			// Cancelling stores nothing, so the prompt appears again on the next onCreate.
			userNameAlert.setNeutralButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
//					User cancelled - do nothing
				}
			});
			userNameAlert.show();

//			user name complete
		}

//		get time clash setting
		overlappingTimeCheck = defaultSettings.getString("overlappingTimeCheck","");
		// Normalises the setting so later checks only ever see "ON" or "OFF". Anything other than
		// "ON", including unexpected values, counts as "OFF".
		if (overlappingTimeCheck == null || overlappingTimeCheck.equals("")) {overlappingTimeCheck = "ON";}
		if (!overlappingTimeCheck.equals("ON")) {overlappingTimeCheck = "OFF";}

//		get install source
		String installer = getApplicationInfo().packageName;
		// getInstallerPackageName returns null when no installer is recorded. The placeholder
		// keeps the later contains() checks in the menu from failing on null.
		installSource = getPackageManager().getInstallerPackageName(installer);
		if (installSource == null) {installSource = "not found";}

//		Create the alert dialog - app info / terms - done at first run
		if (defaultSettings.getBoolean("isFirstRun",true)) {
			AlertDialog.Builder appInfo = new AlertDialog.Builder(Main.this);
			appInfo.setTitle(getResources().getString(R.string.aboutApp));
			appInfo.setMessage(R.string.appInfo);
			appInfo.setIcon(R.mipmap.ic_launcher);
			appInfo.setNegativeButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					defaultSettings.edit().putBoolean("isFirstRun", false).apply();
					dialog.cancel();
				}
			});

			appInfo.setPositiveButton(getResources().getString(R.string.terms), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					termsOfUsage();
				}
			});

			appInfo.show();

//			about complete
		}

//	add the onclick and long click actions on the list
		timeExpListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				HashMap<String, String> cghm;
				String groupId = expTimeGroup.get(groupPosition).get("groupId");

				// For rows grouped [A, B, A, A], tapping child 2 of group A skips index 0 (child
				// 0) and index 2 (child 1) and stops at index 3. If nothing matches, listPos stays
				// 0.
				int listPos = 0;
				int checkPos = 0;
				int groupCount = expTimeList.size();
				for(int a = 0; a < groupCount; a++) {
					cghm = expTimeList.get(a);
					String grp = cghm.get("groupId");
					if(grp.equals(groupId)) {
						if(checkPos == childPosition) {
							listPos = a;
							break;
						} else {
							checkPos ++;
						}
					}
				}

				// In long-press mode, a tap adds or removes a tick like another long press, rather
				// than opening the editor.
				if (longClicked != null && longClicked.equals("Y")) {
					longClickAction(listPos);
				} else {

					// With nothing ticked, ticks the row and opens it through the edit button's
					// click. editRecord sees cbCounter == 1 and removes that tick again, so the
					// tick only marks which row is being edited.
					if (cbCounter == 0) {

//					there were no cb clicked,so this must be a regular click
						HashMap<String, String> hm = expTimeList.get(listPos);
						cbCounter++;
						hm.put("checkBox", "ON");
						expTimeList.set(listPos, hm);
						expAdapter.notifyDataSetChanged();
						listPosition = listPos;
						editButton.performClick();

					} else {

						String ticked = "";
						// A tap on a different row moves the single tick to it, so cbCounter goes
						// down and back up and stays at 1.
						if (listPos != listPosition) {
//						we clicked on a new row, so tick that and untick the old one

							HashMap<String, String> hmOff = expTimeList.get(listPosition);
							cbCounter --;
							hmOff.put("checkBox","OFF");
							expTimeList.set(listPosition,hmOff);
							HashMap<String, String> hmOn = expTimeList.get(listPos);
							cbCounter ++;
							hmOn.put("checkBox","ON");
							expTimeList.set(listPos,hmOn);
							ticked = "ON";
						} else {
//						this row needs toggling
							HashMap<String, String> hm = expTimeList.get(listPosition);
							String tickStatus = hm.get("checkBox");
							if (tickStatus.equals("ON")) {
								tickStatus = "OFF";
								cbCounter--;
							} else {
								if (tickStatus.equals("OFF")) {
									tickStatus = "ON";
									cbCounter ++;
								}
							}
							hm.put("checkBox",tickStatus);
							expTimeList.set(listPosition,hm);
							ticked = tickStatus;
						}

						expAdapter.notifyDataSetChanged();

						// Opens the editor only when the tapped row ended up ticked. Tapping the
						// ticked row again just clears its tick.
						if (ticked.equals("OFF")) {
//						case where the ticked status is off, no further action required
						} else {
							listPosition = listPos;
							editButton.performClick();
						}
					}
				}

				// Returns false, so the list still runs its default child-click handling after
				// this.
				return false;
			}
		});

		// On an ExpandableListView, the id passed to a long click is the packed position. This
		// handler decodes it and handles only child rows; long presses on group headers return
		// false and fall through.
		timeExpListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				long packedPos = id;
				int itemType = ExpandableListView.getPackedPositionType(packedPos);
				if (itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD)
				{
					int groupPosition = ExpandableListView.getPackedPositionGroup(packedPos);
					int childPosition = ExpandableListView.getPackedPositionChild(packedPos);

//					inner steps to get actual list position
					HashMap<String, String> cghm;
					String groupId = expTimeGroup.get(groupPosition).get("groupId");

					int listPos = 0;
					int checkPos = 0;
					int groupCount = expTimeList.size();
					for(int a = 0; a < groupCount; a++) {
						cghm = expTimeList.get(a);
						String grp = cghm.get("groupId");
						if(grp.equals(groupId)) {
							if(checkPos == childPosition) {
								listPos = a;
								break;
							} else {
								checkPos ++;
							}
						}
					}

//					inner steps end

					listPosition = listPos;

					longClickAction(listPosition);
					return true;
				} else {
					return false;
				}
			}
		});

		// Shows rate and value only at position 1, which saveRecord stores as billable "Y".
		// Position 0 is saved as "N" and position 2 as "P", and neither keeps a rate.
		billabilitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0 || position == 2) {
					rateLabel.setVisibility(View.INVISIBLE);
					rateText.setVisibility(View.INVISIBLE);
					valueLabel.setVisibility(View.INVISIBLE);
					valueText.setVisibility(View.INVISIBLE);
				} else {
					rateLabel.setVisibility(View.VISIBLE);
					rateText.setVisibility(View.VISIBLE);
					valueLabel.setVisibility(View.VISIBLE);
					valueText.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});

		// Recomputes value from rate and the current duration as the user types. The isFocused
		// check means text set by code, such as the valueText watcher clearing this field, does
		// not trigger a recompute.
		rateText.addTextChangedListener(new TextWatcher() {

			String before = "";
			String after = "";

			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				before = charSequence.toString();
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				after = editable.toString();
				if (!before.equals(after)) {
					if(after.length() > 0 && rateText.isFocused()) {
						// Text that is no number yet, such as a lone decimal point, counts as no rate.
						Double hourRate = 0.0;
						try {
							hourRate = Double.parseDouble(after);
						} catch (NumberFormatException ex) {
						}
						// Computes value as rate per hour times minutes over 60: a rate of 30 over
						// 90 minutes gives 45.0. A zero or negative result blanks the value.
						Double calcValue = (hourRate * duramin) / 60;
						if (calcValue > 0) {
							String y = Double.toString(calcValue);
							valueText.setText(y);
						} else {
							valueText.setText("");
						}
					}
				}
			}

		});

		// Typing a value by hand clears the rate, since the two no longer agree. rateText is not
		// focused at that moment, so its own watcher does not fire back and the two watchers
		// cannot loop.
		valueText.addTextChangedListener(new TextWatcher() {

			String before = "";
			String after = "";

			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				before = charSequence.toString();
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				after = editable.toString();
				if (!before.equals(after)) {
					if(after.length() > 0 && valueText.isFocused()) {
						rateText.setText("");
					}
				}
			}

		});

		// Uses one listener for all seven text fields. It shows a field's clear icon only while
		// that field has focus.
		View.OnFocusChangeListener onFocus = new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				int viewId = view.getId();
				if (viewId == R.id.taskText) {
					if (hasFocus) {
						taskTextCancel.setVisibility(View.VISIBLE);
					} else {
						taskTextCancel.setVisibility(View.GONE);
					}
				} else if (viewId == R.id.narrationText) {
					if (hasFocus) {
						narrationTextCancel.setVisibility(View.VISIBLE);
					} else {
						narrationTextCancel.setVisibility(View.GONE);
					}
				} else if (viewId == R.id.projectText) {
					if (hasFocus) {
						projectTextCancel.setVisibility(View.VISIBLE);
					} else {
						projectTextCancel.setVisibility(View.GONE);
					}
				} else if (viewId == R.id.jobText) {
					if (hasFocus) {
						jobTextCancel.setVisibility(View.VISIBLE);
					} else {
						jobTextCancel.setVisibility(View.GONE);
					}
				} else if (viewId == R.id.costcenterText) {
					if (hasFocus) {
						costcenterTextCancel.setVisibility(View.VISIBLE);
					} else {
						costcenterTextCancel.setVisibility(View.GONE);
					}
				} else if (viewId == R.id.partnerText) {
					if (hasFocus) {
						partnerTextCancel.setVisibility(View.VISIBLE);
					} else {
						partnerTextCancel.setVisibility(View.GONE);
					}
				} else if (viewId == R.id.customerText) {
					if (hasFocus) {
						customerTextCancel.setVisibility(View.VISIBLE);
					} else {
						customerTextCancel.setVisibility(View.GONE);
					}
				}
			}
		};

		taskText.setOnFocusChangeListener(onFocus);
		narrationText.setOnFocusChangeListener(onFocus);
		projectText.setOnFocusChangeListener(onFocus);
		jobText.setOnFocusChangeListener(onFocus);
		costcenterText.setOnFocusChangeListener(onFocus);
		partnerText.setOnFocusChangeListener(onFocus);
		customerText.setOnFocusChangeListener(onFocus);

		// Sends the system back action to backPressedAction, which closes the entry form first and
		// only finishes the activity from the list view.
		OnBackPressedCallback callback = new OnBackPressedCallback(
				true
		) {
			@Override
			public void handleOnBackPressed() {
				backPressedAction();
			}
		};
		getOnBackPressedDispatcher().addCallback(this,callback);

		Window window = this.getWindow();
		// From API 29 (Q), asks the system to keep enough contrast behind the edge-to-edge
		// navigation and status bars.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
			window.setNavigationBarContrastEnforced(true);
		}
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			window.setStatusBarContrastEnforced(true);
		}

		// installCompatInsetsDispatch gives children the same insets dispatch on older API levels
		// as on newer ones.
		ViewGroupCompat.installCompatInsetsDispatch(clParent);
		ViewCompat.setOnApplyWindowInsetsListener(clParent, ((v, windowInsetsCompat) -> {
			// Turns system bar and display cutout insets into margins on the root layout.
			// Returning CONSUMED stops the same insets being applied again further down the view
			// tree.
			Insets insets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
			mlp.leftMargin = insets.left;
			mlp.bottomMargin = insets.bottom;
			mlp.rightMargin = insets.right;
			mlp.topMargin = insets.top;
			v.setLayoutParams(mlp);
			return WindowInsetsCompat.CONSUMED;
		}));

//		Initialize AdMob
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});

		// Creates the banner in code with an adaptive size from getAdSize and places it in the
		// rlAds container.
		bannerAdView = new AdView(this);
		AdSize adSize = getAdSize();
		bannerAdView.setAdSize(adSize);
		bannerAdView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		AdRequest adRequest = new AdRequest.Builder().build();
		bannerAdView.loadAd(adRequest);
		bannerAdView.setVisibility(View.VISIBLE);
		rlAds.addView(bannerAdView);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// If the shared lists or the adapter are missing here, recreate() reruns onCreate, which
		// builds them again before the screen is used.
		if (expTimeList == null || expAdapter == null) {
			recreate();
		}
		saveCounter = defaultSettings.getInt("saveCounter",saveCounter);
		// Re-reads the default start time, so a changed setting applies when returning to this
		// screen.
		defaultStartTime = defaultSettings.getString("defaultStartTime","");
		if (defaultStartTime == null || defaultStartTime.equals("")) {defaultStartTime = "0800";}
	}

	@Override
	protected void onResume() {
		super.onResume();
		saveCounter = defaultSettings.getInt("saveCounter",saveCounter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Persists saveCounter whenever the activity leaves the foreground, so the review
		// countdown survives restarts.
		defaultSettings.edit().putInt("saveCounter", saveCounter).apply();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

//		set up list column widths depending on screen width, if needed
		int screenWidthDp = newConfig.screenWidthDp;
		int deviceDensity = Math.round(Resources.getSystem().getDisplayMetrics().density);

//		set up list width
		ConstraintLayout.LayoutParams expListLayout = (ConstraintLayout.LayoutParams) timeExpListView.getLayoutParams();
		// Repeats the landscape width rule from onCreate for the new configuration. Any other
		// orientation restores the inflated width saved in originalListViewWidth.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (screenWidthDp > 450) {
				int listViewWidth = screenWidthDp*4/5*deviceDensity;
				if (listViewWidth > Math.round(Resources.getSystem().getDisplayMetrics().widthPixels)) {
					listViewWidth = Math.round(Resources.getSystem().getDisplayMetrics().widthPixels)*4/5;
				}
				expListLayout.width = listViewWidth;
			}
		} else {
			expListLayout.width = originalListViewWidth;
		}
		timeExpListView.setLayoutParams(expListLayout);
	}

	/**
	 * Escape cancels and Enter or numpad Enter saves, but only while the entry form is visible.
	 * These keys are reported as handled in either case.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_ESCAPE) {
			if (clTime.getVisibility() == View.VISIBLE) {
				cancelButton.performClick();
			}
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			if (clTime.getVisibility() == View.VISIBLE) {
				saveButton.performClick();
			}
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
			if (clTime.getVisibility() == View.VISIBLE) {
				saveButton.performClick();
			}
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Toggles the tick on the row at cpos and shows the selection buttons: delete, cancel, and
	 * edit and copy while exactly one row is ticked.
	 */
	public void longClickAction(int cpos) {
		longClicked = "Y";
		addButton.setVisibility(View.GONE);
		editButton.setVisibility(View.VISIBLE);
		deleteButton.setVisibility(View.VISIBLE);
		copyButton.setVisibility(View.VISIBLE);
		saveButton.setVisibility(View.GONE);
		cancelButton.setVisibility(View.VISIBLE);

		HashMap<String, String> hm = expTimeList.get(cpos);
		String tickStatus = hm.get("checkBox");
		if (tickStatus.equals("OFF")) {
			tickStatus = "ON";
			cbCounter ++;
		} else {
			tickStatus = "OFF";
			cbCounter --;
		}
		hm.put("checkBox",tickStatus);
		expTimeList.set(cpos,hm);
		expAdapter.notifyDataSetChanged();

		// Edit and copy act on a single row, so they are hidden once more than one row is ticked.
		if (cbCounter > 1) {
			editButton.setVisibility(View.GONE);
			copyButton.setVisibility(View.GONE);
		} else {
			editButton.setVisibility(View.VISIBLE);
			copyButton.setVisibility(View.VISIBLE);
		}

//		the last box has been unclicked
		if (cbCounter == 0) {
			// Leaves selection mode before cancelling. cancelRecord then finds cbCounter already 0
			// and skips its clearing loop.
			longClicked = "";
			cancelButton.performClick();
		}
	}

	/**
	 * Picks the screen's dark, mid and light background colours plus a row highlight colour, and
	 * the matching picker dialog theme.
	 */
	public void setColors() {
//		setup background colors depending on theme
		if (currentNightMode == Configuration.UI_MODE_NIGHT_YES) {
			darkCol = getResources().getColor(R.color.darkG);
			midCol = getResources().getColor(R.color.midG);
			lightCol = getResources().getColor(R.color.lightG);
			rowSelectCol = getResources().getColor(R.color.black);
			pickerDialog_style = android.R.style.Theme_DeviceDefault_Dialog;
		}
		else {
			// In light mode, the palette follows the quarter of the hour at the moment of the
			// call: minutes 0-14 blue, 15-29 yellow, 30-44 pink, 45-59 green. At minute 37 the
			// screen turns pink. Each reload calls this again, so the colours can change then.
			int datetimeMinute = Calendar.getInstance().get(Calendar.MINUTE);
			if (datetimeMinute >= 0 && datetimeMinute <=14) {
				darkCol = getResources().getColor(R.color.darkBlue);
				midCol = getResources().getColor(R.color.midBlue);
				lightCol = getResources().getColor(R.color.lightBlue);
			}
			if (datetimeMinute >= 15 && datetimeMinute <=29) {
				darkCol = getResources().getColor(R.color.darkYellow);
				midCol = getResources().getColor(R.color.midYellow);
				lightCol = getResources().getColor(R.color.lightYellow);
			}
			if (datetimeMinute >= 30 && datetimeMinute <=44) {
				darkCol = getResources().getColor(R.color.darkPink);
				midCol = getResources().getColor(R.color.midPink);
				lightCol = getResources().getColor(R.color.lightPink);
			}
			if (datetimeMinute >= 45 && datetimeMinute <=59) {
				darkCol = getResources().getColor(R.color.darkGreen);
				midCol = getResources().getColor(R.color.midGreen);
				lightCol = getResources().getColor(R.color.lightGreen);
			}
			rowSelectCol = getResources().getColor(R.color.lightGrey);
			pickerDialog_style = android.R.style.Theme_DeviceDefault_Light_Dialog;
		}

		clParent.setBackgroundColor(darkCol);
		clList.setBackgroundColor(midCol);
		clTime.setBackgroundColor(midCol);
		// Stores the chosen colours in preferences under lightCol, midCol, darkCol and
		// rowSelectCol, where any code with these preferences can read them.
		defaultSettings.edit().putInt("lightCol",lightCol).apply();
		defaultSettings.edit().putInt("midCol",midCol).apply();
		defaultSettings.edit().putInt("darkCol",darkCol).apply();
		defaultSettings.edit().putInt("rowSelectCol",rowSelectCol).apply();
	}

	/**
	 * Opens a date picker for whichever date field was tapped. The chosen date is written back as
	 * yyyyMMdd and as display text, and the next picker in the chain is opened.
	 */
	public void showDatePicker(View view) {
//		set up caller and message
		pickerCaller = "fromDt";
		String dpTitle = getResources().getString(R.string.selectFromDate);

//		set up the caller so that I know which field I am setting
		int viewId = view.getId();
		if (viewId == R.id.fromDateText) {
			pickerCaller = "fromDt";
		} else if (viewId == R.id.toDateText) {
			pickerCaller = "toDt";
		} else if (viewId == R.id.startDateText) {
			pickerCaller = "startDt";
		} else if (viewId == R.id.endDateText) {
			pickerCaller = "endDt";
		}

//		set the default date depending on the caller
		String defaultDate = currentDate;
		// Starts the picker on the field's current value. Only an unexpected view id falls back to
		// the from date.
		if (pickerCaller.equals("fromDt")) {
			dpTitle = getResources().getString(R.string.selectFromDate);
			defaultDate = fromDate;
		}
		if (pickerCaller.equals("toDt")) {
			dpTitle = getResources().getString(R.string.selectToDate);
			defaultDate = toDate;
		}
		if (pickerCaller.equals("startDt")) {
			dpTitle = getResources().getString(R.string.selectStartDate);
			defaultDate = startDate;
		}
		if (pickerCaller.equals("endDt")) {
			dpTitle = getResources().getString(R.string.selectEndDate);
			defaultDate = endDate;
		}

//		get default date and time and get the dialog going
		int year = Integer.parseInt(defaultDate.substring(0,4));
		int month = Integer.parseInt(defaultDate.substring(4,6));
		month = month-1;
		int day = Integer.parseInt(defaultDate.substring(6,8));

		DatePickerDialog datePicker = new DatePickerDialog(this,pickerDialog_style, new DatePickerDialog.OnDateSetListener() {

			// Guards the callback so its body runs at most once for this dialog instance.
			boolean pickerDone = Boolean.FALSE;

			@Override
			public void onDateSet(DatePicker view, int selectedyear, int selectedmonth, int selectedday) {

				if (pickerDone == Boolean.FALSE) {

					pickerDone = Boolean.TRUE;

					String year = Integer.toString(selectedyear);
					String month = Integer.toString(selectedmonth+1);
					if (month.length()==1) {month = "0" + month;}
					String day = Integer.toString(selectedday);
					if (day.length()==1) {day = "0" + day;}

					// Rebuilds yyyyMMdd from the picker, zero-padding month and day to keep the
					// eight-digit form.
					String pickedDate = year + month + day;
					String displayDate = formatDate(pickedDate);

					// A new from date later than the to date drags the to date along, so the range
					// is never inverted. The to-date field is then clicked to chain into it, and
					// the list is reloaded.
					if (pickerCaller.equals("fromDt") && fromDate != pickedDate) {
						fromDateText.setText(displayDate);
						fromDate = pickedDate;
						defaultSettings.edit().putString("lastFromDate", fromDate).apply();
						if (Integer.parseInt(pickedDate) > Integer.parseInt(toDate)) {
							toDateText.setText(displayDate);
							toDate = pickedDate;
							defaultSettings.edit().putString("lastToDate", toDate).apply();
						}
						toDateText.performClick();
						loadTimeList();
					}

					// Mirrors the from-date case: a to date before the from date pulls the from
					// date back to it, and the list is reloaded.
					if (pickerCaller.equals("toDt") && toDate != pickedDate) {
						toDateText.setText(displayDate);
						toDate = pickedDate;
						defaultSettings.edit().putString("lastToDate", toDate).apply();
						if (Integer.parseInt(pickedDate) < Integer.parseInt(fromDate)) {
							fromDateText.setText(displayDate);
							fromDate = pickedDate;
							defaultSettings.edit().putString("lastFromDate", fromDate).apply();
						}
						loadTimeList();
					}

					// Moving the start to a later day resets the start time to the default.
					// setFurtherDatesTimes then recomputes the duration or the end, and clicking
					// the start-time field chains to the time picker.
					if (pickerCaller.equals("startDt")) {
						if (startDate != pickedDate) {
							if (Integer.parseInt(pickedDate) > Integer.parseInt(startDate)) {
								startTime = defaultStartTime;
								startTimeText.setText(formatTime(startTime.substring(0, 2), startTime.substring(2, 4)));
							}
							startDateText.setText(displayDate);
							startDate = pickedDate;
							startChanged = "X";
							setFurtherDatesTimes();
						}
						startTimeText.performClick();
					}

					// Marks the end as changed so setFurtherDatesTimes recomputes the duration
					// from start to end, then chains to the end-time field.
					if (pickerCaller.equals("endDt")) {
						if (endDate != pickedDate) {
							endDateText.setText(displayDate);
							endDate = pickedDate;
							endChanged = "X";
							setFurtherDatesTimes();
						}
						endTimeText.performClick();
					}
				}
			}
		}, year, month, day);

		datePicker.setTitle(dpTitle);
		datePicker.show();
	}

	/**
	 * Opens a time picker for the start or end time and writes the choice back as HHmm and as
	 * display text.
	 */
	public void showTimePicker(View view) {

//		set up caller and message
		pickerCaller = "startTime";
		String tpTitle = getResources().getString(R.string.selectStartTime);

//		set up the caller so that I know which field I am setting
		int viewId = view.getId();
		if (viewId == R.id.startTimeText) {
			pickerCaller = "startTime";
		} else if (viewId == R.id.endTimeText) {
			pickerCaller = "endTime";
		}

//		set up title and defaulttime
		String defaultTime = startTime;
		if (pickerCaller.equals("startTime")) {
			tpTitle = getResources().getString(R.string.selectStartTime);
			defaultTime = startTime;
		}
		if (pickerCaller.equals("endTime")) {
			tpTitle = getResources().getString(R.string.selectEndTime);
			defaultTime = endTime;
		}

//		get the default time set up for timepicker dislog
		int hour24 = Integer.parseInt(defaultTime.substring(0, 2));
		int minute = Integer.parseInt(defaultTime.substring(2, 4));

//		display time according to user pattern
		Boolean is24Hour = Boolean.FALSE;
		// Shows the picker in 24-hour mode only when the user format is "24"; the callback always
		// receives a 0-23 hour either way.
		if ((userTimeFormat != null) && (userTimeFormat.equals("24"))) {
			is24Hour = Boolean.TRUE;
		}

//		get the dialog going
		TimePickerDialog timePicker = new TimePickerDialog(this,pickerDialog_style,new TimePickerDialog.OnTimeSetListener() {

			boolean pickerDone = Boolean.FALSE;

			@Override
			public void onTimeSet(TimePicker view, int selectedhour24, int selectedminute) {

				if (pickerDone == Boolean.FALSE) {
					pickerDone = Boolean.TRUE;

					String hour = Integer.toString(selectedhour24);
					if (hour.length()==1) {hour = "0"+hour;}
					String minute = Integer.toString(selectedminute);
					if (minute.length()==1) {minute = "0"+minute;}

					String pickedTime = hour+minute;
					String displayTime = formatTime(hour, minute);

					// After a start time is chosen, clicking the end-date field continues the
					// chain start date, start time, end date, end time.
					if (pickerCaller.equals("startTime")) {
						if (startTime != pickedTime) {
							startTimeText.setText(displayTime);
							startTime = pickedTime;
							startChanged = "X";
							setFurtherDatesTimes();
						}
						endDateText.performClick();
					}

					if (pickerCaller.equals("endTime") && endTime != pickedTime) {
						endTimeText.setText(displayTime);
						endTime = pickedTime;
						endChanged = "X";
						setFurtherDatesTimes();
					}
				}
			}
		},hour24,minute,is24Hour);

		timePicker.setTitle(tpTitle);
		timePicker.show();
	}

	/**
	 * Uses a 24-hour time picker to choose a duration, so hours run 0-23 and the longest pickable
	 * duration is 23:59. The Holo style is chosen from the night mode captured in onCreate.
	 */
	public void showDurationPicker(View view) {

//		set up title
		String tpTitle = getResources().getString(R.string.selectDuration);

//		get the default time set up for timepicker dislog
		int hour24 = Integer.parseInt(duration.substring(0, 2));
		int minute = Integer.parseInt(duration.substring(2, 4));
		Boolean is24Hour = Boolean.TRUE;

//		calculate as to which theme to use for the timepicker dialog
		int timePickerStyle = android.R.style.Theme_Holo_Light_Dialog;
		if (currentNightMode == Configuration.UI_MODE_NIGHT_YES) {timePickerStyle = android.R.style.Theme_Holo_Dialog;}

//		get the duration picker going
		TimePickerDialog timePicker = new TimePickerDialog(this,timePickerStyle,new TimePickerDialog.OnTimeSetListener() {

			boolean pickerDone = Boolean.FALSE;

			@Override
			public void onTimeSet(TimePicker view, int selectedhour24, int selectedminute) {

				if (pickerDone == Boolean.FALSE) {
					pickerDone = Boolean.TRUE;

					String hour = Integer.toString(selectedhour24);
					if (hour.length()==1) {hour = "0"+hour;}
					String minute = Integer.toString(selectedminute);
					if (minute.length()==1) {minute = "0"+minute;}

					String pickedDur = hour+minute;
					if (duration != pickedDur) {
						durationText.setText(hour+":"+minute);
						duration = pickedDur;
						// Keeps duramin in step with the HHmm duration: 01:45 gives 1*60+45 = 105.
						// Marking the duration as changed makes setFurtherDatesTimes move the end.
						duramin = (selectedhour24*60)+selectedminute;
						durationChanged = "X";
						setFurtherDatesTimes();
					}
				}
			}
		},hour24,minute,is24Hour);

		timePicker.setTitle(tpTitle);
		timePicker.show();
	}

	/**
	 * Brings start, end, duration and value back into agreement after a picker change. With a
	 * saved last duration, a new entry's end follows from it. A changed duration moves the end. A
	 * changed start or end recomputes the duration, or, if the end would fall before the start,
	 * copies the changed side over the other.
	 */
	public void setFurtherDatesTimes() {

		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");

//		set up the from date and from time from the start field
		Date date1 = new Date();
		// If parsing fails, date1 stays at the current moment.
		try {
			date1 = formatter.parse(startDate + startTime);
		} catch(ParseException ex) {
		}

		Date date2 = new Date();

	/*	for a new record, take the previously saved duration
	 and derive the end date and time from the start
	*/
		String checkDur = defaultSettings.getString("lastDuration","");
		// For a new entry whose end the user has not set, derives the end from start plus the last
		// saved duration, so moving the start shifts the whole entry.
		if(saveCaller.equals("addRecord") && endChanged.equals("") && checkDur != null && !checkDur.equals("")) {

//	starting date and time accounted for, now add the duration
			String dg = checkDur;
			int hrNum = Integer.parseInt(dg.substring(0,2));
			int minNum = Integer.parseInt(dg.substring(2,4));
			int hrInMin = hrNum*60;
			int duraMin = hrInMin + minNum;

//	setting an instance and adding minutes in that instance
			Calendar cal = Calendar.getInstance();
			cal.setTime(date1);
			// Adds the minutes through Calendar so day and month roll over: a start of 2300 with
			// 90 minutes ends at 0030 on the next day.
			cal.add(Calendar.MINUTE, duraMin);
			date2 = cal.getTime();
			String yearString = Integer.toString(cal.get(Calendar.YEAR));
			String monthString = Integer.toString((cal.get(Calendar.MONTH))+1);
			if (monthString.length() == 1) {monthString = "0" + monthString;}
			String dayString = Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
			if (dayString.length() == 1) {dayString = "0" + dayString;}
			endDate = yearString + monthString + dayString;
			String hourString = Integer.toString(cal.get(Calendar.HOUR_OF_DAY));
			if (hourString.length() == 1) {hourString = "0" + hourString;}
			String minuteString = Integer.toString(cal.get(Calendar.MINUTE));
			if (minuteString.length() == 1) {minuteString = "0" + minuteString;}
			endTime = hourString + minuteString;
			endDateText.setText(formatDate(endDate));
			endTimeText.setText(formatTime(hourString, minuteString));

		} else {

//		adding, save return case, use existing endDate and endTime
			try {
				date2 = formatter.parse(endDate + endTime);
			} catch(ParseException ex) {
			}
		}

		// A changed duration sets the end to start plus duramin, for example 0930 + 105 minutes =
		// 1115. The markers are cleared here, so the start/end block below is skipped.
		if (!durationChanged.equals("")) {

//			now add the duration to the start
			int minNum = duramin;
//			setting an instance and adding minutes in that instance
			Calendar cal = Calendar.getInstance();
			cal.setTime(date1);
			cal.add(Calendar.MINUTE, minNum);

//			set the endDate and endTime
			String yearString = Integer.toString(cal.get(Calendar.YEAR));
			String monthString = Integer.toString((cal.get(Calendar.MONTH))+1);
			if (monthString.length() == 1) {monthString = "0" + monthString;}
			String dayString = Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
			if (dayString.length() == 1) {dayString = "0" + dayString;}
			endDate = yearString + monthString + dayString;
			String hourString = Integer.toString(cal.get(Calendar.HOUR_OF_DAY));
			if (hourString.length() == 1) {hourString = "0" + hourString;}
			String minuteString = Integer.toString(cal.get(Calendar.MINUTE));
			if (minuteString.length() == 1) {minuteString = "0" + minuteString;}
			endTime = hourString + minuteString;

			String displayDate = formatDate(endDate);
			endDateText.setText(displayDate);
			String displayTime = formatTime(hourString, minuteString);
			endTimeText.setText(displayTime);


			startChanged = "";
			durationChanged = "";
			endChanged = "";
		}

		// Runs only when the start or the end was changed. Duration is then derived from the two
		// instants instead of kept.
		if (!startChanged.equals("") || !endChanged.equals("")) {

			// The end counts as valid when it is on the same day at or after the start time, or on
			// a later day.
			if ((startDate.equals(endDate) && Integer.parseInt(endTime) >= Integer.parseInt(startTime))
					|| (Integer.parseInt(endDate) > Integer.parseInt(startDate))) {
//				all good now, change duration
				long diff = date2.getTime() - date1.getTime();
				if (diff < 0) {
					diff = -diff;
				}
				// Converts milliseconds to whole minutes and splits them into HHmm: 0930 to 1115
				// is 105 minutes, giving "0145" and "01:45". At 100 hours or more the hour part
				// has more than two digits.
				Long minutes = TimeUnit.MINUTES.convert(diff,TimeUnit.MILLISECONDS);
				duramin = minutes.intValue();

				int hr = duramin / 60;
				String hour = Integer.toString(hr);
				if (hour.length() == 1) {hour = "0" + hour;}

				int mn = duramin - (hr*60);
				String minu = Integer.toString(mn);
				if (minu.length() == 1) {minu = "0" + minu;}

//			set the display time
				duration = hour + minu;
				durationText.setText(hour + ":" + minu);

			} else {
//			case where end date and time is earlier than start date and time
//			reset the one that was changed

				if (!startChanged.equals("")) {
//				we changed starttime, so equate end time
					endDate = startDate;
					endTime = startTime;
					endDateText.setText(startDateText.getText());
					endTimeText.setText(startTimeText.getText());
				} else {
//				we changed end time, so equate start time
					startDate = endDate;
					startTime = endTime;
					startDateText.setText(endDateText.getText());
					startTimeText.setText(endTimeText.getText());
				}
			}

//		clear the change markers
			startChanged = "";
			durationChanged = "";
			endChanged = "";
		}


//		calculate value based on the rate text as it may have to change
		String rate = rateText.getText().toString();
		if (rate.length() > 0) {
			Double hourRate = 0.0;
			try {
				hourRate = Double.parseDouble(rate);
			} catch (NumberFormatException ex) {
			}
			Double calcValue = (hourRate * duramin) / 60;
			if (calcValue > 0) {
				String y = Double.toString(calcValue);
				valueText.setText(y);
			} else {
				valueText.setText("");
			}
		}
	}

	/**
	 * Reloads the list for the current range and grouping, clearing the shared lists and totals
	 * first so the fetch starts from empty. Any ticks are lost because the rows are rebuilt.
	 */
	public void loadTimeList() {

		setColors();

//		clear the arrays, initiate the vars and reload
		expTimeList.clear();
		expTimeGroup.clear();
		totalCount = 0;
		totalDuration = 0;

		DB.fetchExpTimeList(fromDate,toDate,groupBy);
		expAdapter.notifyDataSetChanged();

		refreshTotalDisplay();
		// Calls invalidateOptionsMenu so onPrepareOptionsMenu runs again and print and share
		// follow the new row count.
		invalidateOptionsMenu();
		Snackbar.make(clList, getResources().getString(R.string.listReloaded),  Snackbar.LENGTH_SHORT)
				.setAction(null, null).show();

	}

	/**
	 * Prepares the form for a new entry. The start continues from the last saved end, the end
	 * follows from the last duration, and optional sections open only where the last saved entry
	 * had values.
	 */
	public void addRecord(View view) {

		saveCaller = "addRecord";

		entryLabel.setText(String.format("%s %s", getResources().getString(R.string.newTime), getResources().getString(R.string.timeEntry)));

		clDates.setVisibility(View.GONE);
		clList.setVisibility(View.GONE);
		clTotals.setVisibility(View.GONE);

		clTime.setVisibility(View.VISIBLE);
		fab.setTag("OFF");
		fab.setImageResource(android.R.drawable.arrow_down_float);

		// Uses the end of the last saved entry as the new start, so consecutive entries line up
		// without gaps.
		String lastEndDate = defaultSettings.getString("lastEndDate","");
		if (lastEndDate != null && !lastEndDate.equals("")) {
			startDate = lastEndDate;
			String displayDate = formatDate(lastEndDate);
			startDateText.setText(displayDate);
		}

		String lastEndTime = defaultSettings.getString("lastEndTime","");
		if (lastEndTime != null && !lastEndTime.equals("")) {
			startTime = lastEndTime;
			String displayTime = formatTime(startTime.substring(0,2),startTime.substring(2,4));
			startTimeText.setText(displayTime);
		}

		// Keeps the starting duration in minutes for the value calculation below; it stays 0 when
		// no duration has been saved.
		int startingDuramin = 0;
		String lastDuration =  defaultSettings.getString("lastDuration","");
		if (lastDuration != null && !lastDuration.equals("")) {
			duration = lastDuration;
			String displayDuration = duration.substring(0,2)+":"+duration.substring(2,4);
			durationText.setText(displayDuration);
			// Turns "0145" into 1*60 + 45 = 105 minutes, and sets the end 105 minutes after the
			// start the same way setFurtherDatesTimes does.
			startingDuramin = (Integer.parseInt(duration.substring(0,2))*60)+Integer.parseInt(duration.substring(2,4));
			duramin = startingDuramin;

//		now set the end date and end time depending on this start date and time and duration that has been set

			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");

			String fDate = startDate;
			String fTime = startTime;

//		set up the from date and from time from the start field
			Date date1 = new Date();
			try {
				date1 = formatter.parse(fDate + fTime);
			} catch (ParseException ex) {
			}

//		starting date and time accounted for, now add the duration
			int hrNum = Integer.parseInt(lastDuration.substring(0, 2));
			int minNum = Integer.parseInt(lastDuration.substring(2, 4));
			int hrInMin = hrNum * 60;
			int duraMin = hrInMin + minNum;

//		setting an instance and adding minutes in that instance
			Calendar cal = Calendar.getInstance();
			cal.setTime(date1);
			cal.add(Calendar.MINUTE, duraMin);
			String yearString = Integer.toString(cal.get(Calendar.YEAR));
			String monthString = Integer.toString((cal.get(Calendar.MONTH)) + 1);
			if (monthString.length() == 1) {monthString = "0" + monthString;}
			String dayString = Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
			if (dayString.length() == 1) {dayString = "0" + dayString;}
			endDate = yearString + monthString + dayString;
			String hourString = Integer.toString(cal.get(Calendar.HOUR_OF_DAY));
			if (hourString.length() == 1) {hourString = "0" + hourString;}
			String minuteString = Integer.toString(cal.get(Calendar.MINUTE));
			if (minuteString.length() == 1) {minuteString = "0" + minuteString;}
			endTime = hourString + minuteString;

			String displayEndDate = formatDate(endDate);
			endDateText.setText(displayEndDate);
			String displayEndTime = formatTime(hourString, minuteString);
			endTimeText.setText(displayEndTime);
		}

//		set up other fields
		narrationText.setText("");

		// When the reuseTask setting is on, prefills the last task; otherwise the task field
		// starts blank.
		String reuseTask = defaultSettings.getString("reuseTask","");
		if (reuseTask == null || reuseTask.equals("") || reuseTask.equals("OFF")) {
			taskText.setText("");
		} else {
			String lastTask = defaultSettings.getString("lastTask","");
			if (lastTask != null && !lastTask.equals("")) {
				taskText.setText(lastTask);
			} else {
				taskText.setText("");
			}
		}

		// Opens each optional section only if the last saved entry used it. The fab can still
		// expand them all.
		String lastProject = defaultSettings.getString("lastProject","");
		if (lastProject != null && !lastProject.equals("")) {
			clProject.setVisibility(View.VISIBLE);
		} else {
			clProject.setVisibility(View.GONE);
			lastProject = "";
		}
		projectText.setText(lastProject);

		String lastCostcenter = defaultSettings.getString("lastCostcenter","");
		if (lastCostcenter != null && !lastCostcenter.equals("")) {
			clCostcenter.setVisibility(View.VISIBLE);
		} else {
			clCostcenter.setVisibility(View.GONE);
			lastCostcenter = "";
		}
		costcenterText.setText(lastCostcenter);

		String lastJob = defaultSettings.getString("lastJob","");
		if (lastJob != null && !lastJob.equals("")) {
			clJob.setVisibility(View.VISIBLE);
		} else {
			clJob.setVisibility(View.GONE);
			lastJob = "";
		}
		jobText.setText(lastJob);

		String lastCustomer = defaultSettings.getString("lastCustomer","");
		if (lastCustomer == null) {lastCustomer = "";}
		String lastPartner = defaultSettings.getString("lastPartner","");
		if (lastPartner == null) {lastPartner = "";}
		if (lastCustomer.equals("") && lastPartner.equals("")) {
			clCustomer.setVisibility(View.GONE);
		} else {
			clCustomer.setVisibility(View.VISIBLE);
		}
		customerText.setText(lastCustomer);
		partnerText.setText(lastPartner);

		String lastBillable = defaultSettings.getString("lastBillable","");
		if (lastBillable == null) {lastBillable = "";}
		String lastRate = defaultSettings.getString("lastRate","");
		if (lastRate == null) {lastRate = "";}
		// Hides billing when the last entry had no rate and was either unset or "P", which matches
		// spinner position 2.
		if (lastRate.equals("") && (lastBillable.equals("") || lastBillable.equals("P"))) {
			clBillability.setVisibility(View.GONE);
		} else {
			clBillability.setVisibility(View.VISIBLE);
		}

		// Maps stored billable codes back to spinner positions: "Y" to 1, "N" to 0, anything else
		// to 2.
		if (lastBillable.equals("Y")) {
			billabilitySpinner.setSelection(1);
		} else if (lastBillable.equals("N")) {
			billabilitySpinner.setSelection(0);
		} else {
			billabilitySpinner.setSelection(2);
		}
		rateText.setText(lastRate);
		if (!lastRate.equals("")) {
			Double hourRate = 0.0;
			try {
				hourRate = Double.parseDouble(lastRate);
			} catch (NumberFormatException ex) {
			}
			Double calcValue = (hourRate * startingDuramin) / 60;
			if (calcValue > 0) {
				String y = Double.toString(calcValue);
				valueText.setText(y);
			} else {
				valueText.setText("");
			}
		} else {
			valueText.setText("");
		}

//		set up visibility of fields & buttons
		addButton.setVisibility(View.GONE);
		editButton.setVisibility(View.GONE);
		deleteButton.setVisibility(View.GONE);
		copyButton.setVisibility(View.GONE);
		saveButton.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.VISIBLE);

		invalidateOptionsMenu();
	}

	/**
	 * Loads the row at listPosition into the form for editing. A view tagged "1" instead starts a
	 * new entry copied from that row, placed at the last saved end time.
	 */
	public void editRecord(View view) {

		saveCaller = "editRecord";
		entryLabel.setText(String.format("%s %s", getResources().getString(R.string.edit), getResources().getString(R.string.timeEntry)));
		String fromButton = "";
		// Tag "1" switches saveCaller to "addRecord", so saving inserts a new record instead of
		// replacing this one.
		if (view.getTag() != null) {
			fromButton = view.getTag().toString();
			if (fromButton.equals("1")) {
				saveCaller = "addRecord";
				entryLabel.setText(String.format("%s %s", getResources().getString(R.string.newTime), getResources().getString(R.string.timeEntry)));
			}
		}

		clDates.setVisibility(View.GONE);
		clList.setVisibility(View.GONE);
		clTotals.setVisibility(View.GONE);

		clTime.setVisibility(View.VISIBLE);
		fab.setTag("OFF");
		fab.setImageResource(android.R.drawable.arrow_down_float);

		HashMap<String, String> hm = expTimeList.get(listPosition);

		// In selection mode, edits the first ticked row. hm and listPosition are moved to it by
		// the scan.
		if (longClicked != null && !longClicked.equals("")) {
//		take the first ticked row
			int x = expTimeList.size();
			String tickStatus = "";
			for (int i = 0; i < x; i++) {
				hm = expTimeList.get(i);
				tickStatus = hm.get("checkBox");
				if (tickStatus.equals("ON")) {
					listPosition = i;
					break;
				}
			}
		}
		// A single tick was only a marker for the row being edited, so it is cleared here and
		// selection mode ends. With several ticks, they are left as they are.
		if(cbCounter == 1) {
			hm.put("checkBox", "OFF");
			cbCounter --;
			expTimeList.set(listPosition,hm);
			expAdapter.notifyDataSetChanged();
			longClicked = "";
		}

		// Missing fields become empty strings. Overtime defaults to "N" and billable to "P", the
		// codes the spinners map to positions 0 and 2.
		String uniqueId = hm.get("id");
		String resId = hm.get("resid");
		if (resId == null || resId.equals("")) {resId = "";}
		String startDate = hm.get("fdate");
		if (startDate == null) {startDate = "";}
		String startTime = hm.get("ftime");
		if (startTime == null) {startTime = "";}
		String endDate = hm.get("tdate");
		if (endDate == null) {endDate = "";}
		String endTime = hm.get("ttime");
		if (endTime == null) {endTime = "";}
		String duration = hm.get("duration");
		if (duration == null) {duration = "";}
		String duramin = hm.get("duramin");
		if (duramin == null) {duramin = "";}
		String task = hm.get("task");
		if (task == null) {task = "";}
		String project = hm.get("project");
		if (project == null) {project = "";}
		String job = hm.get("job");
		if (job == null) {job = "";}
		String costcenter = hm.get("costcenter");
		if (costcenter == null) {costcenter = "";}
		String partner = hm.get("partner");
		if (partner == null) {partner = "";}
		String customer = hm.get("customer");
		if (customer == null) {customer = "";}
		String actual = hm.get("actual");
		String overTime = hm.get("overtime");
		if (overTime == null) {overTime = "N";}
		String billable = hm.get("billable");
		if (billable == null) {billable = "P";}
		String rate = hm.get("rate");
		if (rate == null) {rate = "";}
		String curr = hm.get("curr");
		String value = hm.get("value");
		if (value == null) {value = "";}
		String narration = hm.get("narration");
		if (narration == null) {narration = "";}
		String c1 = hm.get("c1");
		String c2 = hm.get("c2");
		String c3 = hm.get("c3");
		String c4 = hm.get("c4");
		String c5 = hm.get("c5");

		if (!startDate.equals("")) {
			this.startDate = startDate;
			String displayDate = formatDate(this.startDate);
			startDateText.setText(displayDate);
		}

		if (!startTime.equals("")) {
			this.startTime = startTime;
			String displayTime = formatTime(this.startTime.substring(0,2),this.startTime.substring(2,4));
			startTimeText.setText(displayTime);
		}

		if (!endDate.equals("")) {
			this.endDate = endDate;
			String displayDate = formatDate(this.endDate);
			endDateText.setText(displayDate);
		}

		if (!endTime.equals("")) {
			this.endTime = endTime;
			String displayTime = formatTime(this.endTime.substring(0,2),this.endTime.substring(2,4));
			endTimeText.setText(displayTime);
		}

		// A stored duration is expected to come with a numeric duramin. An empty duration resets
		// both to zero.
		if (!duration.equals("")) {
			this.duration = duration;
			this.duramin = Integer.parseInt(duramin);
		} else {
			this.duration = "0000";
			this.duramin = 0;
		}

		String displayDuration = this.duration.substring(0,2)+":"+this.duration.substring(2,4);
		durationText.setText(displayDuration);

//		button tag = 1: new entry based on this one, starting at the last end
		if (fromButton.equals("1")) {
			String lastEndDate = defaultSettings.getString("lastEndDate","");
			if (lastEndDate != null && !lastEndDate.equals("")) {
				this.startDate = lastEndDate;
				String displayDate = formatDate(lastEndDate);
				startDateText.setText(displayDate);
			}

			String lastEndTime = defaultSettings.getString("lastEndTime","");
			if (lastEndTime != null && !lastEndTime.equals("")) {
				this.startTime = lastEndTime;
				String displayTime = formatTime(this.startTime.substring(0,2),this.startTime.substring(2,4));
				startTimeText.setText(displayTime);
			}

//		now set the end date and end time depending on this start date and time and duration

			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");

			String fDate = this.startDate;
			String fTime = this.startTime;

//		set up the from date and from time from the start field
			Date date1 = new Date();
			try {
				date1 = formatter.parse(fDate + fTime);
			} catch (ParseException ex) {
			}

//		starting date and time accounted for, now add the duration
			int dura = this.duramin;

//		setting an instance and adding minutes in that instance
			Calendar cal = Calendar.getInstance();
			cal.setTime(date1);
			cal.add(Calendar.MINUTE, dura);
			String yearString = Integer.toString(cal.get(Calendar.YEAR));
			String monthString = Integer.toString((cal.get(Calendar.MONTH)) + 1);
			if (monthString.length() == 1) {monthString = "0" + monthString;}
			String dayString = Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
			if (dayString.length() == 1) {dayString = "0" + dayString;}
			this.endDate = yearString + monthString + dayString;
			String hourString = Integer.toString(cal.get(Calendar.HOUR_OF_DAY));
			if (hourString.length() == 1) {hourString = "0" + hourString;}
			String minuteString = Integer.toString(cal.get(Calendar.MINUTE));
			if (minuteString.length() == 1) {minuteString = "0" + minuteString;}
			this.endTime = hourString + minuteString;

			String displayEndDate = formatDate(this.endDate);
			endDateText.setText(displayEndDate);
			String displayEndTime = formatTime(hourString, minuteString);
			endTimeText.setText(displayEndTime);
		}

//		set up other fields

		taskText.setText(task);
		narrationText.setText(narration);

		if (overTime.equals("Y")) {
			overTimeSpinner.setSelection(1);
		} else {
			overTimeSpinner.setSelection(0);
		}

		// Shows an optional section if either the last saved entry or this record has a value for
		// it.
		String lastProject = defaultSettings.getString("lastProject","");
		if ((lastProject != null && !lastProject.equals("")) || !project.equals("")) {
			clProject.setVisibility(View.VISIBLE);
		} else {
			clProject.setVisibility(View.GONE);
		}
		projectText.setText(project);

		String lastCostcenter = defaultSettings.getString("lastCostcenter","");
		if ((lastCostcenter != null && !lastCostcenter.equals("")) || !costcenter.equals("")) {
			clCostcenter.setVisibility(View.VISIBLE);
		} else {
			clCostcenter.setVisibility(View.GONE);
		}
		costcenterText.setText(costcenter);

		String lastJob = defaultSettings.getString("lastJob","");
		if ((lastJob != null && !lastJob.equals("")) || !job.equals("")) {
			clJob.setVisibility(View.VISIBLE);
		} else {
			clJob.setVisibility(View.GONE);
		}
		jobText.setText(job);

		String lastCustomer = defaultSettings.getString("lastCustomer","");
		if (lastCustomer == null) {lastCustomer = "";}
		String lastPartner = defaultSettings.getString("lastPartner","");
		if (lastPartner == null) {lastPartner = "";}
		if ((lastCustomer.equals("") && lastPartner.equals("")) && (customer.equals("") && partner.equals(""))) {
			clCustomer.setVisibility(View.GONE);
		} else {
			clCustomer.setVisibility(View.VISIBLE);
		}
		customerText.setText(customer);
		partnerText.setText(partner);

		String lastBillable = defaultSettings.getString("lastBillable","");
		if (lastBillable == null) {lastBillable = "";}
		String lastRate = defaultSettings.getString("lastRate","");
		if (lastRate == null) {lastRate = "";}
		// Hides billing only when both the last saved entry and this record lack a rate and have
		// billable empty or "P".
		if ((lastRate.equals("") && (lastBillable.equals("") || lastBillable.equals("P"))) && (rate.equals("") && (billable.equals("") || billable.equals("P")))) {
			clBillability.setVisibility(View.GONE);
		} else {
			clBillability.setVisibility(View.VISIBLE);
		}

		if (billable.equals("Y")) {
			billabilitySpinner.setSelection(1);
		} else if (billable.equals("N")) {
			billabilitySpinner.setSelection(0);
		} else {
			billabilitySpinner.setSelection(2);
		}
		rateText.setText(rate);
		valueText.setText(value);

//		set up visibility of fields & buttons
		addButton.setVisibility(View.GONE);
		editButton.setVisibility(View.GONE);
		deleteButton.setVisibility(View.GONE);
		copyButton.setVisibility(View.GONE);
		saveButton.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.VISIBLE);

		// Closes any suggestion list that setting the task text may have opened.
		taskText.dismissDropDown();
		invalidateOptionsMenu();

	}

	/**
	 * Asks for confirmation, then removes every ticked row from the list, the group totals, the
	 * overall totals and DB, and returns to the list view.
	 */
	public void deleteRecord(View view) {
//		ok, we have one or more checked boxes to delete
		AlertDialog.Builder deleteAlert = new AlertDialog.Builder(Main.this);
		deleteAlert.setTitle(getResources().getString(R.string.deleteRecord));
		// The message includes the number of ticked rows at the time the dialog is built.
		deleteAlert.setMessage(String.format(getResources().getString(R.string.deleteConfirmation),cbCounter));
		deleteAlert.setIcon(android.R.drawable.ic_delete);
		deleteAlert.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

		deleteAlert.setPositiveButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				ArrayList<String> delRecords = new ArrayList<String>();

				HashMap<String, String> hm;

				int arraySize = expTimeList.size();
				int totalCnt = 0;
				// Removing at index i shifts later rows down, so i and arraySize are both reduced
				// to recheck the same index. With ticks at 1 and 2, removing 1 moves the old row 2
				// into slot 1, which is examined next.
				for (int i = 0; i < arraySize; i++) {
					hm = expTimeList.get(i);
					String tickStatus = hm.get("checkBox");
					if (tickStatus.equals("ON")) {
						String deleteId = hm.get("id");
						String deleteGroupId = hm.get("groupId");
						String expDuramin = hm.get("duramin");
						expTimeList.remove(i);
						i = i - 1;
						arraySize = arraySize - 1;
						cbCounter--;
						totalCnt++;

						// Subtracts the row's minutes and one from its group's count.
						updateGroupArray(deleteGroupId, expDuramin, -1);

//				add to delete array
						delRecords.add(deleteId);

						totalCount--;
						try {
							// A duramin that does not parse leaves totalDuration unchanged while
							// the count still drops.
							int durToRemove = Integer.parseInt(expDuramin);
							totalDuration = totalDuration - durToRemove;
						} catch (Throwable t) { }

					}

					// Stops scanning once every ticked row has been removed.
					if (cbCounter == 0) {
						longClicked = "";
						break;
					}
				}

//			delete the group of records from the DB
				if (delRecords.size() > 0) {
					// Deletes all collected ids with a single DB call after the in-memory lists
					// are updated.
					DB.deleteRecords(delRecords);
				}

				expAdapter.notifyDataSetChanged();

//			update display
				refreshTotalDisplay();

				clDates.setVisibility(View.VISIBLE);
				clList.setVisibility(View.VISIBLE);
				clTotals.setVisibility(View.VISIBLE);
				clTime.setVisibility(View.GONE);

				addButton.setVisibility(View.VISIBLE);
				editButton.setVisibility(View.GONE);
				deleteButton.setVisibility(View.GONE);
				copyButton.setVisibility(View.GONE);
				saveButton.setVisibility(View.GONE);
				cancelButton.setVisibility(View.GONE);

				Snackbar.make(clList, String.format(getResources().getString(R.string.deleteMessage),  totalCnt),  Snackbar.LENGTH_SHORT)
						.setAction(null, null).show();
			}
		});
		deleteAlert.show();
	}

	/**
	 * Checks the form, builds a full record map from it and stores it as a new record or as a
	 * replacement for the row at listPosition. It then updates groups, totals and the last values,
	 * widens the list range if needed and returns to the list view.
	 */
	public void saveRecord(View view) {
		if (saveCaller == null || saveCaller.equals("")) {saveCaller = "addRecord";}

//		check if this is an edit case, if so, keep the original record values
		HashMap<String, String> hmEdit = new HashMap<String, String>();
		String skipID = "";
		String groupIdEdit = "";
		String expDurEdit = "";
		// For an edit, keeps the old group and minutes so they can be taken off the group totals.
		// The old id is skipped in the overlap check so the record does not clash with itself.
		if (saveCaller.equals("editRecord")) {
			hmEdit = expTimeList.get(listPosition);
			groupIdEdit = hmEdit.get("groupId");
			expDurEdit = hmEdit.get("duramin");
			skipID = hmEdit.get("id");
		}

//		add the values to expTimeList, add to the database, refresh listview and clear values
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

//		check that duration is not zero
		if (duramin == 0) {
			Snackbar.make(clList, getResources().getString(R.string.durationNotBlank),  Snackbar.LENGTH_SHORT)
					.setAction(null, null).show();
			return;
		}

//		check that task is not blank
		if (taskText.length()==0) {
			Snackbar.make(clList, getResources().getString(R.string.taskNotBlank), Snackbar.LENGTH_SHORT)
					.setAction(null, null).show();
			return;
		}

//	check to see if time overlap exists
		if (overlappingTimeCheck.equals("ON") && timeClashAllowed.equals("")) {
			timeClash = DB.checkTimeClash(startDate, startTime, endDate, endTime, skipID);
		}

		if (overlappingTimeCheck.equals("ON") && timeClash == Boolean.TRUE && timeClashAllowed.equals("")) {
//		alert dialog to warn of clash
			AlertDialog.Builder clashAlert = new AlertDialog.Builder(Main.this);
			clashAlert.setTitle(getResources().getString(R.string.timeClashTitle));
			clashAlert.setMessage(getResources().getString(R.string.timeClashMessage));
			clashAlert.setIcon(android.R.drawable.stat_notify_error);
			// The negative button is the "yes" choice. It marks the clash as allowed and clicks
			// save again, which skips the check this time and reaches the else branch below.
			clashAlert.setNegativeButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					timeClashAllowed = "X";
					saveButton.performClick();
				}
			});

			clashAlert.setPositiveButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			});

			clashAlert.show();
			return;

		} else {
			// Resets the acceptance so the following save is checked again.
			timeClashAllowed = "";
		}

//		Generate unique ID
		String yearString = Integer.toString(Calendar.getInstance().get(Calendar.YEAR));
		String monthString = Integer.toString((Calendar.getInstance().get(Calendar.MONTH))+1);
		if (monthString.length() == 1) {monthString = "0" + monthString;}
		String dayString = Integer.toString(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
		if (dayString.length() == 1) {dayString = "0" + dayString;}
		currentDate = yearString + monthString + dayString;

		String hourString = Integer.toString(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
		if (hourString.length() == 1) {hourString = "0" + hourString;}
		String minuteString = Integer.toString(Calendar.getInstance().get(Calendar.MINUTE));
		if (minuteString.length() == 1) {minuteString = "0" + minuteString;}
		String secondString = Integer.toString(Calendar.getInstance().get(Calendar.SECOND));
		if (secondString.length() == 1) {secondString = "0" + secondString;}
		String timeNow = hourString + minuteString + secondString;
		String uniqueId = currentDate + timeNow;

//		load up values
		String resId = "r1";
		String fDate = startDate;
		String fTime = startTime;
		String tDate = endDate;
		String tTime = endTime;
		String duration = this.duration;
		String duramin = Integer.toString(this.duramin);
		String task = taskText.getText().toString();
		String project = "";
		if (projectText.length() > 0) {project = projectText.getText().toString();}
		String job = "";
		if (jobText.length() > 0) {job = jobText.getText().toString();}
		String costcenter = "";
		if (costcenterText.length() > 0) {costcenter = costcenterText.getText().toString();}
		String partner = "";
		if (partnerText.length() > 0) {partner = partnerText.getText().toString();}
		String customer = "";
		if (customerText.length() > 0) {customer = customerText.getText().toString();}
		String actual = "N";
		// Marks the entry actual ("Y") when it starts at or before now. Appending "00" turns HHmm
		// into HHmmss: a start at 0930 becomes 93000, which is not more than 101507 at 10:15:07 on
		// the same day.
		int fDateInt = Integer.parseInt(startDate);
		int fTimeInt = Integer.parseInt(startTime+"00");
		int currDateInt = Integer.parseInt(currentDate);
		int currTimeInt = Integer.parseInt(timeNow);
		if (fDateInt < currDateInt || (fDateInt == currDateInt && fTimeInt <= currTimeInt)) {actual = "Y";}
		String overtime = "N";
		if (overTimeSpinner.getSelectedItemPosition() == 1) {overtime = "Y";}
		// Maps the spinner to a code: position 0 gives "N", 1 gives "Y", any other position "P".
		String billable = "N";
		if (billabilitySpinner.getSelectedItemPosition() != 0) {billable = "P";}
		if (billabilitySpinner.getSelectedItemPosition() == 1) {billable = "Y";}
		String rate = "";
		String curr = "";
		// Rate and value are stored only for billable "Y". Otherwise they are dropped even if the
		// fields hold text.
		if (rateText.length() > 0 && billabilitySpinner.getSelectedItemPosition() == 1) {
			rate = rateText.getText().toString();
			curr = "XXX";
		}
		String value = "";
		if (valueText.length() > 0 && billabilitySpinner.getSelectedItemPosition() == 1) {
			value = valueText.getText().toString();
			curr = "XXX";
		}
		String narration = "";
		if (narrationText.length() > 0) {narration = narrationText.getText().toString();}
		String c1 = "";
		String c2 = "";
		String c3 = "";
		String c4 = "";
		String c5 = "";
		String checkBox = "OFF";
		String groupId = "";
		// Gives the new row the group key for the current grouping, taken from the matching field.
		// An unknown grouping falls back to the start date.
		if (groupBy.equals("Date")) {
			groupId = startDate;
		} else if (groupBy.equals("Task")) {
			groupId = task;
		} else if (groupBy.equals("Project")) {
			groupId = project;
		} else if (groupBy.equals("Job")) {
			groupId = job;
		} else if (groupBy.equals("Costcenter")) {
			groupId = costcenter;
		} else if (groupBy.equals("Partner")) {
			groupId = partner;
		} else if (groupBy.equals("Customer")) {
			groupId = customer;
		} else if (groupBy.equals("Billability")) {
			groupId = billable;
		} else if (groupBy.equals("Overtime")) {
			groupId = overtime;
		} else if (groupBy.equals("Actual")) {
			groupId = actual;
		} else  {
			groupId = startDate;
		}

		HashMap<String,String> hm = new HashMap<String,String>();
		hm.put("id",uniqueId);
		hm.put("resid",resId);
		hm.put("fdate",fDate);
		hm.put("ftime",fTime);
		hm.put("tdate",tDate);
		hm.put("ttime",tTime);
		hm.put("duration",duration);
		hm.put("duramin",duramin);
		hm.put("task",task);
		hm.put("project",project);
		hm.put("job",job);
		hm.put("costcenter",costcenter);
		hm.put("partner",partner);
		hm.put("customer",customer);
		hm.put("actual",actual);
		hm.put("overtime",overtime);
		hm.put("billable",billable);
		hm.put("rate",rate);
		hm.put("curr",curr);
		hm.put("value",value);
		hm.put("narration",narration);
		hm.put("c1",c1);
		hm.put("c2",c2);
		hm.put("c3",c3);
		hm.put("c4",c4);
		hm.put("c5",c5);
		hm.put("checkBox",checkBox);
		hm.put("groupId",groupId);

		// For a new record, writes to DB, appends to the list, adds it to its group and raises the
		// totals.
		if (saveCaller.equals("addRecord")) {
//		Add database record
			DB.addRecord(hm);
			expTimeList.add(hm);
			updateGroupArray(groupId,duramin,1);
			expAdapter.notifyDataSetChanged();
			totalCount++;

			try {
				totalDuration = totalDuration + Integer.parseInt(duramin);
			} catch (Throwable t) { }
			refreshTotalDisplay();

			// Remembers this entry's values. addRecord uses them to prefill the next entry and
			// decide which sections to open; setFurtherDatesTimes reads lastDuration.
			defaultSettings.edit().putString("lastStartDate",startDate).apply();
			defaultSettings.edit().putString("lastEndDate",endDate).apply();
			defaultSettings.edit().putString("lastStartTime",startTime).apply();
			defaultSettings.edit().putString("lastEndTime",endTime).apply();
			defaultSettings.edit().putString("lastDuration",duration).apply();
			defaultSettings.edit().putString("lastTask",task).apply();
			defaultSettings.edit().putString("lastProject",project).apply();
			defaultSettings.edit().putString("lastCostcenter",costcenter).apply();
			defaultSettings.edit().putString("lastJob",job).apply();
			defaultSettings.edit().putString("lastCustomer",customer).apply();
			defaultSettings.edit().putString("lastPartner",partner).apply();
			defaultSettings.edit().putString("lastRate",rate).apply();
			defaultSettings.edit().putString("lastBillable",billable).apply();

//		add task to list if needed and adapter refresh
			if (tasksList != null && !task.equals("") && !tasksList.contains(task)) {
				tasksList.add(task);
				tasksAdapter.clear();
				tasksAdapter.addAll(tasksList);
				tasksAdapter.notifyDataSetChanged();
				DB.addTask(task);
			}

//		add project to list if needed
			if (projectsList != null && !project.equals("") && !projectsList.contains(project)) {
				projectsList.add(project);
				projectsAdapter.clear();
				projectsAdapter.addAll(projectsList);
				projectsAdapter.notifyDataSetChanged();
				DB.addProject(project);
			}

//		add job to list if needed
			if (jobsList != null && !job.equals("") && !jobsList.contains(job)) {
				jobsList.add(job);
				jobsAdapter.clear();
				jobsAdapter.addAll(jobsList);
				jobsAdapter.notifyDataSetChanged();
				DB.addJob(job);
			}

//		add costcenter to list if needed
			if (costcentersList != null && !costcenter.equals("") && !costcentersList.contains(costcenter)) {
				costcentersList.add(costcenter);
				costcentersAdapter.clear();
				costcentersAdapter.addAll(costcentersList);
				costcentersAdapter.notifyDataSetChanged();
				DB.addCostcenter(costcenter);
			}

//		add partner to list if needed
			if (partnersList != null && !partner.equals("") && !partnersList.contains(partner)) {
				partnersList.add(partner);
				partnersAdapter.clear();
				partnersAdapter.addAll(partnersList);
				partnersAdapter.notifyDataSetChanged();
				DB.addPartner(partner);
			}

//		add customer to list if needed
			if (customersList != null && !customer.equals("") && !customersList.contains(customer)) {
				customersList.add(customer);
				customersAdapter.clear();
				customersAdapter.addAll(customersList);
				customersAdapter.notifyDataSetChanged();
				DB.addCustomer(customer);
			}
		}

		// For an edit, replaces the row in place, adds the new minutes to the new group and takes
		// the old minutes off the old group. When the group is the same, its count goes +1 then -1
		// and its duration changes by the difference: 60 to 90 minutes adds 30.
		if (saveCaller.equals("editRecord")) {
			DB.editRecord(hmEdit,hm);
			expTimeList.set(listPosition,hm);
			updateGroupArray(groupId,duramin,1);
			updateGroupArray(groupIdEdit,expDurEdit,-1);
			expAdapter.notifyDataSetChanged();

			try {
				// Swaps the old minutes for the new in the overall total; the entry count is
				// unchanged.
				totalDuration = totalDuration - Integer.parseInt(expDurEdit) + Integer.parseInt(duramin);
			} catch (Throwable t) { }
			refreshTotalDisplay();
		}

//		check if you need to reset from and to dates after saving
		if (Integer.parseInt(startDate) < Integer.parseInt(fromDate)) {
			String displayDate = formatDate(startDate);
			fromDate = startDate;
			fromDateText.setText(displayDate);
			defaultSettings.edit().putString("lastFromDate",fromDate).apply();
			loadTimeList();
		}
		if (Integer.parseInt(endDate) > Integer.parseInt(toDate)) {
			String displayDate = formatDate(endDate);
			toDate = endDate;
			toDateText.setText(displayDate);
			defaultSettings.edit().putString("lastToDate",toDate).apply();
			loadTimeList();
		}

		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

//		hide the time entry field and show list fields
		clDates.setVisibility(View.VISIBLE);
		clList.setVisibility(View.VISIBLE);
		clTotals.setVisibility(View.VISIBLE);
		clTime.setVisibility(View.GONE);

		addButton.setVisibility(View.VISIBLE);
		editButton.setVisibility(View.GONE);
		deleteButton.setVisibility(View.GONE);
		copyButton.setVisibility(View.GONE);
		saveButton.setVisibility(View.GONE);
		cancelButton.setVisibility(View.GONE);

		invalidateOptionsMenu();

		// After 20 saves, asks for an in-app review. The count keeps rising until a review request
		// succeeds and inAppReview resets it.
		saveCounter ++;
		int saveTarget = 20;
		if(saveCounter >= saveTarget) {
			inAppReview();
		}
	}

	/**
	 * Closes the form without saving, returns to the list view and clears all ticks and selection
	 * mode.
	 */
	public void cancelRecord(View view) {

		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

//		hide the time entry field and show list fields
		clDates.setVisibility(View.VISIBLE);
		clList.setVisibility(View.VISIBLE);
		clTotals.setVisibility(View.VISIBLE);
		clTime.setVisibility(View.GONE);

		addButton.setVisibility(View.VISIBLE);
		editButton.setVisibility(View.GONE);
		deleteButton.setVisibility(View.GONE);
		copyButton.setVisibility(View.GONE);
		saveButton.setVisibility(View.GONE);
		cancelButton.setVisibility(View.GONE);

		// Turns ticks off until cbCounter reaches 0, so the scan stops early once every ticked row
		// is cleared.
		if(cbCounter > 0) {

//		clear all the ticks
			HashMap<String, String> hm;
			int x = expTimeList.size();
			for (int i = 0; i < x; i++) {
				hm = expTimeList.get(i);
				String tickStatus = hm.get("checkBox");
				if (tickStatus.equals("ON")) {
					cbCounter--;
					tickStatus = "OFF";
				}
				hm.put("checkBox", tickStatus);
				if (cbCounter == 0) {
					break;
				}
			}

			expAdapter.notifyDataSetChanged();
		}

		longClicked = "";
		invalidateOptionsMenu();
	}

	/**
	 * Adds (sign > 0) or subtracts (sign < 0) one entry's minutes and count on the group header
	 * whose groupId matches. If no header matches, a new one is created holding this entry alone.
	 */
	public void updateGroupArray(String groupID, String duramin, int sign) {
//		this method updates the group by array used by the timeExpListAdapter
		int arrGrpSize = expTimeGroup.size();
		Boolean found = Boolean.FALSE;
		for (int i = 0; i < arrGrpSize; i++) {
			HashMap<String, String> hm = expTimeGroup.get(i);
			// Every header is expected to carry groupId, groupDuration and groupCount as text,
			// since all three are read and parsed here.
			if (hm.get("groupId").equals(groupID)) {
				String dg = hm.get("groupDuration");
				int expDuramin = Integer.parseInt(dg);
				int durToEdit = Integer.parseInt(duramin);
				if (sign > 0) {
					expDuramin = expDuramin + durToEdit;
				}
				if (sign < 0) {
					expDuramin = expDuramin - durToEdit;
				}
				dg = Integer.toString(expDuramin);
				int cg = Integer.parseInt(hm.get("groupCount"));
				// The count moves by sign itself, so callers pass exactly 1 or -1.
				cg = cg + sign;
				String cgg = Integer.toString(cg);
				hm.put("groupDuration", dg);
				hm.put("groupCount", cgg);
				found = Boolean.TRUE;
				break;
			}
		}
		// A new group starts with this entry's minutes and a count of "1", and is appended at the
		// end.
		if (found == Boolean.FALSE) {
			HashMap<String, String> newGroup = new HashMap<String,String>();
			newGroup.put("groupId",groupID);
			newGroup.put("groupDuration",duramin);
			newGroup.put("groupCount","1");
			expTimeGroup.add(newGroup);
			// When grouping by date, re-sorts the headers by groupId. yyyyMMdd strings sort in
			// date order as text, so a new day lands in its place. The copy tm is needed because
			// expTimeGroup is overwritten while the headers are being placed.
			if (groupBy.equals("Date")) {
				int size = expTimeGroup.size();
				ArrayList<String> to = new ArrayList<String>();
				HashMap<String, String> hm;
				for (int pos=0; pos < size; pos++) {
					hm = expTimeGroup.get(pos);
					String x = hm.get("groupId");
					to.add(x);
				}
				Collections.sort(to);
				ArrayList<HashMap<String,String>> tm = new ArrayList<>(expTimeGroup);
				
				for (int p=0; p < size; p++) {
					hm = tm.get(p);
					String gid = hm.get("groupId");
					int newPos = to.indexOf(gid);
					expTimeGroup.set(newPos,hm);					
				}
				
			}
		}
	}

	/**
	 * Toggles the optional sections with the fab. "ON" opens them all; going back to "OFF" hides
	 * only the sections that are still empty, so nothing entered is hidden.
	 */
	public void fabClick(View view) {
		String onOff = "";
		if (view.getTag() != null) {onOff = view.getTag().toString();}
		if(onOff.equals("") || onOff.equals("OFF")) {
			fab.setTag("ON");
			fab.setImageResource(android.R.drawable.arrow_up_float);
			clProject.setVisibility(View.VISIBLE);
			clCostcenter.setVisibility(View.VISIBLE);
			clJob.setVisibility(View.VISIBLE);
			clCustomer.setVisibility(View.VISIBLE);
			clBillability.setVisibility(View.VISIBLE);
		} else {
			fab.setTag("OFF");
			fab.setImageResource(android.R.drawable.arrow_down_float);
			if (projectText.length()==0) {clProject.setVisibility(View.GONE);}
			if (costcenterText.length()==0) {clCostcenter.setVisibility(View.GONE);}
			if (jobText.length()==0) {clJob.setVisibility(View.GONE);}
			if (customerText.length()==0 && partnerText.length()==0) {clCustomer.setVisibility(View.GONE);}
			// Billing collapses only when rate and value are empty and the spinner is at position
			// 2, the unset "P" state.
			if (rateText.length()==0 && valueText.length()==0 && billabilitySpinner.getSelectedItemPosition()==2) {clBillability.setVisibility(View.GONE);}
		}
	}

	/**
	 * Empties the text field that belongs to the tapped clear icon.
	 */
	public void clearText(View view) {
		int viewId = view.getId();
		if (viewId == R.id.taskTextCancel) {
			taskText.setText("");
		} else if (viewId == R.id.narrationTextCancel) {
			narrationText.setText("");
		} else if (viewId == R.id.projectTextCancel) {
			projectText.setText("");
		} else if (viewId == R.id.jobTextCancel) {
			jobText.setText("");
		} else if (viewId == R.id.costcenterTextCancel) {
			costcenterText.setText("");
		} else if (viewId == R.id.partnerTextCancel) {
			partnerText.setText("");
		} else if (viewId == R.id.customerTextCancel) {
			customerText.setText("");
		}
	}

	/**
	 * Writes the entry count and total duration into the totals bar. The duration shows as hours
	 * and minutes: 125 minutes gives "02 h, 05 m", 120 gives "02 h" and 45 gives "45 m".
	 */
	public void refreshTotalDisplay () {
//	refresh the total count and sum values
		if(totalCount == 0) {
			totalCountLabel.setText(String.format(getResources().getString(R.string.totalCount), "0"));
		} else {
			totalCountLabel.setText(String.format(getResources().getString(R.string.totalCount), Integer.toString(totalCount)));
		}

		if(totalDuration == 0) {
			totalDurationLabel.setText(String.format(getResources().getString(R.string.totalDuration), "0"));
		} else {
			int totalHrs = totalDuration/60;
			int totalMins = totalDuration - (totalHrs*60);

			String hrs = Integer.toString(totalHrs);
			String thrs = hrs + " h";
			if (hrs.length() == 1) {
				thrs = "0"+hrs+" h";
			}
			String mins = Integer.toString(totalMins);
			String tmins = mins + " m";
			if (mins.length() == 1) {
				tmins = "0"+mins+" m";
			}
			if (totalHrs > 0 && totalMins > 0) {
				totalDurationLabel.setText(String.format(getResources().getString(R.string.totalDuration), thrs + ", " + tmins));
			} else {
				if (totalHrs > 0) {
					totalDurationLabel.setText(String.format(getResources().getString(R.string.totalDuration), thrs));
				}
				if (totalMins > 0) {
					totalDurationLabel.setText(String.format(getResources().getString(R.string.totalDuration), tmins));
				}
			}
		}
	}

	/**
	 * Formats a yyyyMMdd string for display. It needs at least eight characters, is parsed as
	 * dd/MM/yyyy and is then formatted with the user's pattern or, without one, the system short
	 * date format.
	 */
	public String formatDate(String dateToFormat) {
		String year = dateToFormat.substring(0,4);
		String month = dateToFormat.substring(4,6);
		String dayOfMonth = dateToFormat.substring(6,8);
		String sdf = dayOfMonth+"/"+month+"/"+year;
		SimpleDateFormat parseFormat = new SimpleDateFormat("dd/MM/yyyy");
		Date mDate = null;
		try {
			mDate = parseFormat.parse(sdf);
		} catch (ParseException e) {
		}

		java.text.DateFormat formatter = DateFormat.getDateFormat(getApplicationContext());
		if (userDateFormat != null) {formatter = userDateFormat;}
		String strDt = formatter.format(mDate);
		return strDt;
	}

	/**
	 * Formats hour and minute strings for display. In 24-hour mode they are simply joined. In
	 * 12-hour mode, "14","05" becomes "02:05 pm", "12","00" stays "12:00 pm" and "00","30" becomes
	 * "12:30 am".
	 */
	public String formatTime(String hourOfDay, String minuteStr) {
		String timeToDisplay = "";
		String hourString = hourOfDay;
		String minuteString = minuteStr;
		Boolean is24Hour = Boolean.FALSE;
		if ((userTimeFormat != null) && (userTimeFormat.equals("24"))) {is24Hour = Boolean.TRUE;}

		if (is24Hour==Boolean.TRUE) {
			timeToDisplay = hourString +":"+minuteString;
		} else {
			String timeUnit = "am";
			int i = Integer.parseInt(hourString);
			if (i >= 12) {
				timeUnit = "pm";
				if (i > 12) {
					i = i -12;
					if (i<10) {
						hourString = "0" + Integer.toString(i);
					} else {
						hourString = Integer.toString(i);
					}
				}
			}

			if(i==0) {
				hourString = "12";
			}
			timeToDisplay = String.format("%s:%s %s", hourString, minuteString, timeUnit);
		}

		return timeToDisplay;
	}

	/**
	 * Inside the entry form, back acts like Cancel; from the list it finishes the activity.
	 */
	public void backPressedAction() {
		if (clTime.getVisibility() == View.VISIBLE) {
			cancelButton.performClick();
		} else {
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	/**
	 * Shows print and share only while the list has rows. Groups 0 and 200 of the menu are hidden
	 * while the form is open.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		MenuItem menuPrintTimeSheet = menu.findItem(R.id.printTimeSheet);
		MenuItem menuShareTimeSheet = menu.findItem(R.id.shareTimeSheet);

		MenuItem groupListButton = menu.findItem(R.id.groupList);

		if (expTimeList.size() > 0) {
			menuPrintTimeSheet.setVisible(true);
			menuShareTimeSheet.setVisible(true);
		} else {
			menuPrintTimeSheet.setVisible(false);
			menuShareTimeSheet.setVisible(false);
		}

		if (clTime.getVisibility() == View.VISIBLE) {
			menu.setGroupVisible(0,false);
			menu.setGroupVisible(200,false);
		} else {
			menu.setGroupVisible(0,true);
			menu.setGroupVisible(200,true);
		}

		return true;
	}

	/**
	 * Handles the menu: dialogs and external intents for info, terms, settings, sharing the app,
	 * contact and other apps, plus time sheet export and regrouping.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.aboutApp) {
			AlertDialog.Builder appInfo = new AlertDialog.Builder(Main.this);
			appInfo.setTitle(getResources().getString(R.string.aboutApp));
			appInfo.setMessage(getResources().getString(R.string.appInfo));
			appInfo.setIcon(R.mipmap.ic_launcher);
			appInfo.setNegativeButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			});

			appInfo.setPositiveButton(getResources().getString(R.string.terms), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					termsOfUsage();
				}
			});

			appInfo.show();
			return true;
		}

		if (id == R.id.terms) {
			termsOfUsage();
			return true;
		}

		// Settings and terms both open the Service activity, told apart by the "call" extra.
		if (id == R.id.settings) {
			Intent myIntent = new Intent(Main.this, com.norlarix.timekeep.Service.class);
			myIntent.putExtra("call", "settings");
			Main.this.startActivity(myIntent);
			return true;
		}

		// Builds a plain-text share message listing the store pages for this package.
		if (id == R.id.shareApp) {
			String googlePlayText = "Google Play Store: https://play.google.com/store/apps/details?id=" + getApplication().getPackageName();
			String amazonStoreText = "Amazon Appstore: http://www.amazon.com/gp/mas/dl/android?p=" + getApplication().getPackageName();
			String samsungStoreText = "Samsung Galaxy Store: http://apps.samsung.com/appquery/appDetail.as?appId=" + getApplication().getPackageName();
			String appleText = "Apple App Store: https://apps.apple.com/app/id0000000000";
			String microsoftStoreText = "";
			// The last store line is included only when currentDate is missing or is at least the
			// fixed number shown.
			if ((currentDate == null) || (Integer.parseInt(currentDate) >= 20210228)) {
				microsoftStoreText = "Microsoft Store: https://www.microsoft.com/store/apps/XXXXXXXXXXXX";
			}
			String fullText = "\n\n" + googlePlayText + "\n\n" + samsungStoreText + "\n\n" + amazonStoreText + "\n\n" + appleText + "\n\n" + microsoftStoreText;
			// Puts first the store line whose keyword appears in the installer package name.
			if (installSource.contains("amazon")) {
				fullText = "\n\n" + amazonStoreText + "\n\n" + googlePlayText + "\n\n" + samsungStoreText + "\n\n" + appleText + "\n\n" + microsoftStoreText;
			}
			if (installSource.contains("samsung")) {
				fullText = "\n\n" + samsungStoreText + "\n\n" + googlePlayText + "\n\n" + amazonStoreText + "\n\n" + appleText + "\n\n" + microsoftStoreText;
			}

			Intent share = new Intent();
			share.setAction(Intent.ACTION_SEND);
			share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.messageText) + " " + fullText);
			share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
			share.setType("text/plain");
			startActivity(share);
			return true;
		}

		// Starts a mail intent whose subject names the platform and, from the installer package
		// name, the store. Later matches overwrite earlier ones.
		if (id == R.id.contactDev) {
			String subject = "";

			subject = "Android" + " - " + getResources().getString(R.string.app_name);
			if (installSource.contains("amazon")) {
				subject = "Android Amazon" + " - " + getResources().getString(R.string.app_name);
			}
			if (installSource.contains("nokia") || installSource.contains("opera")) {
				subject = "Android Nokia" + " - " + getResources().getString(R.string.app_name);
			}
			if (installSource.contains("samsung")) {
				subject = "Android Samsung" + " - " + getResources().getString(R.string.app_name);
			}

			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("plain/text");
			intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@developer.example"});
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			startActivity(Intent.createChooser(intent, "Send mail..."));

			return true;
		}

		// Picks a store page for other apps from the installer package name, defaulting to a
		// market search URI.
		if (id == R.id.otherApps) {
			if (installSource == null) {installSource = "not found";}
			String pStore = "market://search?q=pub:ExampleDeveloper";
			if (installSource.contains("amazon")) {pStore = "http://www.amazon.com/gp/mas/dl/android?p=com.norlarix.simplelist&showAll=1";}
			if (installSource.contains("samsung")) {pStore = "http://www.samsungapps.com/appquery/sellerProductList.as?SellerID=000000000000";}
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(pStore)));
			return true;
		}

		if (id == R.id.printTimeSheet) {
			performPrintTimeSheet();
			return true;
		}

		if (id == R.id.shareTimeSheet) {
			performShareTimeSheet();
			return true;
		}

		// Regrouping dialog: item index 0-9 maps in order to Date, Task, Project, Job, Costcenter,
		// Partner, Customer, Billability, Overtime and Actual, which are the values saveRecord
		// matches when it picks a groupId.
		if (id == R.id.groupList) {
			AlertDialog.Builder groupDialog = new AlertDialog.Builder(Main.this);
			groupDialog.setTitle(getResources().getString(R.string.groupMessage));
			groupDialog.setIcon(android.R.drawable.ic_menu_sort_by_size);
			groupDialog.setItems(new CharSequence[]{getResources().getString(R.string.groupDate),
					getResources().getString(R.string.groupTask),
					getResources().getString(R.string.groupProject),
					getResources().getString(R.string.groupJob),
					getResources().getString(R.string.groupCostcenter),
					getResources().getString(R.string.groupPartner),
					getResources().getString(R.string.groupCustomer),
					getResources().getString(R.string.groupBillable),
					getResources().getString(R.string.groupOvertime),
					getResources().getString(R.string.groupActual)

			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					if (which == 0) {
						groupBy = "Date";
					} else if (which == 1) {
						groupBy = "Task";
					} else if (which == 2) {
						groupBy = "Project";
					} else if (which == 3) {
						groupBy = "Job";
					} else if (which == 4) {
						groupBy = "Costcenter";
					} else if (which == 5) {
						groupBy = "Partner";
					} else if (which == 6) {
						groupBy = "Customer";
					} else if (which == 7) {
						groupBy = "Billability";
					}else if (which == 8) {
						groupBy = "Overtime";
					}else if (which == 9) {
						groupBy = "Actual";
					}
					groupList(groupBy);
				}
			});
			groupDialog.setNeutralButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});

			groupDialog.show();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Reloads the list grouped by x, then saves x so later launches keep the grouping. It does the
	 * same reset and fetch as loadTimeList but leaves the options menu as it is.
	 */
	public void groupList(String x) {
		setColors();

//		clear the arrays, initiate the vars and reload
		expTimeList.clear();
		expTimeGroup.clear();
		totalCount = 0;
		totalDuration = 0;

		DB.fetchExpTimeList(fromDate,toDate,x);
		expAdapter.notifyDataSetChanged();

		refreshTotalDisplay();
		Snackbar.make(clList, String.format(getResources().getString(R.string.groupedMessage),  x), Snackbar.LENGTH_SHORT)
				.setAction(null, null).show();

		defaultSettings.edit().putString("groupBy",x).apply();
	}

	protected void termsOfUsage () {
		Intent myIntent = new Intent(Main.this, com.norlarix.timekeep.Service.class);
		myIntent.putExtra("call","terms");
		Main.this.startActivity(myIntent);
	}

	/**
	 * Writes the time sheet to the cache and opens it in a viewer for HTML, granting read access
	 * to the content URI. Nothing happens if writing fails.
	 */
	public void performPrintTimeSheet () {
		Uri sharedUri = getCachedHTMLUri();
		if (sharedUri != null) {
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setDataAndType(sharedUri,"text/html");
			startActivity(intent);
		}
	}

	/**
	 * Offers two choices: share the cached HTML file as an attachment, or save a copy to a
	 * location the user picks.
	 */
	public void performShareTimeSheet () {
		AlertDialog.Builder shareAlert = new AlertDialog.Builder(Main.this);
		shareAlert.setItems(new CharSequence[]
						{getResources().getString(R.string.shareTimeSheet),
								getResources().getString(R.string.downloadTimeSheet)},
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The 'which' argument contains the index position
						// of the selected item

						if (which == 0) {
//							share
							Uri sharedUri = getCachedHTMLUri();
							if (sharedUri != null) {
								Intent intent = new Intent();
								intent.setAction(android.content.Intent.ACTION_SEND);

								intent.putExtra(android.content.Intent.EXTRA_TEXT,listSubject);
								intent.putExtra(android.content.Intent.EXTRA_SUBJECT, listSubject);
								intent.putExtra(android.content.Intent.EXTRA_STREAM, sharedUri);
								intent.setType("text/html");
								startActivity(Intent.createChooser(intent,"Share file.."));
							}
						} else {
							if (which == 1) {
//							download
								Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
								intent.addCategory(Intent.CATEGORY_OPENABLE);
								intent.setType("text/html");
								intent.putExtra(Intent.EXTRA_TITLE,String.format("%s-%s-%s.html", getResources().getString(R.string.timesheet), fromDate, toDate));
								startActivityForResult(intent, 1);
							}
						}
					}
				});
		shareAlert.setNeutralButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
//				Cancel clicked - do nothing
			}
		});
		shareAlert.show();
	}

	/**
	 * Writes the export HTML to an htmlfiles folder in the cache and returns a content URI for it
	 * through FileProvider. The authority string has to match the provider declared for the app.
	 * On failure, it shows the error and returns null.
	 */
	@SuppressWarnings("ResultOfMethodCallIgnored")
	public Uri getCachedHTMLUri (){
		String exportString = formExportString();

		File cachePath = null;
		try {
			cachePath = new File(Main.this.getCacheDir(), "htmlfiles");
			cachePath.mkdirs();

			String htmlFileName = String.format("%s-%s-%s.html", getResources().getString(R.string.timesheet), fromDate, toDate);
			File cacheFile = new File(cachePath, htmlFileName);

			try (FileOutputStream stream = new FileOutputStream(cacheFile)) {
				stream.write(exportString.getBytes());
			}

			// Rebuilds the same path as cacheFile for the URI lookup.
			File imagePath = new File(Main.this.getCacheDir(), "htmlfiles");
			File newFile = new File(imagePath, htmlFileName);

			Uri contentUri = FileProvider.getUriForFile(this, "com.norlarix.timekeep.fileprovider", newFile);
			return contentUri;

		} catch (Exception e) {
			e.printStackTrace();
			Snackbar.make(clList, e.getMessage(), Snackbar.LENGTH_LONG)
					.setAction(null, null).show();
			return null;
		}
	}

	/**
	 * Handles the result of the save dialog by generating the export again and writing it to the
	 * chosen document.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent resultData) {

		super.onActivityResult(requestCode, resultCode, resultData);
		if (requestCode == 1 && resultCode == RESULT_OK) {

			Uri uri = null;
			if (resultData != null) {
				uri = resultData.getData();
				String exportString = formExportString();
				ParcelFileDescriptor pfd = null;
				try {
					// Opens the document for writing; the finally block closes both the stream and
					// the descriptor even if the write fails.
					pfd = getContentResolver().
							openFileDescriptor(uri, "w");

					FileOutputStream fileOutputStream =
							new FileOutputStream(pfd.getFileDescriptor());

					try {
						fileOutputStream.write(exportString.getBytes());
					} finally {
						fileOutputStream.close();
						pfd.close();
					}
					Snackbar.make(clList, getResources().getString(R.string.fileExportSuccess), Snackbar.LENGTH_LONG)
							.setAction(null, null).show();

				} catch (FileNotFoundException e) {
					e.printStackTrace();
					Toast.makeText(getBaseContext(), getResources().getString(R.string.fileExportFailure), Toast.LENGTH_SHORT)
							.show();
					return;
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(getBaseContext(), getResources().getString(R.string.fileExportFailure), Toast.LENGTH_SHORT)
							.show();
					return;
				}
			}
		}
	}

//	escape user text before it goes into the html export
	private String htmlText(String text) {
		// Passes null through unchanged and otherwise escapes HTML special characters with
		// TextUtils.htmlEncode.
		return text == null ? null : TextUtils.htmlEncode(text);
	}

	/**
	 * Builds the whole export page: a print button, a subject line, and a table with one header
	 * row and one row per entry in current list order.
	 */
	public String formExportString() {
		String exportString = "";

		String from = formatDate(fromDate);
		String to = formatDate(toDate);
		String user = defaultSettings.getString("username","");
		if (user == null || user.equals("")) {user = "anon";}
		listSubject = String.format("%s for %s from %s to %s", getResources().getString(R.string.timesheet), user, from, to);
		// The subject includes the stored user name, or "anon", and the formatted range; it is
		// escaped where it goes into the page.
		exportString = exportString + "<!DOCTYPE html><html><head><meta charset=\"utf-8\"/><title>"+htmlText(listSubject)+"</title>";
		exportString = exportString + "<script type=\"text/javascript\"></script>";
		exportString = exportString + "</head>";
		exportString = exportString + "<body>";

		exportString = exportString + "<form><input type=\"button\" value=\"Print this Page\" onclick=\"window.print()\"/></form>";
		exportString = exportString + "<p>"+htmlText(listSubject)+"</p>";

		exportString = exportString + "<table id=\"list\" border=\"1\">";
		exportString = exportString + "<tr>";

		// Takes the column headings from string resources, in the same order as the cells of each
		// row below.
		exportString = exportString + "<th>"+getResources().getString(R.string.startDate)+"</th>" +
				"<th>"+getResources().getString(R.string.startTime)+"</th>" +
				"<th>"+getResources().getString(R.string.endDate)+"</th>" +
				"<th>"+getResources().getString(R.string.endTime)+"</th>" +
				"<th>"+getResources().getString(R.string.duration)+"</th>" +
				"<th>"+getResources().getString(R.string.duramin)+"</th>" +
				"<th>"+getResources().getString(R.string.task)+"</th>" +
				"<th>"+getResources().getString(R.string.narration)+"</th>" +
				"<th>"+getResources().getString(R.string.type)+"</th>" +
				"<th>"+getResources().getString(R.string.overtime)+"</th>" +
				"<th>"+getResources().getString(R.string.project)+"</th>" +
				"<th>"+getResources().getString(R.string.job)+"</th>" +
				"<th>"+getResources().getString(R.string.costcenter)+"</th>" +
				"<th>"+getResources().getString(R.string.partner)+"</th>" +
				"<th>"+getResources().getString(R.string.customer)+"</th>" +
				"<th>"+getResources().getString(R.string.billable)+"</th>" +
				"<th>"+getResources().getString(R.string.rate)+"</th>" +
				"<th>"+getResources().getString(R.string.value)+"</th>";

		exportString = exportString + "</tr>";

		int x = expTimeList.size();
		for (int i = 0; i < x; i++) {
			HashMap<String, String> hm = expTimeList.get(i);

			String groupId = hm.get("groupId");
			String uniqueId = hm.get("id");
			String startDate = hm.get("fdate");
			String startTime = hm.get("ftime");
			String endDate = hm.get("tdate");
			String endTime = hm.get("ttime");
			String duration = hm.get("duration");
			String duramin = hm.get("duramin");
			String task = hm.get("task");
			String project = hm.get("project");
			String job = hm.get("job");
			String costcenter = hm.get("costcenter");
			String partner = hm.get("partner");
			String customer = hm.get("customer");
			String actual = hm.get("actual");
			String overTime = hm.get("overtime");
			String billable = hm.get("billable");
			String rate = hm.get("rate");
			String curr = hm.get("curr");
			String value = hm.get("value");
			String narration = hm.get("narration");
			String c1 = hm.get("c1");
			String c2 = hm.get("c2");
			String c3 = hm.get("c3");
			String c4 = hm.get("c4");
			String c5 = hm.get("c5");

			// Formats stored dates and times the way the screen does. A four-digit duration
			// becomes "HH:MM".
			startDate = formatDate(startDate);
			startTime = formatTime(startTime.substring(0, 2), startTime.substring(2, 4));
			endDate = formatDate(endDate);
			endTime = formatTime(endTime.substring(0, 2), endTime.substring(2, 4));

			duration = duration.substring(0, 2) + ":" + duration.substring(2, 4);

			// Shows actual "N" as the scheduled label and anything else as the actual label.
			if (actual.equals("N")) {
				actual = getResources().getString(R.string.scheduled);
			} else {
				actual = getResources().getString(R.string.actual);
			}

			if (!overTime.equals("Y")) {overTime = "N";}
			// Prints billable as "Y" or "N", and as an empty cell for any other code such as "P".
			if (!billable.equals("Y")) {
				if (billable.equals("N")) {
					billable = "N";
				} else {
					billable = "";
				}
			}

			exportString = exportString + "<tr>";
			// Passes the free-text fields through htmlText. Dates, times, durations and the Y/N
			// codes come from this code or from the formatters and are inserted as they are.
			exportString = exportString + "<td>" + startDate + "</td>" +
					"<td>" + startTime + "</td>" +
					"<td>" + endDate + "</td>" +
					"<td>" + endTime + "</td>" +
					"<td>" + duration + "</td>" +
					"<td>" + duramin + "</td>" +
					"<td>" + htmlText(task) + "</td>" +
					"<td>" + htmlText(narration) + "</td>" +
					"<td>" + actual + "</td>" +
					"<td>" + overTime + "</td>" +
					"<td>" + htmlText(project) + "</td>" +
					"<td>" + htmlText(job) + "</td>" +
					"<td>" + htmlText(costcenter) + "</td>" +
					"<td>" + htmlText(partner) + "</td>" +
					"<td>" + htmlText(customer) + "</td>" +
					"<td>" + billable + "</td>" +
					"<td align=\"right\">" + htmlText(rate) + "</td>" +
					"<td align=\"right\">" + htmlText(value) + "</td>";

			exportString = exportString + "</tr>";

		}

		exportString = exportString + "</table>";
		exportString = exportString + "</body></html>";

		return exportString;
	}

	/**
	 * Requests a review flow and launches it when the request succeeds. Only then is saveCounter
	 * reset, so a failed request leaves the counter where it was, and the next save tries again.
	 */
	public void inAppReview() {
		ReviewManager manager = ReviewManagerFactory.create(this);
		Task<ReviewInfo> request = manager.requestReviewFlow();
		request.addOnCompleteListener(task -> {
			if (task.isSuccessful()) {
				saveCounter = 0;
				ReviewInfo reviewInfo = task.getResult();
				Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
				flow.addOnCompleteListener(flowTask -> {
				});
			}
		});
	}

	/**
	 * Sizes the anchored adaptive banner to the full screen width in dp.
	 */
	private AdSize getAdSize() {
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;
		// Converts pixels to dp: 1080 px at density 2.625 gives 411 dp after truncation.
		int adWidth = (int) (widthPixels / density);

		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	}
}
