/*
 * Drives the main menu under Robolectric: it logs in, clicks each menu button and checks the
 * intent that button starts, then checks two more cases. One is the menu shown when the user data
 * can't be loaded, the other is the logout confirmation. assertOpens is the shared check. Each
 * screen's extras use a one-letter prefix after "my.package.", so the same five user fields are
 * read under different keys for each screen.
 */
package com.brinevik.webtrac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 2: the main menu. */
public class MenuTest extends AppTestSupport {

    @Test
    public void eachButtonOpensItsScreenWithTheLoadedUser() {
        SelectionActivity menu = login("admin", "admin123");
        assertOpens(menu, R.id.btnLiveTrack, LiveTrackActivity.class, "L");
        assertOpens(menu, R.id.btnHistory, HistoryTrailActivity.class, "H");
        assertOpens(menu, R.id.btnRadius, RadiusSearchingActivity.class, "R");
        // The button ids are crossed against the screen names: btnVSM leads to SettingActivity
        // under prefix A, and btnSetting leads to VehMonitorActivity under prefix V.
        assertOpens(menu, R.id.btnVSM, SettingActivity.class, "A");
        assertOpens(menu, R.id.btnSetting, VehMonitorActivity.class, "V");
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees only the intent from
     * its own click. The expected values are those of the admin login.
     */
    private static void assertOpens(SelectionActivity menu, int button, Class<?> screen, String prefix) {
        menu.findViewById(button).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals("U01", intent.getStringExtra("my.package." + prefix + "userid"));
        assertEquals("C01", intent.getStringExtra("my.package." + prefix + "companyid"));
        assertEquals("Brinevik Logistics", intent.getStringExtra("my.package." + prefix + "companyname"));
        // RoleGroupID and InternalRole travel as the strings "1" and "true", not as int or boolean
        // extras.
        assertEquals("1", intent.getStringExtra("my.package." + prefix + "RoleGroupID"));
        assertEquals("true", intent.getStringExtra("my.package." + prefix + "InternalRole"));
    }

    @Test
    public void withoutTheServerTheMenuSaysSoAndKeepsNoEarlierUser() {
        login("siti", "siti123");
        MainActivity main = submitLogin("admin", "admin123");
        // The one-element array lets the lambda keep the intent it polls, because a lambda may
        // capture only effectively final locals.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        // Going offline after the login succeeded but before the menu starts makes only the menu's
        // own user lookup fail.
        offline();
        SelectionActivity menu = start(started[0]);
        assertEquals("Unable to load user data !", toast());
        menu.findViewById(R.id.btnLiveTrack).performClick();
        // The test expects null here: the earlier siti session must leave no company behind for
        // the next screen.
        assertEquals(null, shadowOf(menu).getNextStartedActivity().getStringExtra("my.package.Lcompanyid"));
    }

    @Test
    public void logoutAsksAndYesReturnsToLogin() {
        SelectionActivity menu = login("ali", "ali123");
        menu.findViewById(R.id.btnLogout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The expected message keeps its trailing space exactly as the dialog shows it.
        assertEquals("Are you sure want to log out? ", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainActivity main = next(menu);
        Intent intent = main.getIntent();
        // The flag check requires the return to login to clear the screens stacked above it.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
