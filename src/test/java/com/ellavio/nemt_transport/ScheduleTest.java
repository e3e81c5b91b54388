/*
 * Checks the main screen's schedule sections against the trips held by stub. It covers which trip
 * ids land in the pending, current, two-man, next and remaining sections, and how a pull gesture
 * and the 40-second poll redraw them after the stub's data changes. It also checks that a failed
 * load empties the sections with a toast, that requests failing after the screen is destroyed
 * throw nothing, and what a row's map button and address start. section reads the rows back out of
 * the layout, and pull fakes the drag.
 */
package com.ellavio.nemt_transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellavio.nemt_transport.Activities.MainActivity;
import com.ellavio.nemt_transport.Activities.SchedualDetailActivity;
import com.ellavio.nemt_transport.SingletonClasses.UserDataSingleton;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ScheduleTest extends AppTestBase {

    /** The trip ids in a section, or its empty-section text when it has none. */
    private static List<String> section(MainActivity main, int id) {
        List<String> shown = new ArrayList<>();
        ViewGroup section = main.findViewById(id);
        // A child counts as a trip row when it holds a callIdTV. Any other child is read as the
        // section's placeholder text and counted only while visible, so a hidden "No trips" label
        // adds nothing to a filled section. A non-row child that is not a TextView would make the
        // cast throw.
        for (int i = 0; i < section.getChildCount(); i++) {
            View child = section.getChildAt(i);
            TextView tripId = child.findViewById(R.id.callIdTV);
            if (tripId != null) {
                shown.add(tripId.getText().toString());
            } else if (child.getVisibility() == View.VISIBLE) {
                shown.add(((TextView) child).getText().toString());
            }
        }
        return shown;
    }

    private static void pull(MainActivity main) {
        View pull = main.findViewById(R.id.pull_refresh_scrollview);
        // Advances the main looper by 100 ms so that queued work runs before the gesture starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // All events share one timestamp. The drag runs from y=100 to y=1500 in 10-pixel steps,
        // which is 140 move events, and the lift at y=1500 ends the pull that the tests use to
        // start a load.
        for (int y = 110; y <= 1500; y += 10) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1500, 0));
    }

    @Test
    public void showsTheSectionsAndRefreshesThemOnAPullAndEvery40Seconds() throws Exception {
        MainActivity main = login("D100");
        // row is asked for trip 1001 before any section is read, so the comparisons below assume
        // the first load has filled the layout.
        row(main, R.id.pendingScheduleLinearLayout, "1001");
        assertEquals(List.of("1001"), section(main, R.id.pendingScheduleLinearLayout));
        // The expected order is the order the rows sit in the layout, not the ids' numeric order.
        assertEquals(List.of("1004", "1005", "1002", "1006", "1003"), section(main, R.id.currentScheduleLinearLayout));
        assertEquals(List.of("1007"), section(main, R.id.twoManTeamScheduleLinearLayout));
        assertEquals(List.of("No trips"), section(main, R.id.nextScheduleLinearLayout));
        assertEquals(List.of("No trips"), section(main, R.id.remainingScheduleLinearLayout));

        // Setting 1001's status to 13 in the stub moves it from pending to current on the next
        // load, where it lands between 1006 and 1003.
        stub.trip("1001").put("status", "13");
        pull(main);
        waitFor(() -> section(main, R.id.pendingScheduleLinearLayout).equals(List.of("No trips")));
        assertEquals(List.of("1004", "1005", "1002", "1006", "1001", "1003"), section(main, R.id.currentScheduleLinearLayout));

        // No pull happens here, so the two-man section can only empty through the timed refresh
        // that the 40-second looper advance sets off.
        stub.trip("1007").put("drv_id", "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        waitFor(() -> section(main, R.id.twoManTeamScheduleLinearLayout).equals(List.of("No trips")));
    }

    @Test
    public void aFailedLoadClearsTheSectionsWithAMessage() {
        MainActivity main = login("D100");
        row(main, R.id.pendingScheduleLinearLayout, "1001");
        // Once the stub is stopped, the load started by the pull fails. The expected toast keeps
        // the app's trailing space.
        stub.stop();
        pull(main);
        waitForToast("Internet/Domain Issue.Try Again! ");
        waitFor(() -> section(main, R.id.currentScheduleLinearLayout).equals(List.of("No trips")));
        assertEquals(List.of("No trips"), section(main, R.id.pendingScheduleLinearLayout));
        assertEquals(List.of("No trips"), section(main, R.id.twoManTeamScheduleLinearLayout));
    }

    @Test
    public void aLoadAndAPollThatFailAfterTheScreenIsGoneDoNoHarm() throws Exception {
        MainActivity main = login("D100");
        // Port 0 picks a free loopback port. The socket accepts connections but never answers, so
        // the screen's requests stay open until the test closes them.
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            // commit writes synchronously, so the resume below already sees the new domain.
            main.getSharedPreferences(UserDataSingleton.PREFS, Context.MODE_PRIVATE).edit()
                    .putString("domain", "localhost:" + server.getLocalPort()).commit();
            mainScreen.pause().resume();
            // Each accept blocks until a request from the resumed screen connects, and the test
            // waits for two.
            List<Socket> requests = List.of(server.accept(), server.accept());
            // The screen is destroyed while both requests are still waiting for a reply.
            mainScreen.pause().stop().destroy();
            for (Socket request : requests) {
                request.close();
                // Closing a socket fails its request. waitFor holds until that failure's callback
                // is queued on the main looper, and idle runs it against the destroyed screen. The
                // test passes if nothing throws.
                waitFor(() -> !shadowOf(Looper.getMainLooper()).isIdle());
                idle();
            }
        }
    }

    @Test
    public void aRowOpensItsTripAndNavigatesToThePickup() {
        MainActivity main = login("D100");
        View row = row(main, R.id.currentScheduleLinearLayout, "1004");
        // The row's label includes the room, but the navigation query below does not, so the two
        // are not the same text.
        assertEquals("78 Maple Ave Room 9, Springfield", text(row, R.id.addressTV));
        row.findViewById(R.id.mapIB).performClick();
        Intent map = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("google.navigation:q=78 Maple Ave, Springfield", map.getData().toString());
        // A tap on the address must start the same navigation URI as the map button.
        // getNextStartedActivity has already taken the first intent.
        row.findViewById(R.id.addressTV).performClick();
        assertEquals(map.getData(), shadowOf(main).getNextStartedActivity().getData());

        SchedualDetailActivity trip = openTrip(main, R.id.currentScheduleLinearLayout, "1004");
        assertEquals("Dan Arrived", text(trip.getWindow().getDecorView(), R.id.sd_clientNameTV));
        // After the detail screen opens, nothing else may be queued on the main screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
