/*
 * Runs each status change a driver makes on a trip end to end against stub. It covers
 * acknowledging or denying a pending trip, stepping current trips through the status dialog,
 * cancelling at pickup with a reason, and picking up or dropping with mileage and a signature. It
 * also checks the dial and navigation taps on the trip screen. Each test logs in clocked in, opens
 * a trip from a section and acts through its buttons or the dialog that update returns. It then
 * reads the trip back from the stub to see what the app sent.
 */
package com.ellavio.nemt_transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.ellavio.nemt_transport.Activities.MainActivity;
import com.ellavio.nemt_transport.Activities.SchedualDetailActivity;
import com.ellavio.nemt_transport.Activities.SignatureActivity;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;

public class TripJobsTest extends AppTestBase {

    @Test
    public void acknowledgesAPendingTrip() throws Exception {
        MainActivity main = loginClockedIn("D100");
        SchedualDetailActivity trip = openTrip(main, R.id.pendingScheduleLinearLayout, "1001");
        // A pending trip hides the update button and offers acknowledge and cancel instead.
        assertEquals(View.GONE, trip.findViewById(R.id.callUpdateButton).getVisibility());
        click(trip, R.id.callAcknowledgeButton);
        waitForToast("Call status updated.");
        assertTrue(trip.isFinishing());
        // Acknowledging stores status 5, the status at which the dialog offers en route.
        assertEquals("5", stub.trip("1001").getString("status"));
    }

    @Test
    public void deniesAPendingTrip() throws Exception {
        MainActivity main = loginClockedIn("D100");
        SchedualDetailActivity trip = openTrip(main, R.id.pendingScheduleLinearLayout, "1001");
        click(trip, R.id.callCancelButton);
        waitFor(trip::isFinishing);
        // Denying shows on the stub as a blank drv_id, which takes the trip off the driver.
        assertEquals("", stub.trip("1001").getString("drv_id"));
    }

    /**
     * Opens trip tdid and checks that the dialog has already checked the offered radio. It then
     * submits with a comment and expects the stub to hold status expected and the comment
     * unchanged. The comment carries #, & and +, characters that URL encoding treats specially.
     * backToSchedule returns to the main screen so the next call can open another row.
     */
    private void step(MainActivity main, String tdid, int offered, String expected) throws Exception {
        SchedualDetailActivity trip = openTrip(main, R.id.currentScheduleLinearLayout, tdid);
        Dialog dialog = update(trip);
        assertTrue(((RadioButton) dialog.findViewById(offered)).isChecked());
        ((EditText) dialog.findViewById(R.id.commentsBoxET)).setText("step " + expected + " at gate #2 & ramp + lift");
        dialog.findViewById(R.id.callAcknowledgeButton).performClick();
        waitFor(trip::isFinishing);
        assertEquals(expected, stub.trip(tdid).getString("status"));
        assertEquals("step " + expected + " at gate #2 & ramp + lift", stub.trip(tdid).getString("comments"));
        backToSchedule();
    }

    @Test
    public void movesTripsOnEnRouteArrivedAtPickupAndAtDropOff() throws Exception {
        MainActivity main = loginClockedIn("D100");
        // Each trip starts at a different status, so its dialog offers a different step. 1002 goes
        // en route to 13, 1003 arrives at pickup to 10, and 1005 arrives at drop-off to 12.
        step(main, "1002", R.id.radio_enroute, "13");
        step(main, "1003", R.id.radio_arrivedatpickup, "10");
        step(main, "1005", R.id.radio_arrivedatdropoff, "12");
    }

