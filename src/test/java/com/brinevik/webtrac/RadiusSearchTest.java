/*
 * Tests radius search end to end. That covers the setting that chooses address or touch search and
 * stores the choice in default shared preferences, and the search screen whose pickers feed the
 * map intents. It also covers the nearby map reached from an address and the touch map that
 * searches around a long press. The static helpers build on one another: radiusSearch opens the
 * screen from the menu and checks its pickers, and touchSearch first stores the touch choice.
 * nearbySearch and nearbyMap type a place and start the map, and locateDevice feeds a location fix
 * to the location manager. Maps are checked through marker texts, icons and the text of the decor
 * view.
 */
package com.brinevik.webtrac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Jobs 11 to 14: the search setting, the radius search and its two maps. */
public class RadiusSearchTest extends AppTestSupport {

    @Test
    public void settingsStoreAddressOrTouchSearch() {
        SettingActivity settings = fromMenu(R.id.btnVSM);
        RadioButton address = settings.findViewById(R.id.btnRadio1);
        RadioButton touch = settings.findViewById(R.id.btnRadio2);
        // Address search is the default before any choice is stored.
        assertTrue(address.isChecked());
        assertFalse(touch.isChecked());
        touch.performClick();
        assertFalse(address.isChecked());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(settings);
        // Each getBoolean default is the opposite of the expected value, so the assertion fails if
        // the key was never written.
        assertFalse(preferences.getBoolean("RS_CHK1", true));
        assertTrue(preferences.getBoolean("RS_CHK2", false));
        // Restarting from the same intent shows that the choice is read back from preferences
        // rather than kept in the old activity.
        SettingActivity again = start(settings.getIntent());
        assertTrue(((RadioButton) again.findViewById(R.id.btnRadio2)).isChecked());
        // address belongs to the first instance, and its click still writes RS_CHK1 to the default
        // preferences both instances use.
        address.performClick();
        assertTrue(preferences.getBoolean("RS_CHK1", false));
    }

    /**
     * Here the branch list has no ALL entry, unlike the monitoring screen. Proximity offers 5 to
     * 30 in steps of 5.
     */
    static RadiusSearchingActivity radiusSearch() {
        RadiusSearchingActivity screen = fromMenu(R.id.btnRadius);
        assertEquals(Arrays.asList("Brinevik Logistics", "Harbour Freight"), entries(screen, R.id.spinnerComp));
        assertEquals(Arrays.asList("Kuala Lumpur", "Penang"), entries(screen, R.id.spinnerBranch1));
        assertEquals(Arrays.asList("5", "10", "15", "20", "25", "30"), entries(screen, R.id.spinnerProximityValue));
        waitForLoading();
        return screen;
    }

