/*
 * Covers the login screen and the idle logout. Tests go through submitLogin and login from the
 * support class, so each one starts from the launcher screen; a refused login is judged by its
 * alert message and by no next screen being started. Network loss is simulated through
 * Robolectric's connectivity shadow, and idle time by advancing the main looper's clock.
 */
package com.brinevik.webtrac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Jobs 1 and 3: logging in, and the idle logout. */
public class LoginTest extends AppTestSupport {

    @Test
    public void appStartsOnTheLoginScreen() {
        MainActivity main = launch();
        // Empty fields contribute their hints, which is why Username and Password appear.
        assertEquals("WebTrac\nUsername\nPassword\nLogin\nReset Username\nReset Password\n",
                text(main.getWindow().getDecorView()));
    }

    @Test
    public void internalUserOpensTheMenuWithTheirRoles() {
        SelectionActivity menu = login("admin", "admin123");
        Intent intent = menu.getIntent();
        // The menu's intent carries the credentials and the role fields the server returned, all
        // as strings.
        assertEquals("admin", intent.getStringExtra("my.package.UserNAME"));
        assertEquals("admin123", intent.getStringExtra("my.package.Password"));
        assertEquals("1", intent.getStringExtra("my.package.RoleGroupID"));
        assertEquals("true", intent.getStringExtra("my.package.InternalRole"));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btnSetting).getVisibility());
    }

    @Test
    public void otherUsersDoNotSeeVehicleMonitoring() {
        SelectionActivity menu = login("ali", "ali123");
        assertEquals("false", menu.getIntent().getStringExtra("my.package.InternalRole"));
        assertEquals("3", menu.getIntent().getStringExtra("my.package.RoleGroupID"));
        // A non-internal user in role group 3 gets the settings button hidden.
        assertEquals(View.GONE, menu.findViewById(R.id.btnSetting).getVisibility());
    }

    @Test
    public void refusedLoginsShowTheServersReason() {
        assertEquals("Invalid Password !", refusedLogin("admin", "wrong"));
        assertEquals("Username not found !", refusedLogin("nobody", "admin123"));
    }

    private static String refusedLogin(String user, String password) {
        MainActivity main = submitLogin(user, password);
        // dialogMessage waits for the server's refusal alert; no started activity means the menu
        // never opened.
        String message = dialogMessage();
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        return message;
    }

    @Test
    public void aLoginScreenClosedBeforeTheReplyOpensNothing() throws InterruptedException {
        MainActivity main = submitLogin("admin", "admin123");
        // Closing right after the tap means the reply arrives for a screen that is already
        // destroyed.
        close(main);
        // Thirty rounds of a 100 ms sleep followed by a looper drain give the reply about three
        // seconds to arrive and any posted callback time to run.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            waitFor(() -> true);
        }
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void withoutANetworkItSaysSo() {
        MainActivity main = launch();
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every network type is marked disconnected, so whichever one the app queries reports no
        // connection.
        for (NetworkInfo network : connectivity.getAllNetworkInfo()) {
            shadowOf(connectivity).setNetworkInfo(network.getType(), ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, network.getType(), 0, true, NetworkInfo.State.DISCONNECTED));
        }
        // The check happens on the tap itself, and a toast reports the result.
        main.findViewById(R.id.btnLogin).performClick();
        assertEquals("You're not connected to Internet", toast());
    }

    @Test
    public void resetButtonsClearUserAndPassword() {
        MainActivity main = launch();
        TextView user = main.findViewById(R.id.etUsername);
        TextView password = main.findViewById(R.id.etPassword);
        user.setText("admin");
        password.setText("secret");
        // btnReset clears only the username, and btnReset1 clears only the password.
        main.findViewById(R.id.btnReset).performClick();
        assertEquals("", user.getText().toString());
        assertEquals("secret", password.getText().toString());
        main.findViewById(R.id.btnReset1).performClick();
        assertEquals("", password.getText().toString());
    }

    @Test
    public void fiveIdleMinutesReturnToLoginAndATouchRestartsThem() {
        SelectionActivity menu = login("admin", "admin123");
        // Four minutes pass, then a touch restarts the five-minute timer, so four more minutes
        // (eight in all) still log nobody out.
        idle(Duration.ofMinutes(4));
        menu.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idle(Duration.ofMinutes(4));
        assertEquals(null, startedByApp());
        // Two more minutes make six since the touch, which is past five, so the login screen is
        // started with FLAG_ACTIVITY_CLEAR_TOP.
        idle(Duration.ofMinutes(2));
        Intent logout = startedByApp();
        assertEquals(MainActivity.class.getName(), logout.getComponent().getClassName());
        assertTrue((logout.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
