/*
 * Drives the home screen against the stub server: clocking in and out with and without the
 * odometer dialog, the running clock-in timer, the odometer picture upload, sending a chat
 * message, taking the clock state from the poll, and showing queued push messages. Each test logs
 * in first, and the poll and the timers advance only when the main looper is idled or its clock is
 * moved forward.
 */
package com.ellavio.nemt_transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ellavio.nemt_transport.Activities.MainActivity;
import com.ellavio.nemt_transport.SingletonClasses.UserDataSingleton;
import com.ellavio.nemt_transport.fcm.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class HomeTest extends AppTestBase {

    /**
     * The clock button's label, "Clock In" or "Clock Out", gives the driver's state as the screen
     * shows it.
     */
    private static String clockLabel(Activity main) {
        return text(main.getWindow().getDecorView(), R.id.checkInTimeTV);
    }

    @Test
    public void clocksInAndOutStraightAwayWithoutTheOdometerAndTheTimeTicks() {
        // D200 clocks in and out on one tap with no dialog, unlike D100 in the other tests.
        MainActivity main = login("D200");
        assertEquals("Clock In", clockLabel(main));
        click(main, R.id.checkInCheckOutButton);
        waitFor(() -> clockLabel(main).equals("Clock Out"));
        assertEquals("in", stub.driver("D200").optString("clock"));
        assertTrue(clockedIn(main));
        // Back-dating the clock-in by 65 seconds makes the timer read 00:01:05 on its next tick;
        // checking only "00:01:0" allows for one second more.
        main.getSharedPreferences(UserDataSingleton.PREFS, Context.MODE_PRIVATE).edit()
                .putLong("UserClockInTime", new Date().getTime() - 65000).commit();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(text(main.getWindow().getDecorView(), R.id.currentCheckInTimeTV).startsWith("00:01:0"));
        click(main, R.id.checkInCheckOutButton);
        waitFor(() -> clockLabel(main).equals("Clock In"));
        assertEquals("out", stub.driver("D200").optString("clock"));
    }

    @Test
    public void clocksInWithNoAndOutWithMileageAndAGreyPicture() throws Exception {
        MainActivity main = login("D100");
        // Answering No clocks in at once, and the server records the choice as selected_value.
        answerClockDialog(main, R.id.radio_no);
        waitFor(() -> clockLabel(main).equals("Clock Out"));
        assertEquals("No", stub.driver("D100").optString("selected_value"));

        Dialog out = answerClockDialog(main, R.id.radio_yes);
        assertEquals(View.VISIBLE, out.findViewById(R.id.pic_layout).getVisibility());
        ((EditText) out.findViewById(R.id.edin_or)).setText("12345");
        // With the permission granted and an activity registered for ACTION_IMAGE_CAPTURE, the
        // photo button can start the capture instead of asking for permission.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(camera, filter);
        out.findViewById(R.id.uploadReciptIB).performClick();
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        // An 8x8 solid red picture is returned as the capture's "data" extra, the way a camera
        // returns its thumbnail.
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(200, 30, 30));
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        out.findViewById(R.id.upadte).performClick();

        // Waits for both the label change and the upload, since either can arrive first.
        waitFor(() -> clockLabel(main).equals("Clock In") && stub.driver("D100").has("uploads"));
        JSONObject upload = stub.driver("D100").getJSONArray("uploads").getJSONObject(0);
        assertEquals("ClockOut", upload.getString("enter_type"));
        assertEquals("12345", upload.getString("mileage"));
        assertEquals("12345", stub.driver("D100").getString("mileage"));
        // The sent file must be grey: red, green and blue of the middle pixel may differ by at
        // most 8, which the red original fails; a luminance grey of rgb(200, 30, 30), for example,
        // is 59.8 + 17.61 + 3.42, about 80, in every channel.
        BufferedImage sent = ImageIO.read(new File(upload.getString("file")));
        int rgb = sent.getRGB(4, 4);
        assertEquals((rgb >> 16) & 0xff, (rgb >> 8) & 0xff, 8);
        assertEquals((rgb >> 8) & 0xff, rgb & 0xff, 8);
    }

    /**
     * Pressing Update with no answer selected still clocks in, and the second time out.
     */
    @Test
    public void updateWithoutAnAnswerClocksInAndOut() {
        MainActivity main = login("D100");
        click(main, R.id.checkInCheckOutButton);
        ShadowDialog.getLatestDialog().findViewById(R.id.upadte).performClick();
        waitFor(() -> clockLabel(main).equals("Clock Out"));
        click(main, R.id.checkInCheckOutButton);
        ShadowDialog.getLatestDialog().findViewById(R.id.upadte).performClick();
        waitFor(() -> clockLabel(main).equals("Clock In"));
    }

    /**
     * Rows where the view is missing or empty are skipped, so the list holds only bubbles of the
     * requested kind.
     */
    private static List<String> bubbles(Activity main, int id) {
        List<String> texts = new ArrayList<>();
        ViewGroup chat = main.findViewById(R.id.chatMessagesLinearLayout);
        for (int i = 0; i < chat.getChildCount(); i++) {
            TextView bubble = chat.getChildAt(i).findViewById(id);
            if (bubble != null && bubble.length() > 0) {
                texts.add(bubble.getText().toString());
            }
        }
        return texts;
    }

    @Test
    public void sendsAMessageThatShowsAsTheDriversBubble() {
        MainActivity main = login("D100");
        EditText box = main.findViewById(R.id.userEnterdMessageTV);
        // '&', '#' and '%' would change a request if sent unencoded; the text must arrive whole
        // and the box must be cleared.
        box.setText("Running 5 min late & at gate #2, 100%");
        click(main, R.id.messageSendButton);
        waitFor(() -> !bubbles(main, R.id.userMessageTV).isEmpty());
        assertEquals(Collections.singletonList("Running 5 min late & at gate #2, 100%"), bubbles(main, R.id.userMessageTV));
        assertEquals("", box.getText().toString());
        assertEquals("Running 5 min late & at gate #2, 100%", stub.driver("D100").optJSONArray("messages").optString(0));
    }

    @Test
    public void thePollTakesTheServersClockState() throws Exception {
        MainActivity main = login("D100");
        assertEquals("Clock In", clockLabel(main));
        stub.driver("D100").put("clock", "in");
        // Moving the clock five seconds lets the poll run and pick up the server's new state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> clockLabel(main).equals("Clock Out"));
        stub.driver("D100").put("clock", "out");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> clockLabel(main).equals("Clock In"));
    }

    @Test
    public void pushMessagesShowOnceAsDispatcherBubbles() {
        MainActivity main = login("D100");
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // The two pushes are queued under gcmmsg as "Pick up Ann at 7:30^Call the office" and must
        // appear in that order.
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("message", "Pick up Ann at 7:30")));
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("message", "Call the office")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> bubbles(main, R.id.adminMessageTV).size() == 2);
        assertEquals(List.of("Pick up Ann at 7:30", "Call the office"), bubbles(main, R.id.adminMessageTV));
        // Further polls must not show the same messages again, so the count stays at two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        idle();
        for (int i = 0; i < 50; i++) {
            idle();
        }
        assertEquals(2, bubbles(main, R.id.adminMessageTV).size());
    }
}