    @Test
    public void addressSearchOpensTheNearbyMapForThePlace() {
        RadiusSearchingActivity screen = radiusSearch();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.etAddress).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.btnTouch).getVisibility());
        ((TextView) screen.findViewById(R.id.etAddress)).setText("times square");
        screen.findViewById(R.id.btnLocationSearch).performClick();
        Intent nearby = shadowOf(screen).getNextStartedActivity();
        assertEquals(CarNearbyMapActivity.class.getName(), nearby.getComponent().getClassName());
        // The address is URL-encoded, with spaces as plus signs. B01 and 5 come from the branch
        // and proximity pickers left at their first entries.
        assertEquals("times+square", nearby.getStringExtra("passLocation"));
        assertEquals("B01", nearby.getStringExtra("BranchIDPass"));
        assertEquals(5, nearby.getIntExtra("ProximityValue", 0));
        ((TextView) screen.findViewById(R.id.etAddress)).setText("  ");
        // An address of only spaces is sent as the word DEFAULT, not as an empty place.
        screen.findViewById(R.id.btnLocationSearch).performClick();
        assertEquals("DEFAULT", shadowOf(screen).getNextStartedActivity().getStringExtra("passLocation"));
    }

    /**
     * commit writes the preferences before the screen opens and reads them. RS_CHK1 is cleared so
     * that only touch search is chosen.
     */
    static RadiusSearchingActivity touchSearch() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("RS_CHK1", false).putBoolean("RS_CHK2", true).commit();
        return radiusSearch();
    }

    @Test
    public void touchSearchOpensTheTouchMapWithBranchAndRadius() {
        RadiusSearchingActivity screen = touchSearch();
        assertEquals(View.GONE, screen.findViewById(R.id.etAddress).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnTouch).getVisibility());
        ((Spinner) screen.findViewById(R.id.spinnerProximityValue)).setSelection(1);
        waitFor(() -> true);
        screen.findViewById(R.id.btnTouch).performClick();
        Intent touch = shadowOf(screen).getNextStartedActivity();
        assertEquals(OnTouchMapActivity.class.getName(), touch.getComponent().getClassName());
        assertEquals("B01", touch.getStringExtra("my.package.passBranchID"));
        // Selection 1 of 5, 10, 15... gives 10. The touch map gets its extras under my.package.
        // keys, while the nearby map's keys have no prefix.
        assertEquals(10, touch.getIntExtra("my.package.passProximityValue", 0));
    }

    /**
     * Builds a network fix with 20 m accuracy, stamped with the current time, and passes it
     * through the shadow LocationManager to whatever listeners the map has registered.
     */
    static void locateDevice(Context context, double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(20);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        waitFor(() -> true);
    }

    static CarNearbyMapActivity nearbyMap(String place) {
        return start(nearbySearch(place));
    }

    /** Types the place into the radius search, taps Search and returns the intent it starts. */
    static Intent nearbySearch(String place) {
        RadiusSearchingActivity screen = radiusSearch();
        ((TextView) screen.findViewById(R.id.etAddress)).setText(place);
        screen.findViewById(R.id.btnLocationSearch).performClick();
        return started(screen);
    }

    @Test
    public void nearbyMapDrawsThePlaceAndTheVehiclesAroundIt() {
        CarNearbyMapActivity map = nearbyMap("times square");
        // Markers are found by their text, which is the title followed by coordinates. The two
        // vehicles draw bus_blue and bus_yellow, and the searched place draws icon3_yellow.
        TextView near = marker(map, "WXY1234 - 0KM/H,54(L) 3.1466731,101.7110233");
        assertEquals(R.drawable.bus_blue, icon(markerIcon(near)));
        assertEquals(R.drawable.bus_yellow, icon(markerIcon(marker(map, "WXY5678 - 0KM/H 3.1578912"))));
        assertEquals(R.drawable.icon3_yellow, icon(markerIcon(marker(map, "3.142217,101.710468"))));
        // The circle has a radius of 5000.0 m, which is the default proximity of 5 times 1000.
        marker(map, "Circle 3.142217,101.710468 radius 5000.0 m");
        near.performClick();
        // The info window lists the title, date and time, status, driver, location, two place
        // names and a DO number, one per line.
        assertEquals("WXY1234 - 0KM/H,54(L)\n05/03/2026 09:05:00\nIgnition off;Stop\n0123456701 Ahmad Razak\n"
                + "Jalan Bukit Bintang\nMega Mart\nBukit Bintang Store\nDO-1001\n", infoWindow(map));
        shadowOf(map).clickMenuItem(R.id.hybrid);
        // The hybrid menu item changes the map type, which shows in the decor view's text.
        assertTrue(text(map.getWindow().getDecorView()).contains("\nMap: hybrid"));
    }

    @Test
    public void nearbyMapFindsPlacesWithReservedCharactersAndSaysWhenThereIsNone() {
        CarNearbyMapActivity map = nearbyMap("Pavilion & Bukit Bintang");
        // The circle centre differs from the times square one, so the place with an ampersand was
        // looked up as itself and not cut at the ampersand.
        marker(map, "Circle 3.149,101.7133 radius 5000.0 m");
        marker(map, "WXY1234 - 0KM/H,54(L) 3.1466731,101.7110233");
        nearbyMap("Nowhere Town");
        // An address that the lookup can't find gives a toast instead of a map.
        assertEquals("Location not found !", toast());
    }

    static int locationListeners(Context context) {
        return shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .getLocationUpdateListeners().size();
    }

    @Test
    public void nearbyMapWithoutAPlaceShowsTheDevicesLocation() {
        // An empty place opens the map without a search point. The device fix then draws
        // icon3_converted and moves the camera there.
        CarNearbyMapActivity map = nearbyMap("");
        locateDevice(map, 3.1500123, 101.7000456);
        assertEquals(R.drawable.icon3_converted, icon(markerIcon(marker(map, "3.1500123,101.7000456"))));
        assertTrue(text(map.getWindow().getDecorView()).contains("\nMap: normal, camera 3.1500123,101.7000456"));
        // The first tap only toasts. The second tap still leaves exactly one listener, so repeated
        // taps don't stack listeners, and closing the map removes the listener.
        map.findViewById(R.id.btnInNearby).performClick();
        assertEquals("Locating your place..", toast());
        map.findViewById(R.id.btnInNearby).performClick();
        assertEquals(1, locationListeners(map));
        close(map);
        assertEquals(0, locationListeners(map));
    }

    @Test
    public void mapsClosedWhileLoadingLeaveNoDialog() {
        // The intent is built first, so that only the map start runs inside the
        // closed-while-loading check.
        Intent nearby = nearbySearch("times square");
        assertClosedWhileLoadingLeavesNoDialog(() -> start(nearby));
        RadiusSearchingActivity screen = touchSearch();
        screen.findViewById(R.id.btnTouch).performClick();
        OnTouchMapActivity map = next(screen);
        // The long press goes to the first child of the map fragment's view.
        View mapView = map.getSupportFragmentManager().findFragmentById(R.id.mapview1).getView();
        assertClosedWhileLoadingLeavesNoDialog(() -> {
            ((ViewGroup) mapView).getChildAt(0).performLongClick();
            return map;
        });
    }

    @Test
    public void touchMapSearchesAroundALongPress() {
        RadiusSearchingActivity screen = touchSearch();
        screen.findViewById(R.id.btnTouch).performClick();
        OnTouchMapActivity map = next(screen);
        locateDevice(map, 3.1422170, 101.7104680);
        // The fix 3.1422170, 101.7104680 shows as 3.142217,101.710468, because a double prints
        // without trailing zeros.
        assertEquals(R.drawable.icon3_converted, icon(markerIcon(marker(map, "3.142217,101.710468"))));
        View mapView = map.getSupportFragmentManager().findFragmentById(R.id.mapview1).getView();
        ((ViewGroup) mapView).getChildAt(0).performLongClick();
        // On the touch map, vehicle titles have no spaces around the dash, unlike the nearby map's
        // "WXY1234 - 0KM/H".
        assertEquals(R.drawable.bus_blue, icon(markerIcon(marker(map, "WXY1234-0KM/H,54(L) 3.1466731"))));
        assertEquals(R.drawable.bus_yellow, icon(markerIcon(marker(map, "WXY5678-0KM/H 3.1578912"))));
        assertEquals(R.drawable.icon3_yellow, icon(markerIcon(marker(map, "3.142217,101.710468"))));
        marker(map, "Circle 3.142217,101.710468 radius 5000.0 m");
        marker(map, "3.142217,101.710468").performClick();
        // The place marker's info window must show a resolved address rather than the lookup
        // failure text.
        assertFalse(infoWindow(map).contains("Unable to get address"));
        shadowOf(map).clickMenuItem(R.id.terrain);
        assertTrue(text(map.getWindow().getDecorView()).contains("\nMap: terrain"));
        offline();
        ((ViewGroup) mapView).getChildAt(0).performLongClick();
        waitForLoading();
        // Offline, the long press draws no vehicles.
        assertFalse(text(map.getWindow().getDecorView()).contains("WXY1234"));
        map.findViewById(R.id.btnInTouch).performClick();
        map.findViewById(R.id.btnInTouch).performClick();
        // Two taps still leave one listener, and closing the map removes it.
        assertEquals(1, locationListeners(map));
        close(map);
        assertEquals(0, locationListeners(map));
    }
}
