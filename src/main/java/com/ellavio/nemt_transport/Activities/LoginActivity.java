/*
 * Reads the domain and driver code from the login screen, asks driver_login.php whether the code
 * is known, and on a true status stores the driver's name, domain and code in
 * UserDataSingleton.PREFS and the two odometer settings through UserSessionManager, then starts
 * MainActivity and closes itself. The request runs asynchronously: onStart opens a progress dialog
 * the driver cannot cancel, onSuccess or onFailure handles the answer, and onFinish closes the
 * dialog, so progress is always set before onFinish reads it.
 */
package com.ellavio.nemt_transport.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ellavio.nemt_transport.R;
import com.ellavio.nemt_transport.SingletonClasses.UserDataSingleton;
import com.ellavio.nemt_transport.WebserviceManger.AsyncHttpClient;
import com.ellavio.nemt_transport.WebserviceManger.AsyncHttpResponseHandler;
import com.ellavio.nemt_transport.WebserviceManger.RequestParams;
import com.ellavio.nemt_transport.fcm.UserSessionManager;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The launcher: the driver gives the server's domain (host[:port]) and a driver code. A known
 * code saves the driver and the odometer settings, then opens MainActivity.
 */
public class LoginActivity extends Activity {
    private EditText domainET, driverCodeET;
    /**
     * Created in onStart of each request and dismissed in onFinish; it stays null until the first
     * request starts.
     */
    private ProgressDialog progress;
    private AsyncHttpClient asHclient = new AsyncHttpClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        domainET = findViewById(R.id.domainET);
        driverCodeET = findViewById(R.id.driverCodeET);
        Button loginButton = findViewById(R.id.loginButton);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String domain = domainET.getText().toString().trim();
                String driverCode = driverCodeET.getText().toString().trim();
                // Both fields are trimmed first, so input made only of spaces counts as empty and
                // no request is sent.
                if (domain.isEmpty() || driverCode.isEmpty()) {
                    Toast.makeText(LoginActivity.this, "Please enter the domain and your driver code", Toast.LENGTH_LONG).show();
                } else {
                    doGetLogin(domain, driverCode);
                }
            }
        });
    }

    public void doGetLogin(final String domain, final String driverCode) {
        // The client's own encoding is off because the whole URL is encoded by hand below.
        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("action", "login");
        params.put("driverID", driverCode);
        String url = "https://" + domain + "/android/driver_login.php?action=login&driverID=" + driverCode;
        // Every character except letters, digits and the listed ones is percent-encoded, so the
        // ':' and '/' of the scheme and port survive while a space in the code turns "D 100" into
        // "D%20100"; '%' is kept, so an already encoded sequence is not encoded twice.
        final String url_encoded_string = Uri.encode(url, "@#&=*+-_.,:!?()/~'%");

        asHclient.get(url_encoded_string, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progress = ProgressDialog.show(LoginActivity.this, "Login", "Please wait...", true, false);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String s = new String(responseBody, "UTF-8");
                    Log.d("Webservices", s);
                    JSONObject j1 = new JSONObject(s);
                    // The status is compared as text, ignoring case; a reply lacking status,
                    // fname, lname or an odometer key throws, lands in the catch and leaves the
                    // driver on this screen with only a stack trace.
                    if (j1.getString("status").equalsIgnoreCase("true")) {
                        // These are the keys UserDataSingleton reads back; commit writes them
                        // before returning, so MainActivity finds them when it starts.
                        getSharedPreferences(UserDataSingleton.PREFS, Context.MODE_PRIVATE).edit()
                                .putString("domain", domain)
                                .putString("drv_code", driverCode)
                                .putString("fname", j1.getString("fname"))
                                .putString("lname", j1.getString("lname"))
                                .commit();
                        UserSessionManager um = new UserSessionManager();
                        um.setmsg(LoginActivity.this, "showodometer", j1.getString("showodometer"));
                        um.setmsg(LoginActivity.this, "odometerimage", j1.getString("odometerimage"));
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        // Finishing removes the login screen, so Back from the main screen does
                        // not return here.
                        finish();
                    } else {
                        Toast.makeText(LoginActivity.this, "Invalid driver code", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Reached when the host cannot be reached or answers with an error status.
                Toast.makeText(getApplicationContext(), "Internet/Domain Issue.Try Again! ", Toast.LENGTH_LONG).show();
                error.printStackTrace(System.out);
            }

            @Override
            public void onFinish() {
                if (progress.isShowing()) {
                    progress.dismiss();
                }
            }
        });
    }
}
