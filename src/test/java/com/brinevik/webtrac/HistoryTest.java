/*
 * Exercises the history search screen, the trail list it opens and the map of one trail row,
 * against the server the tests run with. The history helper reaches the search through the menu
 * and waits for its three spinners to fill, and details builds on it, so every test starts from a
 * fully loaded search. Dates and times are set through the real picker dialogs, then read back
 * from the buttons and from the next screen's extras.
 */
package com.brinevik.webtrac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 8 to 10: the history search, its list and its map. */
public class HistoryTest extends AppTestSupport {

    /**
     * Waiting on each spinner in order also waits for the loads that fill them; the final wait
     * lets the last progress dialog close.
     */
    static HistoryTrailActivity history() {
        HistoryTrailActivity screen = fromMenu(R.id.btnHistory);
        assertEquals(Arrays.asList("Brinevik Logistics", "Harbour Freight"), entries(screen, R.id.spinCompany));
        assertEquals(Arrays.asList("Kuala Lumpur", "Penang"), entries(screen, R.id.spinBranch));
        assertEquals(Arrays.asList("WXY1234 / BD-01", "WXY5678 / BD-02"), entries(screen, R.id.spinVehicle));
        waitForLoading();
        return screen;
    }

    /**
     * Months given to updateDate count from 0, so 2 shows as 03 on the date buttons and travels as
     * 3 in the extras.
     */
    private static void pickDates(HistoryTrailActivity screen, int startDay, int endDay) {
        screen.findViewById(R.id.btnStartDate).performClick();
        DatePickerDialog start = (DatePickerDialog) ShadowDialog.getLatestDialog();
        start.updateDate(2026, 2, startDay);
        // Pressing the positive button hands the picked date to the screen's listener, as a user's
        // OK would.
        start.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screen.findViewById(R.id.btnEndDate).performClick();
        DatePickerDialog end = (DatePickerDialog) ShadowDialog.getLatestDialog();
        end.updateDate(2026, 2, endDay);
        end.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A condition that is already true simply drains the main looper once, so work posted by
        // the listeners runs.
        waitFor(() -> true);
    }

