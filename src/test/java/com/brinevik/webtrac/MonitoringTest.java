/*
 * Covers vehicle monitoring: the company and branch pickers, the status screen's Emergency and
 * Speeding tabs, and the two alarm lists with their detail dialogs and their empty and offline
 * cases. It also checks two small screens and the message bundle. monitoring builds the same
 * extras the monitoring screen sends, so list tests start a list directly and need no menu. alarms
 * adds the row lookup, and details adds the click that opens a row's dialog.
 */
package com.brinevik.webtrac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

/** Jobs 15 to 20: vehicle monitoring, its tabs and lists, and the remaining screens. */
public class MonitoringTest extends AppTestSupport {

    @Test
    public void monitoringPicksCompanyAndABranchLedByAll() {
        VehMonitorActivity screen = fromMenu(R.id.btnSetting);
        assertEquals(Arrays.asList("Brinevik Logistics", "Harbour Freight"), entries(screen, R.id.spinnerCompany));
        // The branch list leads with ALL. Left unchanged, that is what button1 sends as Vbranchid.
        assertEquals(Arrays.asList("ALL", "Kuala Lumpur", "Penang"), entries(screen, R.id.spinnerBranch));
        waitForLoading();
        screen.findViewById(R.id.button1).performClick();
        Intent status = shadowOf(screen).getNextStartedActivity();
        assertEquals(VehicleMonitoringStatus.class.getName(), status.getComponent().getClassName());
        assertEquals("U01", status.getStringExtra("my.package.Vuserid"));
        assertEquals("C01", status.getStringExtra("my.package.Vcompanyid"));
        assertEquals("ALL", status.getStringExtra("my.package.Vbranchid"));
    }

    /**
     * Starts a list screen with the three V-prefixed extras, with user U01 fixed. Company and
     * branch are the filter, and branch ALL covers the whole company, as the emergency test shows.
     */
    static <T extends android.app.Activity> T monitoring(Class<T> screen, String company, String branch) {
        return open(screen, "my.package.Vuserid", "U01", "my.package.Vcompanyid", company,
                "my.package.Vbranchid", branch);
    }

    @Test
    public void statusTabsHostTheEmergencyAndSpeedingLists() {
        VehMonitorActivity screen = fromMenu(R.id.btnSetting);
        // Called only for its effect before a branch is chosen; the list it returns is not checked
        // here.
        entries(screen, R.id.spinnerBranch);
        // Index 2 below selects Penang from ALL, Kuala Lumpur, Penang. Both rows expected
        // afterwards are Penang alarms.
        waitForLoading();
        ((Spinner) screen.findViewById(R.id.spinnerBranch)).setSelection(2);
        waitFor(() -> true);
        screen.findViewById(R.id.button1).performClick();
        VehicleMonitoringStatus tabs = next(screen);
        ShadowTabHost host = shadowOf(tabs.getTabHost());
        // Each tab is looked up by its tag, and its content is an intent that the test starts
        // directly with start.
        ShadowTabHost.ShadowTabSpec emergency = shadowOf(host.getSpecByTag("Emergency"));
        assertEquals(R.drawable.emergencyicon, icon(emergency.getIndicatorIcon()));
        EmergencyRecordActivity emergencies = start(emergency.getContentAsIntent());
        assertEquals("PKN3344\nIgnition on;Panic\n", text(rows(emergencies.findViewById(R.id.listview)).get(0)));
        ShadowTabHost.ShadowTabSpec speeding = shadowOf(host.getSpecByTag("Speeding"));
        assertEquals(R.drawable.speedingicon, icon(speeding.getIndicatorIcon()));
        SpeedRecordActivity speeders = start(speeding.getContentAsIntent());
        assertEquals("PKN2211 98KM/h\n", text(rows(speeders.findViewById(R.id.listviewspeed)).get(0)));
    }

    private static List<View> alarms(Class<? extends android.app.Activity> screen, int list, String company, String branch) {
        return rows(monitoring(screen, company, branch).findViewById(list));
    }

