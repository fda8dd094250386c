/*
 * Gives each Robolectric test class a base that starts a new SepayServer before every test,
 * publishes its address in the sepay.server system property that the app's requests read, and
 * stops it afterwards. Subclasses drive the screens the way a user does. chooseSchool and
 * fillLogin work the login form, login chains them through to the main screen, and next builds
 * whichever activity the previous one started. The app's answers come from FinalHttp worker
 * threads, so any step that expects a server answer has to go through waitFor or waitForToast
 * rather than idle the looper once.
 */
package com.bs.sepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bs.sepay.activity.LoginActivity;
import com.bs.sepay.activity.SchoolActivity;
import com.bs.sepay.activity.SepaymainActivity;
import com.bs.sepay.entity.SchoolBean;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import net.tsz.afinal.FinalHttp;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stub.server.SepayServer;

/** Starts the server stand-in for each test and drives the app as a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {
    protected static final String PASSWORD = "123456";
    protected SepayServer server;

    @Before
    public void startServer() throws Exception {
        // Each test gets its own server object, and the property is set at once so that the first
        // screen a test builds already talks to it.
        server = SepayServer.start(0);
        System.setProperty("sepay.server", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, moving its clock, until the condition holds or 10 s have passed. */
    protected static void waitFor(BooleanSupplier condition) {
        // Each round moves the main looper clock by 10 ms and then sleeps 10 ms of real time,
        // because idleFor only runs tasks on the simulated clock and the worker threads need real
        // time to deliver answers. Up to 1000 rounds allows about 10 s of clock time. The
        // condition is checked after every idle, so a condition met in the third round returns
        // having moved the clock by exactly 30 ms.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the test as a failure rather than being swallowed.
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** FinalHttp's worker pool, to know when the app's requests have been answered. */
    protected static ThreadPoolExecutor httpPool() {
        try {
            // Reads FinalHttp's private static POOL field by reflection. Its completed-task count
            // lets a test see that a request has finished even when nothing on screen changes. A
            // missing field ends the test with an AssertionError.
            Field pool = FinalHttp.class.getDeclaredField("POOL");
            pool.setAccessible(true);
            return (ThreadPoolExecutor) pool.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the toast has been shown, whatever else the screen toasts meanwhile. */
    protected static void waitForToast(String text) {
        // showedToast looks through every toast shown since the last reset, not only the latest,
        // so a later toast cannot hide the one being waited for.
        waitFor(() -> ShadowToast.showedToast(text));
    }

    /**
     * getNextStartedActivity consumes the intent it returns, so two calls in a row see two
     * different starts. The test fails when nothing was started or when another screen was. The
     * new activity is built from that same intent, so it sees the caller's extras.
     */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            fail("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The view with this id must be a TextView, or the cast throws ClassCastException.
     */
    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Picks the school through SchoolActivity, as the school field does, and hands the result back. */
    protected static void chooseSchool(LoginActivity login, String name) {
        // The click starts SchoolActivity for a result. The school list in its extras can still be
        // empty at that point, so the code waits until that list has entries.
        login.findViewById(R.id.schoolname).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(login).getNextStartedActivityForResult();
        List<?> schools = pick.intent.getExtras().getParcelableArrayList(LoginActivity.SCHOOL_NAME_LIST);
        waitFor(() -> !schools.isEmpty());
        // The chooser is built only after the wait, so its list starts with the full set of
        // schools.
        SchoolActivity chooser = Robolectric.buildActivity(SchoolActivity.class, pick.intent).setup().get();
        ListView list = chooser.findViewById(R.id.schoolListView);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((SchoolBean) adapter.getItem(i)).getSchoolname().equals(name)) {
                // Robolectric does not pass a result between activities built on their own, so the
                // chooser's result code and intent are handed back to the login screen by hand.
                list.performItemClick(adapter.getView(i, null, list), i, i);
                shadowOf(login).receiveResult(pick.intent, shadowOf(chooser).getResultCode(),
                        shadowOf(chooser).getResultIntent());
                return;
            }
        }
        // Only an exact match on the school name is accepted, and no match fails the test.
        fail("no school " + name);
    }

    /**
     * Nothing here waits. The caller must wait for a toast or for the screen to finish, because
     * the answer arrives later.
     */
    protected static void fillLogin(LoginActivity login, String user, String password) {
        ((TextView) login.findViewById(R.id.login_activity_Account)).setText(user);
        ((TextView) login.findViewById(R.id.login_activity_Password)).setText(password);
        login.findViewById(R.id.login_activity_login).performClick();
    }

    /** Signs in through the login form and opens the main screen that the login starts. */
    protected SepaymainActivity login(String school, String user) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        chooseSchool(login, school);
        fillLogin(login, user, PASSWORD);
        // Finishing is the only sign of success that is waited for. A refused password leaves the
        // screen open, and waitFor then fails after its 10 s.
        waitFor(login::isFinishing);
        SepaymainActivity main = next(login, SepaymainActivity.class);
        // the paid list loads 100 ms after the screen opens; its refresh header hides when the answer is in
        View refreshing = ((ViewGroup) main.findViewById(R.id.listview1)).getChildAt(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // On return, the paid list's first answer has already been applied, so callers can read
        // the list without waiting again.
        waitFor(() -> refreshing.getVisibility() != View.VISIBLE);
        return main;
    }

    protected static void click(View view) {
        view.performClick();
        // idle() runs only tasks that are already due, without moving the clock, so delayed work
        // such as the notice ticker stays put.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A second sign-in of the same student elsewhere, which makes the app's token bad. */
    protected void loginElsewhere(String school, String user) {
        // Posts the login form straight to the server's login endpoint, outside the app. school is
        // the school's code, for example "1001", not its name. The password is sent in the same
        // stored form that LoginActivityTest expects Tools.getPwd to hold. Any status other than
        // 200, or an IOException, fails the test.
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/sepay/n/androidlogin/login.do")
                    .openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(("school=" + school + "&usercode=" + user + "&password=e14fcd72fc01736928c70c08a0328de5")
                        .getBytes(StandardCharsets.UTF_8));
            }
            assertEquals(200, c.getResponseCode());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
