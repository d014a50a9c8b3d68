/*
 * Shows a map around one place and marks the vehicles a remote search finds near it. onCreate
 * reads the place, branch and radius from the launching intent's extras. If the place is DEFAULT,
 * a network location listener marks the device's own position. Otherwise JsonAsyncTask geocodes
 * the place over HTTP into the shared lat and lon fields, then draws the circle and centre marker.
 * Only on that success does it start MapViewAsyncTask, which sends lat, lon, branch and radius in
 * a SOAP GetDistanceList call and adds one status-coloured marker per returned vehicle.
 */
package com.brinevik.webtrac;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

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

public class CarNearbyMapActivity extends FragmentActivity {

	/**
	 * The map from the mapview2 fragment; every listener and task callback draws on it from the UI
	 * thread.
	 */
	private GoogleMap map;
	private static final String NAMESPACE = "http://tempuri.org/";
	private static final String URL = "https://tracking.example/main.asmx";
	private static final String SOAP_ACTION = "http://tempuri.org/GetDistanceList";
	private static final String METHOD_NAME = "GetDistanceList";
	/**
	 * Whole SOAP result of the last search; its first property is copied into soapvehicle.
	 */
	SoapObject soapresponse = null;
	/**
	 * Holds one child SoapObject per vehicle, or null when the last search failed; written in the
	 * background and read in onPostExecute.
	 */
	SoapObject soapvehicle = null;
	ArrayList<String> getDate = null;
	/**
	 * Latitude from the extras as an integer in millionths of a degree; longitude below uses the
	 * same scale.
	 */
	private static int latitude;
    private static int longitude;
    private static double convertLat,convertLog;
    private static String stringLog,stringLat;
    /**
     * The geocoded place as boxed Doubles, so null means not found; written by JsonAsyncTask in
     * the background and read by both tasks on the UI thread.
     */
    private static Double lat,lon;
    LocationManager locationManager = null;
	/**
	 * A separate instance made with new, not the Application object that ControlActivity reaches
	 * through getApplication().
	 */
	ControlApplication app = new ControlApplication();
	String running;
	String EmergencyStatus;
	ArrayList<String> latgeopoint,longeopoint;
	ArrayList<String> latitems,logitems;
	private static String Branch;
	/**
	 * Circle radius in metres, 1000 times the ProximityValue extra; e.g. 5 gives a 5000 m circle.
	 */
	int radiusProximity;
	String passLocation;
	private static int proximityValue;
	/**
	 * Number of vehicle entries in the last SOAP response, counting ones later skipped.
	 */
	int countData;
	/**
	 * The one registered location listener, kept so it can be removed before replacing it and in
	 * onDestroy.
	 */
	LocationListener listener;
	/** The dialog of the load that runs now; onDestroy dismisses it. */
	ProgressDialog loadingDialog;

