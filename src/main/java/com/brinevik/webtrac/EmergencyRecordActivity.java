/*
 * Loads vehicle status records of type EMERGENCY from a SOAP web service for the company or branch
 * passed in the intent, lists them, and shows a detail dialog for a tapped record. onCreate copies
 * the user, company and branch ids from the intent extras into static fields, then runs
 * VehicleAsyncTask. The task shows a progress dialog and makes the call on a background thread. It
 * fills vehNo and seven parallel arrays in record order. Back on the UI thread it binds vehNo to
 * the ListView and dismisses the dialog. A tap reads the arrays at the tapped position.
 */
package com.brinevik.webtrac;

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

public class EmergencyRecordActivity extends ControlActivity {
	private static final String NAMESPACE = "http://tempuri.org/";   //Namespace
    private static final String URL = "https://service.example/main.asmx";
    private static final String SOAP_ACTION = "http://tempuri.org/GetVehMonitoringSts";
    private static final String METHOD_NAME = "GetVehMonitoringSts";
    /**
     * Sent unchanged as the "type" property of every request.
     */
    private static String type = "EMERGENCY";
    /**
     * Static holders for the tapped record's fields; each tap overwrites them before the dialog is
     * built.
     */
    private static String displayVehicleNo = null;
    private static String displayCompany = null;
    private static String displayBranch = null;
    private static String displayDate = null;
    private static String displayVehStatus = null;
    private static String displaySpeed = null;
    private static String displayLocation = null;
    private static String displayDateTime = null;
    /**
     * Set from the intent extras in onCreate and read by the background task; being static, they
     * keep the values of the last screen opened.
     */
    private static String BranchID = null;
    private static String CompanyID = null;
    private static String userid = null;
 
    /**
     * Parallel arrays: index i of each holds a field of the i-th record in the response, the same
     * record vehNo shows at row i.
     */
    public  String[] vehicleNoArr;
    public  String[] dateTimeArr;
    public  String[] companyArr;
    public  String[] branchArr;
    public  String[] vehStatusArr;
    public  String[] speedArr;
    public  String[] locationArr;
    
    ProgressDialog progressDialog;

