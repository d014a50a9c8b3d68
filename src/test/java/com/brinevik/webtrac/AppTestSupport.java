/*
 * Drives the app's activities under Robolectric the way Android would and keeps the tests in step
 * with their background work. Activities are started from intents through Robolectric controllers
 * kept in a static map, so close can later run their pause, stop and destroy steps. Server traffic
 * is steered by replacing the JVM-wide default ProxySelector, and the After method puts back the
 * one captured at class load. The app's AsyncTasks run on real threads, so every wait polls: it
 * drains the main looper, checks a condition, sleeps 20 ms and fails the test after a deadline.
 */
package com.brinevik.webtrac;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import android.graphics.drawable.Drawable;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Starts the app's screens the way Android would and waits for their server calls. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    /**
     * Captured once when the class loads, before any test replaces the default, so online and the
     * held route can fall back to the real selector.
     */
    private static final ProxySelector DIRECT = ProxySelector.getDefault();
    /**
     * Filled by start and drained by close; a screen that was not started through start has no
     * controller here.
     */
    private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    /** Cuts the app's SOAP calls off from the server, as with no network, until the test ends. */
    static void offline() {
        // A proxy whose host is left unresolved makes each connection fail instead of reaching the
        // server; online undoes this after the test.
        route(uri -> List.of(new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved("offline.invalid", 8080))));
    }

    /** Sends the app's SOAP calls the way the function chooses, until the test ends. */
    private static void route(Function<URI, List<Proxy>> proxies) {
        // The default selector is JVM-wide, so it also steers connections made on the AsyncTask
        // threads, not only on the test thread.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return proxies.apply(uri);
            }

            // The app's connection still throws its own error, so nothing is recorded here.
            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    /**
     * Runs after every test, so a route set by offline or by the held route cannot carry into the
     * next test.
     */
    @After
    public void online() {
        ProxySelector.setDefault(DIRECT);
    }

    /** Logs in, cuts the server off, and opens the screen of that menu button once it has loaded. */
    static <T extends Activity> T offlineFromMenu(String user, String password, int button) {
        // Resets to the direct selector first, so login can reach the server even when the same
        // test went offline earlier; only the menu button's load then runs against the cut-off
        // server.
        ProxySelector.setDefault(DIRECT);
        SelectionActivity menu = login(user, password);
        offline();
        menu.findViewById(button).performClick();
        // Waits for the menu to fire its intent, starts that screen, and then waits for its
        // progress dialog to close, which with no server means the load has failed.
        T screen = next(menu);
        waitForLoading();
        return screen;
    }

    /**
     * Holds the server's replies while the action opens a screen or starts its load, closes the
     * screen during the load and checks that the load's dialog went with it; then lets the replies
     * through and waits for the app's tasks to end.
     */
    static void assertClosedWhileLoadingLeavesNoDialog(Supplier<Activity> action) {
        // held opens once the app's first connection reaches the selector; reply keeps that
        // connection blocked, for up to 20 seconds, until the screen has been closed.
        CountDownLatch held = new CountDownLatch(1), reply = new CountDownLatch(1);
        // Each proxy lookup blocks on the AsyncTask thread, so the load stays in progress while
        // the test thread closes the screen.
        route(uri -> {
            held.countDown();
            try {
                reply.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Once released, the connection goes out directly, so the task finishes normally on a
            // screen that is already destroyed.
            return DIRECT.select(uri);
        });
        Activity screen = action.get();
        // Proves the load has reached the network before the dialog is checked, so the close lands
        // in the middle of the load.
        waitFor(() -> held.getCount() == 0);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog && loading.isShowing());
        close(screen);
        // Sampled before the replies are released, so a dialog that only the task's completion
        // dismisses still counts as left.
        boolean left = loading.isShowing();
        reply.countDown();
        // The cast lets the wait count tasks still running; draining them keeps late callbacks out
        // of the next test.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> tasks.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
        // Asserted only after the tasks drain, so a failure leaves no blocked thread behind.
        assertFalse(screen.getClass().getSimpleName() + " left its dialog", left);
    }

    /** Leaves the screen as Android does when it is closed: pause, stop, destroy. */
    static void close(Activity screen) {
        // The screen must come from start or open; removing its entry leaves the map holding only
        // screens that are still open.
        controllers.remove(screen).pause().stop().destroy();
    }

    /** The java.util.Timer threads still running. */
    static long timerThreads() {
        // Counts live threads whose names start with the Timer- prefix that java.util.Timer gives
        // its threads; tests compare the count before and after a close.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getName().startsWith("Timer-") && thread.isAlive()).count();
    }

    /** Runs the main looper until the condition holds; the app's AsyncTasks work on real threads. */
    static void waitFor(BooleanSupplier condition) {
        // Twenty seconds is the default deadline.
        waitFor(20, condition);
    }

    static void waitFor(int seconds, BooleanSupplier condition) {
        // For example, 60 seconds gives a deadline 60,000 ms from now; the long literal keeps the
        // product out of int range limits.
        long deadline = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            // Idling first runs any callbacks the worker threads have posted, such as a task's
            // result handling, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Checked after the condition, so a condition that is already true never times out.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try {
                // The short sleep gives the real worker threads time to progress between looper
                // drains.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until no progress dialog shows. */
    static void waitForLoading() {
        // Holds at once when no dialog was ever shown, so call it only after a load has begun; the
        // shown list keeps dismissed dialogs, which is why isShowing is checked.
        waitFor(() -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing()));
    }

    /** Waits for the screen's own timer to start its next load, and for that load to end. */
    static void waitForReload() {
        waitForLoading();
        // Counts every dialog shown so far; the timer's next load shows a new progress dialog,
        // which raises this count by one.
        int shown = ShadowDialog.getShownDialogs().size();
        // Waits in real time, because the reload comes from a timer thread and not from the looper
        // clock; sixty seconds leaves room for a period such as the 45 seconds the reload tests
        // expect.
        waitFor(60, () -> ShadowDialog.getShownDialogs().size() > shown);
        waitForLoading();
    }

    /** The texts of the info window that the map shows. */
    static String infoWindow(Activity map) {
        // Takes the parent of the first view with the id title and reads every visible text
        // beneath it.
        return text((View) map.findViewById(R.id.title).getParent());
    }

    /** Lets the main looper's clock run on, for timers. */
    static void idle(Duration duration) {
        // Advances the paused looper's virtual clock and runs whatever falls due, so minutes pass
        // at once; real Timer threads are not moved by it.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Creates and shows the activity that the intent names. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) {
        try {
            // The intent must name a component, because the class is loaded from that name.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup runs create, start, post-create, resume and visible in turn, as Android does
            // for a new screen.
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            // Recorded so that close can later drive the rest of the lifecycle.
            controllers.put(controller.get(), controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the screen with these extras, name and value in turn: texts or numbers. */
    static <T extends Activity> T open(Class<T> screen, Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // Extras come in name-value pairs, so the array must have an even length.
        for (int i = 0; i < extras.length; i += 2) {
            // Integer values become int extras and every other value is cast to String, so only
            // texts and Integers can be passed.
            if (extras[i + 1] instanceof Integer) {
                intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
            } else {
                intent.putExtra((String) extras[i], (String) extras[i + 1]);
            }
        }
        return start(intent);
    }

    /** Logs in as the internal user and opens the screen of that menu button. */
    static <T extends Activity> T fromMenu(int button) {
        return start(menuIntent(button));
    }

    /** Logs in as the internal user, taps that menu button and returns the intent it starts. */
    static Intent menuIntent(int button) {
        // Each call logs in afresh through the launcher screen.
        SelectionActivity menu = login("admin", "admin123");
        menu.findViewById(button).performClick();
        // Returns the intent without starting it, so a test can start the screen later under a
        // different route.
        return started(menu);
    }

    /** Waits for the activity to start another screen, and starts that one. */
    static <T extends Activity> T next(Activity from) {
        return start(started(from));
    }

    /** The intent of the screen that the activity starts next, once it does. */
    static Intent started(Activity from) {
        Intent[] started = new Intent[1];
        // The array keeps the intent the lambda polled, because getNextStartedActivity removes the
        // intent it returns.
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The screen the application context started last, if any. */
    static Intent startedByApp() {
        // Not polled: it returns null at once when nothing has been started, which the idle tests
        // rely on.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The launcher screen, found from the manifest as Android would. */
    static MainActivity launch() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // The package manager resolves the manifest's launcher activity; start then casts the
        // screen to MainActivity, so the launcher must be that class.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("no launcher activity", intent);
        return start(intent);
    }

    /** Types user and password into the launcher screen and taps Login. */
    static MainActivity submitLogin(String user, String password) {
        // Returns right after the tap, without waiting for the login reply, so each caller chooses
        // what to wait for.
        MainActivity main = launch();
        ((TextView) main.findViewById(R.id.etUsername)).setText(user);
        ((TextView) main.findViewById(R.id.etPassword)).setText(password);
        main.findViewById(R.id.btnLogin).performClick();
        return main;
    }

    /** Logs in through the login screen and returns the menu it opens. */
    static SelectionActivity login(String user, String password) {
        MainActivity main = submitLogin(user, password);
        SelectionActivity menu = next(main);
        // The menu starts its own load, and that load must end before the caller taps a button.
        waitForLoading();
        return menu;
    }

    /** The spinner's entries, once its adapter holds at least one. */
    static List<String> entries(Activity activity, int spinnerId) {
        Spinner spinner = activity.findViewById(spinnerId);
        // Polls because adapters fill only when the server replies; a spinner that stays empty
        // makes the call time out.
        waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0);
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // Each item is read through String.valueOf, so an entry is whatever the item's
            // toString gives.
            entries.add(String.valueOf(spinner.getAdapter().getItem(i)));
        }
        return entries;
    }

    /** The rows of a list, once it shows at least one. */
    static List<View> rows(ListView list) {
        waitFor(() -> {
            // With no window pass the ListView has created no rows, so it is measured and laid out
            // by hand at 480 by 4000 pixels to create children for many rows at once.
            list.measure(0, 0);
            list.layout(0, 0, 480, 4000);
            return list.getChildCount() > 0;
        });
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only rows that the layout created as children are returned, in screen order.
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** Taps the list's row at that position and starts the screen that the tap opens. */
    static <T extends Activity> T tap(Activity screen, int listId, int position) {
        ListView list = screen.findViewById(listId);
        // The position serves as both the position and the id of the click.
        list.performItemClick(rows(list).get(position), position, position);
        return next(screen);
    }

    /** The map row of the marker whose title starts so, once the map shows it. */
    static TextView marker(Activity activity, String title) {
        TextView[] found = new TextView[1];
        // Searches the whole window on every poll, because markers appear only when the map's load
        // replies.
        waitFor(() -> (found[0] = find(activity.getWindow().getDecorView(), title)) != null);
        return found[0];
    }

    private static TextView find(View view, String prefix) {
        // Depth-first and pre-order: the view itself is tested before its children, and the first
        // match in child order wins.
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(prefix)) {
            return (TextView) view;
        }
        // The instanceof test in the loop condition ends the loop at once for a view that has no
        // children.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), prefix);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The drawable resource a map marker row or an image view shows. */
    static int icon(Drawable drawable) {
        // Reads the resource id that Robolectric recorded when it created the drawable.
        return shadowOf(drawable).getCreatedFromResId();
    }

    static Drawable markerIcon(TextView row) {
        // Index 0 of the compound drawables is the left one.
        return row.getCompoundDrawables()[0];
    }

    /** The message of the dialog shown last, once one is shown. */
    static String dialogMessage() {
        // Skips progress dialogs, which are alert dialogs too, and dialogs with no message, so a
        // loading dialog still on screen is not taken for the reply.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null);
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** The text of the toast shown last, once one is shown. */
    static String toast() {
        // Returns the text of whichever toast is latest, once any exists.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Every text that the view and its children show, one per line. */
    static String text(View view) {
        StringBuilder out = new StringBuilder();
        // A hidden or gone view adds nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty field that has a hint yields the hint, so the login screen reads Username
            // and Password.
            boolean empty = textView.getText().length() == 0 && textView.getHint() != null;
            out.append(empty ? textView.getHint() : textView.getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children follow their parent's own text in child order, giving a depth-first
                // listing.
                out.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
