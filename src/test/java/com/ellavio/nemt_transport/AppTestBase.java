package com.ellavio.nemt_transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ellavio.nemt_transport.Activities.LoginActivity;
import com.ellavio.nemt_transport.Activities.MainActivity;
import com.ellavio.nemt_transport.Activities.SchedualDetailActivity;
import com.ellavio.nemt_transport.Activities.SignatureActivity;
import com.ellavio.nemt_transport.SingletonClasses.UserDataSingleton;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Starts the server stand-in for each test and drives the app from its login screen. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StubServer stub;
    protected ActivityController<MainActivity> mainScreen;

    @Before
    public void startStub() throws Exception {
        stub = new StubServer(0);
    }

    @After
    public void stopStub() {
        // a request still in flight then answers a main screen that is gone, as after the driver leaves it
        if (mainScreen != null && !mainScreen.get().isDestroyed()) {
            mainScreen.pause().stop().destroy();
        }
        stub.stop();
    }

    /** Runs the main looper until the condition holds (the stand-in's reply has been handled). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the app");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected LoginActivity typeLogin(String domain, String code) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.domainET)).setText(domain);
        ((TextView) login.findViewById(R.id.driverCodeET)).setText(code);
        login.findViewById(R.id.loginButton).performClick();
        return login;
    }

    /** Logs in as the driver and returns the main screen that the login opens. */
    protected MainActivity login(String code) {
        LoginActivity login = typeLogin(stub.domain(), code);
        waitFor(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        mainScreen = Robolectric.buildActivity(MainActivity.class, next).setup();
        idle();
        return mainScreen.get();
    }

    /** Back from a trip's screen: the main screen resumes and reloads the schedule. */
    protected void backToSchedule() {
        mainScreen.pause().resume();
        waitFor(() -> SchedualDetailActivity.CheckCurrentTripstatus);
    }

    /** Logs in with the stand-in holding the driver as clocked in, and waits for the poll to say so. */
    protected MainActivity loginClockedIn(String code) throws Exception {
        stub.driver(code).put("clock", "in");
        MainActivity main = login(code);
        waitFor(() -> clockedIn(main));
        return main;
    }

    protected static boolean clockedIn(Context context) {
        return context.getSharedPreferences(UserDataSingleton.PREFS, Context.MODE_PRIVATE).getBoolean("UserClockIn", false);
    }

    /** The trip's row in the schedule section, once a load has put it there. */
    protected static View row(MainActivity main, int section, String tdid) {
        click(main, R.id.scheduleTabButton);
        View[] found = new View[1];
        waitFor(() -> (found[0] = findRow(main.findViewById(section), tdid)) != null);
        return found[0];
    }

    protected static View findRow(ViewGroup section, String tdid) {
        for (int i = 0; i < section.getChildCount(); i++) {
            TextView id = section.getChildAt(i).findViewById(R.id.callIdTV);
            if (id != null && id.getText().toString().equals(tdid)) {
                return section.getChildAt(i);
            }
        }
        return null;
    }

    /** Opens the trip's screen from its row's detail button, as the driver does. */
    protected static SchedualDetailActivity openTrip(MainActivity main, int section, String tdid) {
        row(main, section, tdid).findViewById(R.id.callDetailesIM).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(SchedualDetailActivity.class, intent).setup().get();
    }

    /** A trip as the server sends it: the stand-in data's defaults with the given keys changed. */
    protected static JSONObject trip(String... keysAndValues) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("stub.data"))), StandardCharsets.UTF_8));
        JSONObject trip = data.getJSONObject("tripDefaults");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            trip.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return trip;
    }

    /** The trip screen's Update button opens the status dialog (or the drop dialog at 12). */
    protected static Dialog update(SchedualDetailActivity trip) {
        click(trip, R.id.callUpdateButton);
        return ShadowDialog.getLatestDialog();
    }

    protected static SignatureActivity signatureFrom(Activity opener) {
        Intent intent = shadowOf(opener).getNextStartedActivity();
        assertEquals(SignatureActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SignatureActivity.class, intent).setup().get();
    }

    protected static void sign(SignatureActivity signature) {
        View pad = signature.findViewById(R.id.signaturePad);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 80, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 80, 40, 0));
    }

    /** Taps the clock button and answers the odometer dialog's question. */
    protected static Dialog answerClockDialog(MainActivity main, int answer) {
        click(main, R.id.checkInCheckOutButton);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(answer)).setChecked(true);
        return dialog;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