	 @Override
	 public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // requestWindowFeature must come before setContentView; after content is set it
	        // throws.
	        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.activity_car_nearby_map);

	        map = ((SupportMapFragment) getSupportFragmentManager()
	                .findFragmentById(R.id.mapview2)).getMap();

	        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
	        // Animates to zoom 13.9 over 2000 ms with no completion callback.
	        map.animateCamera(CameraUpdateFactory.zoomTo(13.9f),2000, null);
	        map.clear();

	        // The timer state comes back as text and is compared to "true" ignoring case.
	        running = app.isTimerRunning();
	        if(running.equalsIgnoreCase("true")){
	        	app.cancelTimer();
	        }

	        // The launching intent must carry extras; passLocation must be non-null, while missing
	        // ints read as 0.
	        Bundle recdData = getIntent().getExtras();

	        passLocation = recdData.getString("passLocation");
        	latitude = recdData.getInt("latitudePass");
    		// Millionths of a degree to degrees, e.g. 3145678 * 1E-6 = 3.145678.
    		convertLat = (latitude * 1E-6);
    		stringLat = String.valueOf(convertLat);

    		longitude = recdData.getInt("PassLongitude");
    		convertLog = (longitude * 1E-6);
    		stringLog = String.valueOf(convertLog);

    		Branch = recdData.getString("BranchIDPass");
    		proximityValue = recdData.getInt("ProximityValue");
    		// proximityValue itself is what the SOAP search sends as radius; only the drawn circle
    		// uses the metre value.
    		radiusProximity = proximityValue * 1000;


    		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    		Button btn = (Button) findViewById(R.id.btnInNearby);

	    	// The button asks for the device position again, whatever passLocation was.
	    	btn.setOnClickListener(new View.OnClickListener()
	        {

	    		@Override
	    		public void onClick(View v) {
	    			switch (v.getId()) {
	    			case R.id.btnInNearby:

	    				Toast.makeText(CarNearbyMapActivity.this, "Locating your place..", Toast.LENGTH_LONG).show();
	    				// The new listener replaces the one registered before.
	    				if (listener != null) {
	    					locationManager.removeUpdates(listener);
	    				}
	    				listener = new locListener();
	    				// Network provider, at most one update per 120000 ms (two minutes), with
	    				// no minimum distance.
	    				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 120 * 1000, 0, listener);

	    				break;
	    			}
	    		}
	        });

	        // Exact, case-sensitive match: DEFAULT shows the device position, and any other text
	        // is geocoded and searched.
	        if(passLocation.contentEquals("DEFAULT"))
	        {
	        	listener = new locListener();
	        	locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 120 * 1000, 0, listener);
	        }
	        else
	        {
	        	JsonAsyncTask task = new JsonAsyncTask();
	            // The empty string is ignored; the task takes its input from passLocation.
	            task.execute(new String[] { "" });
	        }

	        // Setting a custom info window adapter for the google map
	        map.setInfoWindowAdapter(new MyWindowInfoAdapter());
	    }

	    @Override
	    public void onDestroy() {
	    	super.onDestroy();
	    	// A load still running would leave its dialog on the closed screen's window.
	    	if (loadingDialog != null) {
	    		loadingDialog.dismiss();
	    	}
	    	// Without this the location manager keeps calling the listener, which draws on this
	    	// activity's map.
	    	if (listener != null) {
	    		locationManager.removeUpdates(listener);
	    	}
	    }

	    @Override
		public boolean onCreateOptionsMenu(Menu menu) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.activity_car_nearby_map, menu);
			 return true;
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// Each map-type item switches the tiles and returns true to consume the click; other
			// items go to the superclass.
			switch (item.getItemId()) {
            case R.id.normal:
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                return true;
            case R.id.satellite:
            	map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                return true;
            case R.id.hybrid:
            	map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                return true;
            case R.id.terrain:
            	map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                return true;
            default:
                return super.onOptionsItemSelected(item);
			}
		}

		@Override
		public void onUserInteraction(){
			super.onUserInteraction();
			// Any touch restarts the app timer: cancel first, then start.
			app.cancelTimer();
			app.startTimer();
		    Log.d("123", "User interaction to " + toString());

		}

		 /**
		  * Fills the default info window frame with the marker's title and snippet; getInfoWindow
		  * returning null is what makes the map use its default frame around getInfoContents.
		  */
		 class MyWindowInfoAdapter implements GoogleMap.InfoWindowAdapter {

		        private final View customView;

		        public MyWindowInfoAdapter() {

		            // Inflated once and reused for every marker, so each call overwrites the texts
		            // of the previous one.
		            customView = getLayoutInflater().inflate(R.layout.custominfowindow, null);
		        }

		        @Override
		        public View getInfoContents(Marker marker) {

		        	TextView tvTitle = ((TextView) customView.findViewById(R.id.title));
		        	tvTitle.setText(marker.getTitle());

		        	TextView tvSnippet = ((TextView) customView.findViewById(R.id.snippet));
		        	tvSnippet.setText(marker.getSnippet());

					return customView;
		        }

				@Override
				public View getInfoWindow(Marker marker) {
					return null;
				}
		    }

		 /**
		  * Each fix wipes the map and marks the device position, so it also removes any circle or
		  * vehicle markers drawn before.
		  */
		 private final class locListener implements LocationListener{

	    		@Override
	    		public void onLocationChanged(Location location) {
	    				map.clear();
	    				map.addMarker(new MarkerOptions()
								.position(new LatLng(location.getLatitude(), location.getLongitude()))
								.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon3_converted)));
	    				// Jumps to zoom 14 at the fix, then eases to 13.9 so the view matches the
	    				// other screens of this activity.
	    				map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 14));
	    				map.animateCamera(CameraUpdateFactory.zoomTo(13.9f),2000, null);

	    		}

	    		@Override
	    		public void onProviderDisabled(String provider) {}

	    		@Override
	    		public void onProviderEnabled(String provider) {}

	    		@Override
	    		public void onStatusChanged(String provider, int status,Bundle extras) {}
	    	}

		 /**
		  * Geocodes passLocation in the background; its outcome is carried only in lat and lon,
		  * not in the returned String.
		  */
		 private class JsonAsyncTask extends AsyncTask<String, Void, String> {

			/**
			 * The chained assignment also stores this dialog in loadingDialog so onDestroy can
			 * dismiss it; the task is built on the UI thread, where the dialog must be created.
			 */
			ProgressDialog progressDialog = loadingDialog = new ProgressDialog(CarNearbyMapActivity.this);

			@Override
			protected void onPreExecute() {

			    progressDialog.setTitle("Data Loading..");
			    progressDialog.setMessage("Please Wait..");
			    progressDialog.show();
			}

			@Override
			protected String doInBackground(String... params) {


				ApplicationInfo ai = null;

				try {
					ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
				} catch (PackageManager.NameNotFoundException e1) {
					e1.printStackTrace();
				}
				Bundle bundle = ai.metaData;
				// The key comes from the manifest meta-data entry
				// com.google.android.maps.v2.API_KEY and is appended to the geocoding query.
				String myApiKey = bundle.getString("com.google.android.maps.v2.API_KEY");

	            Log.d("async", "start");
	            // Unset until this lookup finds the place.
	            lat = lon = null;
	            String url = null;
	            Log.d("add", passLocation);
	            // A place containing times+square is swapped for a fixed address; any other place
	            // is put into the query unchanged, so its encoding must already be in it.
	            if(passLocation.indexOf("times+square") != -1)
	            {
	               url = "https://maps.google.com/maps/api/geocode/json?address=Berjaya%20Time%20Squares,Malaysia&ka&sensor=false&key="+myApiKey;
	            }
	            else
	            {
	               url = "https://maps.google.com/maps/api/geocode/json?address="+passLocation+",Malaysia&ka&sensor=false&key="+myApiKey;
	            }

	            HttpClient client = new DefaultHttpClient();
	            HttpResponse response = null;
	            StringBuilder stringBuilder = new StringBuilder();
	            try {
	                try {
						response = client.execute(new HttpGet(url));
						Log.d("status", String.valueOf(response.getStatusLine()));
	                    Log.d("2", "2");

	                } catch (ClientProtocolException e) {
	                    e.printStackTrace();
	                }
	                Log.d("status", String.valueOf(response.getStatusLine()));
	                // The body is built one byte at a time, each byte taken as one char.
	                InputStream stream = response.getEntity().getContent();

	                int b;
	                while ((b = stream.read()) != -1) {
	                    stringBuilder.append((char) b);
	                }

	                JSONObject jsonObject = new JSONObject();
	                try {
	                    jsonObject = new JSONObject(stringBuilder.toString());

	                    // Reads the first result only; with an empty results array
	                    // getJSONObject(0) throws JSONException and both fields stay null.
	                    lon = ((JSONArray) jsonObject.get("results")).getJSONObject(0)
	                            .getJSONObject("geometry").getJSONObject("location")
	                            .getDouble("lng");

	                    // lon is set before lat, so a failure here leaves lon set and lat null,
	                    // which onPostExecute still treats as not found.
	                    lat = ((JSONArray) jsonObject.get("results")).getJSONObject(0)
	                            .getJSONObject("geometry").getJSONObject("location")
	                            .getDouble("lat");

	                } catch (JSONException e) {
	                    e.printStackTrace();
	                }


	            } catch (IOException e) {
	            }


			    // Always null; IOException and JSONException are swallowed, leaving lat and lon
			    // null.
			    return null;
			}

			@Override
			protected void onPostExecute(String result) {
				// Either coordinate missing ends the chain here: no circle, no marker, no vehicle
				// search.
				if (lat == null || lon == null) {
					progressDialog.dismiss();
					Toast.makeText(CarNearbyMapActivity.this, "Location not found !", Toast.LENGTH_LONG).show();
					return;
				}
				// fillColor is ARGB, so 0x400000ff is blue at alpha 0x40 (64 of 255, about a
				// quarter opaque).
				map.addCircle(new CircleOptions()
		        .center(new LatLng(lat, lon))
		        .radius(radiusProximity).fillColor(0x400000ff)
		        .strokeColor(Color.RED)
		        .strokeWidth(1));

		        // Creates and adds marker to the map
				map.addMarker(new MarkerOptions().position(new LatLng(lat,lon))
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon3_yellow)));

		        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 14));

		        // Dismissed before the next task shows its own dialog, so only one is on screen.
		        progressDialog.dismiss();

		        // Started only after a successful geocode, so lat and lon are non-null when it
		        // reads them.
		        MapViewAsyncTask mapTask = new MapViewAsyncTask();
		        mapTask.execute(new String[] { "" });
		    }

		}

		/**
		 * Runs the SOAP vehicle search around lat and lon and draws the result; it relies on
		 * JsonAsyncTask having set both first.
		 */
		public class MapViewAsyncTask extends AsyncTask<String, String, String> {
			/**
			 * Replaces loadingDialog with this task's dialog; the geocoding dialog was already
			 * dismissed.
			 */
			ProgressDialog progressDialog = loadingDialog = new ProgressDialog(CarNearbyMapActivity.this);

	    	@Override
	    	protected String doInBackground(String... args) {
	    			// Unset until this search answers.
	    			soapvehicle = null;
	    			try {
	    				// String.valueOf of a Double gives its decimal text, which is then cut.
	    				String strlat = String.valueOf(lat);
	    				String strlon = String.valueOf(lon);
	    				// Coordinates are sent as at most the first seven characters of their text, e.g.
	    				// 3.1456789 becomes "3.14567", 101.712345 becomes "101.712" and 3.15 stays.
	    				String sublat = strlat.substring(0, Math.min(7, strlat.length()));
	    				// Math.min keeps substring in range when the text is shorter than seven
	    				// characters.
	    				String sublon = strlon.substring(0, Math.min(7, strlon.length()));
	    				SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
	    				request.addProperty("latitude", sublat);
	    				request.addProperty("longitude", sublon);
	    				request.addProperty("branchid", Branch);
	    				// The radius goes in the unit of the ProximityValue extra, not in the
	    				// metres used for the circle.
	    				request.addProperty("radius", proximityValue);

	    				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	    				// dotNet makes ksoap2 shape the request the way .NET web services expect.
	    				envelope.dotNet = true;
	    				envelope.setOutputSoapObject(request);

	    				HttpTransportSE transport = new HttpTransportSE(URL);
	    				transport.call(SOAP_ACTION, envelope);

	    				// Any failure in the call, cast or property lookup lands in the catch
	    				// below with soapvehicle still null.
	    				soapresponse = (SoapObject) envelope.getResponse();

	    				soapvehicle = (SoapObject) soapresponse.getProperty(0);

	    			} catch (Exception ex) {
	    				ex.printStackTrace();
	    			}

	    		// onPostExecute ignores this value and checks soapvehicle instead.
	    		return "Yes";
	    	}

	    	@Override
	    	protected void onPostExecute(String str) {

	    		// A null soapvehicle means the call failed, so no markers are added.
	    		if (soapvehicle == null) {
	    			progressDialog.dismiss();
	    			Toast.makeText(CarNearbyMapActivity.this, "Unable to load data !", Toast.LENGTH_LONG).show();
	    			return;
	    		}
	    		countData = soapvehicle.getPropertyCount();

	    		 try {
	    			 Log.d("inloop","1");
	    		     // Each property must be a SoapObject with all the named fields; a
	    		     // ClassCastException or a missing field jumps to the outer catch and stops
	    		     // the loop, keeping markers already added.
	    		     for (int i = 0; i < soapvehicle.getPropertyCount(); i++) {
	                         Object obj = soapvehicle.getProperty(i);
	                         String vehicleNo = ((SoapObject) obj).getPropertyAsString("vehicleNo");
	                         String latitude = ((SoapObject) obj).getPropertyAsString("sLatitude");
	                         String longitude = ((SoapObject) obj).getPropertyAsString("sLongitude");
	                         String sdate = ((SoapObject) obj).getPropertyAsString("DisplayDate");
	                         // The text anyType{} is treated as no value and shown as N/A for the
	                         // date.
	                         if(sdate.contentEquals("anyType{}"))
	                         {
	                        	 sdate = "N/A";
	                         }
	                         String stime = ((SoapObject) obj).getPropertyAsString("sTime");
	                         String slocation = ((SoapObject) obj).getPropertyAsString("sLocation");
	                         String deliveryNo = ((SoapObject) obj).getPropertyAsString("DeliveryOrderNo");
	                         String vStatus = ((SoapObject) obj).getPropertyAsString("VehicleDisplaySignal");
	                         if(slocation.contentEquals("anyType{}"))
	                         {
	                        	 slocation = "";
	                         }
	                         String speed = ((SoapObject) obj).getPropertyAsString("sSpeed");
	                         String Voiceno = ((SoapObject) obj).getPropertyAsString("VoiceNo");
	                         // N/A and anyType{} both become empty, which leaves blank lines in
	                         // the snippet but no placeholder text.
	                         if(Voiceno.contentEquals("N/A") || Voiceno.contentEquals("anyType{}"))
	                            {
	                         	   Voiceno = "";
	                            }
	                         String Drivername = ((SoapObject) obj).getPropertyAsString("DriverName");
	                         if(Drivername.contentEquals("N/A") || Drivername.contentEquals("anyType{}"))
	                            {
	                         	   Drivername = "";
	                            }
	                         String custname = ((SoapObject) obj).getPropertyAsString("DOCustName");
	                         if(custname.contentEquals("N/A") || custname.contentEquals("anyType{}"))
	                            {
	                         	   custname = "";
	                            }
	                         String custlocation = ((SoapObject) obj).getPropertyAsString("DOCustLocation");
	                         if(custlocation.contentEquals("N/A") || custlocation.contentEquals("anyType{}"))
	                            {
	                         	   custlocation = "";
	                            }
	                         if(deliveryNo.contentEquals("N/A") || deliveryNo.contentEquals("anyType{}"))
	                            {
	                         	   deliveryNo = "";
	                            }

	                         String vFuel = ((SoapObject) obj).getPropertyAsString("sFuel");
	                         // Unlike the fields above, the fuel check ignores case.
	                         if(vFuel.equalsIgnoreCase("anyType{}") || vFuel.equalsIgnoreCase("N/A"))
	                        	{
	                        		vFuel = "";
	                        	}

	                     	double newlatitude, newlongitude;
	                     	// A vehicle without a numeric position gets no marker; the rest still do.
	                     	try {
	                     		newlatitude = Double.parseDouble(latitude);
	                     		newlongitude = Double.parseDouble(longitude);
	                     	} catch (NumberFormatException e) {
	                     		continue;
	                     	}

	             			// Adds status, number and driver, location, customer, customer
	             			// location and delivery number to the info window, each after a
	             			// newline.
	             			String merge = "\n"+vStatus+"\n"+Voiceno+" "+Drivername+"\n"+slocation+"\n"+custname+"\n"+custlocation+"\n"+deliveryNo;
	             			String title;
	             			// E.g. vehicleNo V1 and speed 40 give "V1 - 40KM/H"; with fuel 12 it
	             			// is "V1 - 40KM/H,12(L)".
	             			if(vFuel.equalsIgnoreCase(""))
	             			{
	             				title = vehicleNo+" - "+speed+"KM/H";
	             			}
	             			else
	             			{
	             				title = vehicleNo+" - "+speed+"KM/H,"+vFuel+"(L)";
	             			}
	             			String snippet = sdate+" "+stime;

	             			// Any alarm word anywhere in the status text marks the vehicle red.
	             			if(vStatus.indexOf("Panic") != -1 || vStatus.indexOf("IgnitionBreakin") != -1 || vStatus.indexOf("Immobilize") != -1 || vStatus.indexOf("Breakin") != -1 || vStatus.indexOf("Main Power Off") != -1 || vStatus.indexOf("Tampering") != -1 || vStatus.indexOf("Emergency") != -1)
	             			{
	             				EmergencyStatus = "red";
	             			}else
	             			{
	             				 EmergencyStatus = "none";
	             			}



	             			 // Creates and adds marker to the map
	             			if((vStatus.indexOf("Ignition off")!=-1) & (vStatus.indexOf("Stop")!=-1))
	     					{
	             				if(EmergencyStatus.equalsIgnoreCase("none"))
	     						{
	             					map.addMarker(new MarkerOptions().position(new LatLng(newlatitude, newlongitude))
	     	     	               .title(title).snippet(snippet+merge)
	     	     	               .icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_blue)));
	     						}
	             				else
	     						{
	             					map.addMarker(new MarkerOptions().position(new LatLng(newlatitude, newlongitude))
	     	     	               .title(title).snippet(snippet+merge)
	     	     	               .icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_red)));
	     						}
	     					}
	     					else if(vStatus.indexOf("Idling")!=-1)
	     					{
	     						if(EmergencyStatus.equalsIgnoreCase("none"))
	     						{
	     							map.addMarker(new MarkerOptions().position(new LatLng(newlatitude, newlongitude))
	     	     	               .title(title).snippet(snippet+merge)
	     	     	               .icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_yellow)));
	     						}
	     						else
	     						{
	     							map.addMarker(new MarkerOptions().position(new LatLng(newlatitude, newlongitude))
	     	     	               .title(title).snippet(snippet+merge)
	     	     	               .icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_red)));
	     						}
	     					}
	     					else if(vStatus.indexOf("Ignition on") != -1)
	     					{
	     						if(vStatus.indexOf("Speeding") != -1)
	     						{
	     							if(EmergencyStatus.equalsIgnoreCase("none"))
	     							{
	     								map.addMarker(new MarkerOptions().position(new LatLng(newlatitude, newlongitude))
			     	     	               .title(title).snippet(snippet+merge)
			     	     	               .icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_green)));
	     							}
	     							else
	     							{
	     								map.addMarker(new MarkerOptions().position(new LatLng(newlatitude, newlongitude))
			     	     	               .title(title).snippet(snippet+merge)
			     	     	               .icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_red)));
	     							}
	     						}else
	     						{
	     							if(EmergencyStatus.equalsIgnoreCase("none"))
	     							{
	     								map.addMarker(new MarkerOptions().position(new LatLng(newlatitude, newlongitude))
			     	     	               .title(title).snippet(snippet+merge)
			     	     	               .icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_green)));
	     							}
	     							else
	     							{
	     								map.addMarker(new MarkerOptions().position(new LatLng(newlatitude, newlongitude))
			     	     	               .title(title).snippet(snippet+merge)
			     	     	               .icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_red)));
	     							}
	     						}
	     					}
	     					else if((EmergencyStatus.equalsIgnoreCase("red")))
	     					{
	     						map.addMarker(new MarkerOptions().position(new LatLng(newlatitude, newlongitude))
	     	     	               .title(title).snippet(snippet+merge)
	     	     	               .icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_red)));
	     					}
	     					else if(vStatus.indexOf("Speeding")!=-1)
	     					{
	     						map.addMarker(new MarkerOptions().position(new LatLng(newlatitude, newlongitude))
	     	     	               .title(title).snippet(snippet+merge)
	     	     	               .icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_green)));
	     					}
	     					else if((vStatus.indexOf("Ignition off")!=-1))
	     					{
	     						map.addMarker(new MarkerOptions().position(new LatLng(newlatitude, newlongitude))
	     	     	               .title(title).snippet(snippet+merge)
	     	     	               .icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_blue)));

	     					}
	     					else if(vStatus.indexOf("Ignition on")!=-1)
	     					{
	     						map.addMarker(new MarkerOptions().position(new LatLng(newlatitude, newlongitude))
	     	     	               .title(title).snippet(snippet+merge)
	     	     	               .icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_green)));

	     					}else
	     					{
	     						map.addMarker(new MarkerOptions().position(new LatLng(newlatitude, newlongitude))
	     	     	               .title(title).snippet(snippet+merge)
	     	     	               .icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_green)));
	     					}



	             			// The camera moves to each vehicle with a non-zero latitude in turn,
	             			// so the view ends on the last such vehicle.
	             			if(newlatitude !=0)
	             			{
	     		          	map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(newlatitude, newlongitude), 14));
		     		        map.animateCamera(CameraUpdateFactory.zoomTo(13.9f),2000, null);
	             			}
	     		}

	                 latitems = latgeopoint;
	                 logitems = longeopoint;

	         }
	         catch(Exception ex)
	         {
	         	ex.printStackTrace();
	         }


			// Dismissed even when the loop stopped on an exception.
			progressDialog.dismiss();

	        }

	   		@Override
	   		protected void onPreExecute() {

	    		// Show Progress Dialog
	    		progressDialog.setTitle("Data Loading..");
	    		progressDialog.setMessage("Please Wait..");
	    		progressDialog.show();

	    	}

	    	@Override
	  	protected void onProgressUpdate(String... values) {
	  		super.onProgressUpdate(values);
	  	}

	    }

 }
