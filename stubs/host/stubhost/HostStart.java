// The host's part of starting the app, with Robolectric as the phone: it starts the server
// stand-in, launches LoginActivity as the launcher would and prints what the screen shows. With
// -Ddriver=CODE it also logs in as that driver and prints the main screen. Not one of the tests:
// run it with the README's start command.
package stubhost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ellavio.nemt_transport.Activities.LoginActivity;
import com.ellavio.nemt_transport.Activities.MainActivity;
import com.ellavio.nemt_transport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HostStart {

    @Test
    public void start() throws Exception {
        StubServer stub = new StubServer(Integer.getInteger("stub.port", 8443));
        try {
            Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            show("Login screen (server: " + stub.domain() + ")", login);
            String driver = System.getProperty("driver", "");
            if (!driver.isEmpty()) {
                ((EditText) login.findViewById(R.id.domainET)).setText(stub.domain());
                ((EditText) login.findViewById(R.id.driverCodeET)).setText(driver);
                login.findViewById(R.id.loginButton).performClick();
                long end = System.currentTimeMillis() + 20000;
                while (!login.isFinishing() && ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(10);
                }
                Intent next = shadowOf(login).getNextStartedActivity();
                if (next == null) {
                    System.out.println("Login refused: " + ShadowToast.getTextOfLatestToast());
                    return;
                }
                Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
                for (int i = 0; i < 100; i++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(20);
                }
                show("Main screen", main);
            }
        } finally {
            stub.stop();
        }
    }

    private static void show(String title, Activity activity) {
        System.out.println("==== " + title);
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String hint = textView.getHint() == null ? "" : " [" + textView.getHint() + "]";
            System.out.println(indent + view.getClass().getSimpleName() + ": " + textView.getText() + hint);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
