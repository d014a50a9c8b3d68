/*
 * Shows the monitoring records of one type for the signed-in user's company or branch as a
 * tappable list. onCreate reads the user, company and branch IDs from the launching intent into
 * static fields and starts VehicleAsyncTask. That task shows a progress dialog, calls the SOAP
 * service on a background thread and splits each record into parallel instance arrays. On the UI
 * thread it then binds the "vehicle speedKM/h" labels to the ListView. A tap reads the same index
 * from every array and shows the details in a dialog; onDestroy dismisses a dialog left by a load
 * still running.
 */
package com.brinevik.webtrac;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SpeedRecordActivity extends Activity {

	/**
	 * SOAP_ACTION is NAMESPACE followed by METHOD_NAME, so a change to one needs the matching
	 * change to the others.
	 */
	private static final String SOAP_ACTION = "http://tempuri.org/GetVehMonitoringSts";
	private static final String METHOD_NAME = "GetVehMonitoringSts";
	private static final String NAMESPACE = "http://tempuri.org/";
	private static final String URL = "https://fleet-service.example/main.asmx";

	// Options
	private static String type = "SPEEDING";
	/**
	 * Static, so each tap overwrites these values for every instance of the activity; they hold
	 * only the record tapped most recently.
	 */
	private static String displayVehicleNo = "";
	private static String displayCompany = "";
	private static String displayBranch = "";
	private static String displayDate = "";
	private static String displayVehStatus = "";
	private static String displaySpeed = "";
	private static String displayLocation = "";
	/**
	 * Set from the intent on each onCreate; a BranchID of "ALL" makes the request ask for the
	 * whole company instead of one branch.
	 */
	private static String BranchID = null;
	private static String CompanyID = null;
	private static String userid = null;
	/** The dialog of the load that runs now; onDestroy dismisses it. */
	ProgressDialog loadingDialog;

	// Declaration
	ArrayList<String> vehNo;
	/**
	 * Parallel arrays in which index i is the same record in each, filled only by a parse that
	 * finishes; until then they stay null and the click listener reads them.
	 */
	public String[] vehicleNoArr;
	public String[] companyArr;
	public String[] branchArr;
	public String[] dateTimeArr;
	public String[] locationArr;
	public String[] speedArr;
	public String[] vehStatusArr;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which would otherwise make the window feature request
		// throw.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Log.d("speed", "spd");
		setContentView(R.layout.activity_speed_record);

		// Get Intent Data
		Bundle recdData = getIntent().getExtras();
		userid = recdData.getString("my.package.Vuserid");
		CompanyID = recdData.getString("my.package.Vcompanyid");
		BranchID = recdData.getString("my.package.Vbranchid");

		// Each onCreate, including a recreation of the screen, starts a new load and a new
		// progress dialog; the "" argument is not read.
		VehicleAsyncTask task = new VehicleAsyncTask();
		task.execute("");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_speed_record, menu);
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

	/**
	 * Only the Result type is used, as a status string. The field initializer builds the dialog on
	 * the UI thread when the task is constructed and stores it in loadingDialog too, so onDestroy
	 * can reach it.
	 */
	public class VehicleAsyncTask extends AsyncTask<String, String, String> {// <Params,
																			// Progress,
																			// Result>
		ProgressDialog progressDialog = loadingDialog = new ProgressDialog(
				SpeedRecordActivity.this);

		@Override
		protected String doInBackground(String... params) {
			// Set params

			try {
				// Only one of these gets a value and the other goes out as a null property: with
				// BranchID "ALL" and CompanyID "C1", companyid is "C1" and branchid is null. If
				// BranchID is null, contentEquals throws and the outer catch returns the error
				// message.
				String comp = null;
				String brch = null;

				SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
				// Query the whole company when all branches are selected
				if (BranchID.contentEquals("ALL")) {
					comp = CompanyID;
				} else {
					brch = BranchID;
				}

				request.addProperty("branchid", brch);
				request.addProperty("companyid", comp);
				request.addProperty("type", type);

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				// Formats the envelope the way an ASP.NET .asmx service expects.
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);
				HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
				// Blocks until the reply arrives; a network or SOAP fault throws into the outer
				// catch, so the screen shows "Unable to load data !".
				androidHttpTransport.call(SOAP_ACTION, envelope);

				SoapObject resultsRequestSOAP = (SoapObject) envelope
						.getResponse();
				// The first child of the response holds the records; a failed cast here is also
				// caught by the outer catch, not the inner one.
				SoapObject records = (SoapObject) resultsRequestSOAP
						.getProperty(0);

				ArrayList<String> vehicleNo1 = new ArrayList<String>();
				ArrayList<String> sTime1 = new ArrayList<String>();
				ArrayList<String> dateTime1 = new ArrayList<String>();
				ArrayList<String> companyName1 = new ArrayList<String>();
				ArrayList<String> branchName1 = new ArrayList<String>();
				ArrayList<String> vehicleStatusSignal1 = new ArrayList<String>();
				ArrayList<String> speed1 = new ArrayList<String>();
				ArrayList<String> location1 = new ArrayList<String>();
				try {
					// Every list gains exactly one entry per record in the same pass, so one index
					// points to the same vehicle in all of them. A missing field reads as
					// empty text; any other failure ends the loop and none of the arrays below are
					// reassigned.
					for (int i = 0; i < records.getPropertyCount(); i++) {
						Object property = records.getProperty(i);

						String vehicleNo = ((SoapObject) property)
								.getPropertySafelyAsString("VehicleNo");

						String sTime = ((SoapObject) property)
								.getPropertySafelyAsString("sTime");

						String dateTime = ((SoapObject) property)
								.getPropertySafelyAsString("DisplayDate");
						// With DisplayDate "D" and sTime "T" this adds "Date & Time: D T", the
						// last line of the detail dialog.
						dateTime1.add("Date & Time: " + dateTime.substring(0)
								+ " " + sTime.substring(0));

						String companyName = ((SoapObject) property)
								.getPropertySafelyAsString("CompanyName");
						companyName1.add(companyName.substring(0));

						String branchName = ((SoapObject) property)
								.getPropertySafelyAsString("BranchName");
						branchName1.add(branchName.substring(0));

						String speed = ((SoapObject) property)
								.getPropertySafelyAsString("sSpeed");
						speed1.add(speed.substring(0));

						String location = ((SoapObject) property)
								.getPropertySafelyAsString("sLocation");
						location1.add(location.substring(0));

						String vehicleStatus = ((SoapObject) property)
								.getPropertySafelyAsString("VehicleDisplaySignal");
						vehicleStatusSignal1.add(vehicleStatus.substring(0));

						// The list label joins number and speed: VehicleNo "AB1" with sSpeed "92"
						// gives "AB1 92KM/h".
						vehicleNo1.add(vehicleNo.substring(0) + " "
								+ speed.substring(0) + "KM/h");
					}

					// Arrays are read by the item click listener
					vehNo = vehicleNo1;
					// toArray fills the sized array and returns it, so each array has exactly the
					// list's length.
					vehicleNoArr = new String[vehNo.size()];
					vehicleNoArr = vehNo.toArray(vehicleNoArr);

					dateTimeArr = new String[dateTime1.size()];
					dateTimeArr = dateTime1.toArray(dateTimeArr);

					companyArr = new String[companyName1.size()];
					companyArr = companyName1.toArray(companyArr);

					branchArr = new String[branchName1.size()];
					branchArr = branchName1.toArray(branchArr);

					vehStatusArr = new String[vehicleStatusSignal1.size()];
					vehStatusArr = vehicleStatusSignal1.toArray(vehStatusArr);

					speedArr = new String[speed1.size()];
					speedArr = speed1.toArray(speedArr);

					locationArr = new String[location1.size()];
					locationArr = location1.toArray(locationArr);

				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception E) {
				E.printStackTrace();
				return "Unable to load data !";
			}
			// "Yes" unless the request failed, when it is the message to show instead of "Data not
			// found !".
			return "Yes";
		}

		@Override
		protected void onPostExecute(String result) {

			Log.d("start", "Spinner");
			ListView speedingList = (ListView) findViewById(R.id.listviewspeed);
			// Null when no parse has finished; an empty list lets the adapter and the empty check
			// below work without a null.
			if (vehNo == null) {
				vehNo = new ArrayList<String>();
			}
			// A "Yes" result with no rows shows "Data not found !"; any other result is the error
			// text returned by doInBackground.
			if (vehNo.isEmpty()) {
				Toast.makeText(SpeedRecordActivity.this, result.equals("Yes") ? "Data not found !" : result, Toast.LENGTH_LONG)
						.show();
			}

			// The adapter shows vehNo in its current order, which is the order of the parallel
			// arrays.
			final ArrayAdapter<String> speedArrayAdap = new ArrayAdapter<String>(
					SpeedRecordActivity.this,
					android.R.layout.simple_list_item_1, vehNo) {
				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					// simple_list_item_1 inflates to a single TextView, which makes the cast below
					// hold; each call loads the font asset again.
					View v = super.getView(position, convertView, parent);
					Typeface externalFont = Typeface.createFromAsset(
							getAssets(), "Fonts/Sansation_Regular.ttf");
					((TextView) v).setTypeface(externalFont);
					return v;
				}

				@Override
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
			speedingList.setAdapter(speedArrayAdap);

			speedingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapter, View view,
						int position, long arg3) {
					// position is the index into vehNo, and it indexes every array the same way
					// because all were built in one pass.
					displayVehicleNo = vehicleNoArr[position];
					displayDate = dateTimeArr[position];
					displayCompany = companyArr[position];
					displayBranch = branchArr[position];
					displayVehStatus = vehStatusArr[position];
					displaySpeed = speedArr[position];
					displayLocation = locationArr[position];

					AlertDialog.Builder displayInfor = new AlertDialog.Builder(
							SpeedRecordActivity.this);
					displayInfor.setTitle(displayVehicleNo);
					Typeface customFont = Typeface.createFromAsset(getAssets(),
							"Fonts/Sansation_Regular.ttf");
					TextView tvDialog = new TextView(SpeedRecordActivity.this);
					// Example: company "Co", branch "Br", status "S" and location "L" give four
					// labeled lines followed by the date line.
					tvDialog.setText("Company: " + displayCompany + "\nBranch: "
							+ displayBranch + "\nVehicle Status: "
							+ displayVehStatus + "\nLocation: "
							+ displayLocation + "\n" + displayDate);
					tvDialog.setTypeface(customFont);
					tvDialog.setTextColor(Color.WHITE);
					// The size is in scaled pixels, the default unit of setTextSize.
					tvDialog.setTextSize(15);
					displayInfor.setView(tvDialog);
					displayInfor.show();
				}
			});
			// The progress dialog is dismissed only after the list and its listener are in place.
			progressDialog.dismiss();
		}

		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the UI thread before doInBackground starts, so the dialog is
			// showing for the whole request.
			progressDialog.setTitle("Data Loading..");
			progressDialog.setMessage("Please Wait..");
			progressDialog.show();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// No progress is published, so this only passes to the default behavior.
			super.onProgressUpdate(values);
		}
	}

}
