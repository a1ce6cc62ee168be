/*
 * Talks to the booking server about meetings, classes, employees and services. It also stores
 * booked meetings and class dates in the local tbl_events table and writes meetings into the
 * device calendar. Static methods build a URL or form body and start an apiClass request tagged
 * with a request code, reporting to the ResultListener the caller passes; the parse methods turn
 * JSON replies into ProductInfo, PTCalendarClass, PTCalendarClassDate, PTEmployee, PTService and
 * PTCustomer objects. Instance methods use the activity from the two-argument constructor and
 * register this object as the listener, so onResult receives their replies and forwards them by
 * code to the ResultCallback. A meeting's start and end travel as epoch-second strings in
 * ProductInfo's origin and reference, through the server sync, the local row and the calendar
 * event.
 */
package com.admin.elements;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.ViewGroup;

import com.lormeDex.MyApp;
import com.jaltaTix.BizBaseActivity;
import com.biz.dataManagement.BizDataManager.AppSettings;
import com.biz.dataManagement.KeyValuePair;
import com.biz.dataManagement.PTCalendarClass;
import com.biz.dataManagement.PTCalendarClassDate;
import com.biz.dataManagement.PTCustomer;
import com.biz.dataManagement.PTEmployee;
import com.biz.dataManagement.PTService;
import com.biz.dataManagement.ProductInfo;
import com.global.PaptapApplication;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.paptap.pt318311.R;

import app.device.DeviceInfo;
import devTools.AppUtils;
import devTools.DatabaseHelper;
import devTools.apiClass;
import devTools.ResultListener;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides static API helper methods related to scheduling (meetings, classes,
 * calendar), as well as instance helpers for the admin employee, service and
 * class requests.
 */
public class ScheduleApi implements ResultListener {
	/**
	 * Target of the responses onResult forwards, and of the offline message in the two save
	 * methods. The no-argument constructor leaves it null.
	 */
	private ResultCallback listener;
	/**
	 * Host screen for the instance methods. It is cast to MyApp for the business id and progress
	 * display, cast to BizBaseActivity when onResult dismisses progress, and used to find the
	 * toast layout when offline.
	 */
	private Activity activity;

	//--------------------------------------------------------
	public ScheduleApi() {
	}

	//--------------------------------------------------------
	public ScheduleApi(Activity act, ResultCallback li) {
		// Instance methods need this constructor, because they cast and dereference the activity.
		// Passing an instance built here as the listener to a static fetch also routes that
		// fetch's code through onResult.
		listener = li;
		activity = act;
	}

