/*
 * Shows a map on which a long press searches for vehicles near the pressed point and draws them as
 * coloured markers inside a circle of the search radius. onCreate reads the radius and branch ID
 * from the launching intent into static fields, sets up the map, and registers a network location
 * listener whose fixes mark the device's position. A long press stores the point, marks it with
 * its geocoded address and starts MapViewAsyncTask. That task sends the point, branch and radius
 * to a SOAP service off the UI thread and fills fourteen parallel lists, which onPostExecute turns
 * into markers. Location fixes and long presses both call map.clear(), so a fix that arrives after
 * a search removes its circle and vehicle markers.
 */
package com.brinevik.webtrac;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap.OnMapLongClickListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class OnTouchMapActivity extends FragmentActivity implements OnMapLongClickListener {

	/**
	 * Set once in onCreate from the map fragment; the task, the location listener, the long press
	 * and the menu all draw on it, and any clear() removes what the others added.
	 */
	private GoogleMap map;
	LocationManager locationManager = null;
	/** The one registered location listener, removed when the screen is destroyed. */
	LocationListener locationListener;
	/** The dialog of the load that runs now; onDestroy dismisses it. */
	ProgressDialog loadingDialog;
	/**
	 * The last long-pressed point; the task reads it later for the request and as the circle
	 * centre, so it must be set before the task starts.
	 */
	private LatLng apoint;
	/**
	 * Static, so shared by every instance; set in onCreate from the intent and sent with each
	 * search.
	 */
	private static String BranchID;
	private static double latitude,longitude; 
	/**
	 * Search radius from the intent. The same number goes to the service as radius and, times
	 * 1000, to the circle as metres, so a value of 2 draws a 2000-metre circle.
	 */
	private static int proximityvalue;
	private static double convertLat;
	private static double convertLog;
	private static String stringLat,stringLog;
	
	
	
	/**
	 * Endpoint and SOAP identifiers for the one operation the task calls; SOAP_ACTION is NAMESPACE
	 * followed by METHOD_NAME.
	 */
	private static final String URL = "https://webtrac.example/main.asmx";
	private static final String SOAP_ACTION = "http://tempuri.org/GetDistanceList";
	private static final String METHOD_NAME = "GetDistanceList";
	private static final String NAMESPACE = "http://tempuri.org/";
	
	/**
	 * Written by doInBackground and read by onPostExecute, which indexes all of them with the same
	 * i; latitems being null is the sign that the last request gave nothing to draw.
	 */
	ArrayList<String> latitems,lonitems,locitems,statitems,vehnoitems,dateitems,timeitems,speeditems,fuelitems,voicenoitems,drivernameitems,custnameitems,custlocationitems,deliverynoitems;
	/**
	 * Set per vehicle in onPostExecute to "red" or "none" just before that vehicle's marker colour
	 * is chosen; it carries nothing from one vehicle to the next.
	 */
	String EmergencyStatus;
	
	 /**
	  * One search: onPreExecute shows the dialog, doInBackground calls the service and parses,
	  * onPostExecute draws the circle and markers and dismisses the dialog. A new instance is made
	  * per long press because an AsyncTask can be executed only once.
	  */
	 public class MapViewAsyncTask extends AsyncTask <String,String,String> {
		
		ProgressDialog progressDialog=loadingDialog=new ProgressDialog(OnTouchMapActivity.this);
		
		/**
		 * Working values for the record being parsed; each is overwritten per record and only the
		 * copies added to the lists outlive the loop. onPostExecute reuses vFuel and vStatus as
		 * scratch.
		 */
		String vehicleNo = null;
		String sdate = null;
		String stime = null;
		String slocation = null;
		String vStatus = null;
		String vSpeed = null;
		String vFuel = null;
		String vVoiceNo = null;
		String vDriverName = null;
		String  vCustName= null;
		String vCustLocation = null;
		String vDeliveryNo = null;
		
		
		
		
		/**
		 * Runs off the UI thread and fills the item lists that onPostExecute reads. Both catches
		 * only log, so a failure leaves latitems null and nothing is drawn.
		 */
		protected String doInBackground(String... params) {
			
			// A failed search draws no vehicles of an earlier one.
			latitems = null;
			try
			{
				 SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
				   String strlat = String.valueOf(apoint.latitude);
				   String strlon = String.valueOf(apoint.longitude);
				   // Keeps at most the first seven characters of each coordinate, for example
				   // "12.9716123" becomes "12.9716", "-33.8688" becomes "-33.868" and "3.15" stays.
				   String sublat = strlat.substring(0,Math.min(7, strlat.length()));
				   String sublon = strlon.substring(0,Math.min(7, strlon.length()));
				   // Property names must match the parameter names the service expects; the radius
				   // is sent as an int and the coordinates as the cut strings.
				   request.addProperty("latitude",sublat);
					request.addProperty("longitude",sublon);
				    request.addProperty("branchid", BranchID);
				    request.addProperty("radius", proximityvalue);
				   
				  // SOAP 1.1 envelope; dotNet makes ksoap2 encode the request in the style .NET
				  // web services expect.
				  SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		          envelope.dotNet = true;
		          envelope.setOutputSoapObject(request);
		         
		          // Timeout of 60000 ms; call blocks this background thread until a reply or a
		          // failure, and failures fall to the outer catch with latitems still null.
		          HttpTransportSE androidHttpTransport = new HttpTransportSE(URL,60000);
		          androidHttpTransport.call(SOAP_ACTION, envelope);
		          
		          // The reply's first child holds the vehicle records, one child each; a reply
		          // with no records gives empty lists and so a circle with no markers.
		          SoapObject response = (SoapObject) envelope.getResponse();
		          SoapObject distance = (SoapObject) response.getProperty(0);
		          ArrayList<String> latgeopoint = new ArrayList<String>();
		          ArrayList<String> longeopoint = new ArrayList<String>();
		          ArrayList<String> locatArray = new ArrayList<String>();
		          ArrayList<String> statArray = new ArrayList<String>();
		          ArrayList<String> vehnoArray = new ArrayList<String>();
		          ArrayList<String> dateArray = new ArrayList<String>();
		          ArrayList<String> timeArray = new ArrayList<String>();
		          ArrayList<String> speedArray = new ArrayList<String>();
		          ArrayList<String> fuelArray = new ArrayList<String>();
		          ArrayList<String> voicenoArray = new ArrayList<String>();
		          ArrayList<String> drivernameArray = new ArrayList<String>();
		          ArrayList<String> custnameArray = new ArrayList<String>();	
		          ArrayList<String> custlocationArray = new ArrayList<String>();	
		          ArrayList<String> deliverynoArray = new ArrayList<String>();
		        
		          	try
	        		{
	          		 	  
	        			for (int i = 0;i<distance.getPropertyCount();i++)
	        			{
	        				 Object vehDistance = distance.getProperty(i);
	        				
	        					 // Each record is read by element name. Any exception inside the
	        					 // loop skips the list assignments after it, so one bad record
	        					 // means no vehicle is drawn.
	        					 vehicleNo = ((SoapObject) vehDistance).getPropertyAsString("vehicleNo");
	        					 String latitude = ((SoapObject) vehDistance).getPropertyAsString("sLatitude");

	        					 String longitude = ((SoapObject) vehDistance).getPropertyAsString("sLongitude");

	        					 sdate = ((SoapObject) vehDistance).getPropertyAsString("DisplayDate");
	        					
	        					 // The text "anyType{}" is what ksoap2 gives for an empty element;
	        					 // a missing date shows as N/A, while the other optional fields
	        					 // below become empty strings.
	        					 if (sdate.contentEquals("anyType{}"))
	        					 	 sdate = "N/A";
	        					
	        					 stime = ((SoapObject) vehDistance).getPropertyAsString("sTime");

	        					
	        					 slocation = ((SoapObject) vehDistance).getPropertyAsString("sLocation");
	        					 if (slocation.equalsIgnoreCase("anyType{}"))
	        						 slocation = "";

	        					
	        					 vStatus = ((SoapObject) vehDistance).getPropertyAsString("VehicleDisplaySignal");

	        				
	        					 vSpeed = ((SoapObject) vehDistance).getPropertyAsString("sSpeed");

	        					
	        					 vFuel = ((SoapObject) vehDistance).getPropertyAsString("sFuel");
	        					 // Fuel also treats N/A as missing, so onPostExecute can test for
	        					 // an empty string and leave fuel out of the title.
	        					 if (vFuel.contentEquals("anyType{}") || vFuel.contentEquals("N/A"))
	        						 vFuel = "";
	        					
	        					
	        					 
	        					 vVoiceNo = ((SoapObject) vehDistance).getPropertyAsString("VoiceNo");
	        					 if (vVoiceNo.contentEquals("anyType{}") ||vVoiceNo.contentEquals("N/A"))
	        						 vVoiceNo = "";
	        					 
	        					 vDriverName = ((SoapObject) vehDistance).getPropertyAsString("DriverName");
		        					 if (vDriverName.contentEquals("anyType{}") ||vDriverName.contentEquals("N/A"))
		        						 vDriverName = "";
		        					 
		        					 vCustName = ((SoapObject) vehDistance).getPropertyAsString("DOCustName");
			        					 if (vCustName.contentEquals("anyType{}") || vCustName.contentEquals("N/A"))
			        						 vCustName = "";
			        					 
			        					 vCustLocation = ((SoapObject) vehDistance).getPropertyAsString("DOCustLocation");
				        					 if (vCustLocation.contentEquals("anyType{}") || vCustLocation.contentEquals("N/A"))
				        						 vCustLocation = "";
				        					 
				        					 vDeliveryNo = ((SoapObject) vehDistance).getPropertyAsString("DeliveryOrderNo");
					        					 if (vDeliveryNo.contentEquals("anyType{}") ||vDeliveryNo.contentEquals("N/A"))
					        						 vDeliveryNo = "";	 
					        				
				        					 latgeopoint.add(latitude.substring(0));
				        					 
				        					 longeopoint.add(longitude.substring(0));
				        					 
				        					
				        					 locatArray.add(slocation);
				        					 
				        					 statArray.add(vStatus);
				        					
				        					 vehnoArray.add(vehicleNo);
				        					
				        					 dateArray.add(sdate);
				        					  // Speed gets its unit here, so "45" is stored as
				        					  // "45KM/H".
				        					  speedArray.add(vSpeed+"KM/H");
				        					
				        					 timeArray.add(stime);
				        					 
				        					 fuelArray.add(vFuel);
				        					 
				        					 voicenoArray.add(vVoiceNo);
				        					 
				        					 drivernameArray.add(vDriverName);
				        					 
				        					 custnameArray.add(vCustName);
				        					 
				        					 custlocationArray.add(vCustLocation);
				        					 
				        					 deliverynoArray.add(vDeliveryNo);
	        			}
	        				 
	        			
	        				 // The lists are replaced only after every record has parsed. Each
	        				 // list then has one entry per vehicle at the same index. If parsing
	        				 // fails, latitems stays null.
	        				 latitems = latgeopoint;
	        				 lonitems = longeopoint;
	        				 locitems = locatArray;
	        				 statitems = statArray;
	        				 vehnoitems = vehnoArray;
	        				 dateitems = dateArray;
	        				 timeitems = timeArray;
	        				 speeditems = speedArray;
	        				 fuelitems = fuelArray;
	        				 voicenoitems = voicenoArray;
	        				 drivernameitems = drivernameArray;
	        				 custnameitems = custnameArray;
	        				 custlocationitems = custlocationArray;
	        				 deliverynoitems = deliverynoArray;
	        				 Log.d("finish", "loop");
	        				
	        				
				
	        		}
	        		catch (Exception e) 
	        		{
	        				e.printStackTrace();
	        		}
		        	
		            
			
			}
			catch(Exception e )
			{
				e.printStackTrace();
			}
			
			return"Yes";
		}
		
		
		protected void onPostExecute(String result){
			
			// Drawn centred on the pressed point whether or not the request worked; proximityvalue
			// 3 gives a 3000-metre radius, with a translucent blue fill (alpha 0x40) and a thin
			// red edge.
			Circle circle = map.addCircle(new CircleOptions()
		     .center(apoint)
		     .radius(proximityvalue*1000)
		     .fillColor(0x400000FF)
		     .strokeColor(Color.RED)
		     .strokeWidth(1));
			
			// After the loop these hold the last parsed vehicle position and decide where the
			// camera goes; they stay 0 when no vehicle parsed.
			double lat=0;
			double lng=0;
			// The lists stay unset when the request failed
			for(int i = 0; latitems != null && i<latitems.size();i++)
			{
				
				String latitude = latitems.get(i);
				Log.d("latitiems", String.valueOf(latitems.size()));
				String longitude = lonitems.get(i);
				// A vehicle without a numeric position gets no marker; the rest still do.
				try {
					lat = Double.parseDouble(latitude);
					lng = Double.parseDouble(longitude);
				} catch (NumberFormatException ex) {
					continue;
				}
				
				vFuel = fuelitems.get(i);
			
				// The title drops fuel when it is empty: vehicle AB123 at speed 45 gives
				// "AB123-45KM/H", and with fuel 30 gives "AB123-45KM/H,30(L)".
				String atitle;
				if ( vFuel.equalsIgnoreCase(""))
					atitle = vehnoitems.get(i)+"-"+speeditems.get(i);
				else
					atitle = vehnoitems.get(i)+"-"+speeditems.get(i)+","+fuelitems.get(i)+"(L)";
				
				// The snippet is date and time, then status, voice number with driver name,
				// location, customer name, customer location and delivery number, each on its own
				// line; the custom info window shows it whole.
				String bTitle = dateitems.get(i).toString()+" "+timeitems.get(i).toString();
				
				String ctitle = "\n" +statitems.get(i).toString()+"\n"+voicenoitems.get(i).toString()+" "+drivernameitems.get(i).toString()+
						"\n"+locitems.get(i).toString()+"\n"+custnameitems.get(i).toString()+"\n"+custlocationitems.get(i).toString()+"\n"+deliverynoitems.get(i).toString();
				
				vStatus = statitems.get(i);
				// Any of these substrings marks an alarm; the test is case-sensitive and matches
				// anywhere in the status text.
				if( (vStatus.indexOf("Panic")!= -1) || (vStatus.indexOf("IgnitionBreakin")!= -1) ||
					(vStatus.indexOf("Immobilize")!= -1) || (vStatus.indexOf("Breakin")!= -1)||
					(vStatus.indexOf("Main Power Off")!= -1) || (vStatus.indexOf("Tampering")!= -1) ||
					(vStatus.indexOf("Emergency")!= -1)) {
						
					EmergencyStatus ="red";
				} else {
						
						EmergencyStatus = "none";
					}
				
				// Colour order: red on an alarm in every branch; blue when the status holds both
				// Ignition off and Stop; yellow for Idling; green for Ignition on. For example
				// "Ignition on, Idling" is yellow because Idling is tested first, and "Ignition
				// on, Panic" is red.
				if( (vStatus.indexOf("Ignition off")!= -1) && (vStatus.indexOf("Stop")!= -1)) {				
					
					if(EmergencyStatus.equalsIgnoreCase("none"))
					{	
						map.addMarker(new MarkerOptions()
						.position(new LatLng(lat, lng))
						.title(atitle)
						.snippet(bTitle+ctitle)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_blue)));
					}
					else {
						map.addMarker(new MarkerOptions()
						.position(new LatLng(lat, lng))
						.title(atitle)
						.snippet(bTitle+ctitle)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_red)));
					}
				} else if (vStatus.indexOf("Idling")!=-1) {
					if(EmergencyStatus.equalsIgnoreCase("none"))
					{	
						map.addMarker(new MarkerOptions()
						.position(new LatLng(lat, lng))
						.title(atitle)
						.snippet(bTitle+ctitle)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_yellow)));
					}
					else {
						map.addMarker(new MarkerOptions()
						.position(new LatLng(lat, lng))
						.title(atitle)
						.snippet(bTitle+ctitle)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_red)));
					}
				} else if (vStatus.indexOf("Ignition on")!= -1){
					// Speeding or not, Ignition on gives green; both arms differ only in the test.
					if (vStatus.indexOf("Speeding")!= -1) {
						if (EmergencyStatus.equalsIgnoreCase("none"))
						{		
								map.addMarker(new MarkerOptions()
								.position(new LatLng(lat, lng))
								.title(atitle)
								.snippet(bTitle+ctitle)
								.icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_green)));	
						
						} else {
							map.addMarker(new MarkerOptions()
							.position(new LatLng(lat, lng))
							.title(atitle)
							.snippet(bTitle+ctitle)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_red)));
						}		
					}
					else
					{

						if (EmergencyStatus.equalsIgnoreCase("none"))
						{		
								map.addMarker(new MarkerOptions()
								.position(new LatLng(lat, lng))
								.title(atitle)
								.snippet(bTitle+ctitle)
								.icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_green)));	
							
						} else {
							map.addMarker(new MarkerOptions()
							.position(new LatLng(lat, lng))
							.title(atitle)
							.snippet(bTitle+ctitle)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_red)));
						}
					}
				} else {
					
					// Statuses that matched no branch above: red on an alarm, else green for
					// Speeding, blue for Ignition off, and green for anything else.
					if(EmergencyStatus.equalsIgnoreCase("red")) {
						map.addMarker(new MarkerOptions()
						.position(new LatLng(lat, lng))
						.title(atitle)
						.snippet(bTitle+ctitle)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_red)));
					} else {

							if (vStatus.indexOf("Speeding") != -1 ) {
								map.addMarker(new MarkerOptions()
								.position(new LatLng(lat, lng))
								.title(atitle)
								.snippet(bTitle+ctitle)
								.icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_green)));	
							} else {
							
								if (vStatus.indexOf("Ignition off") != -1) {
									map.addMarker(new MarkerOptions()
									.position(new LatLng(lat, lng))
									.title(atitle)
									.snippet(bTitle+ctitle)
									.icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_blue)));
								} else {
									if (vStatus.indexOf("Ignition on") != -1) {
										
										map.addMarker(new MarkerOptions()
										.position(new LatLng(lat, lng))
										.title(atitle)
										.snippet(bTitle+ctitle)
										.icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_green)));
									}
									else
									{
									
										map.addMarker(new MarkerOptions()
											.position(new LatLng(lat, lng))
											.title(atitle)
											.snippet(bTitle+ctitle)
											.icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_green)));
									}
									}
								}
					}
				
			}
			}
			// The camera goes to the last vehicle that parsed, jumping to zoom 14 and then
			// animating to 13.9 over 2000 ms; with no vehicles lat is 0 and the view the long
			// press set stays.
			if (lat != 0) {
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(
	                new LatLng(lat, lng), 14));
		
			 // Animate the camera zoom.
		     map.animateCamera(CameraUpdateFactory.zoomTo(13.9f), 2000, null);
			}
			
	           // Runs on both the success and failure paths, since doInBackground catches its own
	           // errors and always returns.
	           progressDialog.dismiss();
 
		}
		
		/**
		 * Runs on the UI thread before doInBackground, so the dialog is up before the request is
		 * sent.
		 */
		protected void onPreExecute(){
			
			
			progressDialog.setTitle("Data Loading..");
			progressDialog.setMessage("Please Wait..");
		
            progressDialog.show();
            
		}
		
		
		protected void onProgressUpdate(String... values){
			super.onProgressUpdate(values);
		}
	
}
	
	/**
	 * Returning null from getInfoWindow keeps the map's default window frame and has
	 * getInfoContents fill it. The one view inflated in the constructor is reused for every
	 * marker, its title and snippet overwritten on each call.
	 */
	class MyWindowInfoAdapter implements InfoWindowAdapter{

		private final View customView;
		
		public MyWindowInfoAdapter()
		
		{
			this.customView = getLayoutInflater().inflate(R.layout.custominfowindow, null);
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
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_on_touch_map);
		map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapview1)).getMap();
		// Normal map type at start; the options menu can switch it later without clearing markers.
		map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		
		map.animateCamera(CameraUpdateFactory.zoomTo(13.9f), 2000, null);
		map.clear();
		
		
		
		// getInt gives 0 when the radius key is absent, which means a zero radius in the request
		// and a zero-size circle.
		Bundle recdData = getIntent().getExtras();
		 proximityvalue = recdData.getInt("my.package.passProximityValue");
		 Log.d("proximityvalue", String.valueOf(proximityvalue));
		 
		 BranchID = recdData.getString("my.package.passBranchID");
		 Log.d("branchID",BranchID);
		 
		 
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		locationListener = new mylocationListener();
		// Network provider fixes come at most every 120000 ms and only after 500 m of movement.
		locationManager.requestLocationUpdates(
				LocationManager.NETWORK_PROVIDER, 120000, 500,
				locationListener);
		
		
		
		
		Button btn1 = (Button) findViewById(R.id.btnInTouch);
		
		OnClickListener listener = new OnClickListener() {
			
			public void onClick(View v) {
				
				switch(v.getId()){
				case R.id.btnInTouch:
					
					Toast.makeText(OnTouchMapActivity.this, "Locating your place..", Toast.LENGTH_LONG).show();
					
					// Each press replaces the listener with a new one with the same limits.
					locationManager.removeUpdates(locationListener);
					locationListener = new mylocationListener();
					locationManager.requestLocationUpdates(
							LocationManager.NETWORK_PROVIDER, 120000, 500,
							locationListener);
					
					break;
				}
				
			}
		};
		
		
		btn1.setOnClickListener(listener);

		map.setOnMapLongClickListener(this);
		map.setInfoWindowAdapter(new MyWindowInfoAdapter());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A load still running would leave its dialog on the closed screen's window.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		// Stops fixes so the listener no longer draws on the map of a closed screen.
		locationManager.removeUpdates(locationListener);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_on_touch_map, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		 // Each of the four menu items switches the map type and consumes the event; any other
		 // item goes to the superclass.
		 switch (item.getItemId()) {
		    case R.id.normal:
		        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		        return true;
		    case R.id.satellite:
		        map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
		        return true;
		    case R.id.terrain:
		        map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
		        return true;
		    case R.id.hybrid:
		        map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
		        return true;
		    default:
		        return super.onOptionsItemSelected(item);
		 }
	}
	/**
	 * Returns true when the reported accuracy radius is 50 metres or less, so exactly 50 passes
	 * and 51 fails.
	 */
	protected boolean higherAccuracy(Location loc) {
	    // Accurate enough when within 50 metres.
	    if (loc.getAccuracy() > 50) {
	      return false;
	    }
	    return true;
	  }	
	
	
	/**
	 * Only onLocationChanged acts; provider and status changes are ignored.
	 */
	private final class mylocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location)
		{	

			// Clearing first leaves just one position marker, but it also removes a search's
			// circle, vehicle markers and pressed-point marker.
			map.clear();
		     // Add a marker
		     Marker Newmarker = map.addMarker(new MarkerOptions()
		             .position(new LatLng(location.getLatitude(), location.getLongitude()))
		             .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon3_converted)));
		     
		    // Jumps without animation to zoom 14 at each fix.
		    map.moveCamera(CameraUpdateFactory.newLatLngZoom(
		                new LatLng(location.getLatitude(), location.getLongitude()), 14));
			
				
		}

		
		@Override
		public void onProviderDisabled(String provider) {

			
		}

		@Override
		public void onProviderEnabled(String provider) {

			

		}
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}
		
	}

	@Override
	public void onMapLongClick(LatLng point) {
		
		apoint = point;
		// GetAddress looks these up.
		latitude = point.latitude;
		longitude = point.longitude;
		
		// Clears the previous search's circle and markers and the device marker before the new
		// point is drawn.
		map.clear();
		// GetAddress runs here on the UI thread, so the geocoder lookup ends before the marker is
		// added and before the search starts.
		map.addMarker(new MarkerOptions().position(point)
		.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon3_yellow))
		.snippet(GetAddress()));
		
        
       
      // The background work and onPostExecute come after this method returns, so the camera calls
      // below apply first and onPostExecute may then move the camera to a vehicle.
      new MapViewAsyncTask().execute();

      // Jumps to zoom 13.9 on the point, then animates out to zoom 9 over 2000 ms.
      map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                point, 13.9f));
		// Zoom out, animating the camera.
      map.animateCamera(CameraUpdateFactory.zoomTo(9), 2000, null);
		
	}
	/**
	 * Uses the static latitude and longitude fields, set from the long-pressed point. When both are
	 * 0.0 it returns a fixed message without calling the geocoder.
	 */
	public String GetAddress()
	{
		// The result joins the first three address lines with commas, as "line1,line2,line3".
		String mainAdd = null;
		
		try {
			
			Geocoder hereLocation = new Geocoder(this);
			
			if(latitude == 0.0 && longitude ==0.0)
			{
				mainAdd="Unable to get address";
			}
			else
			{
				// Asks for one match; if the geocoder returns none, get(0) throws and the catch
				// gives null.
				List<Address> addressList = hereLocation.getFromLocation(latitude, longitude, 1);
				mainAdd = addressList.get(0).getAddressLine(0);
				String stateAdd = addressList.get(0).getAddressLine(1);
				String countryAdd = addressList.get(0).getAddressLine(2);
				mainAdd =  mainAdd +"," + stateAdd +"," +countryAdd;
			}
			
		}
		catch (Exception e) 
		{

		e.printStackTrace();
		// Any failure, including a geocoder that cannot reach its service, gives null rather than
		// a partial address.
		mainAdd = null;
		}


		return mainAdd;
		}
	
}
