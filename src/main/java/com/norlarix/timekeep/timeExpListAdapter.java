/*
 * Adapts two lists of string maps, group rows and item rows, to an expandable list of time
 * entries. Groups carry "groupId", "groupCount" and "groupDuration". Items carry a matching
 * "groupId" plus the entry fields, and a child position is resolved by scanning the items in list
 * order and counting those whose groupId matches. Date pattern and time format come from the
 * "localPreferences" shared preferences once, in the constructor; colours and the grouping mode
 * are read again on every bind. Dates stored as yyyyMMdd text and times stored as HHmm text are
 * turned into display text by formatDate and formatTime.
 */
package com.norlarix.timekeep;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class timeExpListAdapter extends BaseExpandableListAdapter {

	private Context myContext;
	List<HashMap<String, String>> expGroups;
	List<HashMap<String, String>> expItems;
	SharedPreferences defaultSettings;
	/**
	 * Each starts at 0 and is used as the getInt fallback, so a bind with the key absent keeps the
	 * last colour read, which is 0 before any read.
	 */
	int rowSelectCol, darkCol, midCol, lightCol;

	String groupBy, userDatePattern = "", userTimeFormat;
	SimpleDateFormat userDateFormat;

	public timeExpListAdapter(Context context, List<HashMap<String, String>> groups,List<HashMap<String, String>> items) {
		myContext = context;
		expGroups = groups;
		expItems = items;
		defaultSettings = myContext.getSharedPreferences("localPreferences",Context.MODE_PRIVATE);
		
		userDatePattern = defaultSettings.getString("datePattern", "");
		// A formatter is built only for a real pattern; otherwise userDateFormat stays null and
		// formatDate falls back to the system date format.
		if ((userDatePattern != null)&&(!userDatePattern.equals(""))&&(!userDatePattern.equals("Default"))) userDateFormat = new SimpleDateFormat(userDatePattern);
		userTimeFormat = defaultSettings.getString("timeFormat", "");
		// An unset or "Default" time format is resolved here to "24" or "12" from the device
		// setting; formatTime only tests for "24".
		if ((userTimeFormat == null)||(userTimeFormat.equals(""))||(userTimeFormat.equals("Default"))){
			if (DateFormat.is24HourFormat(myContext)){
				// 24 hour format
				userTimeFormat = "24";
			} else {
				// 12 hour format
				userTimeFormat = "12";
			}
		}
	}

	//------------- Grouping --------------//
	@Override public int getGroupCount() { return expGroups.size(); }

	
	@Override
	public int getChildrenCount(int groupPosition) {
		HashMap<String, String> group = expGroups.get(groupPosition);
		// The count is taken from the group's stored "groupCount", not by counting items, so it
		// must agree with the number of items carrying that groupId. A missing or non-numeric
		// value makes parseInt throw.
		int groupCount = Integer.parseInt(group.get("groupCount"));
		return groupCount;
	}

	@Override public Object getGroup(int groupPosition) {
		return expGroups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		HashMap<String, String> group = expGroups.get(groupPosition);
		String groupId = group.get("groupId");
		int itemCount = expItems.size();
		int pos = 0;
		// Falls back to the group itself when there are no items
		HashMap<String, String> item = group;
		// Returns the childPosition-th item whose groupId matches, in list order. With item
		// groupIds A, B, A, child 1 of group A is the item at index 2.
		for (int index=0; index<itemCount; index++){
			item = expItems.get(index);
			String itemId = item.get("groupId");
			if (itemId.equals(groupId)){
				if (pos==childPosition){
					return item;
				} else pos++;
			}
		}
		// With fewer matches than childPosition, item is whatever the loop read last, which is the
		// final element of expItems whatever its group.
		return item;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View v = null;
		
		// A recycled row view is reused, so every field shown must be set again below.
		if (convertView != null) v = convertView; else {
			LayoutInflater inflater = (LayoutInflater)myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.timegroup, null);
		}		
		
		darkCol = defaultSettings.getInt("darkCol", darkCol);
		v.setBackgroundColor(darkCol);
		
		TextView groupTV = v.findViewById(R.id.groupTV);
		TextView groupDurationTV = v.findViewById(R.id.groupDurationTV);
		TextView groupCountTV = v.findViewById(R.id.groupCountTV);
		
		HashMap<String, String> group = expGroups.get(groupPosition);
		
		groupBy = defaultSettings.getString("groupBy", "");
				
		String groupText = group.get("groupId");
		// An empty groupBy is treated like "Date": the groupId is then a yyyyMMdd string and is
		// passed through formatDate. The three checks below replace the text for coded groupings.
		if ((groupBy != null)&&(!groupBy.equals(""))&&(!groupBy.equals("Date"))) groupText = group.get("groupId"); else groupText = formatDate(groupText);
		// "N" maps to entry 0 of billabilitySpinner, "Y" to entry 1, and any other value to entry
		// 2.
		if (groupBy.equals("Billability")){
			String billability = group.get("groupId");
			if (billability.equals("N")) groupText = myContext.getResources().getStringArray(R.array.billabilitySpinner)[0];
			else if (billability.equals("Y")) groupText = myContext.getResources().getStringArray(R.array.billabilitySpinner)[1];
			else groupText = myContext.getResources().getStringArray(R.array.billabilitySpinner)[2];
		}
		// Only "Y" selects overtime, entry 1 of timeTypeSpinner; every other value shows entry 0.
		if (groupBy.equals("Overtime")){
			String overtime = group.get("groupId");
			if (overtime.equals("Y")) groupText = myContext.getResources().getStringArray(R.array.timeTypeSpinner)[1];
			else groupText = myContext.getResources().getStringArray(R.array.timeTypeSpinner)[0];
		}
		if (groupBy.equals("Actual")){
			String actual = group.get("groupId");
			if (actual.equals("N")) groupText = myContext.getResources().getString(R.string.scheduled);
			else groupText = myContext.getResources().getString(R.string.actual);
		}
		
		groupTV.setText(groupText);
		groupCountTV.setText(group.get("groupCount"));
		
		// groupDuration is a total in minutes. 135 gives 2 hours and 15 minutes, shown as "02 h,
		// 15 m"; 120 gives "02 h"; 45 gives "45 m". At 0 neither branch below runs, so the raw "0"
		// is shown.
		String durationText = group.get("groupDuration");
		int durationNo = Integer.parseInt(durationText);
		int durHours = durationNo/60;
		int durMins = durationNo-(durHours*60);
		String Hrs = Integer.toString(durHours);
		String Mins = Integer.toString(durMins);
		String hrsTxt = Hrs;
		if (Hrs.length() == 1) hrsTxt = "0"+Hrs;
		String hrsDisplay = String.format("%s h", hrsTxt);
		
		String minsTxt = Mins;
		if (Mins.length() == 1) minsTxt = "0"+Mins;
		String minsDisplay = String.format("%s m", minsTxt);
		
		if ((durHours > 0)&&(durMins > 0)) durationText = String.format("%s, %s", hrsDisplay, minsDisplay);
		else {
			if (durHours > 0) durationText = hrsDisplay; 
			if (durMins > 0) durationText = minsDisplay;
		}
		
		
		groupDurationTV.setText(durationText);
		
		return v;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
		View v = null;
		
		if (convertView != null) v = convertView; else {
			LayoutInflater inflater = (LayoutInflater)myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.timeitem, null);
		}
		
		// The colours are re-read on each bind so that preference changes show up without
		// rebuilding the adapter.
		lightCol = defaultSettings.getInt("lightCol", lightCol);
		midCol = defaultSettings.getInt("midCol", midCol);
		rowSelectCol = defaultSettings.getInt("rowSelectCol", rowSelectCol);

		ImageView checkboxIV = v.findViewById(R.id.checkboxIV);

		TextView idTV = v.findViewById(R.id.idTV);

		TextView scheduledTV = v.findViewById(R.id.scheduledTV);
		TextView overtimeTV = v.findViewById(R.id.overtimeTV);
		TextView taskTV = v.findViewById(R.id.taskTV);
		TextView startTimeTV = v.findViewById(R.id.startTimeTV);
		TextView durationTV = v.findViewById(R.id.durationTV);
		TextView narrationTV = v.findViewById(R.id.narrationTV);
		TextView partnersTV = v.findViewById(R.id.partnersTV);
		
		HashMap<String, String> group = expGroups.get(groupPosition);
		String groupId = group.get("groupId");

		// Check through the child items for correct group               
		int itemCount = expItems.size();
		int pos = 0;
		// Same scan as getChild. If nothing matches, the view is returned unchanged, so a recycled
		// row keeps its earlier content.
		for (int index=0; index<itemCount; index++){
			HashMap<String, String> item = expItems.get(index);
			String itemId = item.get("groupId");
			if (itemId.equals(groupId)){
				if (pos==childPosition){
					// Display this item
					String fdate = item.get("fdate");
					String ftime = item.get("ftime");
					String tdate = item.get("tdate");
					String ttime = item.get("ttime");
					String duration = item.get("duration");
					String duramin = item.get("duramin");
					String task = item.get("task");
					String project = item.get("project");
					String job = item.get("job");
					String costcenter = item.get("costcenter");
					String partner = item.get("partner");
					String customer = item.get("customer");
					String actual = item.get("actual");
					String overtime = item.get("overtime");
					String billable = item.get("billable");
					String rate = item.get("rate");
					String curr = item.get("curr");
					String value = item.get("value");
					String narration = item.get("narration");
					
					String c1 = item.get("c1");
					String c2 = item.get("c2");
					String c3 = item.get("c3");
					String c4 = item.get("c4");
					String c5 = item.get("c5");

					// Checked rows use the selection colour. Unchecked rows alternate: even child
					// positions get midCol and odd ones lightCol, so child 0 is mid and child 1 is
					// light.
					String checkBox = item.get("checkBox"); if (checkBox.equals("ON")){
						checkboxIV.setImageResource(android.R.drawable.checkbox_on_background);
						checkboxIV.setVisibility(View.VISIBLE);
						v.setBackgroundColor(rowSelectCol);
					} else {
						checkboxIV.setImageResource(android.R.drawable.checkbox_off_background);
						checkboxIV.setVisibility(View.INVISIBLE);
						v.setBackgroundColor(lightCol);
						if (childPosition%2 == 0) v.setBackgroundColor(midCol);
					}

					// The "scheduled" label appears for any value other than "Y".
					if (actual.equals("Y")) scheduledTV.setText("");else scheduledTV.setText(myContext.getResources().getString(R.string.scheduled));
					if (overtime.equals("Y")) overtimeTV.setText(myContext.getResources().getStringArray(R.array.timeTypeSpinner)[1]); else overtimeTV.setText("");
					taskTV.setText(task);
					
					String fdateDisplay = formatDate(fdate);
					String ftimeDisplay = "";
					// Only a four-character HHmm value is shown. "0930" splits into "09" and "30";
					// any other length leaves the time blank.
					if (ftime.length() == 4){
						String fHrs = ftime.substring(0, 2);
						String fMins = ftime.substring(2, 4);
						ftimeDisplay = formatTime(fHrs, fMins);
					}
					String ttimeDisplay = "";
					if (ttime.length() == 4){
						String tHrs = ttime.substring(0, 2);
						String tMins = ttime.substring(2, 4);
						ttimeDisplay = formatTime(tHrs, tMins);
					}
					groupBy = defaultSettings.getString("groupBy", "");
					// When groups are not dates, the header carries no date, so the row puts the
					// formatted start date in front of the time range.
					if ((groupBy != null)&&(!groupBy.equals(""))&&(!groupBy.equals("Date"))) startTimeTV.setText(String.format("%s, %s - %s", fdateDisplay,ftimeDisplay,ttimeDisplay)); else startTimeTV.setText(String.format("%s - %s",ftimeDisplay,ttimeDisplay));

					int durHrs = 0;
					int durMins = 0;
					String durationDisplayHr = "";
					String durationDisplayMin = "";
					// Duration is HHmm text, so "0145" shows as "01 h, 45 m". When both parts are
					// zero, the setText("") just below leaves the field empty.
					if (duration.length() == 4){
						durationDisplayHr = String.format("%s h", duration.substring(0, 2));
						durHrs = Integer.parseInt(duration.substring(0, 2));
						durationDisplayMin = String.format("%s m", duration.substring(2, 4));
						durMins = Integer.parseInt(duration.substring(2, 4));
					}
					durationTV.setText("");
					if ((durHrs > 0)&&(durMins > 0)) durationTV.setText(String.format("%s, %s", durationDisplayHr,durationDisplayMin)); else {
						if (durHrs > 0) durationTV.setText(durationDisplayHr);
						if (durMins > 0) durationTV.setText(durationDisplayMin);
					}

					// Narration etc
					ArrayList<String> narrations = new ArrayList<String>();
					// Non-empty parts are joined with " - " in this order: narration, project,
					// job, cost centre. When all are empty, the view is set to GONE so the row
					// shrinks.
					if (narration.length() > 0) narrations.add(narration);
					if (project.length() > 0) narrations.add(project);
					if (job.length() > 0) narrations.add(job);
					if (costcenter.length() > 0) narrations.add(costcenter);

					CharSequence narrationsCS = "";
					if (narrations.size() >0) narrationsCS = TextUtils.join(" - ", narrations);
					
					if (narrationsCS.length() > 0){
						narrationTV.setVisibility(View.VISIBLE);
						narrationTV.setText(narrationsCS);
					} else narrationTV.setVisibility(View.GONE);

					ArrayList<String> partners = new ArrayList<String>();
					if (customer.length() > 0) partners.add(String.format("For %s", customer));
					if (partner.length() > 0) partners.add(String.format("With %s", partner));

					String billabilityString = "";
					// A billable value other than "Y" or "N" leaves the label empty. Rate and
					// value are still appended, so billable "Y", rate "50" and value "400" give
					// "<label> @ 50 = 400", while an unknown code gives " @ 50 = 400".
					if (billable.equals("N"))billabilityString = myContext.getResources().getStringArray(R.array.billabilitySpinner)[0];
					if (billable.equals("Y"))billabilityString = myContext.getResources().getStringArray(R.array.billabilitySpinner)[1];

					if (rate.length() > 0) billabilityString = String.format("%s @ %s", billabilityString,rate);
					if (value.length() > 0) billabilityString = String.format("%s = %s", billabilityString,value);

					if (billabilityString.length() > 0) partners.add(billabilityString);
					
					CharSequence partnersCS = "";
					if (partners.size() >0) partnersCS = TextUtils.join(" - ", partners);
					
					if (partnersCS.length() > 0){
						partnersTV.setVisibility(View.VISIBLE);
						partnersTV.setText(partnersCS);
					} else partnersTV.setVisibility(View.GONE);
					
					// Stops the scan once the requested child has been drawn.
					break;
				} else pos++;
			}
		}
		return v;
	}

	/**
	 * Expects at least eight characters in yyyyMMdd order: year at 0-3, month at 4-5, day at 6-7.
	 * They are rebuilt as dd/MM/yyyy text, parsed into a Date, then formatted with the user's
	 * pattern if one was set, otherwise with the system short date format.
	 */
	public String formatDate(String dateDB){
		String formatted = "";
		String sYear = dateDB.substring(0, 4);
		String sMonth = dateDB.substring(4, 6);
		String sDate = dateDB.substring(6, 8);
		formatted = sDate + "/"+ sMonth + "/" +sYear;

		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		Date date = null;
		try {date = sdf.parse(formatted);} catch (ParseException e) {}

		Format lang = DateFormat.getDateFormat(myContext.getApplicationContext());
		// Use user settings
		if (userDateFormat != null) lang = userDateFormat;
		return lang.format(date);
	}

	/**
	 * For the "24" setting it returns "HH:mm" unchanged. Otherwise it converts to 12-hour time:
	 * "13","05" gives "01:05 pm"; "00","30" gives "12:30 am"; "12","00" drops to hour 0 and gives
	 * "12:00 pm"; morning hours keep their leading zero, as in "09:30 am".
	 */
	public String formatTime(String hrsTxt, String minsTxt){
		String timeDisplay = String.format("%s:%s",hrsTxt,minsTxt);

		// Check user setting first
		if ((userTimeFormat != null)&&(userTimeFormat.equals("24"))) return timeDisplay;

		// Check whether AM or PM
		int hrsInt = Integer.parseInt(hrsTxt);
		String pm ="am";
		if (hrsInt >= 12){
			pm = "pm";
			hrsInt = hrsInt - 12;
			if (hrsInt < 10) hrsTxt = "0"+Integer.toString(hrsInt);else hrsTxt = Integer.toString(hrsInt);
		}
		if (hrsInt == 0)hrsTxt = "12";
		timeDisplay = String.format("%s:%s %s",hrsTxt,minsTxt,pm);
		return timeDisplay;
	}
	
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which is why hasStableIds reports false.
		return childPosition;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
