/*
 * Loads a vehicle's history trail for a chosen date and time range from a SOAP web service and
 * lists each recorded point; tapping a point opens HistoryMapActivity for it. onCreate copies the
 * vehicle ID, the start and end dates and the times from the launching intent into static fields,
 * then starts LoadData. LoadData's doInBackground reads those fields and builds one HashMap per
 * trail record into histList. onPostExecute then binds histList to the ListView through
 * SimpleAdapter. The click handler reads the tapped row's displayed texts back out of its views
 * and passes them on as intent extras, so the map screen receives formatted values such as the
 * speed with its unit.
 */
package com.brinevik.webtrac;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class HistoryDetailsActivity extends ControlActivity{
 /**
  * Operation name, namespace, endpoint and action of the service call; SOAP_ACTION is the
  * namespace followed by the operation name, and all four must agree with the service.
  */
 private static final String  METHOD_NAME = "GetHistoryTrails";
 private static final String  NAMESPACE = "http://tempuri.org/";
 private static final String  URL = "https://tracking.example/main.asmx";
 private static final String SOAP_ACTION = "http://tempuri.org/GetHistoryTrails"; 

 /**
  * Request parameters are static, so every instance of this screen shares them; each onCreate
  * overwrites them before its LoadData reads them on the background thread.
  */
 private static String VehicleID ="";
 
 private static String SelectedDate = "";
 private static String TodayDate = "";
 private static String sTime = "";
 private static String eTime = "";
 private static String displayDates = "";
 private static String Fuel = "";
 private static String Speed = "";
 private static String Locations ="";
 private static String displayVehStatus ="";
 private static String CompanyID ="";
 private static String BranchID ="";
 private static String VehicleNo = "";
 private static String userid = "";
public String[] branchItemArr;
public String[] branchNameArr;
public String[] companyNameArr;
public String[] vehStatusArr;
public String[] locationArr;
public String[] speedArr;
public String[] dateArr;
public String[] timeArr;
public String[] fuelArr;
public String[] vehicleNoitemArr;
public String[] signalArr;
public String[] vehicleitemArr;
public ArrayList<String> companyitems;
ArrayList<String> dates;
public ArrayList<String> items;
public String[] companyitemArr;
public ArrayList<String> dateTime;
public ArrayList<String> locitems;
public ArrayList<String> spditems;
public ArrayList<String> signalitems;
ListView historyList;
/**
 * Holds one HashMap per trail record, keyed by the names in onPostExecute's key array. It is
 * filled on the background thread and read only when onPostExecute binds it. Loads append, so a
 * second load on the same instance would add to the rows already here.
 */
ArrayList<HashMap<String, String>> histList = new ArrayList<HashMap<String, String>>();
/** The dialog of the load that runs now; onDestroy dismisses it. */
ProgressDialog loadingDialog;

@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Must come before setContentView, because Android rejects window features requested after the
	// content is set.
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	this.setContentView(R.layout.activity_history_details);
	
	// The caller must supply all five extras read below; each is logged and then sent as a request
	// parameter, with the vehicle ID taken from the dataToPass key.
	Bundle recdData = getIntent().getExtras();
	
	historyList = (ListView) findViewById(R.id.listView1);
	VehicleID = recdData.getString("my.package.dataToPass");
	SelectedDate = recdData.getString("my.package.date");
	TodayDate = recdData.getString("my.package.todayDate");
	sTime = recdData.getString("my.package.sTime");
	eTime = recdData.getString("my.package.eTime");
	
	Log.d("0",VehicleID);
	Log.d("1",SelectedDate);
	Log.d("2",TodayDate);
	Log.d("3",sTime);
	Log.d("4",eTime);
	
	// The list's adapter is set only when this task finishes, so the list stays empty until then
	// and the click listener below has no rows to act on before that.
	new LoadData().execute("");
	
	historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view,
		int position, long id) {
			// Values are read from the tapped row's views, not from histList, so each is the text
			// SimpleAdapter bound there; a speed of 45 with 12 litres of fuel arrives as
			// 45KM/H,12(L). Every id here must exist in the history_list layout or findViewById
			// returns null.
			String vehicleno =((TextView)view.findViewById(R.id.vehicleNO)).getText().toString(); 
			String date =((TextView)view.findViewById(R.id.dateTime)).getText().toString(); 
			String speed = ((TextView)view.findViewById(R.id.speed)).getText().toString();
			String location =((TextView)view.findViewById(R.id.vehicleLocation)).getText().toString(); 
			String custname =((TextView)view.findViewById(R.id.vehicledoCustName)).getText().toString(); 
			String custlocation =((TextView)view.findViewById(R.id.vehicledoCustLocation)).getText().toString(); 
			String latitude =((TextView)view.findViewById(R.id.vehicleLatitude)).getText().toString(); 
			String longitude =((TextView)view.findViewById(R.id.vehicleLongitude)).getText().toString(); 
			String drivername =((TextView)view.findViewById(R.id.DriverName)).getText().toString(); 
			String voiceno =((TextView)view.findViewById(R.id.voiceNo)).getText().toString(); 
			String signal =((TextView)view.findViewById(R.id.vehicleSignal)).getText().toString(); 
			String deliveryno =((TextView)view.findViewById(R.id.deliveryNO)).getText().toString(); 
		
			// Each extra key must match what HistoryMapActivity reads; latitude and longitude are
			// parsed there as numbers, so these rows must hold numeric text.
			Intent intent = new Intent(getApplicationContext(),HistoryMapActivity.class);
			
			intent.putExtra("my.package.vehicleno", vehicleno);
	        intent.putExtra("my.package.speed", speed);
	        intent.putExtra("my.package.date", date);
	        intent.putExtra("my.package.displaysignal", signal);
	        intent.putExtra("my.package.voice", voiceno);
	        intent.putExtra("my.package.driver", drivername);
	        intent.putExtra("my.package.location", location);
	        intent.putExtra("my.package.customer", custname);
	        intent.putExtra("my.package.custlocation", custlocation);
	        intent.putExtra("my.package.latitude", latitude);
	        intent.putExtra("my.package.longitude", longitude);
	        intent.putExtra("my.package.deliveryno", deliveryno);
	        startActivity(intent);
		   }
		}); 
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	getMenuInflater().inflate(R.menu.activity_history_details, menu);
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

	public class LoadData extends AsyncTask<String, String, String>
	{
		/**
		 * Built with the activity as context when the task is created; shown in onPreExecute and
		 * dismissed in onPostExecute, or in onDestroy when the screen closes first.
		 */
		ProgressDialog progressDialog = loadingDialog = new ProgressDialog(HistoryDetailsActivity.this);
		 
		@Override
		protected String doInBackground(String... params) {
			    
				try {
					//using SOAP for passing data to webservice//
					SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
				    // Property names are the web method's parameter names; the start date is
				    // SelectedDate and the end date TodayDate, each paired with sTime and eTime.
				    request.addProperty("vehicleID", VehicleID);
				    request.addProperty("sDate", SelectedDate);
				    request.addProperty("eDate", TodayDate);
				    request.addProperty("sTime", sTime);
				    request.addProperty("eTime", eTime);
		          			    
				    
				    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); 
				    // dotNet makes ksoap2 write the request in the form .NET web services expect.
				    envelope.dotNet = true;
				    envelope.setOutputSoapObject(request);
				    // The second argument is the timeout in milliseconds, here 60 seconds; a call
				    // that runs past it throws, and the outer catch returns the error message.
				    HttpTransportSE androidHttpTransport = new HttpTransportSE(URL,60000);
				 
				 //calling a webservice
				   
				    androidHttpTransport.call(SOAP_ACTION, envelope);
				    // The result is expected to hold the record list as its first property, with
				    // one child SoapObject per trail point; any other shape throws a
				    // ClassCastException that the outer catch reports.
				    SoapObject response =(SoapObject) envelope.getResponse();
				    SoapObject trails = (SoapObject) response.getProperty(0);
				 // Object to get properties of result                  
				try{
				    // Properties are read by name from each record; a record that lacks one of
				    // them throws and ends the loop, keeping the rows already added.
				    for (int i = 0; i < trails.getPropertyCount(); i++) {
				    	
				       Object trail = trails.getProperty(i);
				       /*Intialization*/
				       String sLocation = ((SoapObject) trail).getPropertyAsString("sLocation");
				       String sDate = ((SoapObject) trail).getPropertyAsString("DisplayDate");
				       // ksoap2 renders an empty element as the text anyType{}, so this check and
				       // the ones after it turn an empty field into N/A or an empty string before
				       // display.
				       if (sDate.contentEquals("anyType{}")) 
				    	   sDate = "N/A"; 
				       
				       // This local sTime shadows the static request field of the same name, so it
				       // holds the record's time, not the requested start time.
				       String sTime = ((SoapObject) trail).getPropertyAsString("sTime");
                    
				       String speed = ((SoapObject) trail).getPropertyAsString("sSpeed");

				       String vLatitude = ((SoapObject) trail).getPropertyAsString("sLatitude");
                       
				       String vLongitude = ((SoapObject) trail).getPropertyAsString("sLongitude");
				     
				       String vDriverName = ((SoapObject) trail).getPropertyAsString("DriverName");
				       if (vDriverName.contentEquals("N/A") || vDriverName.contentEquals("anyType{}")) 
				    	   vDriverName = "";
				       
				       if (sLocation.contentEquals("anyType{}")) 
					       sLocation = ""; 
				       
				     
				       String vCustName = ((SoapObject) trail).getPropertyAsString("DOCustName");
				       if (vCustName.contentEquals("N/A") || vCustName.contentEquals("anyType{}")) 
				    	   vCustName = "";
				       
				       String vDoLocation = ((SoapObject) trail).getPropertyAsString("DOCustLocation");
				       if (vDoLocation.contentEquals("N/A") || vDoLocation.contentEquals("anyType{}")) 
				    	   vDoLocation = "";
				       String vehicleNO = ((SoapObject) trail).getPropertyAsString("vehicleNo");
				       String voiceNo = ((SoapObject) trail).getPropertyAsString("VoiceNo");
				       String vSignal = ((SoapObject) trail).getPropertyAsString("VehicleDisplaySignal");
				       String vDeliveryNo = ((SoapObject) trail).getPropertyAsString("DeliveryOrderNo");
				       String vFuel = ((SoapObject) trail).getPropertyAsString("sFuel");
				       if (vDeliveryNo.contentEquals("N/A") || vDeliveryNo.contentEquals("anyType{}")) 
				    	   vDeliveryNo = "";
				       
				       if (vFuel.equalsIgnoreCase("anyType{}") || vFuel.equalsIgnoreCase("N/A")) 
				    	   vFuel = "";
				       
				       // With DisplayDate empty, time 10:05 and speed 40, vInfo is N/A 10:05
				       // 40KM/H and vDateTime is N/A 10:05.
				       String vInfo = sDate + " " + sTime + " " + speed + "KM/H";
				       String vDateTime = sDate + " " + sTime;
				       HashMap<String, String> map = new HashMap<String, String>();
				       map.put("Info", vInfo);
				       // Fuel is appended only when present: speed 40 with fuel 15 gives
				       // 40KM/H,15(L); with fuel empty or N/A it is just 40KM/H.
				       if (vFuel.equalsIgnoreCase("")) {
				    	   map.put("Speed", speed + "KM/H");}
				       else {
				    	   map.put("Speed", speed + "KM/H" +"," + vFuel +"(L)");} 
				            map.put("dateTime", vDateTime);
				            map.put("VoiceNo", voiceNo);
				            map.put("VehicleDisplaySignal", vSignal);
				            map.put("vehicleNo", vehicleNO);
				            map.put("Location", sLocation);
				            map.put("sLatitude", vLatitude);
				            map.put("sLongitude", vLongitude);
				            map.put("DriverName",vDriverName);
				            map.put("DOCustName", vCustName);
				            map.put("DOCustLocation", vDoLocation);
				            map.put("DeliveryNo", vDeliveryNo);
				            
				            histList.add(map);
				      								   
				    }
				}
				catch(Exception e)
				{
				    e.printStackTrace();
				}
				
				}
				
				catch(Exception e)
				{
				    e.printStackTrace();
				    return "Unable to load data !";
				}
				
				// "Yes" unless the call failed, when it is the message that onPostExecute shows. A
				// record that fails is only printed, and the rows before it are still bound.
				return "Yes";
		}
	        
	        @Override
	        protected void onPostExecute(String result) 
	        {
	        	
	        	 // The key and id arrays pair by position, thirteen each, so Info fills R.id.info,
	        	 // Speed fills R.id.speed and so on; a new field needs an entry in both at the
	        	 // same index. The adapter is bound even after a failure, showing the rows read
	        	 // before it or an empty list.
	        	 ListAdapter adapter = new SimpleAdapter(
	                		getApplicationContext(), histList, R.layout.history_list,
	 							new String[] { "Info","Speed","dateTime","Location","sLatitude","sLongitude","DriverName","DOCustName","DOCustLocation","vehicleNo","VoiceNo","VehicleDisplaySignal","DeliveryNo"}, 
	 								new int[] { R.id.info,R.id.speed,R.id.dateTime,R.id.vehicleLocation,R.id.vehicleLatitude,R.id.vehicleLongitude,R.id.DriverName,R.id.vehicledoCustName,R.id.vehicledoCustLocation,R.id.vehicleNO,R.id.voiceNo,R.id.vehicleSignal,R.id.deliveryNO });
	                 
	                    
	                     
	                    // updating listview
	                    historyList.setAdapter(adapter);
	                    // Any result other than Yes is the error message from doInBackground.
	                    if (!result.equals("Yes")) {
	                        Toast.makeText(HistoryDetailsActivity.this, result, Toast.LENGTH_LONG).show();
	                    }
	        	
	        	
	        	progressDialog.dismiss();
	        }
	 
	        @Override
	        protected void onPreExecute()
	        {
	            // Runs on the main thread before doInBackground starts, so the dialog stays up for
	            // the whole network call.
	            progressDialog.setTitle("Data Loading..");
	            progressDialog.setMessage("Please Wait..");
	            progressDialog.show();                                                                                 
	        }
	 
	        @Override
	        protected void onProgressUpdate(String... values)
	        {
	            super.onProgressUpdate(values);
	        }
	   }
	}
