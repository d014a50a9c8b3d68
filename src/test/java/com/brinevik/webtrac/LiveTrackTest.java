/*
 * Exercises live tracking: the company and branch choice, the vehicle list of a branch, the map of
 * one vehicle and the map of every vehicle in the chosen branches. Screens are reached either
 * through login and the menu, via liveTrack and fromLiveTrack, or started directly with open and
 * the extras their intents carry, which skips login. The reload and teardown tests rely on each
 * live screen running its own java.util.Timer, counted through timerThreads.
 */
package com.brinevik.webtrac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Jobs 4 to 7: live tracking, its vehicle list and its two maps. */
public class LiveTrackTest extends AppTestSupport {

    /**
     * Returns as soon as the screen starts, before its spinners have loaded.
     */
    static LiveTrackActivity liveTrack(String user, String password) {
        SelectionActivity menu = login(user, password);
        menu.findViewById(R.id.btnLiveTrack).performClick();
        return next(menu);
    }

    /** Opens live tracking, waits for the branches, and opens the screen of that button. */
    static <T extends android.app.Activity> T fromLiveTrack(String user, String password, int button) {
        LiveTrackActivity screen = liveTrack(user, password);
        // Reading the branch entries waits for the branch spinner to fill, and the dialog wait
        // lets that load finish, so the button's intent carries a branch.
        entries(screen, R.id.spinnerBranch);
        waitForLoading();
        screen.findViewById(button).performClick();
        return next(screen);
    }

    @Test
    public void internalUsersPickAnyCompanyThenABranch() {
        LiveTrackActivity screen = liveTrack("admin", "admin123");
        assertEquals(Arrays.asList("Brinevik Logistics", "Harbour Freight"), entries(screen, R.id.spinnerCompany));
        assertEquals(Arrays.asList("Kuala Lumpur", "Penang"), entries(screen, R.id.spinnerBranch));
        waitForLoading();
        screen.findViewById(R.id.button1).performClick();
        // Tapping only records the intent without starting the next screen, so button2 can then be
        // tapped on the same screen.
        assertEquals("B01", shadowOf(screen).getNextStartedActivity().getStringExtra("BranchID"));
        screen.findViewById(R.id.button2).performClick();
        Intent all = shadowOf(screen).getNextStartedActivity();
        assertEquals(LiveTrackAllMapActivity.class.getName(), all.getComponent().getClassName());
        // The all-vehicles map receives every branch in the spinner as a JSON array of ids.
        assertEquals("[\"B01\",\"B02\"]", all.getStringExtra("my.package.dataToPass"));
    }

    @Test
    public void otherUsersSeeTheirCompanyAndTheirBranches() {
        LiveTrackActivity screen = liveTrack("siti", "siti123");
        assertEquals(Arrays.asList("Brinevik Logistics"), entries(screen, R.id.spinnerCompany));
        assertEquals(Arrays.asList("Kuala Lumpur"), entries(screen, R.id.spinnerBranch));
    }

    @Test
    public void withoutTheServerTheListsStayEmptyAndNextPassesNoBranch() {
        // With no branches loaded, Next still starts the vehicle list, but passes an empty branch
        // id.
        for (String[] user : new String[][] {{"admin", "admin123"}, {"siti", "siti123"}}) {
            LiveTrackActivity screen = offlineFromMenu(user[0], user[1], R.id.btnLiveTrack);
            assertEquals(0, ((Spinner) screen.findViewById(R.id.spinnerBranch)).getCount());
            screen.findViewById(R.id.button1).performClick();
            assertEquals("", shadowOf(screen).getNextStartedActivity().getStringExtra("BranchID"));
        }
    }

    static LiveTrackVehicleListActivity vehicleList(String branch) {
        // Opening the list directly with a branch id skips login entirely.
        return open(LiveTrackVehicleListActivity.class, "BranchID", branch);
    }

