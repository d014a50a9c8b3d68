/*
 * Lets the user pick a company, a branch and a proximity radius, then opens one of two map screens
 * that carry those choices. onCreate reads the user and company from the launching intent.
 * Internal-role users get the full company list from a SOAP service in CompanyAsyncTask; other
 * users see only their own company. In both cases, selecting a company runs BranchAsyncTask to
 * fill the branch spinner. Spinner listeners write each choice into static fields (CompanyID,
 * BranchID, proximityvalue), which the search and touch buttons read when they build their
 * intents, and getLocationInfo and JsonAsyncTask send typed address text to a geocoding web
 * service and parse its JSON reply.
 */
package com.brinevik.webtrac;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class RadiusSearchingActivity extends ControlActivity
		implements OnItemSelectedListener {

	/**
	 * Endpoint and SOAP identifiers; each action string is NAMESPACE followed by the method name.
	 */
	private static final String URL = "https://tracking.example/main.asmx";
	private static final String NAMESPACE = "http://tempuri.org/";
	private static final String METHOD_COMPANY = "GetCompanyList";
	private static final String SOAP_ACTION_COMPANY = "http://tempuri.org/GetCompanyList";
	private static final String METHOD_BRANCH = "GetBranchList";
	private static final String SOAP_ACTION_BRANCH = "http://tempuri.org/GetBranchList";

	/**
	 * These are static, so they are shared by every instance and outlive the activity; onCreate
	 * overwrites the company and user values from the intent and clears BranchID on each visit.
	 */
	private static String CompanyID = "";
	private static String CompanyName ="";
	private static String BranchID = "";
	/**
	 * The radius parsed from the proximity spinner. It is static and onCreate does not reset it,
	 * so it keeps the previous visit's value (0 on first use) until the spinner reports a
	 * selection.
	 */
	private static int proximityvalue;
	/**
	 * Radius choices as text; the selected one is parsed with Integer.parseInt, so "15" gives 15.
	 */
	String[] values = { "5", "10", "15", "20", "25", "30" };
	static String add;
	/**
	 * Company IDs, index-aligned with companyitems: row i of the company spinner maps to
	 * companyitemArr[i].
	 */
	public String[] companyitemArr = new String[0];
	/**
	 * Branch IDs, index-aligned with the names bound to the branch spinner; the branch listener
	 * uses a spinner position directly as an index here.
	 */
	public String[] branchItemArr;
	ArrayList<String> companyitems = new ArrayList<String>();
	public ArrayList<String> branchitems;
	private static String userid = "";
	private String InternalRole ;
	private String RoleGroupID ;
	/**
	 * Holds one loading dialog at a time. Each task's onPreExecute replaces it, onPostExecute
	 * dismisses and clears it, and onDestroy dismisses whatever remains.
	 */
	ProgressDialog progressDialog;
	SharedPreferences preferences;
	Spinner spinnerproximity;
	boolean checked;

	/**
	 * Sent with the search intent as latitudePass and PassLongitude; as int fields they start at
	 * 0.
	 */
	public int latitude;
	public int longitude;
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_radius_searching);
		Log.d("start", "1");

		Button searchBtn = (Button) findViewById(R.id.btnLocationSearch);   //address
		Button touchBtn = (Button) findViewById(R.id.btnTouch);

		EditText txtaddress = (EditText) findViewById(R.id.etAddress);
		TextView txt1 = (TextView) findViewById(R.id.textView4);
		
		preferences = PreferenceManager.getDefaultSharedPreferences(this);	
		// A missing preference counts as true, so the address-search controls show unless RS_CHK1
		// was stored as false.
		checked = preferences.getBoolean("RS_CHK1", true);
		
		if (checked){
        	touchBtn.setVisibility(View.GONE);
			txtaddress.setVisibility(View.VISIBLE); 
			searchBtn.setVisibility(View.VISIBLE);
			txt1.setVisibility(View.VISIBLE);
        }else{
        	touchBtn.setVisibility(View.VISIBLE);
        	txtaddress.setVisibility(View.GONE);
			searchBtn.setVisibility(View.GONE);	
			txt1.setVisibility(View.GONE);
        }

		
		// The launching intent must supply these extras; InternalRole is dereferenced a few lines
		// below.
		Bundle recdData = getIntent().getExtras();
		userid = recdData.getString("my.package.Ruserid");
		CompanyID = recdData.getString("my.package.Rcompanyid");
		CompanyName = recdData.getString("my.package.Rcompanyname");
		RoleGroupID = recdData.getString("my.package.RRoleGroupID");
		InternalRole = recdData.getString("my.package.RInternalRole");
		// No branch from an earlier visit, until this visit's branch spinner reports one.
		BranchID = "";
		
		Log.d("userid", userid);
		
		Spinner spinnercomp = (Spinner)findViewById(R.id.spinnerComp);
		// These registrations are placeholders, because the activity's own onItemSelected ignores
		// events; BuildCompanySpinner and the two async tasks install the listeners that act on a
		// choice.
		spinnercomp.setOnItemSelectedListener(this);
		Spinner spinnerbranch = (Spinner)findViewById(R.id.spinnerBranch1);
		spinnerbranch.setOnItemSelectedListener(this);
		
		// Only the exact string "true" loads every company from the service; any other value shows
		// just the company passed in.
		if (InternalRole.contentEquals("true")){
			new CompanyAsyncTask().execute(new String[] { "" });
		}else{
			
			BuildCompanySpinner();

		}
		
		// This local shadows the field; proximityValue looks the spinner up again, stores it in
		// the field and replaces this listener.
		Spinner spinnerproximity = (Spinner)findViewById(R.id.spinnerProximityValue);
		spinnerproximity.setOnItemSelectedListener(this);
		proximityValue();

	
		searchBtn.setOnClickListener(new OnClickListener(){
			
			public void onClick(View v) {
			
				try {

					EditText editLocation = (EditText) findViewById(R.id.etAddress);

					String location = editLocation.getText().toString();
					// Blank or whitespace-only input sends the literal "DEFAULT". Otherwise the text
					// is escaped for the query: every space becomes '+', and untrimmed edges are
					// kept, so " KL" becomes "+KL".
					if (editLocation.getText().toString()
							.trim().length() > 0) {
						add = queryText(location);
					} else{
						add = "DEFAULT";
					}
					
					// BranchID is still "" here if no branch has been reported yet.
					Log.d("latitudede", String.valueOf(latitude));
							Intent anotherActivityIntent = new Intent(v.getContext(), CarNearbyMapActivity.class);
			
						anotherActivityIntent.putExtra("latitudePass", latitude);
						anotherActivityIntent.putExtra("PassLongitude", longitude);
						anotherActivityIntent.putExtra("BranchIDPass", BranchID);
						anotherActivityIntent.putExtra("ProximityValue", proximityvalue);
						anotherActivityIntent.putExtra("passLocation", add);
						startActivity(anotherActivityIntent);
						Log.d("New", "Activity");
						
			
						
				} catch (Exception e) {
					e.printStackTrace();
				}
			}	
		});
		
		
		
		// Touch mode sends only the branch and radius, and it uses different extra keys from the
		// search path.
		touchBtn.setOnClickListener(new OnClickListener(){
			
			public void onClick(View v) {
				Log.d("start", "here");
				Intent anotherActivityIntent = new Intent(v.getContext(), OnTouchMapActivity.class);
				anotherActivityIntent.putExtra("my.package.passBranchID", BranchID);
				anotherActivityIntent.putExtra("my.package.passProximityValue", proximityvalue);
				startActivity(anotherActivityIntent);
				Log.d("end", "here");

			}	
		});
		
		
			}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_radius_searching, menu);
		return true;
	}
	
	/**
	 * Non-internal path: the spinner gets one entry, the company name from the intent, and
	 * CompanyID keeps the intent's value. Android reports the initial selection once the spinner
	 * is laid out, so the branch load starts without a tap.
	 */
	private void BuildCompanySpinner(){
		
		Log.d("start", "Spinner");
		
		ArrayList<String> company = new ArrayList<String>();
		
		company.add(CompanyName);			
    	
    	 Spinner spinner = (Spinner)findViewById(R.id.spinnerComp);
    	   	
    	   	   ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, company) {
    	   		   
    	   		   @Override
    	   		public View getView(int position, View convertView, ViewGroup parent) {
    	   			    	   			
    	   			 View v = super.getView(position, convertView, parent);
    	   			 // Each bound row gets the Sansation font; createFromAsset runs on every bind
    	   			 // rather than being cached.
    	   			 Typeface externalFont=Typeface.createFromAsset(getAssets(), "Fonts/Sansation_Regular.ttf");
    	   			 ((TextView) v).setTypeface(externalFont);
    	   			 
    	   			return v;
    	   		}
    	   		   
    	   		   @Override
    	   		public View getDropDownView(int position, View convertView,
    	   				ViewGroup parent) {
    	   			View v = super.getDropDownView(position, convertView,parent);
    	   			 Typeface externalFont=Typeface.createFromAsset(getAssets(), "Fonts/Sansation_Regular.ttf");
    	   			 ((TextView) v).setTypeface(externalFont);
    	   			return v;
    	   		}
    	   	};
			
        
    	spinner.setAdapter(spinnerArrayAdapter);
   
    	   spinner.setOnItemSelectedListener(new OnItemSelectedListener (){
    		  		   		     			      	
    	   	@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    		
    		 new BranchAsyncTask().execute(new String[] { "" });
    	   	    	   
    	   }

	
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
    	   
       });
	}
	
	
	/**
	 * Does the same work as BranchAsyncTask, but synchronously: it makes the SOAP call and binds
	 * the branch spinner on the calling thread. It fills branchItemArr but not branchitems, and it
	 * leaves BranchID untouched. Failures are only logged, and the spinner keeps its earlier
	 * adapter.
	 */
	public void callBranchList(){
		try{
			
    		SoapObject userBranchReq = new SoapObject(NAMESPACE, METHOD_BRANCH);

    		userBranchReq.addProperty("srcData", "IDNAME");
			userBranchReq.addProperty("srcType", "COMPANYUSER");
			userBranchReq.addProperty("idName", CompanyID);
			userBranchReq.addProperty("userId", userid);
	
			SoapSerializationEnvelope envelope1 = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			// dotNet makes ksoap2 shape the request the way ASP.NET web services expect.
			envelope1.dotNet = true;
			envelope1.setOutputSoapObject(userBranchReq);

			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

			androidHttpTransport.call(SOAP_ACTION_BRANCH, envelope1);
			SoapObject br = (SoapObject) envelope1.getResponse();

			// The reply's first property holds the list, and each child carries BranchName and
			// BranchID.
			SoapObject branch = (SoapObject) br.getProperty(0);
			
			ArrayList<String> branchname = new ArrayList<String>();
			ArrayList<String> branchid = new ArrayList<String>();
		
			try{
			for (int i = 0; i < branch.getPropertyCount(); i++) {
				
				Object branch1 = branch.getProperty(i);

				String bName = ((SoapObject) branch1).getPropertyAsString("BranchName");
				String bID = ((SoapObject) branch1).getPropertyAsString("BranchID");
				// Names and IDs are appended in the same pass, so index i matches across both
				// lists; substring(0) yields the same text.
				branchname.add(bName.substring(0));
				branchid.add(bID.substring(0));
				
				
			}
				
				branchItemArr = new String[branchid.size()];
				branchItemArr = branchid
		    			.toArray(branchItemArr);
				
				Spinner spinner = (Spinner)findViewById(R.id.spinnerBranch1);
				
				   			   	   
				   ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, branchname) {
				   		   
				   		   @Override
				   		public View getView(int position, View convertView, ViewGroup parent) {
				   			    	   			
				   			 View v = super.getView(position, convertView, parent);
				   			 Typeface externalFont=Typeface.createFromAsset(getAssets(), "Fonts/Sansation_Regular.ttf");
				   			 ((TextView) v).setTypeface(externalFont);
				   			 
				   			return v;
				   		}
				   		   
				   		   @Override
				   		public View getDropDownView(int position, View convertView,
				   				ViewGroup parent) {
				   			View v = super.getDropDownView(position, convertView,parent);
				   			 Typeface externalFont=Typeface.createFromAsset(getAssets(), "Fonts/Sansation_Regular.ttf");
				   			 ((TextView) v).setTypeface(externalFont);
				   			return v;
				   		}
				   	};
					
				   spinner.setAdapter(spinnerArrayAdapter);
				   			
				 		   		   
				   spinner.setOnItemSelectedListener(new OnItemSelectedListener (){
					  		   		
					   @Override
					
					   public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
					    	          	   
					    	   Spinner spinner = (Spinner)findViewById(R.id.spinnerBranch1);
					    	   spinner.getSelectedItemPosition();
					    	   // pos works as an index into branchItemArr because the adapter was
					    	   // built from the name list that is aligned with it.
					    	   BranchID = branchItemArr[pos];
					    	   
				   			    	   
					    };

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
						
					}
				});
			}catch (Exception e) {
				// A malformed entry, such as a child that is not a SoapObject, ends the loop
				// before the spinner is rebound.
				e.printStackTrace();
			}
				
			}catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * Binds the fixed radius choices and replaces onCreate's placeholder listener with one that
	 * parses the chosen text into proximityvalue; for example, position 2 gives "15" and so 15.
	 */
	public void proximityValue() {
		spinnerproximity = (Spinner) findViewById(R.id.spinnerProximityValue);
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_list_item_1, values) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				View v = super.getView(position, convertView, parent);
				Typeface externalFont = Typeface.createFromAsset(getAssets(),
						"Fonts/Sansation_Regular.ttf");
				((TextView) v).setTypeface(externalFont);

				return v;
			}

			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				View v = super.getDropDownView(position, convertView, parent);
				Typeface externalFont = Typeface.createFromAsset(getAssets(),
						"Fonts/Sansation_Regular.ttf");
				((TextView) v).setTypeface(externalFont);
				return v;
			}
		};
		spinnerproximity.setAdapter(spinnerArrayAdapter);

		spinnerproximity.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				// Reads the spinner's current selection instead of pos; inside this callback both
				// refer to the same entry.
				Spinner spinnerproximity = (Spinner) findViewById(R.id.spinnerProximityValue);

				String proximity = spinnerproximity.getItemAtPosition(
						spinnerproximity.getSelectedItemPosition()).toString();
				proximityvalue = Integer.parseInt(proximity);

			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});
	}
	
	/**
	 * Loads the branches for the current CompanyID and userid off the main thread, then rebinds
	 * the branch spinner on the main thread. doInBackground only fills branchitems and
	 * branchItemArr, and onPostExecute relies on AsyncTask to pass them across threads. It returns
	 * "Yes" in every case, so success shows only through the lists.
	 */
	public class BranchAsyncTask extends AsyncTask<String, String, String> {

		protected String doInBackground(String... arg0) {
			try {

				SoapObject userBranchReq = new SoapObject(NAMESPACE, METHOD_BRANCH);

				userBranchReq.addProperty("srcData", "IDNAME");
				userBranchReq.addProperty("srcType", "COMPANYUSER");
				userBranchReq.addProperty("idName", CompanyID);
				userBranchReq.addProperty("userId", userid);

				SoapSerializationEnvelope envelope1 = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope1.dotNet = true;
				envelope1.setOutputSoapObject(userBranchReq);

				HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

				androidHttpTransport.call(SOAP_ACTION_BRANCH, envelope1);
				SoapObject br = (SoapObject) envelope1.getResponse();

				SoapObject branch = (SoapObject) br.getProperty(0);
								
					ArrayList<String> branchname = new ArrayList<String>();
					ArrayList<String> branchid = new ArrayList<String>();
				try {
					for (int i = 0; i < branch.getPropertyCount(); i++) {
						Object branch1 = branch.getProperty(i);

						String bName = ((SoapObject) branch1).getPropertyAsString("BranchName");
						String bID = ((SoapObject) branch1).getPropertyAsString("BranchID");
						branchname.add(bName.substring(0));
						branchid.add(bID.substring(0));

					}

					// Names and IDs are published together so that indexes stay aligned. If the
					// call throws, both are emptied instead.
					branchitems = branchname;
					branchItemArr = new String[branchid.size()];
					branchItemArr = branchid.toArray(branchItemArr);
				} catch (Exception e) {
					branchitems = new ArrayList<String>(); branchItemArr = new String[0];
				    e.printStackTrace();
				}
			} catch (Exception e) {
				// An empty list gives an empty adapter, so no branch can be picked and BranchID
				// stays "".
				branchitems = new ArrayList<String>(); branchItemArr = new String[0];
				e.printStackTrace();
			}
			return "Yes";
		}

		@Override
		protected void onPreExecute() {
			// Replaces any dialog already held in the shared field.
			progressDialog = new ProgressDialog(RadiusSearchingActivity.this);
			progressDialog.setTitle("Data Loading..");
			progressDialog.setMessage("Please Wait..");
			progressDialog.show();
		}

		protected void onProgressUpdate(String... a) {
			super.onProgressUpdate(a);
		}

		protected void onPostExecute(String result) {
			Log.d("start", "Spinner");
					
			
			Spinner spinner = (Spinner)findViewById(R.id.spinnerBranch1);
							
			   // branchitems is never null here, because doInBackground assigns it on success and
			   // in both catch blocks.
			   ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(RadiusSearchingActivity.this, android.R.layout.simple_list_item_1, branchitems) {
			   		   
			   		   @Override
			   		public View getView(int position, View convertView, ViewGroup parent) {
			   			    	   			
			   			 View v = super.getView(position, convertView, parent);
			   			 Typeface externalFont=Typeface.createFromAsset(getAssets(), "Fonts/Sansation_Regular.ttf");
			   			 ((TextView) v).setTypeface(externalFont);
			   			 
			   			return v;
			   		}
			   		   
			   		   @Override
			   		public View getDropDownView(int position, View convertView,
			   				ViewGroup parent) {
			   			View v = super.getDropDownView(position, convertView,parent);
			   			 Typeface externalFont=Typeface.createFromAsset(getAssets(), "Fonts/Sansation_Regular.ttf");
			   			 ((TextView) v).setTypeface(externalFont);
			   			return v;
			   		}
			   	};
				
			   // Set again when the spinner reports its first branch; an empty list leaves none.
			   BranchID = "";
			   spinner.setAdapter(spinnerArrayAdapter);
			   			
			 		   		   
			   spinner.setOnItemSelectedListener(new OnItemSelectedListener (){
				  		   		
				   @Override
				
				   public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				    	          	   
				    	   Spinner spinner = (Spinner)findViewById(R.id.spinnerBranch1);
				    	   spinner.getSelectedItemPosition();
				    	   
				    	   // For example, with IDs {"B7","B9"}, picking the second row sets
				    	   // BranchID to "B9".
				    	   BranchID = branchItemArr[pos];
				   
			   			    	   
				    }

				@Override
			public void onNothingSelected(AdapterView<?> arg0) {
					
				}
			});
		
		// Dismisses whatever dialog the shared field holds now, then clears the field so onDestroy
		// finds nothing to dismiss.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = null;	

	}
	}

	/**
	 * Geocodes an address and blocks until the reply arrives, so it must be called off the main
	 * thread, where Android forbids network access. Any network or parse failure yields an empty
	 * JSONObject rather than an exception.
	 */
	public static JSONObject getLocationInfo(String add) {

		// The static field add is used as the log tag and the parameter as the message.
		Log.d(RadiusSearchingActivity.add, add);
		// add is expected to be '+'-joined already; its other reserved characters are escaped here.
		// ",Malaysia" is appended to every query, e.g. "Jalan Ampang" gives
		// address=Jalan+Ampang+,Malaysia.
		HttpGet httpGet = new HttpGet("http://maps.google.com/maps/api/geocode/json?address=" + queryText(add).replace("%2B", "+") + "+,Malaysia&ka&sensor=false");
		HttpClient client = new DefaultHttpClient();
		HttpResponse response;
		StringBuilder stringBuilder = new StringBuilder();

		// Network errors are swallowed here and leave the buffer empty.
		try {
			response = client.execute(httpGet);
			HttpEntity entity = response.getEntity();
			InputStreamReader stream = new InputStreamReader(entity.getContent(), "UTF-8");
			int b;
			// Reads one char at a time from the UTF-8 decoder until the end of the stream.
			while ((b = stream.read()) != -1) {
				stringBuilder.append((char) b);
			}
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}

		// An empty or non-JSON body makes the parse throw, so this empty object is returned;
		// callers must check for the keys they need.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject = new JSONObject(stringBuilder.toString());
			Log.d("jsonobject", stringBuilder.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
		
		
	/**
	 * Fetches all companies from the service and binds their names to the company spinner.
	 * Selecting a company sets CompanyID and reloads that company's branches. If the call fails,
	 * companyitems keeps its earlier contents (empty at first), so the spinner is bound with no
	 * rows.
	 */
	public class CompanyAsyncTask extends
			AsyncTask<String, String, String> {


		protected String doInBackground(String... arg0) {
			try{
				
			Log.d("start", "CompanyAsyncTask");
			
			SoapObject userCompanyReq = new SoapObject(NAMESPACE,
					METHOD_COMPANY);

			userCompanyReq.addProperty("type", "IDNAME");

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(userCompanyReq);

			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

			androidHttpTransport.call(SOAP_ACTION_COMPANY, envelope);

			SoapObject com = (SoapObject) envelope.getResponse();

			SoapObject company = (SoapObject) com.getProperty(0);
			
			ArrayList<String> companyname = new ArrayList<String>();
			ArrayList<String> companyid = new ArrayList<String>();
		
			try{
			for (int i = 0; i < company.getPropertyCount(); i++) {
				
				Object comp = company.getProperty(i);

				String cName = ((SoapObject) comp).getPropertyAsString("CompanyName");
				String cID = ((SoapObject) comp).getPropertyAsString("CompanyID");
				companyname.add(cName.substring(0));
				companyid.add(cID.substring(0));
				
				
			}
				
				// Both structures come from lists filled in the same loop, so their indexes line
				// up.
				companyitems = companyname;
				companyitemArr = new String[companyid.size()];
				companyitemArr = companyid
		    			.toArray(companyitemArr);
			
				Log.d("end", "gocompanyList");
			
			
				Log.d("end", "endCompanyList");
			}catch (Exception e) {
				e.printStackTrace();
			}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "Yes";
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(RadiusSearchingActivity.this);
			progressDialog.setTitle("Data Loading..");
			progressDialog.setMessage("Please Wait..");
			progressDialog.show();
		}

		protected void onProgressUpdate(String... a) {
			super.onProgressUpdate(a);
		}

		protected void onPostExecute(String result) {
			Log.d("start", "Spinner");
					
			
			Spinner spinner = (Spinner)findViewById(R.id.spinnerComp);
							
			   ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(RadiusSearchingActivity.this, android.R.layout.simple_list_item_1, companyitems) {
			   		   
			   		   @Override
			   		public View getView(int position, View convertView, ViewGroup parent) {
			   			    	   			
			   			 View v = super.getView(position, convertView, parent);
			   			 Typeface externalFont=Typeface.createFromAsset(getAssets(), "Fonts/Sansation_Regular.ttf");
			   			 ((TextView) v).setTypeface(externalFont);
			   			 
			   			return v;
			   		}
			   		   
			   		   @Override
			   		public View getDropDownView(int position, View convertView,
			   				ViewGroup parent) {
			   			View v = super.getDropDownView(position, convertView,parent);
			   			 Typeface externalFont=Typeface.createFromAsset(getAssets(), "Fonts/Sansation_Regular.ttf");
			   			 ((TextView) v).setTypeface(externalFont);
			   			return v;
			   		}
			   	};
				
			   spinner.setAdapter(spinnerArrayAdapter);
			   			
			 		   		   
			   spinner.setOnItemSelectedListener(new OnItemSelectedListener (){
				  		   		
				   @Override
				
				   public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				    	          	   
				    	   Spinner spinner = (Spinner)findViewById(R.id.spinnerComp);
				    	   spinner.getSelectedItemPosition();
				    	   
				    	   // CompanyID changes before the branch task starts, so doInBackground
				    	   // reads the new ID. The initial selection is reported too, so the first
				    	   // company's branches load without a tap.
				    	   CompanyID = companyitemArr[pos];
				    
				    	   new BranchAsyncTask().execute(new String[] { "" });
				    	   
			   			    	   
				    }

				@Override
			public void onNothingSelected(AdapterView<?> arg0) {
					
				}
			});

		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = null;	
		

	}
	}
	
/**
 * Geocodes the text in the address field. It builds the same kind of query URL as getLocationInfo
 * from queryText of that text, fetches it, and reads results[0].geometry.location into lat and
 * lon. It uses its own progress dialog, separate from the shared field, and doInBackground returns
 * null.
 */
private class JsonAsyncTask extends AsyncTask<String, Void, String> {

	/**
	 * Both stay 0 if the reply has no results or fails to parse.
	 */
	Double lon = new Double(0), lat = new Double(0);

	ProgressDialog progressDialog = new ProgressDialog(RadiusSearchingActivity.this);

	@Override
	protected void onPreExecute() {
		progressDialog.setMessage("Submitting Data to Server...");
		progressDialog.show();

	}

	@Override
	protected String doInBackground(String... params) {

		Log.d("async", "start");
		
		EditText editLocation = (EditText) findViewById(R.id.etAddress);
		String location = editLocation.getText()
				.toString();
		// Overwrites the static add that the search button also sets.
		add = queryText(location);

		Log.d("add", add);
		HttpResponse response = null;
		String url = "http://maps.google.com/maps/api/geocode/json?address="
				+ add + "+,Malaysia&ka&sensor=false";
		StringBuilder stringBuilder = new StringBuilder();
		try {
			HttpClient client = new DefaultHttpClient();
			Log.d("1", "1");
			try {
				response = client.execute(new HttpGet(url));
				Log.d("status",String.valueOf(response.getStatusLine()) );
				Log.d("2", "2");
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			}
			
			Log.d("status",String.valueOf(response.getStatusLine()) );
			
			Log.d("1", "2");
			
			HttpEntity entity = response.getEntity();
			Log.d("1", "3");
			InputStream stream = entity.getContent();
			Log.d("stream", String.valueOf(stream));
			int b;
			while ((b = stream.read()) != -1) {
				stringBuilder.append((char) b);
			}

			try {
				JSONObject jsonObject = new JSONObject(stringBuilder.toString());

				lon = ((JSONArray) jsonObject.get("results")).getJSONObject(0)
						.getJSONObject("geometry").getJSONObject("location")
						.getDouble("lng");

				lat = ((JSONArray) jsonObject.get("results")).getJSONObject(0)
						.getJSONObject("geometry").getJSONObject("location")
						.getDouble("lat");

				// Logged in microdegrees, so a latitude of 3.139 appears as 3139000.
				Log.d("latRESULT",String.valueOf((int) (lat * 1E6))  );

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
		}
	if (progressDialog != null) {
		progressDialog.dismiss();
	}
	progressDialog = null;	
	return null;
}

}

	/**
	 * Placeholder handlers for the registrations in onCreate; each spinner's working listener
	 * later replaces this one.
	 */
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
	
	/** The typed text as geocoder query text: spaces become '+' and reserved characters are escaped. */
	static String queryText(String text) {
		// Every Java platform must support UTF-8, so the catch is not expected to run; it rethrows
		// unchecked so callers need no throws clause. For example, "Jalan Ampang, KL" encodes to
		// "Jalan+Ampang%2C+KL".
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void onDestroy() {
		// Dismisses a dialog left by a task that is still running, so it is not left attached to
		// the destroyed window; that task's later onPostExecute sees null and skips the dismiss.
		super.onDestroy();

		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	
}
