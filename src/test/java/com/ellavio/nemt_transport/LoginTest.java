/*
 * Drives the login screen under Robolectric with the base class's helpers. A known driver code
 * must reach the main screen and show the driver's name. An unknown code must leave the login
 * screen open with a toast.
 */
package com.ellavio.nemt_transport;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.ellavio.nemt_transport.Activities.LoginActivity;
import com.ellavio.nemt_transport.Activities.MainActivity;

import org.junit.Test;

public class LoginTest extends AppTestBase {

    @Test
    public void aKnownCodeOpensTheHomeScreenWithTheDriversName() {
        MainActivity main = login("D100");
        waitFor(() -> text(main.getWindow().getDecorView(), R.id.userFullNameTV).equals("Maria Lopez"));
    }

    @Test
    public void anUnknownCodeStaysWithAMessage() {
        LoginActivity login = typeLogin(stub.domain(), "NOPE");
        waitForToast("Invalid driver code");
        // A refused login shows as both checks holding: the screen is not finishing and it queued
        // no next activity.
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