    @Test
    public void cancelsATripAtPickupWithAReason() throws Exception {
        MainActivity main = loginClockedIn("D100");
        SchedualDetailActivity trip = openTrip(main, R.id.currentScheduleLinearLayout, "1004");
        Dialog dialog = update(trip);
        View cancelTrip = dialog.findViewById(R.id.callCancelButtontrip);
        // The first click only reveals the reason box. The second click, after a reason is typed,
        // sends the cancel, which is stored as status 3 with the reason in cancell_reason.
        cancelTrip.performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout_reason).getVisibility());
        ((EditText) dialog.findViewById(R.id.ed_reason)).setText("Client not ready");
        cancelTrip.performClick();
        waitForToast("Trip is cancelled successfully ");
        assertEquals("3", stub.trip("1004").getString("status"));
        assertEquals("Client not ready", stub.trip("1004").getString("cancell_reason"));
    }

    @Test
    public void picksUpWithChecklistMileageAndSignature() throws Exception {
        MainActivity main = loginClockedIn("D100");
        SchedualDetailActivity trip = openTrip(main, R.id.currentScheduleLinearLayout, "1004");
        Dialog dialog = update(trip);
        ((CheckBox) dialog.findViewById(R.id.paperWorkCheckBox)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.startmilage)).setText("1200");
        dialog.findViewById(R.id.callAcknowledgeButton).performClick();
        // Here acknowledge opens the signature screen rather than sending at once. The update
        // reaches the stub after submit, with status 6.
        SignatureActivity signature = signatureFrom(trip);
        sign(signature);
        click(signature, R.id.submitButton);
        waitForToast("Call status updated.");
        JSONObject picked = stub.trip("1004");
        assertEquals("6", picked.getString("status"));
        assertEquals("1200", picked.getString("startMilage"));
        assertEquals("yes", picked.getString("paperwork"));
        assertEquals("no", picked.getString("medication"));
        // The stub reports the signature as a file path. A non-empty file shows that signature
        // bytes arrived.
        assertTrue(new File(picked.getString("signature_file")).length() > 0);
    }

    @Test
    public void dropsWithEndMileageAndSignature() throws Exception {
        MainActivity main = loginClockedIn("D100");
        SchedualDetailActivity trip = openTrip(main, R.id.currentScheduleLinearLayout, "1006");
        Dialog dialog = update(trip);
        ((EditText) dialog.findViewById(R.id.endmilage)).setText("1250");
        // Drop goes through the upadte button, not acknowledge. After the signature it stores
        // status 4 and the end mileage.
        dialog.findViewById(R.id.upadte).performClick();
        SignatureActivity signature = signatureFrom(trip);
        sign(signature);
        click(signature, R.id.submitButton);
        waitFor(signature::isFinishing);
        assertEquals("4", stub.trip("1006").getString("status"));
        assertEquals("1250", stub.trip("1006").getString("endMilage"));
    }

    @Test
    public void withoutTheOdometerPickUpAndDropNeedNoMileage() throws Exception {
        // For driver D200 the start mileage field is hidden. Acknowledge with no mileage still
        // reaches the signature screen with Status "Pick", and drop reaches it with "Drop".
        MainActivity main = loginClockedIn("D200");
        SchedualDetailActivity pickup = openTrip(main, R.id.currentScheduleLinearLayout, "2001");
        Dialog dialog = update(pickup);
        assertEquals(View.GONE, dialog.findViewById(R.id.startmilage).getVisibility());
        dialog.findViewById(R.id.callAcknowledgeButton).performClick();
        assertEquals("Pick", signatureFrom(pickup).getIntent().getStringExtra("Status"));
        SchedualDetailActivity drop = openTrip(main, R.id.currentScheduleLinearLayout, "2002");
        update(drop).findViewById(R.id.upadte).performClick();
        assertEquals("Drop", signatureFrom(drop).getIntent().getStringExtra("Status"));
    }

    @Test
    public void dialsTheTripsNumbersAndNavigatesToItsAddresses() throws Exception {
        MainActivity main = loginClockedIn("D100");
        SchedualDetailActivity trip = openTrip(main, R.id.currentScheduleLinearLayout, "1004");
        // Each row holds a view id as a string, the expected action and the expected URI. The ids
        // are kept as strings so the rows fit one String[][], and they are parsed back on use.
        // Navigation addresses leave out the room shown on the screen.
        String[][] taps = {
                {"" + R.id.sd_clientPhoneTV, Intent.ACTION_DIAL, "tel:5550001004"},
                {"" + R.id.sd_pickupPhoneTV, Intent.ACTION_DIAL, "tel:5550002004"},
                {"" + R.id.sd_destinationPhoneTV, Intent.ACTION_DIAL, "tel:5550003004"},
                {"" + R.id.sd_clientAddressTV, Intent.ACTION_VIEW, "google.navigation:q=78 Maple Ave, Springfield"},
                {"" + R.id.sd_dropAddressTV, Intent.ACTION_VIEW, "google.navigation:q=9 Hill Rd, Springfield"}};
        for (String[] tap : taps) {
            click(trip, Integer.parseInt(tap[0]));
            // getNextStartedActivity takes the intent off the queue, so each tap is checked
            // against its own intent.
            Intent intent = shadowOf(trip).getNextStartedActivity();
            assertEquals(tap[1], intent.getAction());
            assertEquals(tap[2], intent.getData().toString());
        }
    }
}