    /**
     * Position and id are passed as 0, which matches only the first row. The tests call this only
     * on rows.get(0).
     */
    private static String details(View row) {
        ((ListView) row.getParent()).performItemClick(row, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's view is cast to TextView, so the message is read from that view rather than
        // from a message field.
        return shadowOf(dialog).getTitle() + "\n" + ((TextView) shadowOf(dialog).getView()).getText();
    }

    @Test
    public void emergencyListShowsAlarmsByCompanyOrBranch() {
        List<View> rows = alarms(EmergencyRecordActivity.class, R.id.listview, "C01", "ALL");
        assertEquals(1, rows.size());
        assertEquals("PKN3344\nIgnition on;Panic", ((TextView) rows.get(0)).getText().toString());
        // The dialog title repeats the row text. The message adds company, branch, speed,
        // location, and date and time.
        assertEquals("PKN3344\nIgnition on;Panic\nCompany: Brinevik Logistics\nBranch: Penang\nSpeed: 15KM/h\n"
                + "Location: Jalan Air Itam\nDate & Time: 06/03/2026 12:10:00", details(rows.get(0)));
        // Company C02 with branch B03 returns another vehicle, whose three statuses are joined by
        // semicolons.
        rows = alarms(EmergencyRecordActivity.class, R.id.listview, "C02", "B03");
        assertEquals("JHB9900\nIgnition off;Stop;Main Power Off", ((TextView) rows.get(0)).getText().toString());
        // Branch B01 of C01 has no emergency alarm, and the screen reports this with a toast.
        monitoring(EmergencyRecordActivity.class, "C01", "B01");
        assertEquals("Data not found !", toast());
        offline();
        monitoring(EmergencyRecordActivity.class, "C01", "B01");
        // The error toast is polled with waitFor instead of read once, because it is expected only
        // after the failed request.
        waitFor(() -> "Unable to load data !".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void withoutTheServerMonitoringListsStayEmpty() {
        VehMonitorActivity screen = offlineFromMenu("admin", "admin123", R.id.btnSetting);
        assertEquals(0, ((Spinner) screen.findViewById(R.id.spinnerCompany)).getCount());
        screen.findViewById(R.id.button1).performClick();
        // Offline, the branch extra is sent as an empty string, neither ALL nor null.
        assertEquals("", shadowOf(screen).getNextStartedActivity().getStringExtra("my.package.Vbranchid"));
    }

    @Test
    public void speedingListShowsSpeedersByCompanyOrBranch() {
        List<View> rows = alarms(SpeedRecordActivity.class, R.id.listviewspeed, "C01", "ALL");
        // With branch ALL, C01 has exactly one speeding vehicle.
        assertEquals(1, rows.size());
        assertEquals("PKN2211 98KM/h\nCompany: Brinevik Logistics\nBranch: Penang\n"
                + "Vehicle Status: Ignition on;Speeding\nLocation: Jalan Masjid Negeri\nDate & Time: 06/03/2026 07:30:00",
                details(rows.get(0)));
        monitoring(SpeedRecordActivity.class, "C01", "B01");
        assertEquals("Data not found !", toast());
    }

    @Test
    public void speedingListClosedWhileLoadingLeavesNoDialog() {
        assertClosedWhileLoadingLeavesNoDialog(() -> monitoring(SpeedRecordActivity.class, "C01", "ALL"));
    }

    @Test
    public void troubleTicketingOpensWithItsLayoutAndMenu() {
        TroubleTicketingActivity screen = Robolectric.buildActivity(TroubleTicketingActivity.class).setup().get();
        // The content view's text is just the screen title, taken from the layout.
        assertEquals("Trouble Ticketing\n", text(screen.findViewById(android.R.id.content)));
        // onCreateOptionsMenu must return true so that the menu is shown.
        assertTrue(screen.onCreateOptionsMenu(shadowOf(screen).getOptionsMenu()));
    }

    @Test
    public void messagesComeFromTheBundle() {
        assertEquals("WebTrac", Messages.getString("app_name"));
        // For title the test expects the key between exclamation marks, while app_name resolves to
        // real text.
        assertEquals("!title!", Messages.getString("title"));
    }
}
