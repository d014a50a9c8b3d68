/*
 * Shows a live list of vehicles for one branch and reloads it every 45 seconds. onCreate reads the
 * branch from the launching intent, starts the first VehicleAsyncTask and schedules a Timer. Each
 * timer tick moves to the UI thread through handler, saves the scroll position, empties
 * vehicleList and starts another task. Each task calls the GetLiveVehicleList SOAP method in the
 * background and turns every vehicle record into a map of display strings. Back on the UI thread
 * it appends those maps to vehicleList and attaches or refreshes the adapter. Tapping a row opens
 * LiveTrackMapActivity for that vehicle.
 */
package com.brinevik.webtrac;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

@SuppressWarnings("deprecation")
public class LiveTrackVehicleListActivity extends ControlActivity {
	/**
	 * Keys under which doInBackground stores each vehicle's display strings in its row map.
	 */
	static final String VEHICLE_ID = "VehicleID";
	static final String VEHICLE_NO = "VehicleNo";
	static final String VEHICLE_INFO = "Info";
	static final String VEHICLE_INFO2 = "Info2";
	static final String VEHICLE_STATUS = "VehicleDisplaySignal";
	static final String VEHICLE_LOCATION = "Location";
	static final String CUST_NAME = "DoCustName";
	/**
	 * Static, so it is shared by every instance; the click handler sets it just before passing it
	 * to the map screen.
	 */
	private static String VehicleID = "";
	static final String DRIVER_NAME = "DriverName";
	static final String SITE_LOCATION = "DoSiteLocation";

	LazyAdapter adapter;
	/**
	 * Backing data of the list, written only on the UI thread: each timer tick clears it and each
	 * onPostExecute refills it.
	 */
	ArrayList<HashMap<String, String>> vehicleList = new ArrayList<HashMap<String, String>>();

	public static final String NAMESPACE = "http://tempuri.org/";
	private static final String URL = "https://webtrac.example/main.asmx";
	private static final String METHOD_VEHICLE = "GetLiveVehicleList";
	private static final String SOAP_ACTION_VEHICLE = "http://tempuri.org/GetLiveVehicleList";
	/**
	 * Set from the intent extra in onCreate and sent as the ID of every background request;
	 * getStringExtra gives null when the extra is absent.
	 */
	private static String BranchID = "";
	ListView lv;