    private static void pickTime(HistoryTrailActivity screen, int button, int hour, int minute) {
        screen.findViewById(button).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    @Test
    public void searchOpensTheDetailsOfTheChosenVehicleAndTimes() {
        HistoryTrailActivity screen = history();
        pickDates(screen, 5, 6);
        pickTime(screen, R.id.datepicker1, 9, 5);
        pickTime(screen, R.id.datepicker2, 18, 30);
        assertEquals("05-03-2026", ((Button) screen.findViewById(R.id.btnStartDate)).getText().toString());
        assertEquals("06-03-2026", ((Button) screen.findViewById(R.id.btnEndDate)).getText().toString());
        assertEquals("9:05", ((Button) screen.findViewById(R.id.datepicker1)).getText().toString());
        assertEquals("18:30", ((Button) screen.findViewById(R.id.datepicker2)).getText().toString());
        screen.findViewById(R.id.btnSearch).performClick();
        // next waits for the search to fire its intent and starts the details screen, whose intent
        // carries the chosen vehicle and range.
        Intent details = next(screen).getIntent();
        assertEquals(HistoryDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("V01", details.getStringExtra("my.package.dataToPass"));
        assertEquals("2026-3-5", details.getStringExtra("my.package.date"));
        assertEquals("2026-3-6", details.getStringExtra("my.package.todayDate"));
        // The minute travels unpadded: 9:05 on the button becomes 9:5 in the extra, while 18:30
        // needs no padding.
        assertEquals("9:5", details.getStringExtra("my.package.sTime"));
        assertEquals("18:30", details.getStringExtra("my.package.eTime"));
    }

    @Test
    public void searchRefusesBadRangesAndSaysWhenThereIsNoData() {
        HistoryTrailActivity screen = history();
        // An end before the start is refused first; days 1 to 4 span three days and exceed the
        // maximum, while days 1 to 3 pass the checks and reach a server that has no data.
        pickDates(screen, 6, 5);
        screen.findViewById(R.id.btnSearch).performClick();
        assertEquals("Start Date should be earlier than End Date", toast());
        pickDates(screen, 1, 4);
        screen.findViewById(R.id.btnSearch).performClick();
        assertEquals("Maximum 2 days can be search", toast());
        pickDates(screen, 1, 3);
        screen.findViewById(R.id.btnSearch).performClick();
        assertEquals("Data Is Not Available !", dialogMessage());
        // Neither the refused searches nor the empty one start a details screen.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void withoutTheServerTheSearchListsStayEmpty() {
        HistoryTrailActivity search = history();
        offline();
        ((Spinner) search.findViewById(R.id.spinBranch)).setSelection(1);
        // Cutting the server after the search has loaded makes the branch change's vehicle load
        // fail, which leaves the vehicle spinner empty.
        Spinner vehicles = search.findViewById(R.id.spinVehicle);
        waitFor(() -> vehicles.getCount() == 0);
        for (String[] user : new String[][] {{"admin", "admin123"}, {"siti", "siti123"}}) {
            // Each user goes through offlineFromMenu, which logs in online and cuts the server
            // only before the history screen loads.
            HistoryTrailActivity screen = offlineFromMenu(user[0], user[1], R.id.btnHistory);
            assertEquals(0, ((Spinner) screen.findViewById(R.id.spinVehicle)).getCount());
        }
    }

    static HistoryDetailsActivity details() {
        HistoryTrailActivity screen = history();
        // A single day, with start and end the same, passes the range checks and returns a trail.
        pickDates(screen, 5, 5);
        screen.findViewById(R.id.btnSearch).performClick();
        return next(screen);
    }

    @Test
    public void detailsListTheTrailAndOpenItsMap() {
        HistoryDetailsActivity screen = details();
        List<View> rows = rows(screen.findViewById(R.id.listView1));
        assertEquals(2, rows.size());
        // Empty but visible fields with no hint still add a line each, which gives the trailing
        // newlines.
        assertEquals("WXY1234\n05/03/2026 08:15:00 42KM/H\n05/03/2026 08:15:00\n42KM/H,55(L)\nIgnition on\n"
                + "Jalan Sultan Ismail\n3.1390112\n101.6869123\n0123456701\nAhmad Razak\n\n\n\n", text(rows.get(0)));
        // Tapping the second row opens its map, with that row's fields as extras.
        Intent map = tap(screen, R.id.listView1, 1).getIntent();
        assertEquals(HistoryMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("WXY1234", map.getStringExtra("my.package.vehicleno"));
        assertEquals("05/03/2026 09:05:00", map.getStringExtra("my.package.date"));
        assertEquals("0KM/H,54(L)", map.getStringExtra("my.package.speed"));
        assertEquals("3.1466731", map.getStringExtra("my.package.latitude"));
        assertEquals("101.7110233", map.getStringExtra("my.package.longitude"));
        assertEquals("Ignition off;Stop", map.getStringExtra("my.package.displaysignal"));
        assertEquals("DO-1001", map.getStringExtra("my.package.deliveryno"));
    }

    @Test
    public void screensClosedWhileLoadingLeaveNoDialog() {
        // The intents are taken while the server is reachable; each screen is then started under
        // the held route, so its first load is still pending when it closes.
        Intent history = menuIntent(R.id.btnHistory);
        assertClosedWhileLoadingLeavesNoDialog(() -> start(history));
        HistoryTrailActivity search = history();
        pickDates(search, 5, 5);
        search.findViewById(R.id.btnSearch).performClick();
        // started returns the details intent without starting it, so the held route is in place
        // before the details load begins.
        Intent details = started(search);
        assertClosedWhileLoadingLeavesNoDialog(() -> start(details));
    }

    @Test
    public void historyMapMarksTheRowAndLogsOutWhenIdle() {
        HistoryMapActivity map = tap(details(), R.id.listView1, 1);
        // The marker row's text joins vehicle, time and coordinates, and its left drawable is the
        // bus icon.
        assertEquals(R.drawable.bus_blue, icon(markerIcon(marker(map, "WXY1234 - 05/03/2026 09:05:00 3.1466731,101.7110233"))));
        marker(map, "WXY1234").performClick();
        assertEquals("WXY1234 - 05/03/2026 09:05:00\n0KM/H,54(L)\nIgnition off;Stop\n0123456701 Ahmad Razak\n"
                + "Jalan Bukit Bintang\nMega Mart\nBukit Bintang Store\nDO-1001\n", infoWindow(map));
        // The menu item switches the map type, which the map's text line reports together with its
        // camera position and zoom.
        shadowOf(map).clickMenuItem(R.id.hybrid);
        assertTrue(text(map.getWindow().getDecorView()).startsWith("Map: hybrid, camera 3.1466731,101.7110233 zoom 13.9"));
        // Five minutes on the looper clock with no touch trigger the idle logout, which the
        // application context starts.
        idle(Duration.ofMinutes(5));
        assertEquals(MainActivity.class.getName(), startedByApp().getComponent().getClassName());
    }
}
