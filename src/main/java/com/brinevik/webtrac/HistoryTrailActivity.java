/*
 * Lets the user pick a company, branch and vehicle plus a start and end date and time, then asks a
 * SOAP web service whether history data exists for that choice; when the answer is "YES" it opens
 * HistoryDetailsActivity with the chosen values. onCreate reads the user and company from intent
 * extras; internal users get a company list from the service, while the others see only their own
 * company. Spinner selections drive the loads in order: a company selection starts
 * BranchAsyncTask, and a branch selection starts VehicleAsyncTask, whose selection sets VehicleID.
 * The IDs, dates and times sit in fields that the pickers and spinner listeners write on the main
 * thread. Each task's doInBackground reads those fields to build its request, and its
 * onPostExecute shows the result.
 */
package com.brinevik.webtrac;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Registered in onCreate as the item listener of all three spinners, but its own callbacks do
 * nothing. Each spinner's listener is later replaced, by BuildCompanySpinner or by the task that
 * fills that spinner.
 */
public class HistoryTrailActivity extends Activity implements AdapterView.OnItemSelectedListener {

	/**
	 * Each SOAP action is this namespace followed by the method name, as in the constants below
	 * and in CountData's call.
	 */
	private static final String NAMESPACE = "http://tempuri.org/";
	private static final String URL = "https://tracking.example/main.asmx";
	private static final String METHOD_COMPANY = "GetCompanyList";
	private static final String METHOD_BRANCH = "GetBranchList";
	private static final String METHOD_VEHICLE = "GetVehicleList";
	private static final String SOAP_ACTION_COMPANY = NAMESPACE + METHOD_COMPANY;
	private static final String SOAP_ACTION_BRANCH = NAMESPACE + METHOD_BRANCH;
	private static final String SOAP_ACTION_VEHICLE = NAMESPACE + METHOD_VEHICLE;

	/**
	 * These are static, so all instances of this activity share them and they persist across
	 * visits. onCreate overwrites them from the extras, and the tasks' background code reads them
	 * to build requests.
	 */
	private static String CompanyID = "";
	private static String CompanyName = "";
	private static String BranchID = "";
	private static String VehicleID = "";
	private static String userid = "";
	private static String RoleGroupID;
	private static String InternalRole;
	/**
	 * Request dates in year-month-day order. onCreate stores zero-padded values, but the date
	 * listeners store unpadded ones: picking month index 2, day 5 of year Y gives "Y-3-5".
	 */
	private static String StartDate = "";
	private static String EndDate = "";
	/**
	 * mYear, mMonth and mDay seed the end-date picker, and myYear, myMonth and myDay seed the
	 * start-date picker. sYear, sMonth and sDay record the last start date the user picked.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private int myYear;
	private int myMonth;
	private int myDay;
	private int sYear;
	private int sMonth;
	private int sDay;
	/**
	 * IDs passed to showDialog and switched on in onCreateDialog, so the four IDs here and below
	 * must stay distinct.
	 */
	static final int ID_DATEPICKER = 0;
	static final int ID_DATEPICKER1 = 1;

	/**
	 * Start and end time in 24-hour form. CountData sends them unpadded as hour:minute, so 9 hours
	 * 5 minutes goes out as "9:5".
	 */
	private int shour;
	private int smin;
	private int ehour;
	private int emin;
	static final int TIME_DIALOG_ID = 2;
	static final int TIME_DIALOG_ID1 = 3;