    @Test
    public void vehicleListShowsEachVehicleAndOpensItsMap() {
        LiveTrackVehicleListActivity screen = fromLiveTrack("siti", "siti123", R.id.button1);
        List<View> rows = rows(screen.findViewById(R.id.list));
        assertEquals(2, rows.size());
        assertEquals("WXY1234 - 0 KM/H,54(L)\n2026-03-05 09:05:00\n0123456701 Ahmad Razak\nIgnition off;Stop\n"
                + "Jalan Bukit Bintang\nMega Mart\nBukit Bintang Store\nDO-1001\n", text(rows.get(0)));
        assertEquals("WXY5678 - 0 KM/H\n2026-03-06 11:40:00\n0123456702 Lim Wei\nIdling\n"
                + "Jalan P. Ramlee\nSuria Foods\nKLCC Loading Bay\nDO-1002\n", text(rows.get(1)));
        // Tapping row 0 opens its map, carrying the vehicle id and the row's title line as extras.
        Intent map = tap(screen, R.id.list, 0).getIntent();
        assertEquals(LiveTrackMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("V01", map.getStringExtra("my.package.dataToPass"));
        assertEquals("WXY1234 - 0 KM/H,54(L)", map.getStringExtra("my.package.vehcleNo"));
    }

    @Test
    public void busIconsFollowTheStatusAndEmptyFieldsHide() {
        // Each branch's rows are checked in order against the expected bus icons; B02's three rows
        // are green, red and green.
        assertIcons("B01", R.drawable.bus_blue, R.drawable.bus_yellow);
        List<View> penang = assertIcons("B02", R.drawable.bus_green, R.drawable.bus_red, R.drawable.bus_green);
        // The rows' parent is the ListView; its adapter is asked for row 2 with row 1 passed as
        // the view to reuse, which checks that a recycled row takes the new row's icon rather than
        // the old red one.
        ListView list = (ListView) penang.get(0).getParent();
        View recycled = list.getAdapter().getView(2, penang.get(1), list);
        assertEquals(R.drawable.bus_green, icon(((ImageView) recycled.findViewById(R.id.list_image)).getDrawable()));
        // In B03 the first row's empty customer and delivery fields are gone, while the second
        // row's customer field stays visible.
        List<View> rows = assertIcons("B03", R.drawable.bus_green, R.drawable.bus_red);
        assertEquals(View.GONE, rows.get(0).findViewById(R.id.custName).getVisibility());
        assertEquals(View.GONE, rows.get(0).findViewById(R.id.deliveryNO).getVisibility());
        assertEquals(View.VISIBLE, rows.get(1).findViewById(R.id.custName).getVisibility());
    }

    private static List<View> assertIcons(String branch, int... icons) {
        // Only as many rows as icons given are compared, so any extra rows go unchecked.
        List<View> rows = rows(vehicleList(branch).findViewById(R.id.list));
        for (int i = 0; i < icons.length; i++) {
            assertEquals(icons[i], icon(((ImageView) rows.get(i).findViewById(R.id.list_image)).getDrawable()));
        }
        return rows;
    }

    @Test
    public void vehicleListReloadsAfter45Seconds() throws InterruptedException {
        LiveTrackVehicleListActivity screen = vehicleList("B02");
        ListView list = screen.findViewById(R.id.list);
        // The first load must show all three rows before the reload is awaited.
        assertEquals(3, rows(list).size());
        // Waits in real time for the list's timer to show a new progress dialog and for that load
        // to finish.
        waitForReload();
        List<View> rows = rows(list);
        assertEquals(3, rows.size());
        // After the reload the list still holds three rows, and the first still begins with the
        // same vehicle line.
        assertTrue(text(rows.get(0)).startsWith("PKN2211 - 98 KM/H\n"));
    }

    static LiveTrackMapActivity vehicleMap(String branch, int row) {
        // Taps the given row of that branch's list, which starts its map.
        return tap(vehicleList(branch), R.id.list, row);
    }

    @Test
    public void vehicleMapMarksTheVehicleAndShowsItsInfoWindow() {
        LiveTrackMapActivity map = vehicleMap("B02", 1);
        // The marker row's text begins with the vehicle line, and its left drawable is the status
        // icon, red here.
        TextView marker = marker(map, "PKN3344 - 15KM/H,40(L)");
        assertEquals(R.drawable.bus_red, icon(markerIcon(marker)));
        // The camera is centred on the vehicle's coordinates at zoom 13.9.
        assertTrue(text(map.getWindow().getDecorView()).startsWith("Map: normal, camera 5.4201234,100.3101234 zoom 13.9\n"));
        marker.performClick();
        // Empty fields still add their lines: an empty driver name leaves a trailing space after
        // the number, and an empty store leaves a blank line.
        assertEquals("PKN3344 - 15KM/H,40(L)\n2026-03-06 12:10:00\nIgnition on;Panic\nTemperature: 31\n0123456704 \n"
                + "Jalan Air Itam\nIsland Hardware\n\nDO-2001\n",
                infoWindow(map));
        shadowOf(map).clickMenuItem(R.id.satellite);
        assertTrue(text(map.getWindow().getDecorView()).startsWith("Map: satellite,"));
    }

    @Test
    public void vehicleMapWithoutAPositionOrAServerShowsTheDefaultView() {
        // Row 2 of B02 is a vehicle without a position, so no marker appears for it and the camera
        // stays at the default view at zoom 9.
        LiveTrackMapActivity map = vehicleMap("B02", 2);
        waitForLoading();
        String shown = text(map.getWindow().getDecorView());
        assertFalse(shown.contains("PKN7788"));
        assertTrue(shown.startsWith("Map: normal, camera 3.1597,101.7 zoom 9"));
        // With the server then cut off, a map opened for a known vehicle falls back to the same
        // default view.
        offline();
        map = open(LiveTrackMapActivity.class, "my.package.dataToPass", "V01", "my.package.vehcleNo", "WXY1234");
        waitForLoading();
        assertTrue(text(map.getWindow().getDecorView()).startsWith("Map: normal, camera 3.1597,101.7 zoom 9"));
    }

    @Test
    public void closedLiveScreensStopReloading() {
        // One of each live screen, each started directly: the vehicle list, the single-vehicle map
        // and the all-vehicles map.
        Activity[] screens = {vehicleList("B01"),
                open(LiveTrackMapActivity.class, "my.package.dataToPass", "V01", "my.package.vehcleNo", "WXY1234"),
                open(LiveTrackAllMapActivity.class, "my.package.dataToPass", "[\"B01\"]")};
        for (Activity screen : screens) {
            // Counting after the first load has ended gives a settled baseline that includes the
            // screen's own timer.
            waitForLoading();
            long running = timerThreads();
            close(screen);
            // Closing must end exactly one Timer thread, the screen's own.
            waitFor(() -> timerThreads() == running - 1);
        }
    }

    @Test
    public void liveScreensClosedWhileLoadingLeaveNoDialog() {
        Intent liveTrack = menuIntent(R.id.btnLiveTrack);
        // Each live screen is started under the held route, so its first load is pending when it
        // closes; the live-tracking intent is taken beforehand, while the server is still
        // reachable.
        assertClosedWhileLoadingLeavesNoDialog(() -> start(liveTrack));
        assertClosedWhileLoadingLeavesNoDialog(() -> vehicleList("B01"));
        assertClosedWhileLoadingLeavesNoDialog(() -> open(LiveTrackMapActivity.class,
                "my.package.dataToPass", "V01", "my.package.vehcleNo", "WXY1234"));
        assertClosedWhileLoadingLeavesNoDialog(() -> open(LiveTrackAllMapActivity.class,
                "my.package.dataToPass", "[\"B01\"]"));
    }

    @Test
    public void vehicleMapReloadsAfter45Seconds() {
        LiveTrackMapActivity map = vehicleMap("B02", 0);
        // Waiting for the marker makes sure the first load is drawn before the reload is awaited.
        marker(map, "PKN2211 - 98KM/H");
        waitForReload();
        String shown = text(map.getWindow().getDecorView());
        // Equal first and last indexes mean the vehicle appears once, so the reload replaced its
        // marker instead of adding a second one.
        assertEquals(shown.indexOf("PKN2211"), shown.lastIndexOf("PKN2211"));
        assertTrue(shown.contains("PKN2211 - 98KM/H 5.4141234,100.3287654"));
    }

    @Test
    public void allVehiclesMapMarksEveryVehicleOfTheBranches() {
        // Logs in as the internal user, whose branch list covers both branches, so markers from
        // both branches appear.
        LiveTrackAllMapActivity map = fromLiveTrack("admin", "admin123", R.id.button2);
        TextView first = marker(map, "WXY1234 - 0KM/H,54(L)");
        assertEquals(R.drawable.bus_blue, icon(markerIcon(first)));
        assertEquals(R.drawable.bus_yellow, icon(markerIcon(marker(map, "WXY5678 - 0KM/H 3.1578912"))));
        assertEquals(R.drawable.bus_green, icon(markerIcon(marker(map, "PKN2211 - 98KM/H 5.4141234"))));
        assertEquals(R.drawable.bus_red, icon(markerIcon(marker(map, "PKN3344 - 15KM/H,40(L)"))));
        // Clicking a marker row opens that vehicle's info window.
        first.performClick();
        assertTrue(infoWindow(map).contains("\nJalan Bukit Bintang\nMega Mart\n"));
        shadowOf(map).clickMenuItem(R.id.terrain);
        // The camera position matches the coordinates PKN3344 shows on its own map.
        assertTrue(text(map.getWindow().getDecorView()).startsWith("Map: terrain, camera 5.4201234,100.3101234"));
    }
}
