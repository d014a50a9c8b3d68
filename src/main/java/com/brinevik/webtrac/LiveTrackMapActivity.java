/*
 * Shows the live positions of the vehicle records returned for one vehicle id on a Google map, and
 * redraws them every 45 seconds. onCreate reads the id from the starting intent, starts one
 * MapViewAsyncTask at once, and schedules a Timer whose task posts a fresh MapViewAsyncTask to the
 * main thread. Each task calls the GetLocationByVehicle SOAP operation off the main thread and
 * copies each record's fields into parallel string lists held by the activity. Back on the main
 * thread, it draws one coloured marker per record with a parseable position. MyWindowInfoAdapter
 * shows each marker's title and multi-line snippet, the options menu switches the map type, and
 * onDestroy ends the timer and the current dialog.
 */
package com.brinevik.webtrac;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class LiveTrackMapActivity extends FragmentActivity {
    private GoogleMap map;
    /**
     * Set to red or none for each record in onPostExecute to pick the marker colour, so after a
     * draw it holds the value of the last record handled.
     */
    String EmergencyStatus;
    /**
     * Static, so every instance of this screen shares these values; each onCreate overwrites them
     * from its starting intent.
     */
    private static String VehicleNo = "";
    private static String VehicleID = "";
    /**
     * A ControlApplication made together with this screen; onCreate and onUserInteraction call its
     * timer methods.
     */
    ControlApplication app = new ControlApplication();
    // Empty until a load succeeds, so a failed first load draws nothing and the timer still clears them.
    ArrayList<String> latitems = new ArrayList<String>(), logitems = new ArrayList<String>(), locitems = new ArrayList<String>(),
            timeitems = new ArrayList<String>(), dateitems = new ArrayList<String>(), drivernameitems = new ArrayList<String>(),
            voiceitems = new ArrayList<String>(), vehiclenoitems = new ArrayList<String>(), speeditems = new ArrayList<String>(),
            vstatusitems = new ArrayList<String>(), vcustname = new ArrayList<String>(), vdolocation = new ArrayList<String>(),
            vdeliveryno = new ArrayList<String>(), vfuel = new ArrayList<String>(), vtemp = new ArrayList<String>();
    /** Reloads the map every 45 s until the screen is destroyed. */
    Timer timer;
    /** The dialog of the load that runs now; onDestroy dismisses it. */
    ProgressDialog loadingDialog;
    /**
     * The text returned by app.isTimerRunning; onCreate cancels the app timer only when it equals
     * true, ignoring case.
     */
    String running;
    /**
     * The request is built from NAMESPACE and METHOD_NAME, then posted to URL with SOAP_ACTION as
     * its action, so these four values must describe the same service operation.
     */
    private static final String NAMESPACE = "http://tempuri.org/";
    private static final String URL = "https://tracking.example/main.asmx";
    private static final String SOAP_ACTION = "http://tempuri.org/GetLocationByVehicle";
    private static final String METHOD_NAME = "GetLocationByVehicle";

    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on the main thread, where the map may be touched and an AsyncTask started.
     */
    final Handler handler = new Handler();

    @Override
    public void onCreate(final Bundle savedInstanceState)  {
super.onCreate(savedInstanceState);
requestWindowFeature(Window.FEATURE_NO_TITLE);

setContentView(R.layout.activity_live_track_map);

    // The map is taken from the fragment in the inflated layout, so setContentView must run first;
    // clear starts the screen with no markers.
    map = ((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.mapview)).getMap();
    map.setMapType(map.MAP_TYPE_NORMAL);
    map.clear();
// The starting intent must carry these extras; VehicleID becomes the id sent with every request.
Bundle recdData = getIntent().getExtras();
    VehicleID = recdData.getString("my.package.dataToPass");
    VehicleNo = recdData.getString("my.package.vehcleNo");
    // The first load starts at once, because the timer below fires only after a full 45 s period.
    MapViewAsyncTask asyncTask = new MapViewAsyncTask();
    asyncTask.execute("");

    map.setInfoWindowAdapter(new MyWindowInfoAdapter());

// If the app reports its timer as running, it is cancelled before this screen creates its own
// Timer.
running = app.isTimerRunning();
if (running.equalsIgnoreCase("true")){
    app.cancelTimer();}
timer = new Timer();
        // The TimerTask runs on the timer's own thread, so it only posts the reload to handler;
        // the map and the new AsyncTask are then used on the main thread.
        TimerTask doAsynchronousTask = new TimerTask() {
@Override
public void run() {
        handler.post(new Runnable() {
public void run() {
        try {
            // A new task is built for every reload because an AsyncTask instance can be executed
            // only once.
            MapViewAsyncTask performBackgroundTask = new MapViewAsyncTask();
            // Clearing the map first removes the previous markers, so the next draw does not stack
            // a second set on top of the old one.
            map.clear();
            latitems.clear();
            logitems.clear();
            locitems.clear();
            timeitems.clear();
            drivernameitems.clear();
            voiceitems.clear();
            vehiclenoitems.clear();
            speeditems.clear();
            vcustname.clear();
            vdolocation.clear();
            performBackgroundTask.execute("");

            map.setInfoWindowAdapter(new MyWindowInfoAdapter());

        } catch (Exception e) {
        }
        }
        });
        }
        };
        // The first run waits one whole period because onCreate has already started a load;
        // timer.cancel in onDestroy ends the schedule.
        timer.schedule(doAsynchronousTask, 45000, 45000); //execute in every 45000 ms

        }



    /**
     * Carries out one load-and-draw cycle: doInBackground fetches and parses the records, and
     * onPostExecute turns them into markers, with the String result passing the outcome between
     * the two.
     */
    public class MapViewAsyncTask extends AsyncTask<String, String, String> {
        /**
         * A new dialog is made for each run of the task. It is shown in onPreExecute and dismissed at
         * the end of onPostExecute.
         */
        ProgressDialog progressDialog = loadingDialog = new ProgressDialog(LiveTrackMapActivity.this);
        /**
         * Runs off the main thread, so it only fills lists and never touches the map or the
         * dialog.
         */
        protected String doInBackground(String... params) {

            try {
                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

                // The service receives the vehicle id as its id parameter.
                request.addProperty("id", VehicleID);
                SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // Makes ksoap2 encode the request the way a .NET ASMX service expects to read it.
                soapEnvelope.dotNet=true;

                soapEnvelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport=new HttpTransportSE(URL);
                // A blocking network call; a transport error or SOAP fault jumps to the outer
                // catch, and the task then reports Unable to load data !.
                androidHttpTransport.call(SOAP_ACTION, soapEnvelope);
                SoapObject response= (SoapObject)soapEnvelope.getResponse();

                // The first child of the response holds the records, and each of its children is
                // one vehicle record whose fields are read by name below.
                SoapObject vehicle = (SoapObject)response.getProperty(0);
                ArrayList<String> arrVfuel = new ArrayList<String>();
                ArrayList<String> arrVtemp = new ArrayList<String>();
                ArrayList<String> latgeopoint = new ArrayList<String>();
                ArrayList<String> loggeopoint = new ArrayList<String>();
                ArrayList<String> location = new ArrayList<String>();
                ArrayList<String> locateTime = new ArrayList<>();
                ArrayList<String> locateDate = new ArrayList<>();
                ArrayList<String> arrVoice = new ArrayList<>();
                ArrayList<String> arrDriver = new ArrayList<>();
                ArrayList<String> arrVehicle = new ArrayList<>();
                ArrayList<String> arrSpeed = new ArrayList<>();
                ArrayList<String> arrVstatus = new ArrayList<>();
                ArrayList<String> arrCustName = new ArrayList<>();
                ArrayList<String> arrDoLocation = new ArrayList<>();
                ArrayList<String>arrDeliveryNo =new ArrayList<>();

                 // An exception while reading the records, for example a child that is not a
                 // SoapObject, is only logged here: the activity's lists keep their earlier
                 // contents and the task still returns Yes.
                 try {
                    for (int i = 0; i < vehicle.getPropertyCount(); ++i) {


                        Object veh = vehicle.getProperty(i);
                        String latitude= ((SoapObject) veh).getPropertyAsString("sLatitude");
                        String longtitude = ((SoapObject) veh).getPropertyAsString("sLongitude");
                        String locate = ((SoapObject)veh).getPropertyAsString("sLocation");
                        String locTime = ((SoapObject)veh).getPropertyAsString("sTime");
                        String locDate = ((SoapObject)veh).getPropertyAsString("sDate");
                        String voiceNo = ((SoapObject)veh).getPropertyAsString("VoiceNo");
                        // The text anyType{} is treated as a field with no value and replaced by
                        // an empty string, so it never shows in the info window.
                        if (locate.contentEquals("anyType{}")) {
                            locate = "";
                        }

                        if (voiceNo.contentEquals("anyType{}")) {
                            voiceNo = "";
                        }

                        String driverName =((SoapObject)veh).getPropertyAsString("DriverID");
                        String vehicleNo =((SoapObject)veh).getPropertyAsString("VehicleNo");
                        String sSpeed =((SoapObject)veh).getPropertyAsString("sSpeed");
                        String vFuel = ((SoapObject)veh).getPropertyAsString("sFuel");
                        String vTemp =((SoapObject)veh).getPropertyAsString("sTemperature");
                        String vStatus =((SoapObject)veh).getPropertyAsString("VehicleDisplaySignal");
                        String vCustomerName = ((SoapObject)veh).getPropertyAsString("DoCustName");
                        String vDeliveryNo = ((SoapObject)veh).getPropertyAsString("DeliveryOrderNo");
                        if (vDeliveryNo.contentEquals("anyType{}")) {
                            vDeliveryNo = "";
                        }
                        if (vCustomerName.contentEquals("anyType{}")) {
                            vCustomerName = "";
                        }
                        String vDoLocation = ((SoapObject)veh).getPropertyAsString("DoSiteLocation");
                        if (vDoLocation.contentEquals("anyType{}")) {
                            vDoLocation = "";
                        }
                        // For fuel, N/A in any letter case is also treated as empty; an empty fuel
                        // later drops the fuel part from the marker title.
                        if ((vFuel.equalsIgnoreCase("anyType{}"))|| (vFuel.equalsIgnoreCase("N/A"))) {
                            vFuel = "";
                        }

                        // Every list gets exactly one entry per record, in record order, so index
                        // i names the same vehicle in all fifteen lists; onPostExecute relies on
                        // that.
                        latgeopoint.add(latitude.substring(0));
                        loggeopoint.add(longtitude.substring(0));
                        location.add(locate.substring(0));
                        locateTime.add(locTime);
                        locateDate.add(locDate);
                        arrVstatus.add(vStatus);
                        arrVoice.add(voiceNo.substring(0));
                        if (driverName.substring(0).isEmpty() || driverName.substring(0).contains("anyType{}")) {
                            arrDriver.add("");
                        } else {
                            arrDriver.add(driverName.substring(0));
                        }
                        arrVehicle.add(vehicleNo.substring(0));
                        arrSpeed.add(sSpeed.substring(0));
                        arrCustName.add(vCustomerName.substring(0));
                        arrDoLocation.add(vDoLocation.substring(0));
                        arrDeliveryNo.add(vDeliveryNo.substring(0));
                        arrVfuel.add(vFuel.substring(0));
                        arrVtemp.add(vTemp.substring(0));
                    }
                     // The lists are swapped in only after every record has been read, so a
                     // failure partway through leaves the previous set whole and all of equal
                     // length.
                     latitems = latgeopoint;
                     logitems = loggeopoint;
                     locitems = location;
                     timeitems = locateTime;
                     dateitems = locateDate;
                     drivernameitems = arrDriver;
                     voiceitems = arrVoice;
                     vehiclenoitems = arrVehicle;
                     speeditems = arrSpeed;
                     vstatusitems = arrVstatus;
                     vcustname = arrCustName;
                     vdolocation = arrDoLocation;
                     vdeliveryno =arrDeliveryNo;
                     vfuel = arrVfuel;
                     vtemp= arrVtemp;
                }
                catch (Exception ex){ex.printStackTrace();}
            } catch (Exception e) {
                e.printStackTrace();
                return "Unable to load data !";
            }

            // "Yes" unless the call failed, when it is the message that onPostExecute shows.
            return "Yes";
        }



        protected void onProgressUpdate(String... File_url) {
            super.onProgressUpdate(File_url);
        }


        /**
         * Runs on the main thread before doInBackground, and shows the dialog that belongs to this
         * task only.
         */
        protected void onPreExecute() {
            progressDialog.setTitle("Data Loading..");
            progressDialog.setMessage("Please Wait..");
            progressDialog.show();
        }

        /**
         * Runs on the main thread with the result of doInBackground. lat and lng keep the last
         * position that parsed, and that position later places the camera.
         */
        protected void onPostExecute(String result) {
            String latitude;
            String longitude;
            double lat=0,lng=0;

            // Only latitems sets the loop bound; the other lists are read at the same index, which
            // is sound because doInBackground fills them all together.
            for (int i = 0; i < latitems.size(); i++) {
               latitude = latitems.get(i);
                longitude = logitems.get(i);
                // A record without a numeric position gets no marker.
                try {
                    lat = Double.parseDouble(latitude);
                    lng = Double.parseDouble(longitude);
                } catch (NumberFormatException e) {
                    continue;
                }
                String stat = vstatusitems.get(i);
                String time = timeitems.get(i);
                String dateTime = dateitems.get(i);
                // The record's date and its time are joined with one space to form the first line
                // of the snippet.
                dateTime = dateTime+" "+time;
                String  vInfo;
                // Example: vehicle V1 at speed 45 with no fuel gives the title V1 - 45KM/H; with
                // fuel 30 it gives V1 - 45KM/H,30(L).
                if (vfuel.get(i).equalsIgnoreCase("")){ vInfo = vehiclenoitems.get(i) + " - " + speeditems.get(i) + "KM/H";}else{
                     vInfo = vehiclenoitems.get(i) + " - " + speeditems.get(i) + "KM/H," +vfuel.get(i) +"(L)"; }

                // Any of these words anywhere in the status makes the marker red, whatever else
                // the status says; each test is a case-sensitive substring match.
                if ((stat.indexOf("Panic") != -1) || (stat.indexOf("IgnitionBreakin") != -1)||(stat.indexOf("Immobilize") != -1) || (stat.indexOf("Auto Immo") != -1) || (stat.indexOf("Breakin") != -1) || (stat.indexOf("Main Power Off") != -1) || (stat.indexOf("Tampering") != -1) || (stat.indexOf("Emergency") != -1)) {
                    EmergencyStatus = "red";
                } else {EmergencyStatus="none" ;}


                // Colours are chosen in this order: ignition off and stopped gives blue, else
                // Idling gives yellow, else Ignition on gives green, with red replacing each of
                // them on an emergency word. Example: Ignition off, Stop is blue, and Ignition
                // off, Stop, Tampering is red.
                if ((stat.indexOf("Ignition off") != -1) && (stat.indexOf("Stop") != -1)) {
                    // Every branch builds the same snippet lines: date and time, full status,
                    // temperature, voice number with driver, location, customer, delivery site and
                    // delivery number.
                    if (EmergencyStatus.equalsIgnoreCase("none")){ map.addMarker(new MarkerOptions()
                            .position(new LatLng(lat, lng))
                            .title(vInfo)
                            .snippet(dateTime+"\n"+vstatusitems.get(i)+"\n"+"Temperature: "+vtemp.get(i)+"\n"+voiceitems.get(i)+" "+drivernameitems.get(i)+"\n"+locitems.get(i)+"\n"+ vcustname.get(i)+ "\n"+vdolocation.get(i)+"\n"+vdeliveryno.get(i))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_blue)));
                    }else {
                        map.addMarker(new MarkerOptions()
                                .position(new LatLng(lat, lng))
                                .title(vInfo)
                                .snippet(dateTime+"\n"+vstatusitems.get(i)+"\n"+"Temperature: "+vtemp.get(i)+"\n"+voiceitems.get(i)+" "+drivernameitems.get(i)+"\n"+locitems.get(i)+"\n"+vcustname.get(i)+ "\n"+vdolocation.get(i) + "\n"+vdeliveryno.get(i))
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_red)));
                    }
                } else {
                    // Reached only when the status lacks Ignition off or Stop; a status holding
                    // both Idling and Ignition on is yellow, because Idling is tested first.
                    if (stat.indexOf("Idling") != -1) {
                        if (EmergencyStatus.equalsIgnoreCase("none")){ map.addMarker(new MarkerOptions()
                                .position(new LatLng(lat, lng))
                                .title(vInfo)
                                .snippet(dateTime+"\n"+vstatusitems.get(i)+"\n"+"Temperature: "+vtemp.get(i)+"\n"+voiceitems.get(i)+" "+drivernameitems.get(i)+"\n"+locitems.get(i)+"\n"+ vcustname.get(i)+"\n"+vdolocation.get(i)+"\n"+vdeliveryno.get(i))
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_yellow)));
                        }else {map.addMarker(new MarkerOptions()
                                .position(new LatLng(lat, lng))
                                .title(vInfo)
                                .snippet(dateTime+"\n"+vstatusitems.get(i)+"\n"+"Temperature: "+vtemp.get(i)+"\n"+voiceitems.get(i)+" "+drivernameitems.get(i)+"\n"+locitems.get(i)+"\n"+ vcustname.get(i)+"\n"+vdolocation.get(i)+"\n"+vdeliveryno.get(i))
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_red)));

                        }
                    } else {
                        // Ignition on is green whether or not Speeding also appears; only an
                        // emergency word turns it red.
                        if (stat.indexOf("Ignition on") != -1) {
                            if (stat.indexOf("Speeding") != -1) {
                                if (EmergencyStatus.equalsIgnoreCase("none")){ map.addMarker(new MarkerOptions()
                                        .position(new LatLng(lat, lng))
                                        .title(vInfo)
                                        .snippet(dateTime+"\n"+vstatusitems.get(i)+"\n"+"Temperature: "+vtemp.get(i)+"\n"+voiceitems.get(i)+" "+drivernameitems.get(i)+"\n"+locitems.get(i)+"\n"+vcustname.get(i)+ "\n"+vdolocation.get(i)+"\n"+vdeliveryno.get(i))
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_green)));

                                }else {map.addMarker(new MarkerOptions()
                                        .position(new LatLng(lat, lng))
                                        .title(vInfo)
                                        .snippet(dateTime+"\n"+vstatusitems.get(i)+"\n"+"Temperature: "+vtemp.get(i)+"\n"+voiceitems.get(i)+" "+drivernameitems.get(i)+"\n"+locitems.get(i)+"\n"+vcustname.get(i)+ "\n"+vdolocation.get(i)+"\n"+vdeliveryno.get(i))
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_red)));
                                }
                            } else {
                                if (EmergencyStatus.equalsIgnoreCase("none")){ map.addMarker(new MarkerOptions()
                                        .position(new LatLng(lat, lng))
                                        .title(vInfo)
                                        .snippet(dateTime+"\n"+vstatusitems.get(i)+"\n"+"Temperature: "+vtemp.get(i)+"\n"+voiceitems.get(i)+" "+drivernameitems.get(i)+"\n"+locitems.get(i)+"\n"+vcustname.get(i)+"\n"+vdolocation.get(i)+ "\n"+vdeliveryno.get(i))
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_green)));
                                }else{map.addMarker(new MarkerOptions()
                                        .position(new LatLng(lat, lng))
                                        .title(vInfo)
                                        .snippet(dateTime+"\n"+vstatusitems.get(i)+"\n"+"Temperature: "+vtemp.get(i)+"\n"+voiceitems.get(i)+" "+drivernameitems.get(i)+"\n"+locitems.get(i)+"\n"+vcustname.get(i)+"\n"+vdolocation.get(i)+ "\n"+vdeliveryno.get(i))
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_red)));
                                }
                            }
                        } else {

                            // This branch takes statuses with none of the earlier patterns: red on
                            // an emergency word, blue for Ignition off without Speeding, and green
                            // for everything else, unknown statuses included.
                            if (EmergencyStatus.equalsIgnoreCase("red")) {
                                map.addMarker(new MarkerOptions()
                                        .position(new LatLng(lat, lng))
                                        .title(vInfo)
                                        .snippet(dateTime +"\n"+vstatusitems.get(i)+"\n"+"Temperature: "+vtemp.get(i)+"\n"+voiceitems.get(i)+" "+drivernameitems.get(i)+"\n"+locitems.get(i)+"\n"+ vcustname.get(i) +"\n"+vdolocation.get(i)+"\n"+vdeliveryno.get(i))
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_red)));
                            }else if (stat.indexOf("Speeding") != -1) {
                                map.addMarker(new MarkerOptions()
                                        .position(new LatLng(lat, lng))
                                        .title(vInfo)
                                        .snippet(dateTime+"\n"+vstatusitems.get(i)+"\n"+"Temperature: "+vtemp.get(i)+"\n"+voiceitems.get(i)+" "+drivernameitems.get(i)+"\n"+locitems.get(i)+"\n"+vcustname.get(i)+ "\n"+vdolocation.get(i)+ "\n"+vdeliveryno.get(i))
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_green)));
                            }else if (stat.indexOf("Ignition off") != -1) {
                                map.addMarker(new MarkerOptions()
                                        .position(new LatLng(lat, lng))
                                        .title(vInfo)
                                        .snippet(dateTime+ "\n"+vstatusitems.get(i)+"\n"+"Temperature: "+vtemp.get(i)+"\n"+voiceitems.get(i)+" "+drivernameitems.get(i)+"\n"+locitems.get(i)+"\n"+vcustname.get(i)+"\n"+vdolocation.get(i)+"\n"+vdeliveryno.get(i))
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_blue)));
                            }else if (stat.indexOf("Ignition on") != -1) {
                                map.addMarker(new MarkerOptions()
                                        .position(new LatLng(lat, lng))
                                        .title(vInfo)
                                        .snippet(dateTime+"\n"+vstatusitems.get(i)+"\n"+"Temperature: "+vtemp.get(i)+"\n"+voiceitems.get(i)+" "+drivernameitems.get(i)+"\n"+locitems.get(i)+"\n"+vcustname.get(i)+"\n"+vdolocation.get(i)+"\n"+vdeliveryno.get(i))
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_green)));
                            }else {map.addMarker(new MarkerOptions()
                                    .position(new LatLng(lat, lng))
                                    .title(vInfo)
                                    .snippet(dateTime+ "\n"+vstatusitems.get(i)+"\n"+"Temperature: "+vtemp.get(i)+"\n"+voiceitems.get(i)+" "+drivernameitems.get(i)+"\n"+locitems.get(i)+"\n"+vcustname.get(i)+"\n"+vdolocation.get(i)+"\n"+vdeliveryno.get(i))
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_green)));
                            }
                        }
                    }
                }
            }
            // Centres on the last parsed position at zoom 13.9 and animates the zoom over 2000 ms;
            // when several vehicles are drawn, only the last of them is centred.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 13.9f));
            map.animateCamera(CameraUpdateFactory.zoomTo(13.9f), 2000, null);
            // No vehicle position: fall back to a fixed default view
            if (lat == 0){
                // lat stays 0 when no record parsed, as after an empty or failed load; a record at
                // latitude exactly 0 takes this path as well, and the view then zooms out to 9.
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(3.1597, 101.7000), 13.9f));
                map.animateCamera(CameraUpdateFactory.zoomTo(9.0f), 2000, null);
            }
            // Each task dismisses only the dialog it created itself in onPreExecute.
            progressDialog.dismiss();
            // Only the failure text from doInBackground reaches the user; a successful load shows
            // no message.
            if (!result.equals("Yes")) {
                Toast.makeText(LiveTrackMapActivity.this, result, Toast.LENGTH_LONG).show();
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
        // Stops the 45 s reloads, so no new task is started for a screen that is gone.
        timer.cancel();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_live_track_map, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each map-type item changes the map at once and reports the event as handled; any other
        // item is passed to the superclass.
        boolean result = true;
        switch (item.getItemId())
        {
            case R.id.hybrid:
            {
                map.setMapType(map.MAP_TYPE_HYBRID);

                break;
            }
            case R.id.satellite:
            {
                map.setMapType(map.MAP_TYPE_SATELLITE);
                break;
            }
            case R.id.terrain:
            {
                map.setMapType(map.MAP_TYPE_TERRAIN);
                break;
            }
            case R.id.normal:
            {
                map.setMapType(map.MAP_TYPE_NORMAL);
                break;
            }
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
    @Override
    public void onUserInteraction()
    {
        // Called for every touch, key or trackball event on this screen; it restarts the app timer
        // by cancelling and starting it again, then logs the event.
        super.onUserInteraction();

            app.cancelTimer();
            app.startTimer();
            Log.d("123", "User interaction to " + this.toString());

    }

    /**
     * Fills the map's default info window frame: getInfoWindow returns null, so the map asks
     * getInfoContents for the inner view.
     */
    class MyWindowInfoAdapter implements GoogleMap.InfoWindowAdapter {

        /**
         * One view is inflated per adapter and refilled for each marker that opens, because the
         * map shows only one info window at a time.
         */
        private final View customView = getLayoutInflater().inflate(R.layout.custominfowindow, null);

        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {

            // The custominfowindow layout must contain TextViews with the ids title and snippet,
            // or these lookups return null.
            TextView tvTitle = (TextView) customView.findViewById(R.id.title);
            tvTitle.setText(marker.getTitle());
            TextView tvSnippet = (TextView) customView.findViewById(R.id.snippet);
            tvSnippet.setText(marker.getSnippet());

            return customView;
        }

    }

}