	/**
	 * Each level keeps parallel collections: display names for the spinner, and IDs at the same
	 * index for mapping a selected position to an ID. The company ones start empty, so a failed
	 * company load still builds an empty spinner. The branch and vehicle ones start null and are
	 * filled by their task before its spinner uses them.
	 */
	public ArrayList<String> companyitems = new ArrayList<String>();
	public String[] companyitemArr = new String[0];
	public ArrayList<String> branchitems;
	public String[] branchitemArr;
	public ArrayList<String> items;
	public String[] vehicleitemArr;
	/** The dialog of the load that runs now; onDestroy dismisses it. */
	ProgressDialog loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_history_trail);

		// getExtras returns null when the starting intent carries no extras, so this screen must
		// be started with the five keys read below.
		Bundle recdData = getIntent().getExtras();

		userid = recdData.getString("my.package.Huserid");
		CompanyID = recdData.getString("my.package.Hcompanyid");
		CompanyName = recdData.getString("my.package.Hcompanyname");
		RoleGroupID = recdData.getString("my.package.HRoleGroupID");
		// If the HInternalRole key is missing, InternalRole is null and the contentEquals check
		// below throws a NullPointerException.
		InternalRole = recdData.getString("my.package.HInternalRole");
		// No branch or vehicle from an earlier visit, until this visit's spinners report them.
		BranchID = VehicleID = "";

		Log.d("userid", userid);

		/*------------default start date & enddate------------*/
		Calendar calendar = Calendar.getInstance();
		Date date2 = new Date();
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
		String todayDate = dateFormatter.format(new Date());
		SimpleDateFormat dateFormatter5 = new SimpleDateFormat("dd-MM-yyyy");
		String todayDate1 = dateFormatter5.format(new Date());
		StartDate = todayDate;

		// Calendar.add rolls over month and year ends, so the last day of a month becomes the 1st
		// of the next.
		calendar.add(Calendar.DATE, 1);
		Date tomorrow = calendar.getTime();
		SimpleDateFormat dateFormatter1 = new SimpleDateFormat("yyyy-MM-dd");
		String tomorrowDate = dateFormatter1.format(tomorrow);
		SimpleDateFormat dateFormatter2 = new SimpleDateFormat("dd-MM-yyyy");
		String tomorrowDate1 = dateFormatter2.format(tomorrow);
		EndDate = tomorrowDate;

		Spinner spinnercompany1 = (Spinner) findViewById(R.id.spinCompany);
		spinnercompany1.setOnItemSelectedListener(this);

		Spinner spinnerbranch1 = (Spinner) findViewById(R.id.spinBranch);
		spinnerbranch1.setOnItemSelectedListener(this);

		// contentEquals is case-sensitive, so only the exact text "true" counts as an internal
		// user and triggers the service company list.
		if (InternalRole.contentEquals("true")) {
			Log.d("yes", "yes");
			new CompanyAsyncTask().execute("");    		 // call GetCompanyList
		}

		else {												 //else it not internal user
			Log.d("No", "No");
			// Shows only the company name from the extras. CompanyID keeps the value from the
			// extras, and the initial selection starts the branch load.
			BuildCompanySpinner();
		}

		Spinner spinnervehicle1 = (Spinner) findViewById(R.id.spinVehicle);
		spinnervehicle1.setOnItemSelectedListener(this);

		/*-------------------------CurrentDate-------------------------------*/
		Button StartDate = (Button) findViewById(R.id.btnStartDate);
		// The button text is the source the search handler parses, so it must stay in dd-MM-yyyy
		// form.
		StartDate.setText(todayDate1);
		StartDate.setOnClickListener(datePickerButtonOnClickListener);

		// show the default end date on the button
		Button endDate = (Button) findViewById(R.id.btnEndDate);
		endDate.setText(tomorrowDate1);
		endDate.setOnClickListener(datePickerButtonOnClickListener1);

		/*-----------------Time -----------------------*/
		final Button timePickerButton1 = (Button) findViewById(R.id.datepicker1);
		timePickerButton1.setOnClickListener(timePickerButtonOnClickListener);

		final Button timePickerButton4 = (Button) findViewById(R.id.datepicker2);
		timePickerButton4.setOnClickListener(timePickerButtonOnClickListener1);
		// Puts the default times 0:00 and 23:59 into the time fields and onto both time buttons.
		setCurrentTimeOnView();
		/*---------------------------------------------------------------*/

		Button btnSearch = (Button) findViewById(R.id.btnSearch);
		// Validates the range using the date button texts, not StartDate and EndDate, and ignores
		// the times. The end must not fall before the start or after start plus two days; only
		// then does CountData run. With start day 10: end day 12 passes, end day 13 gets the
		// two-day toast, end day 9 gets the order toast.
		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Button button = (Button) findViewById(R.id.btnEndDate);
					Log.d("date", "1");
					String sDate;
					Button StartDate = (Button) findViewById(R.id.btnStartDate);
					sDate = (String) StartDate.getText();

					Button endDate = (Button) findViewById(R.id.btnEndDate);
					String eDate = (String) endDate.getText();
					Log.d("sDate1", String.valueOf(sDate));

					Log.d("date", "2");

					SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
					Log.d("date", "3");
					// These default to the current moment, so if parsing fails the comparisons
					// below run against now rather than on null.
					Date cSDate = new Date();
					Date convertSDate = new Date();
					Date convertEDate = new Date();

					try {
						Log.d("date", "4");
						cSDate = format.parse(sDate);
						convertSDate = format.parse(sDate);
						Log.d("date", "5");
						convertEDate = format.parse(eDate);
						Log.d("edate", eDate);
						Log.d("date", "6");

					} catch (ParseException e) {
						e.printStackTrace();
					}
					// c is parsed from the start text again so that the two-day limit can be
					// computed from it without changing cSDate.
					Calendar c = Calendar.getInstance();
					try {
						Log.d("sDate", String.valueOf(sDate));
						c.setTime(format.parse(sDate));
						Log.d("c1", String.valueOf(c));
						Log.d("c2", String.valueOf(c.getTime()));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// Calendar.add crosses month ends: a start on the 30th of a 30-day month gives
					// the 2nd of the next month.
					c.add(Calendar.DATE, 2);  // number of days to add

					Log.d("c", String.valueOf(c));

					// latest end date allowed: start date plus two days
					sDate = format.format(c.getTime());

					// Formatting and parsing with the day-only pattern gives convertSDate at
					// midnight of start plus two days, the latest end the range allows.
					try {
						convertSDate = format.parse(sDate);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					Log.d("SDate", String.valueOf(convertSDate));
					Log.d("EDate", String.valueOf(convertEDate));

					// Both checks use the strict after, so equal dates pass. The first branch
					// rejects an end before the start, and the second rejects an end past the
					// limit.
					if (cSDate.after(convertEDate)) {
						Toast.makeText(HistoryTrailActivity.this, "Start Date should be earlier than End Date", Toast.LENGTH_LONG).show();
					} else {
						if (convertEDate.after(convertSDate)) {
							Toast.makeText(HistoryTrailActivity.this, "Maximum 2 days can be search", Toast.LENGTH_LONG).show();
						} else {
							new CountData().execute("");
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Returning true lets the inflated menu be shown.
		getMenuInflater().inflate(R.menu.activity_history_trail, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A load still running would leave its dialog on the closed screen's window.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

    /*----------------------DATE PICKER Dialog------------------------------*/

	//display current date
	private View.OnClickListener datePickerButtonOnClickListener = new View.OnClickListener() {

		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			// Seeds the start-date picker with today, not with the date already chosen. showDialog
			// creates a dialog through onCreateDialog only the first time for an ID and reuses it
			// afterwards, so these values only affect the first opening.
			Calendar c = Calendar.getInstance();
			myYear = c.get(Calendar.YEAR);
			myMonth = c.get(Calendar.MONTH);
			myDay = c.get(Calendar.DAY_OF_MONTH);
			showDialog(ID_DATEPICKER);
		}
	};

	private DatePickerDialog.OnDateSetListener myDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			Log.d("start", "here");
			// DatePicker months are zero-based, hence the +1. Month and day are padded to two
			// digits for the button: month index 2, day 5 shows as "05-03-Y", the dd-MM-yyyy form
			// the search handler parses.
			int startMonth = monthOfYear + 1;
			String strStartDate;
			String strStartMonth;

			if (startMonth < 10) {
				strStartMonth = "0" + startMonth;
			} else {
				strStartMonth = String.valueOf(startMonth);
			}

			if (dayOfMonth < 10) {
				strStartDate = "0" + dayOfMonth;
			} else {
				strStartDate = String.valueOf(dayOfMonth);
			}

			String etStartDateshow = strStartDate + "-" + strStartMonth + "-" + year;
			String date_selected = year + "-" + (startMonth) + "-" + dayOfMonth;
			Button StartDate = (Button) findViewById(R.id.btnStartDate);
			StartDate.setText(etStartDateshow);

			// The class name is needed because the local Button named StartDate hides the static
			// field.
			HistoryTrailActivity.StartDate = date_selected;

			sYear = year;
			sMonth = monthOfYear + 1;
			sDay = dayOfMonth;
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		// Called by showDialog with one of the four IDs. Each case wires its dialog to the
		// matching listener and seed fields, and any other ID gives null.
		switch (id) {
			case ID_DATEPICKER:
				return new DatePickerDialog(this, myDateSetListener, myYear, myMonth, myDay);
			case ID_DATEPICKER1:
				return new DatePickerDialog(this, myDateSetListener1, mYear, mMonth, mDay);
			case TIME_DIALOG_ID:
				return new TimePickerDialog(this, timePickerListener, shour, smin, true);
			case TIME_DIALOG_ID1:
				return new TimePickerDialog(this, timePickerListener1, ehour, emin, true);
		}
		return null;
	}

	private View.OnClickListener datePickerButtonOnClickListener1 = new View.OnClickListener() {

		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			// Seeds the end-date picker with today, under the same create-once rule as the start
			// picker.
			Calendar cal = Calendar.getInstance();
			mYear = cal.get(Calendar.YEAR);
			mMonth = cal.get(Calendar.MONTH);
			mDay = cal.get(Calendar.DAY_OF_MONTH);
			Log.d("end", "calendar here");
			showDialog(ID_DATEPICKER1);
		}
	};

	private DatePickerDialog.OnDateSetListener myDateSetListener1 = new DatePickerDialog.OnDateSetListener() {
		// Formats the date the same way as the start listener, but only updates the end button and
		// EndDate. The local is named startMonth, yet it holds the end month.
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			Log.d("end", "here");
			int startMonth = monthOfYear + 1;
			String strEndDate;
			String strEndMonth;

			if (startMonth < 10) {
				strEndMonth = "0" + startMonth;
			} else {
				strEndMonth = String.valueOf(startMonth);
			}

			if (dayOfMonth < 10) {
				strEndDate = "0" + dayOfMonth;
			} else {
				strEndDate = String.valueOf(dayOfMonth);
			}

			String etEndDateshow = strEndDate + "-" + strEndMonth + "-" + year;
			String date_selected1 = year + "-" + (startMonth) + "-" + dayOfMonth;
			Button endDate = (Button) findViewById(R.id.btnEndDate);
			endDate.setText(etEndDateshow);
			EndDate = date_selected1;
		}
	};

	/*--------------------TIME PICKER DIALOG(START TIME)---------------------------------*/
	// show the default start and end times
	public void setCurrentTimeOnView() {

		final Button timePickerButton1 = (Button) findViewById(R.id.datepicker1);
		final Button timePickerButton4 = (Button) findViewById(R.id.datepicker2);

		// These are the times CountData sends unless a picker changes them, so the default request
		// covers the whole of each day.
		shour = 0;
		smin = 0;

		ehour = 23;
		emin = 59;
		// The start text is built by prefixing "0" to both parts, which gives "00:00" only because
		// both values are 0 here. The end value 23:59 needs no padding.
		timePickerButton1.setText(new StringBuilder().append("0").append(shour).append(":").append("0").append(smin));
		timePickerButton4.setText(new StringBuilder().append(ehour).append(":").append(emin));
	}

	// Button For Time Picker
	private View.OnClickListener timePickerButtonOnClickListener = new View.OnClickListener() {

		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			// Use the current time as the default values for the picker
			Calendar c = Calendar.getInstance();
			// These fields both seed the picker and feed the request, and the click overwrites
			// them with the current time before the dialog opens.
			shour = c.get(Calendar.HOUR_OF_DAY);
			smin = c.get(Calendar.MINUTE);
			showDialog(TIME_DIALOG_ID);
		}
	};

	// timepicker listener
	private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
			// The chosen time is stored first, then shown on the button.
			shour = selectedHour;
			smin = selectedMinute;
			final Button timePickerButton1 = (Button) findViewById(R.id.datepicker1);
			// set selected time into the button
			if (smin < 10) {
				// Only the minute is padded: hour 9 and minute 5 show as "9:05", while the request
				// still sends "9:5".
				timePickerButton1.setText(new StringBuilder().append(shour).append(":").append("0").append(smin));
			} else {
				timePickerButton1.setText(new StringBuilder().append(shour).append(":").append(smin));
			}
		}
	};

	/*--------------------END TIME PICKER DIALOG---------------------------------*/

	/*--------------------TIME PICKER DIALOG(ENDTIME)---------------------------------*/
	// timepicker listener
	private TimePickerDialog.OnTimeSetListener timePickerListener1 = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {

			// Same as the start listener, but for ehour and emin and the second time button.
			ehour = selectedHour;
			emin = selectedMinute;
			final Button timePickerButton4 = (Button) findViewById(R.id.datepicker2);
			// set selected time into the button
			if (emin < 10) {
				timePickerButton4.setText(new StringBuilder().append(ehour).append(":").append("0").append(emin));        //pad the min if its single digit
			} else {
				timePickerButton4.setText(new StringBuilder().append(ehour).append(":").append(emin));
			}
		}
	};

 	// Button For Time Picker
	private View.OnClickListener timePickerButtonOnClickListener1 = new View.OnClickListener() {

		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			// Use the current time as the default values for the picker
			Calendar c = Calendar.getInstance();
			// Overwrites ehour and emin with the current time, which seeds the end-time dialog the
			// first time it is created.
			ehour = c.get(Calendar.HOUR_OF_DAY);
			emin = c.get(Calendar.MINUTE);
			showDialog(TIME_DIALOG_ID1);
		}
	};

	/*--------------------END TIME PICKER DIALOG---------------------------------*/

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
							   long arg3) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

     /*---------------CountData begin---------*/

	public class CountData extends AsyncTask<String, String, String> {
		/**
		 * Field initializers run when the task is constructed on the main thread. Assigning
		 * loadingDialog here means each newer task replaces it, so onDestroy dismisses only the
		 * newest task's dialog.
		 */
		ProgressDialog progressDialog = loadingDialog = new ProgressDialog(HistoryTrailActivity.this);
		/**
		 * Stays null unless a row's sLocation is read, and onPostExecute treats null as "not
		 * found".
		 */
		String result = null;

		@Override
		protected String doInBackground(String... params) {

			try {
				// VehicleID is "" when the vehicle spinner has not yet reported a selection. The
				// dates go out in the unpadded form the date listeners produce.
				SoapObject request = new SoapObject(NAMESPACE, "CountHistoryData");
				request.addProperty("vehicleID", VehicleID);
				request.addProperty("sDate", StartDate);
				request.addProperty("eDate", EndDate);
				request.addProperty("sTime", shour + ":" + smin);
				request.addProperty("eTime", ehour + ":" + emin);

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);

				// This request uses a 60-second timeout, while the list tasks use the transport's
				// default.
				HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 60000);
				androidHttpTransport.call(NAMESPACE + "CountHistoryData", envelope);

				SoapObject response = (SoapObject) envelope.getResponse();
				// The first property of the response holds the rows.
				SoapObject data = (SoapObject) response.getProperty(0);

				try {
					// Each row overwrites result, so only the last row's sLocation counts. With
					// zero rows, result stays null.
					for (int i = 0; i < data.getPropertyCount(); i++) {
						final Object obj = data.getProperty(i);
						result = ((SoapObject) obj).getPropertyAsString("sLocation");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// An exception anywhere leaves result null, or at the last value read before the
			// failure, and onPostExecute decides from that.
			return result;

		}

		/**
		 * Runs on the main thread and branches three ways: null shows "Data Not Found", an exact
		 * case-sensitive "YES" opens the details screen, and anything else shows "Data Is Not
		 * Available". The progress dialog is dismissed after each branch.
		 */
		protected void onPostExecute(String result) {
			Log.d("result", String.valueOf(result));
			if (result == null) {

				AlertDialog.Builder displayInfor = new AlertDialog.Builder(HistoryTrailActivity.this);
				displayInfor.setTitle("Notice");
				displayInfor.setMessage("Data Not Found !");
				displayInfor.show();
			} else if (result.contentEquals("YES")) {

				// The keys pass VehicleID, StartDate as "date", EndDate as "todayDate" and both
				// times as hour:minute, in the same forms sent to the service.
				Intent anotherActivityIntent = new Intent(HistoryTrailActivity.this, HistoryDetailsActivity.class);
				anotherActivityIntent.putExtra("my.package.dataToPass", VehicleID);
				anotherActivityIntent.putExtra("my.package.date", StartDate);
				anotherActivityIntent.putExtra("my.package.todayDate", EndDate);
				anotherActivityIntent.putExtra("my.package.sTime", shour + ":" + smin);
				anotherActivityIntent.putExtra("my.package.eTime", ehour + ":" + emin);
				Log.d("act", "1");

				startActivity(anotherActivityIntent);

			} else {

				AlertDialog.Builder displayInfor = new AlertDialog.Builder(HistoryTrailActivity.this);
				displayInfor.setTitle("Notice");
				displayInfor.setMessage("Data Is Not Available !");
				displayInfor.show();
			}

			progressDialog.dismiss();
		}

		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the main thread before doInBackground, so the dialog is showing
			// for the whole call.
			progressDialog.setTitle("Data Loading..");
			progressDialog.setMessage("Please Wait..");
			progressDialog.show();
		}

	}

     /*---------------CountData end---------*/

    /*---------------Vehicle begin---------*/

	public class VehicleAsyncTask extends AsyncTask<String, String, String> {
		/**
		 * Loads the vehicles of the BranchID current when doInBackground reads it. Like each task
		 * here, it replaces loadingDialog when constructed.
		 */
		ProgressDialog progressDialog = loadingDialog = new ProgressDialog(HistoryTrailActivity.this);

		@Override
		protected String doInBackground(String... params) {

			try {
				SoapObject request = new SoapObject(NAMESPACE, METHOD_VEHICLE);
				// Asks for all vehicles with source type BRANCHID and an empty user ID.
				request.addProperty("srcData", "ALL");
				request.addProperty("srcType", "BRANCHID");
				request.addProperty("idName", BranchID);
				request.addProperty("userId", "");

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);
				HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
				androidHttpTransport.call(SOAP_ACTION_VEHICLE, envelope);
				SoapObject response = (SoapObject) envelope.getResponse();
				SoapObject vehicle = (SoapObject) response.getProperty(0);

				ArrayList<String> vehicleid = new ArrayList<String>();
				ArrayList<String> vehiclenobody = new ArrayList<String>();

				try {

					// Builds two lists in response order, display text and ID at the same index,
					// so a spinner position maps straight to its vehicle ID.
					for (int i = 0; i < vehicle.getPropertyCount(); i++) {
						final Object veh = vehicle.getProperty(i);
						String vID = ((SoapObject) veh)
								.getPropertyAsString("VehicleID");
						String vNoBody = ((SoapObject) veh)
								.getPropertyAsString("VehicleNoBodyNumber");

						vehicleid.add(vID.substring(0));
						vehiclenobody.add(vNoBody.substring(0));

					}
					// AsyncTask makes these writes from doInBackground visible to onPostExecute,
					// which builds the adapter from items.
					items = vehiclenobody;
					vehicleitemArr = new String[vehicleid.size()];
					vehicleitemArr = vehicleid.toArray(vehicleitemArr);
				} catch (Exception e) {
					items = new ArrayList<String>(); vehicleitemArr = new String[0];
					e.printStackTrace();
				}

			} catch (Exception e) {
				items = new ArrayList<String>(); vehicleitemArr = new String[0];
				e.printStackTrace();
			}
			// This always returns "Yes", so onPostExecute runs the same way after a failed call,
			// which leaves items and vehicleitemArr empty.
			return "Yes";
		}

		protected void onPostExecute(String result) {
			Log.d("start", "Spinner");

			Spinner spinner = (Spinner) findViewById(R.id.spinVehicle);

			ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
					HistoryTrailActivity.this,
					android.R.layout.simple_list_item_1, items) {

				// The font is loaded from assets each time a row view is produced, for both the
				// closed spinner and its drop-down.
				public View getView(int position, View convertView,
									ViewGroup parent) {
					View v = super.getView(position, convertView, parent);
					Typeface externalFont = Typeface.createFromAsset(
							getAssets(), "Fonts/Sansation_Regular.ttf");
					((TextView) v).setTypeface(externalFont);

					return v;
				}

				public View getDropDownView(int position, View convertView,
											ViewGroup parent) {
					View v = super.getDropDownView(position, convertView,
							parent);
					Typeface externalFont = Typeface.createFromAsset(
							getAssets(), "Fonts/Sansation_Regular.ttf");
					((TextView) v).setTypeface(externalFont);
					return v;
				}
			};
			// This is the end of the cascade company → branch → vehicle. Each level's initial
			// selection starts the next level's task.
			// Set again when the spinner reports its first vehicle; an empty list leaves none.
			VehicleID = "";
			// The listener is attached after setAdapter but still receives the spinner's first
			// selection report, because the spinner delivers that report after layout rather than
			// inside setAdapter.
			spinner.setAdapter(spinnerArrayAdapter);

			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

					Spinner spinVehicle = (Spinner) findViewById(R.id.spinVehicle);
					int VehiclePosition = spinVehicle.getSelectedItemPosition();
					// position indexes vehicleitemArr, which matches items index for index, so the
					// shown vehicle and the sent ID agree.
					VehicleID = vehicleitemArr[position];
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {

				}
			});
			// The dialog is dismissed only after the spinner is wired.
			progressDialog.dismiss();
		}

		@Override
		protected void onPreExecute() {
			progressDialog.setTitle("Data Loading..");
			progressDialog.setMessage("Please Wait..");
			progressDialog.show();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}
	}

     /*------------------Vehicle end---------*/

    /*--------------------Branch begin------------*/

	public class BranchAsyncTask extends AsyncTask<String, String, String> {
		/**
		 * Loads the branches of CompanyID for userid, and its first branch selection starts the
		 * vehicle load.
		 */
		ProgressDialog progressDialog = loadingDialog = new ProgressDialog(HistoryTrailActivity.this);

		@Override
		protected String doInBackground(String... params) {

			try {
				SoapObject request = new SoapObject(NAMESPACE, METHOD_BRANCH);
				// Asks by IDNAME with source type COMPANYUSER, so the branch list depends on both
				// the company and the user.
				request.addProperty("srcData", "IDNAME");
				request.addProperty("srcType", "COMPANYUSER");
				request.addProperty("idName", CompanyID);
				request.addProperty("userId", userid);

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);
				HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
				androidHttpTransport.call(SOAP_ACTION_BRANCH, envelope);
				SoapObject response = (SoapObject) envelope.getResponse();
				SoapObject branch = (SoapObject) response.getProperty(0);

				ArrayList<String> branchname = new ArrayList<String>();
				ArrayList<String> branchid = new ArrayList<String>();

				try {

					// Branch names and IDs are collected in parallel, in response order, so the
					// selected position picks the ID below.
					for (int i = 0; i < branch.getPropertyCount(); i++) {
						final Object branch1 = branch.getProperty(i);
						String bName = ((SoapObject) branch1)
								.getPropertyAsString("BranchName");
						String bID = ((SoapObject) branch1)
								.getPropertyAsString("BranchID");

						branchname.add(bName.substring(0));
						branchid.add(bID.substring(0));

					}
					// On an exception both lists are replaced with empty ones, so the adapter
					// never receives a null list after a failure.
					branchitems = branchname;
					branchitemArr = new String[branchid.size()];
					branchitemArr = branchid.toArray(branchitemArr);
				} catch (Exception e) {
					branchitems = new ArrayList<String>(); branchitemArr = new String[0];
					e.printStackTrace();
				}

			} catch (Exception e) {
				branchitems = new ArrayList<String>(); branchitemArr = new String[0];
				e.printStackTrace();
			}
			// This returns "Yes" even when the SOAP call throws. The spinner is then built from
			// the emptied branch lists.
			return "Yes";
		}

		protected void onPostExecute(String result) {
			Log.d("start", "Spinner");
			try {

				Spinner spinner = (Spinner) findViewById(R.id.spinBranch);

				// create an ArrayAdapter from the branch names
				ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
						HistoryTrailActivity.this,
						android.R.layout.simple_list_item_1, branchitems) {

					public View getView(int position, View convertView,
										ViewGroup parent) {
						View v = super.getView(position, convertView, parent);
						Typeface externalFont = Typeface.createFromAsset(
								getAssets(), "Fonts/Sansation_Regular.ttf");
						((TextView) v).setTypeface(externalFont);

						return v;
					}

					public View getDropDownView(int position, View convertView,
												ViewGroup parent) {
						View v = super.getDropDownView(position, convertView,
								parent);
						Typeface externalFont = Typeface.createFromAsset(
								getAssets(), "Fonts/Sansation_Regular.ttf");
						((TextView) v).setTypeface(externalFont);
						return v;
					}
				};
				// Set again when the spinner reports its first branch; an empty list leaves none.
				BranchID = "";
				// With an empty list the spinner makes no selection, so no vehicle load starts and
				// BranchID stays "".
				spinner.setAdapter(spinnerArrayAdapter);

				spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
											   int position, long id) {

						Spinner spinBranch = (Spinner) findViewById(R.id.spinBranch);
						int BranchPosition = spinBranch.getSelectedItemPosition();
						// This maps the reported position through the ID array built with the
						// names.
						BranchID = branchitemArr[position];

						// Each branch selection, including the initial one, starts a new vehicle
						// load with its own progress dialog and sets VehicleID afresh.
						new VehicleAsyncTask().execute(new String[] {});
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
				// This sits inside the try, so the dialog stays up if building the spinner throws.
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			progressDialog.setTitle("Data Loading..");
			progressDialog.setMessage("Please Wait..");
			progressDialog.show();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}
	}

    /*--------------------Branch end------------*/



	/*----------------GetCompanyList begin--------------*/
	public class CompanyAsyncTask extends AsyncTask<String, String, String> {
		/**
		 * Loads the company list for internal users. Each company selection sets CompanyID and
		 * starts a branch load.
		 */
		ProgressDialog progressDialog = loadingDialog = new ProgressDialog(HistoryTrailActivity.this);

		@Override
		protected String doInBackground(String... params) {

			try {
				Log.d("start", "CompanyAsyncTask");
				SoapObject request = new SoapObject(NAMESPACE, METHOD_COMPANY);
				// Only the IDNAME type is sent, so the request does not depend on the user.
				request.addProperty("type", "IDNAME");

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);
				HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
				androidHttpTransport.call(SOAP_ACTION_COMPANY, envelope);
				SoapObject response = (SoapObject) envelope.getResponse();

				SoapObject company = (SoapObject) response.getProperty(0);

				ArrayList<String> companyname = new ArrayList<String>();
				ArrayList<String> companyid = new ArrayList<String>();

				try {

					// Company names and IDs are collected in parallel, in response order.
					for (int i = 0; i < company.getPropertyCount(); i++) {
						final Object comp = company.getProperty(i);
						String cName = ((SoapObject) comp)
								.getPropertyAsString("CompanyName");
						String cID = ((SoapObject) comp)
								.getPropertyAsString("CompanyID");

						companyname.add(cName.substring(0));
						companyid.add(cID.substring(0));

					}
					companyitems = companyname;
					companyitemArr = new String[companyid.size()];
					companyitemArr = companyid.toArray(companyitemArr);
					Log.d("end", "gocompanyList");
					Log.d("end", "endCompanyList");
				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// The result is fixed, so a failed call still builds the spinner, from the empty
			// company lists.
			return "Yes";
		}

		protected void onPostExecute(String result) {
			Log.d("start", "Spinner");

			Spinner spinner = (Spinner) findViewById(R.id.spinCompany);
			ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(HistoryTrailActivity.this,
					android.R.layout.simple_list_item_1, companyitems) {

				public View getView(int position, View convertView,
									ViewGroup parent) {
					View v = super.getView(position, convertView, parent);
					Typeface externalFont = Typeface.createFromAsset(
							getAssets(), "Fonts/Sansation_Regular.ttf");
					((TextView) v).setTypeface(externalFont);

					return v;
				}

				public View getDropDownView(int position, View convertView,
											ViewGroup parent) {
					View v = super.getDropDownView(position, convertView, parent);
					Typeface externalFont = Typeface.createFromAsset(
							getAssets(), "Fonts/Sansation_Regular.ttf");
					((TextView) v).setTypeface(externalFont);
					return v;
				}
			};
			spinner.setAdapter(spinnerArrayAdapter);

			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

					Spinner spinCompany = (Spinner) findViewById(R.id.spinCompany);
					int CompanyPosition = spinCompany.getSelectedItemPosition();
					// Overwrites the CompanyID from the extras with the selected company's ID
					// before the branch load reads it.
					CompanyID = companyitemArr[position];

					// Every company selection starts a fresh branch load, whose own first
					// selection then starts a vehicle load.
					new BranchAsyncTask().execute(new String[] {""});
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {

				}
			});
			progressDialog.dismiss();
		}

		@Override
		protected void onPreExecute() {
			progressDialog.setTitle("Data Loading..");
			progressDialog.setMessage("Please Wait..");
			progressDialog.show();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}
	}

	/*-------------- GetCompanyList end --------------*/


     /*----------------BuildCompany-------------------*/

	private void BuildCompanySpinner() {
		// Builds a one-item spinner from CompanyName for users who are not internal.
		Log.d("start", "Spinner");
		// This holds exactly one entry, so the spinner always reports position 0 as its first
		// selection.
		final ArrayList<String> company = new ArrayList<String>();
		company.add(CompanyName);
		Spinner spinner = (Spinner) findViewById(R.id.spinCompany);
		// create an ArrayAdapter from the company name
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, company) {

			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				Typeface externalFont = Typeface.createFromAsset(getAssets(), "Fonts/Sansation_Regular.ttf");
				((TextView) v).setTypeface(externalFont);

				return v;
			}

			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				View v = super.getDropDownView(position, convertView, parent);
				Typeface externalFont = Typeface.createFromAsset(getAssets(), "Fonts/Sansation_Regular.ttf");
				((TextView) v).setTypeface(externalFont);
				return v;
			}
		};
		spinner.setAdapter(spinnerArrayAdapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Unlike the service company list, this listener leaves CompanyID as the extras
				// set it, so the branch load uses the user's own company.
				new BranchAsyncTask().execute("");
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

    /*----------------BuildCompany end-------------------*/

}