	/**
	 * Pushes a meeting to the server over apiClass 621.
	 * 
	 * @param pi meeting to send
	 * @param customText note text to send alongside the meeting
	 * @param li result listener
	 */
	public static void syncMeetingToServer(ProductInfo pi, String customText, ResultListener li) {
		// Origin and reference hold the start and end epoch seconds. Joining them with a comma and
		// splitting gives a two-element array: 1700000000 and 1700003600 become
		// ["1700000000","1700003600"]. An empty end value leaves a single element, so reading
		// index 1 throws into the catch below and no request is sent.
		String sTimesDt = String.format("%s,%s", pi.getOrigin(), pi.getReference());
		String[] aTimesUnixStamps = sTimesDt.split(",");

		try {
			JSONObject params = new JSONObject();

			// Form keys map ProductInfo getters as follows: unit is the employee, material the
			// meeting type, size the meeting name, and serial and weight the payment source and
			// its id. custid is the device's Android id, not a server customer id.
			params.put("bizid", AppSettings.BizInfo.INSTANCE.getBizId());
			params.put("custid", DeviceInfo.getAndroidId());
			params.put("emp_id", pi.getUnit());
			params.put("meet_type", pi.getMaterial());
			params.put("meet_name", pi.getSize());
			params.put("start_time", aTimesUnixStamps[0]);
			params.put("end_time", aTimesUnixStamps[1]);
			params.put("custom_text", customText);
			params.put("payment_source_id", pi.getWeight());
			params.put("payment_source", pi.getSerial());

			// The JSON becomes the form body, which execute receives as its third element after
			// the URL and the business id.
			String aPostData = DeviceInfo.toQueryString(params, true);

			// The reply reaches li under code 621. onResult has no branch for 621, so even this
			// class as the listener forwards nothing for it.
			apiClass callActivity = new apiClass(621, li, PaptapApplication.getAppContext());
			String requestUrl = String.format("%s/api/set_meeting.php", AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()));

			callActivity.execute(new String[] { requestUrl, AppSettings.BizInfo.INSTANCE.getBizId(), aPostData });

		} catch (Exception ex) {
			// A failure from put, from the split or from building the URL is only printed, and
			// execute is never reached, so the listener hears nothing.
			ThrowableExtension.printStackTrace(ex);
		}
	}

	/**
	 * Inserts a meeting entry into the device calendar and adds a reminder
	 * to it.
	 * 
	 * @param resolver content resolver used for calendar provider calls
	 * @param pi meeting with its start and end timestamps
	 * @param customText note text added to the event description
	 */
	public static void addMeetingToCalendar(ContentResolver resolver, ProductInfo pi, String customText) {
		// Same start/end split as syncMeetingToServer, but with no try block here. A value that is
		// not a whole number makes Long.parseLong throw out of this method before the calendar is
		// touched.
		String sTimesDt = String.format("%s,%s", pi.getOrigin(), pi.getReference());
		String[] aTimesUnixStamps = sTimesDt.split(",");
		long lStartMillis = 0;
		long lEndMillis = 0;
		// Seconds times 1000 gives milliseconds, so 1700000000 becomes 1700000000000 before
		// AppUtils.toUtcMillis converts it for DTSTART.
		lStartMillis = AppUtils.toUtcMillis(Long.parseLong(aTimesUnixStamps[0]) * 1000);
		lEndMillis = AppUtils.toUtcMillis(Long.parseLong(aTimesUnixStamps[1]) * 1000);

		// These names only locate column indices in the cursor. The query passes a null
		// projection, so it returns every calendar column.
		String[] projection = new String[] { "_id", "calendar_displayName", "ownerAccount", "account_name" };
		// A null cursor skips everything. A cursor with no rows is closed in the final else and no
		// event is inserted.
		Cursor calendarCursor = resolver.query(Uri.parse("content://com.android.calendar/calendars"), null, null, null, null);

		if (calendarCursor != null && calendarCursor.getCount() > 0) {
			// Zero stands for no match yet, and the check inside the loop keeps only the first
			// matching calendar.
			int calId = 0;

			if (calendarCursor.moveToFirst()) {

				int idCol = calendarCursor.getColumnIndex(projection[0]);
				int ownerCol = calendarCursor.getColumnIndex(projection[2]);
				int nameCol = calendarCursor.getColumnIndex(projection[3]);

				do {
					String id = calendarCursor.getString(idCol);
					String owner = calendarCursor.getString(ownerCol);
					String name = calendarCursor.getString(nameCol);

					// first calendar whose owner account matches its account name
					if (calId == 0 && owner != null && name != null && owner.equals(name)) {
						calId = Integer.parseInt(id);
					}

				} while (calendarCursor.moveToNext());

				// Closed here because the values needed afterwards, the chosen id, were already
				// read in the loop.
				calendarCursor.close();
			}

			Calendar cal = Calendar.getInstance();
			TimeZone tz = cal.getTimeZone();

			// When no calendar's owner account equals its account name, the event goes into
			// calendar id 1.
			calId = calId == 0 ? 1 : calId;
			// A null note is replaced by an empty string, so the description never contains the
			// text null.
			String aCustomText = customText == null ? "" : customText;

			ContentValues values = new ContentValues();
			values.put(CalendarContract.Events.DTSTART, lStartMillis);
			values.put(CalendarContract.Events.DTEND, lEndMillis);
			values.put(CalendarContract.Events.TITLE, pi.getSize());
			// The description is the color field, then a newline, then the note. The color field
			// is the value saveMeetingLocally stores as meet_emp_name. With no note, the
			// description ends in a bare newline.
			values.put(CalendarContract.Events.DESCRIPTION, String.format("%s\n%s", pi.getColor(), aCustomText));
			values.put(CalendarContract.Events.CALENDAR_ID, calId);
			values.put(CalendarContract.Events.HAS_ALARM, 1);
			// The event is labeled with the device's current default zone id, read from a fresh
			// Calendar instance.
			values.put(CalendarContract.Events.EVENT_TIMEZONE, tz.getID());

			try {
				// A SecurityException, such as one raised when calendar permission is not granted,
				// is swallowed. Neither the event nor the reminder is added and the caller is not
				// told.
				Uri uri = resolver.insert(CalendarContract.Events.CONTENT_URI, values);

				if (uri != null) {
					// insert returns a URI whose last segment is the new event id, for example 42.
					// That id goes with the value 15 to AppUtils.addCalendarReminder.
					Long evntId = Long.parseLong(uri.getLastPathSegment());
					AppUtils.addCalendarReminder(resolver, evntId, 15);
				}
			} catch (SecurityException secEx) {

			}
		} else if (calendarCursor != null) {
			calendarCursor.close();
		}
	}

	/**
	 * Caches a meeting row in the local events table.
	 * 
	 * @param hmResult response map containing the generated meeting id
	 * @param pi meeting with its start and end timestamps
	 */
	public static void saveMeetingLocally(HashMap<String, Object> hmResult, ProductInfo pi) {
		// Only here does meet_id come from a server response: hmResult's meeting_id, which
		// sqlNumber writes as NULL when the key is absent.
		String sTimesDt = String.format("%s,%s", pi.getOrigin(), pi.getReference());
		String[] aTimesUnixStamps = sTimesDt.split(",");

		DatabaseHelper dbh = new DatabaseHelper(PaptapApplication.getAppContext());
		// Every value passes through sqlNumber or sqlText, so quotes inside names are escaped.
		// meet_secondary_id is always 0 and meet_cust_name is always the literal ''. Timestamps go
		// through sqlText and are written as quoted text. getModel fills the device meeting id,
		// serial the payment source and weight its id.
		dbh.executeSql(String.format("insert or replace into tbl_events (meet_id,meet_secondary_id, meet_biz_id, meet_emp_id , meet_emp_name , meet_type_id , meet_type_name , meet_start_timestamp , meet_end_timestamp, meet_cust_name,meet_device_meeting_id,meet_payment_source,meet_payment_source_id) values (%s,0,%s,%s,%s,%s,%s,%s,%s,'%s',%s,%s,%s)", sqlNumber(hmResult.get("meeting_id")), sqlNumber(AppSettings.BizInfo.INSTANCE.getBizId()), sqlNumber(pi.getUnit()), sqlText(pi.getColor()), sqlNumber(pi.getMaterial()), sqlText(pi.getSize()), sqlText(aTimesUnixStamps[0]), sqlText(aTimesUnixStamps[1]), "", sqlText(pi.getModel()), sqlText(pi.getSerial()), sqlText(pi.getWeight())));
	}

	private static String sqlNumber(Object value) {
		// Null becomes SQL NULL. Numeric-looking text goes in bare and anything else is quoted:
		// "42" gives 42 and "-3.5" gives -3.5. "1e5", "+7" and ".5" fail the pattern and are
		// written as '1e5', '+7' and '.5'.
		if (value == null) {
			return "NULL";
		}
		String s = String.valueOf(value);
		return s.matches("-?\\d+(\\.\\d+)?") ? s : DatabaseUtils.sqlEscapeString(s);
	}

	private static String sqlText(Object value) {
		// Always quoted and escaped, with inner single quotes doubled: it's becomes 'it''s'. Null
		// becomes the quoted text 'null', not SQL NULL.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Inserts a class occurrence into the local events table.
	 * 
	 * @param pi class date with its start and end timestamps
	 */
	public static void saveClassDateLocally(PTCalendarClassDate pi) {
		// Same column layout as saveMeetingLocally. Here meet_id takes the class date's id, so
		// "insert or replace" keeps one row per booked date.
		String sTimesDt = String.format("%s,%s", pi.getStartTimeStamp(), pi.getEndTimeStamp());
		// Unlike saveMeetingLocally, no server response is involved: every column comes from the
		// class date itself, including its payment source, payment source id and device meeting
		// id.
		String[] aTimesUnixStamps = sTimesDt.split(",");

		DatabaseHelper dbh = new DatabaseHelper(PaptapApplication.getAppContext());

		dbh.executeSql(String.format("insert or replace into tbl_events (meet_id,meet_secondary_id, meet_biz_id, meet_emp_id , meet_emp_name , meet_type_id , meet_type_name , meet_start_timestamp , meet_end_timestamp, meet_cust_name,meet_device_meeting_id,meet_payment_source,meet_payment_source_id) values (%s,0,%s,%s,%s,%s,%s,%s,%s,'%s',%s,%s,%s)", sqlNumber(pi.getRecordID()), sqlNumber(AppSettings.BizInfo.INSTANCE.getBizId()), sqlNumber(pi.getEmployeeId()), sqlText(pi.getEmployeeName()), sqlNumber(pi.getTypeId()), sqlText(pi.getClassName()), sqlText(aTimesUnixStamps[0]), sqlText(aTimesUnixStamps[1]), "", sqlText(pi.getDeviceMeetingId()), sqlText(pi.getPaymentSource()), sqlText(pi.getPaymentSourceId())));

	}
	/**
	 * Requests the meetings list for an employee and meeting type filtered to
	 * the given view timestamp, dispatching the async request.
	 * 
	 * @param empId employee identifier
	 * @param typeId meeting type identifier
	 * @param viewTimestamp date the list starts from
	 * @param li result listener
	 */
	public static void fetchMeetingsList(String empId, String typeId, String viewTimestamp, ResultListener li) {
		try {
			// getOffset gives the zone's offset at this instant in milliseconds, daylight saving
			// included. Integer division by 1000 yields seconds: a zone two hours east of UTC
			// sends 7200 and one five hours west sends -18000.
			Calendar cal = Calendar.getInstance();
			TimeZone tz = cal.getTimeZone();
			int offset = tz.getOffset(cal.getTimeInMillis()) / 1000;

			apiClass callActivity = new apiClass(622, li, PaptapApplication.getAppContext());
			// emp_id, meet_type and date_from go into the query string exactly as given, with no
			// URL encoding. The reply comes back under 622, which onResult parses into a
			// ProductInfo list when this class is the listener.
			String requestUrl = String.format("%s/api/get_meetings_list.php?bizid=%s&emp_id=%s&meet_type=%s&date_from=%s&offset=%s", AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), AppSettings.BizInfo.INSTANCE.getBizId(), empId, typeId, viewTimestamp, offset);

			callActivity.execute(new String[] { requestUrl, AppSettings.BizInfo.INSTANCE.getBizId() });

		} catch (Exception ex) {
			ThrowableExtension.printStackTrace(ex);
		}
	}

	//--------------------------------------------------------
	/**
	 * Requests the employees list for the supplied meeting type over apiClass
	 * 618.
	 * 
	 * @param typeId meeting type identifier
	 * @param li result listener
	 */
	public static void fetchEmployees(String typeId, ResultListener li) {
		// No try block and no network check here. typeId goes into the URL unencoded, and the 618
		// reply is handled only by li, since onResult has no branch for it.
		apiClass callActivity = new apiClass(618, li, PaptapApplication.getAppContext());
		String requestUrl = String.format("%s/api/get_employees.php?bizid=%s&meet_type=%s", AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), AppSettings.BizInfo.INSTANCE.getBizId(), typeId);

		callActivity.execute(new String[] { requestUrl, AppSettings.BizInfo.INSTANCE.getBizId() });
	}

	/**
	 * Requests the meeting types list for the supplied employee over apiClass
	 * 619.
	 * 
	 * @param empId employee identifier
	 * @param li result listener
	 */
	public static void fetchMeetTypes(String empId, ResultListener li) {
		// Same shape as fetchEmployees. The 619 reply likewise reaches li directly without routing
		// in this class.
		apiClass callActivity = new apiClass(619, li, PaptapApplication.getAppContext());
		String requestUrl = String.format("%s/api/get_meet_types.php?bizid=%s&emp_id=%s", AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), AppSettings.BizInfo.INSTANCE.getBizId(), empId);

		callActivity.execute(new String[] { requestUrl, AppSettings.BizInfo.INSTANCE.getBizId() });
	}

	//--------------------------------------------------------
	public static ArrayList<PTEmployee> parseEmployeeRows(JSONObject jo) {
		// Expects a {"rows":[...]} object whose rows carry emp_id, emp_name and emp_pic. A
		// JSONException, such as one from a missing key, ends the loop and returns the employees
		// read before it. A missing rows array returns an empty list.
		ArrayList<PTEmployee> listResults = new ArrayList<PTEmployee>();

		try {
			JSONArray rows = jo.getJSONArray("rows");

			for (int i = 0; i < rows.length(); i++) {
				JSONObject jsonObject = (JSONObject) rows.get(i);
				PTEmployee objEmployee = new PTEmployee();

				objEmployee.setEmployeeId(jsonObject.getString("emp_id"));
				objEmployee.setName(jsonObject.getString("emp_name"));
				// Swaps every occurrence of one picture path segment for its thumbs counterpart,
				// so the list shows thumbnails. URLs without that segment are kept unchanged.
				objEmployee.setEmployeePic(jsonObject.getString("emp_pic").replace("/paptap/", "/paptap-thumbs/"));

				listResults.add(objEmployee);
			}

		} catch (JSONException e1) {
		}

		return listResults;
	}

	/**
	 * Parses the meet-type rows of the standard `{rows:[]}` payload.
	 * 
	 * @param jo backend response payload
	 * @return ArrayList<KeyValuePair>
	 */
	public static ArrayList<KeyValuePair> parseMeetTypeRows(JSONObject jo) {
		// Same failure rule as parseEmployeeRows: the first missing type_name or type_id stops
		// parsing, and the pairs read so far are returned.
		ArrayList<KeyValuePair> listResults = new ArrayList<KeyValuePair>();

		try {
			JSONArray rows = jo.getJSONArray("rows");

			for (int i = 0; i < rows.length(); i++) {
				JSONObject jsonObject = (JSONObject) rows.get(i);
				KeyValuePair kvp = new KeyValuePair();

				// the name is the key and the id the value, as AddAppointmentFragment shows and sends them
				kvp.setKey(jsonObject.getString("type_name"));
				kvp.setValue(jsonObject.getString("type_id"));

				listResults.add(kvp);
			}

		} catch (JSONException e1) {
		}

		return listResults;
	}

	/**
	 * Requests the classes list for the current business over apiClass 624.
	 * 
	 * @param li result listener
	 */
	public static void fetchClasses(ResultListener li) {
		// Shares code 624 with fetchClassesList but calls the user class endpoint with action
		// getClasses. When this class listens, both replies are forwarded raw under 624.
		apiClass callActivity = new apiClass(624, li, PaptapApplication.getAppContext());
		String requestUrl = String.format("%s/api/user_class.php?action=%s&bizid=%s", AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), "getClasses", AppSettings.BizInfo.INSTANCE.getBizId());

		callActivity.execute(new String[] { requestUrl, AppSettings.BizInfo.INSTANCE.getBizId() });
	}

	/**
	 * Requests the class dates for a class over apiClass 625.
	 * 
	 * @param classId class identifier
	 * @param li result listener
	 */
	public static void fetchClassDates(String classId, ResultListener li) {
		// classId is placed unencoded in the URL. The reply comes back under 625, which onResult
		// does not route, so li must handle it.
		apiClass callActivity = new apiClass(625, li, PaptapApplication.getAppContext());
		String requestUrl = String.format("%s/api/user_class.php?action=%s&bizid=%s&classId=%s", AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), "getClassesDates", AppSettings.BizInfo.INSTANCE.getBizId(), classId);

		callActivity.execute(new String[] { requestUrl, AppSettings.BizInfo.INSTANCE.getBizId() });
	}

	/**
	 * Sends the checkClassDates request for a class date.
	 * 
	 * @param pi class date to check
	 * @param requestCode apiClass request code distinguishing the operation
	 * @param li result listener
	 */
	public static void checkClassDates(PTCalendarClassDate pi, int requestCode, ResultListener li) {
		// The code comes from the caller, so the same check can be reported under different codes.
		// The apiClass is created before the try, and any failure while formatting the URL or
		// executing is dropped silently.
		apiClass callActivity = new apiClass(requestCode, li, PaptapApplication.getAppContext());
		try {
			String requestUrl = String.format("%s/api/user_class.php?action=%s&bizid=%s&classId=%s&dateId=%s", AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), "checkClassDates", AppSettings.BizInfo.INSTANCE.getBizId(), pi.getClassId(), pi.getRecordID());
			callActivity.execute(new String[] { requestUrl, AppSettings.BizInfo.INSTANCE.getBizId() });

		} catch (Exception e) {}
	}

	/**
	 * Submits a class-date booking to the server via apiClass 611.
	 * 
	 * @param pi class date to book
	 * @param comments user-entered comments for the booking
	 * @param li result listener
	 */
	public static void setClassDates(PTCalendarClassDate pi, String comments, ResultListener li) {
		// Only comments is URL-encoded, as UTF-8; a null comment makes encode throw, and the empty
		// catch drops the request without any callback. The payment source and id come from the
		// class date, the same values saveClassDateLocally stores.
		apiClass callActivity = new apiClass(611, li, PaptapApplication.getAppContext());

		try {
			String requestUrl = String.format("%s/api/user_class.php?action=%s&bizid=%s&classId=%s&dateId=%s&comments=%s&payment_source=%s&payment_source_id=%s", AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), "setClassesDates", AppSettings.BizInfo.INSTANCE.getBizId(), pi.getClassId(), pi.getRecordID(), URLEncoder.encode(comments, "utf-8"), pi.getPaymentSource(), pi.getPaymentSourceId());
			callActivity.execute(new String[] { requestUrl, AppSettings.BizInfo.INSTANCE.getBizId() });

		} catch (Exception e) {}
	}

	//--------------------------------------------------------
	/**
	 * Converts a class date into a ProductInfo meeting entry.
	 * 
	 * @param pi class date to convert
	 * @return ProductInfo
	 */
	public static ProductInfo toMeeting(PTCalendarClassDate pi) {
		// Fills the ProductInfo layout that loadMeetings also produces. Origin and reference hold
		// the start and end timestamps, serial and weight the payment source and its id, and model
		// the device meeting id. Both meet id and type id take the class date's type id.
		ProductInfo pt = new ProductInfo();

		pt.setEmployeeName(pi.getEmployeeName());
		pt.setMeetId(pi.getTypeId());
		pt.setTypeName(pi.getClassName());
		pt.setOrigin(pi.getStartTimeStamp());
		pt.setReference(pi.getEndTimeStamp());
		pt.setEmployeeId(pi.getEmployeeId());
		pt.setTypeId(pi.getTypeId());
		pt.setEmployeePic(pi.getEmployeePic());
		pt.setPrice(Float.valueOf(pi.getServicePrice()));
		pt.setSerial(pi.getPaymentSource());
		pt.setWeight(pi.getPaymentSourceId());
		pt.setModel(pi.getDeviceMeetingId());

		return pt;
	}

	//--------------------------------------------------------
	public static ArrayList<ProductInfo> loadUpcomingMeetings() {

		// Today onward, oldest first. loadMeetings(true) gives the five latest instead.
		return loadMeetings(false);
	}

	//--------------------------------------------------------
	public static ArrayList<ProductInfo> loadMeetings(boolean bRecentOrder) {
		ArrayList<ProductInfo> listMeetingsLocal = new ArrayList<ProductInfo>();

		DatabaseHelper dbh = new DatabaseHelper(PaptapApplication.getAppContext());
		// Start-of-today epoch value from AppUtils. The default query drops rows that start before
		// it.
		Long tdStartStamp = AppUtils.getTodayStartEpoch();

		// Default query: this business's events starting today or later, in ascending start order.
		String sqlson = String.format("SELECT * FROM tbl_events where meet_biz_id=%s and meet_start_timestamp >= %s order by meet_start_timestamp", sqlNumber(AppSettings.BizInfo.INSTANCE.getBizId()), tdStartStamp);

		if (bRecentOrder) {
			// Recent order drops the date filter and keeps the five latest starts, newest first,
			// so past events can appear.
			sqlson = String.format("SELECT * FROM tbl_events where meet_biz_id=%s order by meet_start_timestamp desc limit 5", sqlNumber(AppSettings.BizInfo.INSTANCE.getBizId()));
		}

		Cursor dbCursor = dbh.query(sqlson);

		// Indices are resolved once by name before the loop. getColumnIndex returns -1 for a
		// column the result does not contain.
		int meet_id = dbCursor.getColumnIndex("meet_id");
		int meet_secondary_id = dbCursor.getColumnIndex("meet_secondary_id");
		int meet_emp_id = dbCursor.getColumnIndex("meet_emp_id");
		int meet_emp_name = dbCursor.getColumnIndex("meet_emp_name");
		int meet_type_id = dbCursor.getColumnIndex("meet_type_id");
		int meet_type_name = dbCursor.getColumnIndex("meet_type_name");
		int meet_start_timestamp = dbCursor.getColumnIndex("meet_start_timestamp");
		int meet_end_timestamp = dbCursor.getColumnIndex("meet_end_timestamp");
		int meet_cust_name = dbCursor.getColumnIndex("meet_cust_name");
		int meet_emp_pic = dbCursor.getColumnIndex("meet_emp_pic");

		int meet_device_meeting_id = dbCursor.getColumnIndex("meet_device_meeting_id");
		int meet_payment_source = dbCursor.getColumnIndex("meet_payment_source");
		int meet_payment_source_id = dbCursor.getColumnIndex("meet_payment_source_id");

		// No rows skips the loop and returns an empty list. The cursor is closed in both cases.
		if (dbCursor.getCount() > 0) {
			dbCursor.moveToFirst();
			do {
				ProductInfo pi = new ProductInfo();
				pi.setMeetId(dbCursor.getString(meet_id));
				// meet_secondary_id is carried in the quantity field, matching parseMeeting.
				pi.setQuantity(dbCursor.getString(meet_secondary_id));
				pi.setEmployeeId(dbCursor.getString(meet_emp_id));
				pi.setEmployeeName(dbCursor.getString(meet_emp_name));
				pi.setTypeId(dbCursor.getString(meet_type_id));
				pi.setTypeName(dbCursor.getString(meet_type_name));
				pi.setOrigin(dbCursor.getString(meet_start_timestamp));
				pi.setReference(dbCursor.getString(meet_end_timestamp));
				pi.setName(dbCursor.getString(meet_cust_name));
				pi.setEmployeePic(dbCursor.getString(meet_emp_pic));
				// tbl_events keeps no price, and the meeting cards read one: a booked meeting shows none
				pi.setPrice(0f);

				// Device meeting id, payment source and payment source id map to model, serial and
				// weight, the same fields syncMeetingToServer and saveMeetingLocally read.
				pi.setModel(dbCursor.getString(meet_device_meeting_id));
				pi.setSerial(dbCursor.getString(meet_payment_source));
				pi.setWeight(dbCursor.getString(meet_payment_source_id));

				listMeetingsLocal.add(pi);

			} while (dbCursor.moveToNext());
		}

		dbCursor.close();
		return listMeetingsLocal;
	}

	//--------------------------------------------------------
	public static ArrayList<ProductInfo> parseMeetings(JSONArray objList) {
		ArrayList<ProductInfo> listMeetings = new ArrayList<ProductInfo>();

		// Each element has its own try, so a non-object element (a ClassCastException) is printed
		// and skipped while later ones still parse. parseMeeting catches its own errors, so a row
		// missing fields still adds a partly filled ProductInfo.
		for (int i = 0; i < objList.length(); i++) {
			try {
				JSONObject jsonObject = (JSONObject) objList.get(i);
				listMeetings.add(parseMeeting(jsonObject));
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
		return listMeetings;
	}

	//--------------------------------------------------------
	public static ProductInfo parseMeeting(JSONObject jsonObject) {
		ProductInfo pi = new ProductInfo();
		try {
			// Keys guarded by has are optional; the unguarded ones throw JSONException when
			// absent. That stops filling and returns the object as far as it got: without
			// meet_type_name, the type id is set but name, timestamps, customer, price and picture
			// are not.
			if (jsonObject.has("meet_id")) {
				pi.setMeetId(jsonObject.getString("meet_id"));
			}

			if (jsonObject.has("meet_secondary_id")) {
				pi.setQuantity(jsonObject.getString("meet_secondary_id"));
			}

			pi.setEmployeeId(jsonObject.getString("meet_emp_id"));
			pi.setEmployeeName(jsonObject.getString("meet_emp_name"));
			pi.setTypeId(jsonObject.getString("meet_type_id"));
			pi.setTypeName(jsonObject.getString("meet_type_name"));
			pi.setOrigin(jsonObject.getString("meet_start_timestamp"));
			pi.setReference(jsonObject.getString("meet_end_timestamp"));

			if (jsonObject.has("meet_cust_name")) {
				pi.setName(jsonObject.getString("meet_cust_name"));
			}

			if (jsonObject.has("meet_price")) {
				// A non-numeric price throws NumberFormatException, which the catch below also
				// takes, so meet_emp_pic is then left unset.
				pi.setPrice(Float.valueOf(jsonObject.getString("meet_price")));
			}
			pi.setEmployeePic(jsonObject.getString("meet_emp_pic"));

		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}

		return pi;
	}

	//--------------------------------------------------------
	/**
	 * Parses a JSON array of classes, without employees or services.
	 * 
	 * @return ArrayList<PTCalendarClass>
	 */
	public static ArrayList<PTCalendarClass> parseClasses(JSONArray objList) {

		// Null lists leave each class's employees and services as the PTCalendarClass constructor
		// set them.
		return parseClassList(objList, null, null);
	}

	//--------------------------------------------------------
	public static ArrayList<PTCalendarClass> parseClassList(JSONArray objList, ArrayList<PTEmployee> employees, ArrayList<PTService> services) {
		ArrayList<PTCalendarClass> listPbProducts = new ArrayList<PTCalendarClass>();

		try {
			// A JSONException from getJSONObject, such as one for a non-object element, stops the
			// loop and returns the classes before it. parseClass catches its own field errors, so
			// a class with missing fields is still added.
			for (int i = 0; i < objList.length(); i++) {
				PTCalendarClass prod = parseClass(objList.getJSONObject(i), employees, services);
				listPbProducts.add(prod);
			}

		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}
		return listPbProducts;
	}

	/**
	 * Parses a JSON array of dates belonging to the given class.
	 * 
	 * @return ArrayList<PTCalendarClassDate>
	 */
	public static ArrayList<PTCalendarClassDate> parseClassDates(JSONArray objList, PTCalendarClass ptcc) {
		ArrayList<PTCalendarClassDate> listApi = new ArrayList<PTCalendarClassDate>();

		try {
			// Each date copies class-level values from ptcc, so ptcc must already be filled. Any
			// JSONException ends the loop and returns the dates read so far.
			for (int i = 0; i < objList.length(); i++) {
				JSONObject objJSON = objList.getJSONObject(i);
				PTCalendarClassDate pt = new PTCalendarClassDate();

				pt.setRecordID(objJSON.getString("ccd_id"));
				pt.setClassId(ptcc.getRecordID());
				pt.setClassName(ptcc.getClassName());
				pt.setEmployeePic(ptcc.getEmployeePic());

				pt.setEmployeeName(ptcc.getEmployeeName());
				pt.setStartDate(objJSON.getString("start_date"));
				pt.setStartTime(objJSON.getString("start_time"));
				pt.setEndTime(objJSON.getString("end_time"));
				pt.setDuration(ptcc.getClassDuration());
				pt.setDurationUnits(ptcc.getDurationUnits());
				pt.setStartTimestamp(objJSON.getString("start_timestamp"));
				pt.setEndTimestamp(objJSON.getString("end_timestamp"));
				pt.setTakenSlots(objJSON.getInt("taken_slots"));
				pt.setServicePrice(ptcc.getPrice());

				// Places left is capacity minus taken slots: 12 - 9 = 3. With more slots taken
				// than the capacity, the stored value is negative.
				pt.setPlacesLeft(ptcc.getClassTotalPositions() -  pt.getTakenSlots());

				// Customer pictures are optional. Without the key, the date's customers stay as
				// the PTCalendarClassDate constructor left them.
				if (objJSON.has("customersPics")) {
					pt.setCustomers(parseCustomers(objJSON.getJSONArray("customersPics")));
				}

				listApi.add(pt);

			}

		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}
		return listApi;
	}
	//--------------------------------------------------------
	/**
	 * Parses a class from its JSON object.
	 * 
	 * @return PTCalendarClass
	 */
	public static PTCalendarClass parseClass(JSONObject jo, ArrayList<PTEmployee> employees, ArrayList<PTService> services) {

		PTCalendarClass objPBProduct = new PTCalendarClass();

		try {
			// Required fields are read in this order. The first missing one throws, and the catch
			// returns the class with only the earlier fields set, skipping employees, dates and
			// services.
			objPBProduct.setRecordID(jo.getString("recordID"));
			objPBProduct.setClassName(jo.getString("class_name"));
			objPBProduct.setClassDescription(jo.getString("class_description"));
			objPBProduct.setClassTotalPositions(jo.getInt("class_total_positions"));
			// Only the exact string "1" gives true; "true", "01" or "yes" give false.
			// class_visible and be_active follow the same rule.
			objPBProduct.setBasedOnService(jo.getString("based_on_service").equals("1"));
			objPBProduct.setServiceId(jo.getString("service_id"));
			objPBProduct.setClassDuration(jo.getString("class_duration"));
			objPBProduct.setDurationUnits(jo.getString("duration_units"));

			objPBProduct.setEmployeeId(jo.getString("employee_id"));
			objPBProduct.setEmployeeName(jo.getString("employee_name"));
			objPBProduct.setEmployeeEmail(jo.getString("employee_email"));
			objPBProduct.setEmployeePic(jo.getString("employee_pic"));
			if (jo.has("service_price")) {
				// Optional price; non-numeric text throws NumberFormatException, which the
				// JSONException catch does not take, so it leaves this method.
				objPBProduct.setServicePrice(Float.valueOf(jo.getString("service_price")).floatValue());
			}

			if (jo.has("class_visible")) {
				objPBProduct.setVisible(jo.getString("class_visible").equals("1"));
			}

			// Employees are attached before the dates and services after them. Dates come after
			// every class field so that parseClassDates can copy name, picture, duration, units,
			// price and capacity from this object.
			if (employees != null) {
				objPBProduct.setEmployees(employees);
			}

			if (jo.has("dates")) {
				objPBProduct.setDates(parseClassDates(jo.getJSONArray("dates"), objPBProduct));
			}

			if (services != null) {
				objPBProduct.setServices(services);
			}

		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}

		return objPBProduct;
	}

	//--------------------------------------------------------
	/**
	 * Parses a JSON array of customer pictures into customers.
	 * 
	 * @return ArrayList<PTCustomer>
	 */
	public static ArrayList<PTCustomer> parseCustomers(JSONArray objList) {
		// Each element contributes only its pic. The first element without one ends parsing and
		// returns the customers read before it.
		ArrayList<PTCustomer> listPbProducts = new ArrayList<PTCustomer>();

		try {
			for (int i = 0; i < objList.length(); i++) {
				JSONObject objJSON = objList.getJSONObject(i);

				PTCustomer prod = new PTCustomer();
				prod.setCustPic(objJSON.getString("pic"));

				listPbProducts.add(prod);
			}
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}
		return listPbProducts;
	}

	/**
	 * Requests the admin employees list over apiClass 300 (instance flow);
	 * shows a no-internet toast when there is no connection.
	 */
	public void fetchEmployeesList() {
		// Offline shows the no-internet toast on the activity and calls no listener. Online, code
		// 300 returns through onResult, which forwards the raw string. The second execute element
		// is null here, whereas the static fetches pass the business id.
		if (AppUtils.isNetworkConnected(PaptapApplication.getAppContext())) {
			apiClass callActivity = new apiClass(300, this, PaptapApplication.getAppContext());
			String requestUrl = String.format("%s/api/app_admin.php?action=%s&bizid=%s", AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), "getEmployeesList", ((MyApp) activity).bizInfo.getBizId());
			callActivity.execute(new String[] { requestUrl, null });
		} else {
			AppUtils.showToastDefault(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
		}
	}

	//--------------------------------------------------------
	public void fetchServicesList() {
		if (AppUtils.isNetworkConnected(PaptapApplication.getAppContext())) {
			// Code 10 comes back through onResult and is forwarded to the listener unchanged.
			apiClass callActivity = new apiClass(10, this, PaptapApplication.getAppContext());
			String requestUrl = String.format("%s/api/app_admin.php?action=%s&bizid=%s", AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), "getServicesList", ((MyApp) activity).bizInfo.getBizId());
			callActivity.execute(new String[] { requestUrl, null });
		} else {
			AppUtils.showToastDefault(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
		}
	}

	//--------------------------------------------------------
	public void deleteEmployee(String empId) {
		// Progress is shown before the request. onResult dismisses it for every code because
		// dismissal runs before routing. empId goes into the URL unencoded. The reply arrives as
		// code 7.
		if (AppUtils.isNetworkConnected(PaptapApplication.getAppContext())) {

			((MyApp) activity).showProgress("");
			apiClass callActivity = new apiClass(7, this, PaptapApplication.getAppContext());
			String requestUrl = String.format("%s/api/app_admin.php?action=%s&bizid=%s&employeeid=%s", AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), "deleteElement", ((MyApp) activity).bizInfo.getBizId(), empId);
			callActivity.execute(new String[] { requestUrl, null });
		} else {
			AppUtils.showToastDefault(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
		}
	}

	//--------------------------------------------------------
	public void deleteService(int servid) {
		// servid is formatted with %s, so 5 becomes serviceid=5. The reply is forwarded raw under
		// code 12.
		if (AppUtils.isNetworkConnected(PaptapApplication.getAppContext())) {
			((MyApp) activity).showProgress("");
			apiClass callActivity = new apiClass(12, this, PaptapApplication.getAppContext());
			String requestUrl = String.format("%s/api/app_admin.php?action=%s&bizid=%s&serviceid=%s", AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), "deleteService", ((MyApp) activity).bizInfo.getBizId(), servid);
			callActivity.execute(new String[] { requestUrl, null });
		} else {
			AppUtils.showToastDefault(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
		}
	}

	//--------------------------------------------------------
	public void setEmployeeStatus(String empId, String theStatus) {
		// theStatus goes verbatim into be_active. The reply is forwarded raw under code 9.
		if (AppUtils.isNetworkConnected(PaptapApplication.getAppContext())) {
			apiClass callActivity = new apiClass(9, this, PaptapApplication.getAppContext());
			String requestUrl = String.format("%s/api/app_admin.php?action=%s&bizid=%s&employeeid=%s&be_active=%s", AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), "employeeStatus", ((MyApp) activity).bizInfo.getBizId(), empId, theStatus);
			callActivity.execute(new String[] { requestUrl, null });
		} else {
			AppUtils.showToastDefault(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
		}
	}

	//--------------------------------------------------------
	public void setServiceStatus(int servid, String theStatus) {
		// Service counterpart of setEmployeeStatus: theStatus goes into bmt_active and the reply
		// is forwarded under code 11.
		if (AppUtils.isNetworkConnected(PaptapApplication.getAppContext())) {
			apiClass callActivity = new apiClass(11, this, PaptapApplication.getAppContext());
			String requestUrl = String.format("%s/api/app_admin.php?action=%s&bizid=%s&serviceid=%s&bmt_active=%s", AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), "serviceStatus", ((MyApp) activity).bizInfo.getBizId(), servid, theStatus);
			callActivity.execute(new String[] { requestUrl, null });
		} else {
			AppUtils.showToastDefault(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
		}
	}

	//--------------------------------------------------------
	public static ArrayList<PTEmployee> parseEmployees(JSONArray objList) {
		ArrayList<PTEmployee> listApi = new ArrayList<PTEmployee>();

		// Unlike parseEmployeeRows, this reads be_* keys, keeps picture URLs unchanged and catches
		// per element. A row missing be_id, be_name or be_pic is skipped while later rows still
		// parse.
		for (int i = 0; i < objList.length(); i++) {
			try {
				JSONObject jsonObject = (JSONObject) objList.get(i);
				PTEmployee objEmployee = new PTEmployee();

				objEmployee.setEmployeeId(jsonObject.getString("be_id"));
				objEmployee.setName(jsonObject.getString("be_name"));
				objEmployee.setEmployeePic(jsonObject.getString("be_pic"));

				if (jsonObject.has("be_mail")) {
					objEmployee.setEmail(jsonObject.getString("be_mail"));
				}

				if (jsonObject.has("be_job")) {
					objEmployee.setPosition(jsonObject.getString("be_job"));
				}

				if (jsonObject.has("be_phone")) {
					objEmployee.setPhone(jsonObject.getString("be_phone"));
				}

				if (jsonObject.has("be_active")) {
					objEmployee.setActive(jsonObject.getString("be_active").equals("1"));
				}

				// getJSONArray throws when work_hours or services is not an array, and the catch
				// then drops the whole employee.
				if (jsonObject.has("work_hours")) {
					objEmployee.parseWorkHours(jsonObject.getJSONArray("work_hours"));
				}

				if (jsonObject.has("services")) {
					objEmployee.parseServices(jsonObject.getJSONArray("services"));
				}

				listApi.add(objEmployee);

			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}

		}

		return listApi;
	}

	//--------------------------------------------------------
	public static ArrayList<PTService> parseServices(JSONArray objList) {
		ArrayList<PTService> listApi = new ArrayList<PTService>();

		// bmt_id and bmt_name are required and everything else is optional. getInt coerces numeric
		// strings, so "7" gives 7, but "abc" throws and only that service is dropped.
		for (int i = 0; i < objList.length(); i++) {
			try {
				JSONObject jsonObject = (JSONObject) objList.get(i);
				PTService objService = new PTService();

				objService.setBmtId(jsonObject.getInt("bmt_id"));
				objService.setBmtName(jsonObject.getString("bmt_name"));

				if (jsonObject.has("bmt_desc")) {
					objService.setBmtDesc(jsonObject.getString("bmt_desc"));
				}

				if (jsonObject.has("bmt_size")) {
					objService.setBmtSize(jsonObject.getInt("bmt_size"));
				}

				if (jsonObject.has("bmt_duration")) {
					objService.setBmtDuration(jsonObject.getString("bmt_duration"));
				}

				if (jsonObject.has("bmt_mobile_active")) {
					objService.setBmtMobileActive(jsonObject.getString("bmt_mobile_active").equals("1"));
				}

				if (jsonObject.has("bmt_capacity")) {
					objService.setBmtCapacity(jsonObject.getInt("bmt_capacity"));
				}

				if (jsonObject.has("bmt_color")) {
					objService.setBmtColor(jsonObject.getString("bmt_color"));
				}

				if (jsonObject.has("bmt_active")) {
					objService.setActive(jsonObject.getString("bmt_active").equals("1"));
				}

				if (jsonObject.has("employee")) {
					objService.loadEmployees(jsonObject.getJSONArray("employee"));
				}

				listApi.add(objService);

			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}

		}

		return listApi;
	}

	//--------------------------------------------------------
	public void saveEmployeeServices(String bizid, String emplid, ArrayList<PTService> listResults) {
		if (AppUtils.isNetworkConnected(PaptapApplication.getAppContext())) {
			// Every service is sent, checked or not, as {"bmt_id":..., "checked":...}. An empty
			// list still sends data=[]. The JSON text is placed in the body without URL encoding.
			JSONArray objServices = new JSONArray();

			if (listResults.size() > 0) {

				for (int i = 0; i < listResults.size(); i++) {
					PTService pt = listResults.get(i);
					JSONObject inActiveDealsObj = new JSONObject();

					try {
						inActiveDealsObj.put("bmt_id", pt.getId());
						inActiveDealsObj.put("checked", pt.getConnectedToEmployee());
						objServices.put(inActiveDealsObj);
					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}
				}
			}

			String aPostData = String.format("data=%s", objServices.toString());

			// The business id comes from the bizid argument, not the activity. The reply is
			// forwarded raw under code 8.
			apiClass callActivity = new apiClass(8, this, PaptapApplication.getAppContext());
			String requestUrl = String.format("%s/api/app_admin.php?action=%s&bizid=%s&employeeid=%s", AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), "saveEmployeeService", bizid, emplid);

			callActivity.execute(new String[] { requestUrl, bizid, aPostData });
		} else {
			// Offline, no toast is shown: the listener receives code 0 with the no-internet text,
			// if one is set.
			if (listener != null) {
				listener.onResult(0, PaptapApplication.getAppContext().getResources().getString(R.string.no_internet));
			}
		}
	}

	//--------------------------------------------------------
	public void saveServiceEmployees(String bizid, int servid, ArrayList<PTEmployee> listResults) {
		// Mirror of saveEmployeeServices: each employee goes in as bm_id with its
		// isConnectedToService value, the service id goes in the URL, and the reply comes back
		// under code 13.
		if (AppUtils.isNetworkConnected(PaptapApplication.getAppContext())) {
			JSONArray objServices = new JSONArray();

			if (listResults.size() > 0) {

				for (int i = 0; i < listResults.size(); i++) {
					PTEmployee pt = listResults.get(i);
					JSONObject inActiveDealsObj = new JSONObject();

					try {
						inActiveDealsObj.put("bm_id", pt.getEmployeeId());
						inActiveDealsObj.put("checked", pt.isConnectedToService());
						objServices.put(inActiveDealsObj);
					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}
				}
			}

			String aPostData = String.format("data=%s", objServices.toString());

			apiClass callActivity = new apiClass(13, this, PaptapApplication.getAppContext());
			String requestUrl = String.format("%s/api/app_admin.php?action=%s&bizid=%s&serviceid=%s", AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), "saveServiceEmployee", bizid, servid);

			callActivity.execute(new String[] { requestUrl, bizid, aPostData });
		} else {
			if (listener != null) {
				listener.onResult(0, PaptapApplication.getAppContext().getResources().getString(R.string.no_internet));
			}
		}
	}

	//--------------------------------------------------------
	public void fetchClassesList() {
		if (AppUtils.isNetworkConnected(PaptapApplication.getAppContext())) {
			// Admin endpoint with action getClassesList, under the same 624 code fetchClasses
			// uses. The reply is forwarded raw.
			apiClass callActivity = new apiClass(624, this, PaptapApplication.getAppContext());
			String requestUrl = String.format("%s/api/app_admin.php?action=%s&bizid=%s", AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), "getClassesList", ((MyApp) activity).bizInfo.getBizId());
			callActivity.execute(new String[] { requestUrl, null });
		} else {
			AppUtils.showToastDefault(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
		}
	}

	//--------------------------------------------------------
	public void fetchSingleClass(String classId, String bizid) {
		if (AppUtils.isNetworkConnected(PaptapApplication.getAppContext())) {
			// bizid comes from the argument rather than the activity. The reply is forwarded raw
			// under code 616.
			apiClass callActivity = new apiClass(616, this, PaptapApplication.getAppContext());
			String requestUrl = String.format("%s/api/app_admin.php?action=%s&bizid=%s&classId=%s", AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), "getSingleClass", bizid, classId);
			callActivity.execute(new String[] { requestUrl, null });
		} else {
			AppUtils.showToastDefault(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
		}
	}

	//--------------------------------------------------------
	public void addClassDate(String sdate, String stime, String classId, String duration, String cdID) {
		// No network check and no progress display, and a failure is only printed. The URL takes
		// the business id from the activity, while the second execute element takes it from
		// AppSettings. The reply is forwarded under code 17.
		try {

			JSONObject objPostData = new JSONObject();

			objPostData.put("date", sdate);
			objPostData.put("time", stime);
			objPostData.put("class_id", classId);
			objPostData.put("durtion", duration);
			objPostData.put("id", cdID);

			String aPostData = DeviceInfo.toQueryString(objPostData, true);

			apiClass callActivity = new apiClass(17, this, PaptapApplication.getAppContext());
			String requestUrl = String.format("%s/api/app_admin.php?action=%s&bizid=%s", AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), "addClassDate", ((MyApp) activity).bizInfo.getBizId());

			callActivity.execute(new String[] { requestUrl, AppSettings.BizInfo.INSTANCE.getBizId(), aPostData });

		} catch (Exception ex) {
			ThrowableExtension.printStackTrace(ex);
		}
	}

	//--------------------------------------------------------
	public void deleteClass(String classid) {
		// Shows progress, then deletes by class id. The reply comes back under code 15.
		if (AppUtils.isNetworkConnected(PaptapApplication.getAppContext())) {

			((MyApp) activity).showProgress("");
			apiClass callActivity = new apiClass(15, this, PaptapApplication.getAppContext());
			String requestUrl = String.format("%s/api/app_admin.php?action=%s&bizid=%s&classid=%s", AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), "deleteClass", ((MyApp) activity).bizInfo.getBizId(), classid);
			callActivity.execute(new String[] { requestUrl, null });
		} else {
			AppUtils.showToastDefault(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
		}
	}

	//--------------------------------------------------------
	public void deleteDate(String dateId) {
		// Shows progress, then deletes one class date by id. The reply comes back under code 18.
		if (AppUtils.isNetworkConnected(PaptapApplication.getAppContext())) {

			((MyApp) activity).showProgress("");
			apiClass callActivity = new apiClass(18, this, PaptapApplication.getAppContext());
			String requestUrl = String.format("%s/api/app_admin.php?action=%s&bizid=%s&dateid=%s", AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), "deleteDate", ((MyApp) activity).bizInfo.getBizId(), dateId);
			callActivity.execute(new String[] { requestUrl, null });
		} else {
			AppUtils.showToastDefault(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
		}
	}

	//--------------------------------------------------------
	public void hideClass(String classId, String to) {
		// The target state goes verbatim into tostate. The reply comes back under code 16 after
		// progress was shown.
		if (AppUtils.isNetworkConnected(PaptapApplication.getAppContext())) {

			((MyApp) activity).showProgress("");
			apiClass callActivity = new apiClass(16, this, PaptapApplication.getAppContext());
			String requestUrl = String.format("%s/api/app_admin.php?action=%s&bizid=%s&classid=%s&tostate=%s", AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), "hideClass", ((MyApp) activity).bizInfo.getBizId(), classId, to);
			callActivity.execute(new String[] { requestUrl, null });
		} else {
			AppUtils.showToastDefault(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
		}
	}

	/**
	 * Routes apiClass responses by request code to the ResultCallback; the
	 * meetings list response (622) is parsed first. Also dismisses the
	 * progress indicator of the calling activity.
	 * 
	 * @param requestCode apiClass request code identifying the response
	 * @param output raw response string
	 */
	@Override
	public void onResult(int requestCode, String output) {
		// Dismissal runs first for every code, including codes with no branch below. If the
		// activity is null or not a BizBaseActivity, the exception is swallowed and routing
		// continues.
		try {
			((BizBaseActivity) activity).dismissProgress();
		} catch (Exception e) {
		}

		// Outcomes for 622: "0" in any letter case, or an empty JSON object, gives one ProductInfo
		// whose employee id is the marker error. An empty string gives an empty list, and
		// otherwise the rows array is parsed. Unparseable JSON or a missing rows array also gives
		// an empty list.
		if (requestCode == 622) {
			ArrayList<ProductInfo> list = new ArrayList<ProductInfo>();
			if (output.equalsIgnoreCase("0")) {
				ProductInfo pi = new ProductInfo();
				pi.setEmployeeId("error");
				list.add(pi);

			} else if (!output.equals("")) {
				try {
					JSONObject obj = new JSONObject(output);
					if (obj.length() == 0) {
						ProductInfo pi = new ProductInfo();
						pi.setEmployeeId("error");
						list.add(pi);

					} else {
						list = parseMeetings(obj.getJSONArray("rows"));
					}
				} catch (Exception ex) {
					ThrowableExtension.printStackTrace(ex);
				}
			}

			listener.onResult(622, list);
		}

		// Remaining codes forward the raw string unchanged, and only when a listener is set. Codes
		// without a branch, such as 611, 618, 619, 621 and 625, reach nothing.
		if (requestCode == 300 && listener != null) {
			listener.onResult(300, output);
		}

		if (requestCode == 10 && listener != null) {
			listener.onResult(10, output);
		}

		if (requestCode == 7 && listener != null) {
			listener.onResult(7, output);
		}

		if (requestCode == 12 && listener != null) {
			listener.onResult(12, output);
		}

		if (requestCode == 9 && listener != null) {
			listener.onResult(9, output);
		}

		if (requestCode == 11 && listener != null) {
			listener.onResult(11, output);
		}

		if (requestCode == 8 && listener != null) {
			listener.onResult(8, output);
		}

		if (requestCode == 13 && listener != null) {
			listener.onResult(13, output);
		}

		if (requestCode == 624 && listener != null) {
			listener.onResult(624, output);
		}

		if (requestCode == 616 && listener != null) {
			listener.onResult(616, output);
		}

		if (requestCode == 15 && listener != null) {
			listener.onResult(15, output);
		}

		if (requestCode == 18 && listener != null) {
			listener.onResult(18, output);
		}

		if (requestCode == 16 && listener != null) {
			listener.onResult(16, output);
		}

		if (requestCode == 17 && listener != null) {
			listener.onResult(17, output);
		}

	}

	//--------------------------------------------------------
	public static interface ResultCallback {
		/**
		 * output is a List of ProductInfo for 622. It is the raw response String for the other
		 * routed codes and the no-internet text under code 0.
		 */
		public void onResult(int requestCode, Object output);
	}
}
