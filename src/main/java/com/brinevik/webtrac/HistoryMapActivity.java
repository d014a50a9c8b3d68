/*
 * Shows one history trail point on a Google map as a single marker whose icon colour is chosen
 * from the point's signal text. onCreate gets the map from its fragment and restarts the
 * application's timer. It then copies the point's details from the intent extras into static
 * fields and calls showMap, which places the marker and moves the camera. Last, it sets a custom
 * info window adapter that shows the marker's title and multi-line snippet. The options menu
 * switches the map type, and each user interaction cancels the application timer and starts it
 * again.
 */
package com.brinevik.webtrac;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/*Class For History Map Please look activity_live_track_map.xml for design options*/
public class HistoryMapActivity extends FragmentActivity {
	
    // Google Map
    private GoogleMap map;
    /**
     * Application object cast to ControlApplication; its timer is restarted in onCreate and on
     * each user interaction.
     */
    ControlApplication app;
    /**
     * These fields are static, so every instance shares them; onCreate overwrites them from the
     * extras before showMap reads them.
     */
    private static String VehicleNo = "";
    private static String Speed = "";
    private static String Date = "";
    private static String Signal = "";
    private static String VoiceNo = "";
 	private static String DriverName = "";
 	private static String Location =""; 
 	private static String CustomerName = "";
 	private static String CustomerLocation = "";
 	private static String Longitude = "";
 	private static String Latitude = "";
 	private static String DeliveryNO = "";
    /**
     * Set by showMap to red when the signal names an emergency condition, otherwise none.
     */
    String EmergencyStatus;
    /**
     * Timer state as text, compared with true ignoring case.
     */
    String running;
 	