	/**
	 * Created while the activity is built on the main thread, so runnables posted to it run on the
	 * UI thread, where touching lv and the adapter is allowed.
	 */
	final Handler handler = new Handler();
	/**
	 * Index of the first visible row, paired with pos, its top offset in pixels; saved at each
	 * tick so onPostExecute can restore the scroll with setSelectionFromTop.
	 */
	int fVisible;
	int pos;
	/** Reloads the list every 45 s until the screen is destroyed. */
	Timer timer;
	/** The dialog of the load that runs now; onDestroy dismisses it. */
	ProgressDialog loadingDialog;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vehiclelist);

		Intent myintent = getIntent();
		BranchID = myintent.getStringExtra("BranchID");

		// The first load starts before lv is assigned below; this is safe because onPostExecute is
		// queued on the UI thread and runs only after onCreate has returned.
		new VehicleAsyncTask().execute("");

		lv = (ListView) findViewById(R.id.list);

		timer = new Timer();
		TimerTask doAsynchronousTask = new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						try {
							// With no child view, as in an empty list, the offset falls back to 0.
							fVisible = lv.getFirstVisiblePosition();
							View v = lv.getChildAt(0);
							pos = (v == null) ? 0 : v.getTop();

							// Clearing and notifying first leaves the list empty on screen until
							// the new task's onPostExecute refills it.
							vehicleList.clear();

							// Get the original content and notify changed.
							adapter = (LazyAdapter) lv.getAdapter();
							// Before the first load has attached an adapter, getAdapter gives
							// null, this call throws, and the catch swallows it, so no reload
							// starts on that tick.
							adapter.notifyDataSetChanged();
							new VehicleAsyncTask().execute("");
						} catch (Exception e) {

						}
					}
				});
			}
		};
		// First tick 45000 ms after onCreate, then every 45000 ms on the Timer's own thread, hence
		// the post to handler above.
		timer.schedule(doAsynchronousTask, 45000, 45000);

		lv.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Values come from the tapped row's own views, not from vehicleList, and go out as
				// the two extras LiveTrackMapActivity is started with.
				VehicleID = ((TextView) view.findViewById(R.id.vid)).getText()
						.toString();
				VehicleNo = ((TextView) view.findViewById(R.id.vehicleNo))
						.getText().toString();
				try {
					Intent anotherActivityIntent = new Intent(view
							.getContext(), LiveTrackMapActivity.class);
					anotherActivityIntent.putExtra("my.package.dataToPass",
							VehicleID);
					anotherActivityIntent.putExtra("my.package.vehcleNo",
							VehicleNo);
					startActivity(anotherActivityIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Builds a fresh adapter over vehicleList but does not attach it; onPostExecute decides
	 * whether it is set on lv.
	 */
	public void setList()

	{

		// Getting adapter by passing data ArrayList

		adapter = new LazyAdapter(this, vehicleList);

	}

	private static String VehicleNo = "";

	public class VehicleAsyncTask extends AsyncTask<String, String, String> {
		/**
		 * Each new task makes its own dialog and also stores it in loadingDialog, so onDestroy
		 * reaches only the dialog of the most recently created task.
		 */
		ProgressDialog progressDialog = loadingDialog = new ProgressDialog(
				LiveTrackVehicleListActivity.this);
		/** Rows read in the background; onPostExecute moves them into vehicleList. */
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

		@Override
		protected void onPreExecute() {
			progressDialog.setTitle("Data Loading..");
			progressDialog.setMessage("Please Wait..");
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... arg0) {

			try {
				SoapObject request = new SoapObject(NAMESPACE, METHOD_VEHICLE);
				request.addProperty("ID", BranchID);

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				// Makes ksoap2 encode the request in the form .NET ASMX services expect.
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);

				HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
				androidHttpTransport.call(SOAP_ACTION_VEHICLE, envelope);
				SoapObject response = (SoapObject) envelope.getResponse();

				// The first property of the response holds the record list, and each of its
				// children is one vehicle record with the named fields read below.
				SoapObject vehicle = (SoapObject) response.getProperty(0);

				try {
					for (int i = 0; i < vehicle.getPropertyCount(); i++) {
						Object veh = vehicle.getProperty(i);

						String vNAME = ((SoapObject) veh).getPropertyAsString("VehicleNo").toString();
						String vID = ((SoapObject) veh).getPropertyAsString("VehicleID").toString();
						String vDate = ((SoapObject) veh).getPropertyAsString("Date").toString();
						String vTime = ((SoapObject) veh).getPropertyAsString("Time").toString();
						String vDisplaySignal = ((SoapObject) veh).getPropertyAsString("VehicleDisplaySignal").toString();
						String vLocation = ((SoapObject) veh).getPropertyAsString("Location").toString();
						// Speed gains its unit here, e.g. sSpeed 60 becomes "60 KM/H".
						String vSpeed = ((SoapObject) veh).getPropertyAsString("sSpeed").toString() + " KM/H";
						String vVoiceNo = ((SoapObject) veh).getPropertyAsString("VoiceNo").toString();
						String vDriverName = ((SoapObject) veh).getPropertyAsString("DriverName").toString();
						String vDoCustName = ((SoapObject) veh).getPropertyAsString("DoCustName").toString();
						String vDoSiteLocation = ((SoapObject) veh).getPropertyAsString("DoSiteLocation").toString();
						String vDeliveryNo = ((SoapObject) veh).getPropertyAsString("DeliveryOrderNo").toString();
						String vFuel = ((SoapObject) veh).getPropertyAsString("sFuel").toString();

						// The text anyType{} and N/A are both treated as no value, and the field
						// is blanked.
						if (vFuel.equalsIgnoreCase("anyType{}")) {
							vFuel = "";
						} else if (vFuel.equalsIgnoreCase("N/A")) {
							vFuel = "";
						}

						if (vDeliveryNo.equalsIgnoreCase("anyType{}")) {
							vDeliveryNo = "";
						}

						if (vDriverName.equalsIgnoreCase("anyType{}")) {
							vDriverName = "";
						} else if (vDriverName.equalsIgnoreCase("N/A")) {
							vDriverName = "";
						}

						String vInfo = vDate + " " + vTime;
						// With the driver blanked, this is the voice number followed by a single
						// space.
						String vInfo2 = vVoiceNo + " " + vDriverName;
						
						// E.g. VehicleNo AB1, speed "60 KM/H", fuel 40 gives "AB1 - 60
						// KM/H,40(L)"; with no fuel it gives "AB1 - 60 KM/H".
						if (vFuel.equalsIgnoreCase("")) {
							vNAME = vNAME + " - " + vSpeed;
						} else {
							vNAME = vNAME + " - " + vSpeed + "," + vFuel + "(L)";

						}
						if (vLocation.equalsIgnoreCase("anyType{}")) {
							vLocation = "";
						}

						if (vDoCustName.equalsIgnoreCase("anyType{}")) {
							vDoCustName = "";
						}

						if (vDoSiteLocation.equalsIgnoreCase("anyType{}")) {
							vDoSiteLocation = "";
						}
						// creating new HashMap
						HashMap<String, String> map = new HashMap<String, String>();

						// adding each child node to HashMap key => value
						map.put(VEHICLE_ID, vID.substring(0));
						map.put(VEHICLE_NO, vNAME.substring(0));
						map.put(VEHICLE_INFO, vInfo.substring(0));
						map.put(VEHICLE_INFO2, vInfo2.substring(0));
						map.put(VEHICLE_STATUS, vDisplaySignal.substring(0));
						Log.d("thedata::",vDoCustName.substring(0));
						map.put(VEHICLE_LOCATION, vLocation.substring(0));
						map.put(CUST_NAME, vDoCustName.substring(0));
						map.put(SITE_LOCATION, vDoSiteLocation.substring(0));
						map.put("DeliveryNo",vDeliveryNo.substring(0));

						// adding HashList to the rows the UI thread publishes
						rows.add(map);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			catch (Exception e) {
				e.printStackTrace();
				// The outer failure returns before any row is added, so rows stays empty.
				return "Unable to load data !";
			}

			// "Yes" unless the call failed, when it is the message that onPostExecute shows. A
			// record that fails only shortens the list.
			return "Yes";
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
			Log.d("start", "ListView");
			// Runs on the UI thread, so appending here cannot race with the tick that clears the
			// list.
			vehicleList.addAll(rows);
			if (!result.equals("Yes")) {
				Toast.makeText(LiveTrackVehicleListActivity.this, result, Toast.LENGTH_LONG).show();
			}

			// First completion: the saved offsets are still 0 unless a tick ran first, so the list
			// opens at the top when its adapter is attached.
			if (adapter == null) {
				lv.setSelectionFromTop(fVisible, pos);
				setList();

				lv.setAdapter(adapter);
				progressDialog.dismiss();

			} else {
				// The adapter built by setList is then replaced by the one already on lv, so the
				// view keeps its existing adapter and is only told to redraw.
				setList();
				lv.setSelectionFromTop(fVisible, pos);

				adapter = (LazyAdapter) lv.getAdapter();
				adapter.notifyDataSetChanged();
				progressDialog.dismiss();
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A load still running would leave its dialog on the closed screen's window.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		// Stops future ticks; a tick already posted to handler can still run once.
		timer.cancel();
	}
}
