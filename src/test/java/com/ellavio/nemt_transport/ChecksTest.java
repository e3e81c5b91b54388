/*
 * Checks that the app refuses incomplete input without sending anything, and that it reports a
 * server refusal and an unreachable server while keeping the trip screen open.
 */
package com.ellavio.nemt_transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ellavio.nemt_transport.Activities.MainActivity;
import com.ellavio.nemt_transport.Activities.SchedualDetailActivity;
import com.ellavio.nemt_transport.Activities.SignatureActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The checks the app makes before and after it sends. */
public class ChecksTest extends AppTestBase {

    @Test
    public void refusesAnEmptyMileageAndAMissingPicture() throws Exception {
        MainActivity main = login("D100");
        // Answering Yes asks first for mileage and then for a picture; neither tap may reach the
        // stub server, so it holds no mileage afterwards.
        Dialog clock = answerClockDialog(main, R.id.radio_yes);
        clock.findViewById(R.id.upadte).performClick();
        assertEquals("Please enter the  mileage ", ShadowToast.getTextOfLatestToast());
        ((EditText) clock.findViewById(R.id.edin_or)).setText("100");
        clock.findViewById(R.id.upadte).performClick();
        assertEquals("Please Take a Picture ", ShadowToast.getTextOfLatestToast());
        assertFalse(stub.driver("D100").has("mileage"));

        // Marking the driver clocked in on the stub server and resuming the main screen reloads
        // the schedule, so trips 1004 and 1006 can be opened.
        stub.driver("D100").put("clock", "in");
        backToSchedule();
        waitFor(() -> clockedIn(main));
        SchedualDetailActivity pickup = openTrip(main, R.id.currentScheduleLinearLayout, "1004");
        update(pickup).findViewById(R.id.callAcknowledgeButton).performClick();
        assertEquals("You must enter start mileage", ShadowToast.getTextOfLatestToast());
        SchedualDetailActivity drop = openTrip(main, R.id.currentScheduleLinearLayout, "1006");
        update(drop).findViewById(R.id.upadte).performClick();
        assertEquals("You must enter end mileage", ShadowToast.getTextOfLatestToast());
        // Neither refused dialog may open the signature screen.
        assertNull(shadowOf(pickup).getNextStartedActivity());
        assertNull(shadowOf(drop).getNextStartedActivity());
    }

    @Test
    public void refusesAOneLetterCancelReasonAnEmptyMessageAndAnEmptySignature() throws Exception {
        MainActivity main = loginClockedIn("D100");
        SchedualDetailActivity trip = openTrip(main, R.id.currentScheduleLinearLayout, "1004");
        Dialog dialog = update(trip);
        // The first press with an empty reason is not asserted; the second uses " a ", which holds
        // only one letter besides spaces and must still be refused.
        dialog.findViewById(R.id.callCancelButtontrip).performClick();
        ((EditText) dialog.findViewById(R.id.ed_reason)).setText(" a ");
        dialog.findViewById(R.id.callCancelButtontrip).performClick();
        assertEquals("Please enter trip cancellation reason ", ShadowToast.getTextOfLatestToast());

        // The message box is empty here, so the send button must neither post a message nor add a
        // chat row.
        click(main, R.id.messageSendButton);
        ((EditText) dialog.findViewById(R.id.startmilage)).setText("1200");
        dialog.findViewById(R.id.callAcknowledgeButton).performClick();
        SignatureActivity signature = signatureFrom(trip);
        click(signature, R.id.submitButton);
        assertEquals("Please take the client's signature", ShadowToast.getTextOfLatestToast());
        // Idling many times gives any stray request the chance to finish before the server state
        // is checked: the trip keeps status 10, no message is stored and the chat keeps its one
        // row.
        for (int i = 0; i < 50; i++) {
            idle();
        }
        assertEquals("10", stub.trip("1004").getString("status"));
        assertFalse(stub.driver("D100").has("messages"));
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.chatMessagesLinearLayout)).getChildCount());
    }

    @Test
    public void showsTheServersRefusalAndAnUnreachableServer() throws Exception {
        MainActivity main = loginClockedIn("D100");
        SchedualDetailActivity trip = openTrip(main, R.id.pendingScheduleLinearLayout, "1001");
        // Changing the trip's status on the stub server behind the app's back makes the
        // acknowledge request come back refused.
        stub.trip("1001").put("status", "5");
        click(trip, R.id.callAcknowledgeButton);
        waitForToast("Call status not updated.Kindly go back and refresh call schedule list");
        assertFalse(trip.isFinishing());

        // With the stub server stopped the request fails, so the failure toast shows and the trip
        // screen still stays open.
        stub.stop();
        click(trip, R.id.callAcknowledgeButton);
        waitForToast("Internet/Domain Issue.Try Again! ");
        assertFalse(trip.isFinishing());
    }
}