    /**
     * Backs the list adapter; stays null until a request's loop over the records completes.
     */
    ArrayList<String> vehNo;
 
 
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_emergency_record);
		// The launching intent must carry these three extras; with no extras at all getExtras
		// returns null and the next line throws.
		Bundle recdData = this.getIntent().getExtras();
		userid = recdData.getString("my.package.Vuserid");
		CompanyID = recdData.getString("my.package.Vcompanyid");
		BranchID = recdData.getString("my.package.Vbranchid");
		new VehicleAsyncTask().execute("");
		
		
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_emergency_record, menu);
		return true;
	}
    public class VehicleAsyncTask extends AsyncTask<String, String, String>
	{
    	
		@Override
		protected String doInBackground(String... arg0) {
			// Exactly one of these is filled, so the request carries either a branch or a company
			// filter and the other property is sent as null.
			String CompanyID_ = null;
			String BranchID_ = null;
			try
			{
				Log.d("emer","1");
				Log.d("branchid1",BranchID);
				SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
				Log.d("branchid",BranchID);
				// BranchID must not be null, since dereferencing it throws and the outer catch
				// then returns "Unable to load data !". For example, BranchID "ALL" with CompanyID
				// "C1" sends companyid "C1" and a null branchid. Any other value sends that branch
				// and a null companyid.
				if (BranchID.contentEquals("ALL")==true){
					CompanyID_=CompanyID;
				}else{
					BranchID_=BranchID;
				}
				request.addProperty("branchid",BranchID_);
				request.addProperty("companyid", CompanyID_);
				request.addProperty("type", type);
				Log.d("companyid",CompanyID);
		        
		        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		        // Makes ksoap2 encode the request the way .NET ASMX services expect.
		        envelope.dotNet = true;
		        envelope.setOutputSoapObject(request);
		        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
		        androidHttpTransport.call(SOAP_ACTION, envelope);

		        // The result's first property holds the record list; each of its children is one
		        // vehicle record read by the loop.
		        SoapObject response= (SoapObject) envelope.getResponse();
		        SoapObject veh_status_struct = (SoapObject) response.getProperty(0);
		        
		        ArrayList<String> vehicleNo = new ArrayList<String>();
		        ArrayList<String> vehStatus = new ArrayList<String>();
		        ArrayList<String> date = new ArrayList<String>();
		        ArrayList<String> company = new ArrayList<String>();
		        ArrayList<String> branch = new ArrayList<String>();
		        ArrayList<String> status = new ArrayList<String>();
		        ArrayList<String> speed = new ArrayList<String>();
		        ArrayList<String> location = new ArrayList<String>();
		        
		        
		        Log.d("count",String.valueOf(veh_status_struct.getPropertyCount()));
		        // A missing field reads as empty text. Any other bad record aborts the whole loop;
		        // vehNo is then never assigned for this run, so it stays null.
		        try
		        {
		        for(int i = 0; i<veh_status_struct.getPropertyCount();i++)
		        {
		        	
		        	SoapObject veh_status_temp = ((SoapObject) veh_status_struct.getProperty(i));
		        	String vehicleno = veh_status_temp.getPropertySafelyAsString("VehicleNo");
		        	Log.d("veh",vehicleno);
		        	String DisplayDate = veh_status_temp.getPropertySafelyAsString("DisplayDate");
		        	String sTime = veh_status_temp.getPropertySafelyAsString("sTime");
		        	// substring(0) returns the whole string, so values are stored as read; e.g.
		        	// DisplayDate "D" and sTime "T" give "Date & Time: D T".
		        	date.add("Date & Time: "+DisplayDate.substring(0)+" "+sTime.substring(0));
		        	
		        	String comp1 = veh_status_temp.getPropertySafelyAsString("CompanyName");
		        	company.add(comp1.substring(0));
		        	
		        	String branch2 = veh_status_temp.getPropertySafelyAsString("BranchName");		
		        	branch.add(branch2.substring(0));
		        	
		        	String speed1 = veh_status_temp.getPropertySafelyAsString("sSpeed");		
		        	speed.add(speed1.substring(0));
		        	
		        	String location1 = veh_status_temp.getPropertySafelyAsString("sLocation");		
		        	location.add(location1.substring(0));
		        	
		        	String vehicledisplaysignal = veh_status_temp.getPropertySafelyAsString("VehicleDisplaySignal");
		        	status.add(vehicledisplaysignal.substring(0));
		        	// List label is the vehicle number, a line break, then the signal text, so
		        	// "V1" and "SIG" show as two lines in one row.
		        	vehicleNo.add(vehicleno.substring(0)+"\n"+vehicledisplaysignal.substring(0));
		        
		        }
		        
		        // Assigned only after every record is read, so a partial read never reaches the
		        // list.
		        vehNo = vehicleNo;	        
		        
		        // toArray fills the presized array and returns it; since each record adds to every
		        // list once, all seven arrays end up the length of vehNo.
		        vehicleNoArr = new String[vehNo.size()];
		        vehicleNoArr = vehNo.toArray(vehicleNoArr);
		        
		        dateTimeArr = new String[date.size()];
		        dateTimeArr = date.toArray(dateTimeArr);		        
		        
		        companyArr = new String[company.size()];
		        companyArr=company.toArray(companyArr);

		        
		        branchArr = new String[branch.size()];
		        branchArr=branch.toArray(branchArr);
		        
		        vehStatusArr = new String[status.size()];
		        vehStatusArr=status.toArray(vehStatusArr);
		        
		        speedArr = new String[speed.size()];
		        speedArr=speed.toArray(speedArr);
		        
		        locationArr = new String[location.size()];
		        locationArr=location.toArray(locationArr);
		        
		        
		        }catch (Exception e) {
					e.printStackTrace();
				}
		  
		 
		        
			}catch (Exception e) {
				e.printStackTrace();
				return "Unable to load data !";
			}
			// "Yes" unless the request failed, when it is the message to show instead of "Data not
			// found !".
			return "Yes";
			
		}
		
	
		@Override
		protected void onPostExecute(String result) {
			Log.d("emer","Spinner");
			
			ListView listview = (ListView) findViewById(R.id.listview);
			    
			// Set Array Adapter
			Log.d("array",String.valueOf(vehNo));
			// A failed request leaves no list; show it as empty
			if(vehNo == null){
				vehNo = new ArrayList<String>();
			}
			// Empty means the service returned no records, the loop aborted, or the request
			// failed; result decides which message shows.
			if(vehNo.isEmpty()){
				 Toast.makeText(EmergencyRecordActivity.this, result.equals("Yes") ? "Data not found !" : result, Toast.LENGTH_LONG).show();
			}
			ArrayAdapter<String> arrayAdap = new ArrayAdapter<String>(EmergencyRecordActivity.this, 
								android.R.layout.simple_list_item_1, vehNo) {

					@Override
					public View getView(int position, View convertView,
							ViewGroup parent) {
						View v = super.getView(position, convertView, parent);


						// Loaded from assets for every row rendered; the font file must exist at
						// this path in the app's assets.
						Typeface externalFont=Typeface.createFromAsset(getAssets(), "Fonts/Sansation_Regular.ttf");

						((TextView) v).setTypeface(externalFont);


						return v;
					}

					@Override
					public View getDropDownView(int position, View convertView,
							ViewGroup parent) {
						View v =super.getDropDownView(position, convertView, parent);
						Typeface externalFont=Typeface.createFromAsset(getAssets(), "Fonts/Sansation_Regular.ttf");

						((TextView) v).setTypeface(externalFont);

						return v;
					}

				
			  };
			  listview.setAdapter(arrayAdap);
			   
			  // ListView Item Click Listener
			  listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				  @Override
				  public void onItemClick(AdapterView<?> parent, View view,
				     int position, long id) {
				   
					// position indexes the parallel arrays directly; they were filled in the same
					// pass as vehNo, so the row and the record match.
					displayVehicleNo = vehicleNoArr[position];
					displayDate = dateTimeArr[position];
					displayCompany = companyArr[position];
					displayBranch = branchArr[position];

					displayVehStatus = vehStatusArr[position];
					displaySpeed = speedArr[position];
					displayLocation = locationArr[position];
					
					
					AlertDialog.Builder displayInfor = new AlertDialog.Builder(EmergencyRecordActivity.this);
					displayInfor.setTitle(displayVehicleNo);
					Typeface customFont=Typeface.createFromAsset(getAssets(), "Fonts/Sansation_Regular.ttf");
					TextView tvDialog = new TextView(EmergencyRecordActivity.this);
					// Lines for company, branch, speed with "KM/h" appended (e.g. "Speed:
					// 40KM/h"), and location, then the date line, which already starts with "Date
					// & Time: ".
					tvDialog.setText("Company: "+displayCompany+"\nBranch: "+displayBranch+"\nSpeed: "+displaySpeed+"KM/h" +"\nLocation: "+displayLocation
								+"\n"+displayDate);
					tvDialog.setTypeface(customFont);
					tvDialog.setTextColor(Color.WHITE);
					tvDialog.setTextSize(15);
					displayInfor.setView(tvDialog);
					displayInfor.show();
				

				  }

				 });
			  
			  // Dismissed once the list is bound; clearing the field keeps onDestroy from
			  // dismissing it a second time.
			  if(progressDialog!=null)
			     progressDialog.dismiss();
			  progressDialog=null;
			
		}
		@Override
		protected void onPreExecute() {
			// Shown on the UI thread before the request starts; either onPostExecute or onDestroy
			// dismisses it.
			progressDialog = new ProgressDialog(EmergencyRecordActivity.this);
	        progressDialog.setTitle("Data Loading..");
	        progressDialog.setMessage("Please Wait..");
	        progressDialog.show();
						
		}
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			
		}
    }
    @Override
    public void onDestroy() {
            super.onDestroy();
            // Covers the activity closing while the task still runs, so the dialog is not left
            // showing on a destroyed window.
            if(progressDialog!=null)
            {
            	progressDialog.dismiss();
            }
            progressDialog=null;
    }
}