 	/*Activity Creation*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_live_track_map);
  
        /*Creating Map Instant*/
        map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapview)).getMap();
    	// The normal type is the starting view, which the options menu can change later; clear
    	// removes any existing marker so only this point's marker is shown.
    	map.setMapType(GoogleMap.MAP_TYPE_NORMAL);/*Initial Map Type*/
    	map.clear();
    	
    	app = (ControlApplication) getApplication();
    	//status for timer
    	running =app.isTimerRunning();
    	
    	/*Check Timer running or not*/ 
    	if(running.equalsIgnoreCase("true")){
    		// A running timer is cancelled first; timer() is then called in both cases.
    		app.cancelTimer();
    	}
    	app.timer();
    	/*Receiving Data from Previous Activity*/
    	
    	Bundle recdData = getIntent().getExtras();
			
    	// These keys must match the ones HistoryDetailsActivity puts. Latitude and Longitude must
    	// be numeric text, because showMap parses them.
    	VehicleNo = recdData.getString("my.package.vehicleno");
        Speed = recdData.getString("my.package.speed");
        Date = recdData.getString("my.package.date");
        Signal = recdData.getString("my.package.displaysignal");
        VoiceNo = recdData.getString("my.package.voice");
        DriverName = recdData.getString("my.package.driver");
        Location = recdData.getString("my.package.location");
        CustomerName = recdData.getString("my.package.customer");
        CustomerLocation = recdData.getString("my.package.custlocation");
        Latitude = recdData.getString("my.package.latitude");
        Longitude = recdData.getString("my.package.longitude");
        DeliveryNO = recdData.getString("my.package.deliveryno");
        
        
            
        // showMap needs the map and the static fields above, so it runs after them; the adapter
        // set next fills the info window when the marker it added is tapped.
        showMap();
        map.setInfoWindowAdapter(new MyWindowInfoAdapter()); 
        
            }
    
    /*Intital Option for map type*/

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_live_track_map, menu);
		return true;
	}
    
    /*Option Selecting For Change Map Type*/
  
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal;
		// Each of the four menu ids sets a map type and consumes the event; any other item goes to
		// the superclass.
		switch(item.getItemId()) {
			case R.id.normal:
				map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				retVal = true;
				break;
			case R.id.terrain:
				map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
				retVal = true;
				break;
			case R.id.satellite:
				map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
				retVal = true;
				break;
			case R.id.hybrid:
				map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
				retVal = true;
				break;
			default:
				retVal = super.onOptionsItemSelected(item);
				break;
		}
		return retVal;
	}
    
    /*Show History Map and Respective Marker*/
    
    public void showMap(){
		double lat = 0.0;
		double lon = 0.0;
		double zoom = 0.0;
		 // parseDouble throws NumberFormatException for empty or non-numeric text, and nothing
		 // here catches it.
		 lat = Double.parseDouble(Latitude);
         lon = Double.parseDouble(Longitude);
         // The float 13.9f is widened into the double zoom and cast back to float for each camera
         // call.
         zoom = 13.9f;
        // Any emergency keyword marks the point red; the first matching branch below then picks
        // the icon, and every branch uses bus_red instead of its own colour for an emergency, so
        // an emergency point always shows red.
        String stat = Signal;/*Signal For Triggering Color For Marker*/
        String heading = VehicleNo + " - " + Date; /*Title*/ 
	
        /*Setting (Emergency) Status Based on Marker Color For Marker*/
        /*Conditional*/
        
        if (stat.indexOf("Panic") != -1
		|| stat.indexOf("IgnitionBreakin") != -1
		|| stat.indexOf("Immobilize") != -1
		|| stat.indexOf("Breakin") != -1
		|| stat.indexOf("Main Power Off") != -1
		|| stat.indexOf("Tampering") != -1
		|| stat.indexOf("Emergency") != -1)
		EmergencyStatus = "red";
		else
		EmergencyStatus = "none";
        
        // All tests are case-sensitive substring matches. Ignition off, Stop gives bus_blue, and
        // Ignition off, Stop, Panic gives bus_red; Ignition off without Stop falls through to the
        // later Ignition off branch, which is also blue.
        if (stat.indexOf("Ignition off") != -1
				&& stat.indexOf("Stop") != -1) {
        	if(EmergencyStatus.equalsIgnoreCase("none")){
        		 map.addMarker(new com.google.android.gms.maps.model.MarkerOptions()
                 .position(new LatLng(lat,lon)).title(heading)
        		 .snippet(Speed + "\n" + Signal + "\n" + VoiceNo + " " + DriverName  + "\n" + Location + "\n" + CustomerName + "\n" + CustomerLocation + "\n" + DeliveryNO)
                 .icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_blue)));
				 }
				 
                else{
                	map.addMarker(new com.google.android.gms.maps.model.MarkerOptions()
                    .position(new LatLng(lat,lon)).title(heading)
                    .snippet(Speed + "\n" + Signal + "\n" + VoiceNo + " " + DriverName  + "\n" + Location + "\n" + CustomerName + "\n" + CustomerLocation + "\n" + DeliveryNO)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_red)));
        	    }
		                      }
		
				
		/* Idling (Yellow) */
		else if (stat.indexOf("Idling") != -1) {
			// Idling gives bus_yellow, or bus_red for an emergency.
			if(EmergencyStatus.equalsIgnoreCase("none")){
	        	map.addMarker(new com.google.android.gms.maps.model.MarkerOptions()
	            .position(new LatLng(lat,lon)).title(heading)
	            .snippet(Speed + "\n" + Signal + "\n" + VoiceNo + " " + DriverName + "\n" + Location + "\n" + CustomerName + "\n" + CustomerLocation + "\n" + DeliveryNO)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_yellow)));
			   }
			  else{
			    	map.addMarker(new com.google.android.gms.maps.model.MarkerOptions()
			        .position(new LatLng(lat,lon)).title(heading)
			        .snippet(Speed + "\n" + Signal + "\n" + VoiceNo + " " + DriverName + "\n" + Location + "\n" + CustomerName + "\n" + CustomerLocation + "\n" + DeliveryNO)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_red)));
			      }
                                                            
		}
		/* Ignition On (Green) */
		else if (stat.indexOf("Ignition on") != -1) {
			
			// The Speeding test picks the same icons as the branch after it: green, or red for an
			// emergency.
			if (stat.indexOf("Speeding") != -1){
				if(EmergencyStatus.equalsIgnoreCase("none")){
		        	map.addMarker(new com.google.android.gms.maps.model.MarkerOptions()
		            .position(new LatLng(lat,lon)).title(heading)
		            .snippet(Speed + "\n" + Signal + "\n" + VoiceNo + " " + DriverName + "\n" + Location + "\n" + CustomerName + "\n" + CustomerLocation + "\n" + DeliveryNO)
	                .icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_green)));
                   }
	              else{
		            	map.addMarker(new com.google.android.gms.maps.model.MarkerOptions()
		                .position(new LatLng(lat,lon)).title(heading)
		                .snippet(Speed + "\n" + Signal + "\n" + VoiceNo + " " + DriverName + "\n" + Location + "\n" + CustomerName + "\n" + CustomerLocation + "\n" + DeliveryNO)
		                .icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_red)));
		               
		            }
			}
		  else{
			  
			  if(EmergencyStatus.equalsIgnoreCase("none")){
		        	map.addMarker(new com.google.android.gms.maps.model.MarkerOptions()
		            .position(new LatLng(lat,lon)).title(heading)
		            .snippet(Speed + "\n" + Signal + "\n" + VoiceNo + " " + DriverName + "\n" + Location + "\n" + CustomerName + "\n" + CustomerLocation + "\n" + DeliveryNO)
	                .icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_green)));
                   }
	              else{
		            	map.addMarker(new com.google.android.gms.maps.model.MarkerOptions()
		                .position(new LatLng(lat,lon)).title(heading)
		                .snippet(Speed + "\n" + Signal + "\n" + VoiceNo + " " + DriverName + "\n" + Location + "\n" + CustomerName + "\n" + CustomerLocation + "\n" + DeliveryNO)
		                .icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_red)));
		               
		            }
			  
		    }
		}
	 /* Emergency (Red) */
		else if (EmergencyStatus.equalsIgnoreCase("red")) {
			// Reached for an emergency signal that matched none of the branches above, such as
			// Panic alone.
			map.addMarker(new com.google.android.gms.maps.model.MarkerOptions()
            .position(new LatLng(lat,lon)).title(heading)
            .snippet(Speed + "\n" + Signal + "\n" + VoiceNo + " " + DriverName + "\n" + Location + "\n" + CustomerName + "\n" + CustomerLocation + "\n" + DeliveryNO)
            .icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_red)));  
        }
		
		else if (stat.indexOf("Speeding") != -1) {
			// Speeding without any ignition or idling text is green.
			map.addMarker(new com.google.android.gms.maps.model.MarkerOptions()
            .position(new LatLng(lat,lon)).title(heading)
            .snippet(Speed + "\n" + Signal + "\n" + VoiceNo + " " + DriverName + "\n" + Location + "\n" + CustomerName + "\n" + CustomerLocation + "\n" + DeliveryNO)
            .icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_green))); 
        }
		else if (stat.indexOf("Ignition off") != -1) {
			// Ignition off without Stop, and without idling, is blue.
			map.addMarker(new com.google.android.gms.maps.model.MarkerOptions()
            .position(new LatLng(lat,lon)).title(heading)
            .snippet(Speed + "\n" + Signal + "\n" + VoiceNo + " " + DriverName + "\n" + Location + "\n" + CustomerName + "\n" + CustomerLocation + "\n" + DeliveryNO)
            .icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_blue))); 
		} 
		else if (stat.indexOf("Ignition on") != -1) {
		    map.addMarker(new com.google.android.gms.maps.model.MarkerOptions()
            .position(new LatLng(lat,lon)).title(heading)
            .snippet(Speed + "\n" + Signal + "\n" + VoiceNo + " " + DriverName + "\n" + Location + "\n" + CustomerName + "\n" + CustomerLocation + "\n" + DeliveryNO)
            .icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_green))); 
		}
		else{
		      // Any other signal text, including an empty one, is green.
		      map.addMarker(new com.google.android.gms.maps.model.MarkerOptions()
            .position(new LatLng(lat,lon)).title(heading)
            .snippet(Speed + "\n" + Signal + "\n" + VoiceNo + " " + DriverName + "\n" + Location + "\n" + CustomerName  + "\n" + CustomerLocation + "\n" + DeliveryNO)
            .icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_green))); 
		}
		
		
		// moveCamera jumps to the point at the zoom, then animateCamera eases to the same zoom
		// over 2000 ms.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat,lon), (float) zoom));
        map.animateCamera(CameraUpdateFactory.zoomTo((float) zoom), 2000, null);
        
        /*Case For If Latitude is 0 then zoom to Malaysia*/
        
		if (lat == 0) {
		               
                		// A latitude of exactly 0 is taken as no position, and the longitude is
                		// not checked. The view jumps to this fixed point at zoom 13.9, because
                		// zoom changes only on a later line, then animates out to 9.0; the marker
                		// stays at latitude 0.
                		lat = 3.1597;
		                lon = 101.7;
		               map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat,lon), (float) zoom));
		                zoom = 9.0F;
		               map.animateCamera(CameraUpdateFactory.zoomTo((float) zoom), 2000, null);                      		                        
		
		}
		
	}

    /*Timer Related Action*/
    @Override
    public void onUserInteraction()
    {
       super.onUserInteraction();
     
       // Android calls this for each key, touch or trackball event sent to the activity, so the
       // app timer is cancelled and started again every time.
       app.cancelTimer();
       app.startTimer();
       Log.d("123", "User interaction to " + this.toString());       
}
    /*Class For Custom Info Window*/
    class MyWindowInfoAdapter implements GoogleMap.InfoWindowAdapter {

		/**
		 * Inflated once in the constructor and refilled for each marker, so every info window
		 * reuses this one view with new text.
		 */
		private final View customView;
		
		MyWindowInfoAdapter() {
			/* Use custominfowindow.xml as layout */
			customView = getLayoutInflater().inflate(R.layout.custominfowindow, null);
		}
	
		@Override
		public View getInfoWindow(Marker marker) {
			/*Default window frame, contents come from getInfoContents*/
			return null;
		}
	
		@Override
		public View getInfoContents(Marker marker) {
			
			/*Custom Option*/
			TextView tvTitle = ((TextView)customView.findViewById(R.id.title));
			// The title is the vehicle number and date; the snippet holds seven newline-separated
			// lines: speed, signal, voice number with driver name, location, customer name,
			// customer location and delivery number.
			tvTitle.setText(marker.getTitle());
			TextView tvSnippet = ((TextView)customView.findViewById(R.id.snippet));
			tvSnippet.setText(marker.getSnippet());
			
			return customView;
		}
	}
    
}
