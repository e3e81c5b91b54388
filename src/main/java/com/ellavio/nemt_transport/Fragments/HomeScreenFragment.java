/*
 * Runs a driver's home screen: the driver's name, a chat thread with the dispatcher, and a
 * clock-in/clock-out control with a running elapsed-time display. Clock state sits in private
 * preferences under UserClockIn and UserClockInTime. Successful clock requests and every message
 * poll write it, while the button, the 1-second timer and view setup read it. While resumed, two
 * handlers poll messages every 5 seconds and refresh the timer every second. When showodometer is
 * "0", clocking goes straight to the server; otherwise a dialog may demand mileage and a camera
 * photo, uploaded base64-encoded beside the clock request.
 */
package com.ellavio.nemt_transport.Fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ellavio.nemt_transport.DataModels.RGBtoGRAY;
import com.ellavio.nemt_transport.R;
import com.ellavio.nemt_transport.SingletonClasses.Permissions;
import com.ellavio.nemt_transport.SingletonClasses.UserDataSingleton;
import com.ellavio.nemt_transport.WebserviceManger.AsyncHttpClient;
import com.ellavio.nemt_transport.WebserviceManger.AsyncHttpResponseHandler;
import com.ellavio.nemt_transport.WebserviceManger.RequestParams;
import com.ellavio.nemt_transport.fcm.UserSessionManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

/**
 * Views and request state are fields because async handlers, dialog listeners and onActivityResult
 * reach them after the method that set them has returned. The dialog fields are replaced each time
 * a clock dialog opens.
 */
public class HomeScreenFragment extends Fragment {

    private TextView userFullNameTV;

    private TextView checkInTimeTV;
    private TextView currentCheckInTimeTV;

    private EditText userEnterdMessageTV;
    private ImageButton messageSendButton;
    private ImageButton checkInCheckOutButton;

    private LinearLayout checkInCheckOutButton_layout;

    private LinearLayout chatMessagesLinearLayout;

    /**
     * Formats an elapsed duration that has been shifted so that, in the device time zone, it
     * prints as hours, minutes and seconds; see updateCheckInTime.
     */
    private final SimpleDateFormat _sdfWatchTime = new SimpleDateFormat("HH:mm:ss");

    /**
     * Drives the 5-second message poll. It is set to null in onDestroy so the repeating runnable
     * stops rescheduling itself.
     */
    Handler handlerForAdminMessages = new Handler();
    /**
     * Drives the 1-second timer refresh, and is nulled in onDestroy for the same reason.
     */
    Handler handlerForCheckInTimer = new Handler();

    /**
     * Inflated once in onCreateView and added as the first child of the chat list, ahead of any
     * received message.
     */
    private View adminChatView;

    /**
     * Shared by message sending, all four clock requests and the photo upload; doGetReciveMsg
     * builds its own client instead.
     */
    private AsyncHttpClient asHclient = new AsyncHttpClient();
    /**
     * Holds the dialog of the most recently started request. Each onFinish dismisses whatever this
     * field holds at that moment, so overlapping requests share one reference.
     */
    private ProgressDialog progress;

    /**
     * Text of the radio button last checked in a clock dialog. It stays empty until a choice is
     * made and is sent as selected_value with the mileage requests.
     */
    String SelectedValue = "";
    /**
     * Server-provided flag read in initView. A value of "1" makes the dialog show the picture area
     * and require a photo before Update proceeds.
     */
    String ODOMETERIMAGESHOW;
    /**
     * Read in initView. A value of "0" makes the clock button call the pass variants with no
     * dialog; any other value opens the dialog.
     */
    String showodometer = "";
    /**
     * Public pictures folder that each clock dialog creates and that a successful photo upload
     * deletes.
     */
    final String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/nemt_disptach_hospic_premium/";
    File newdir = new File(dir);

    /**
     * Request code given to startActivityForResult for the camera and matched in onActivityResult.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * Compared against in onActivityResult.
     */
    public static final int RESULT_OK = Activity.RESULT_OK;

    /**
     * The dialog's camera button. After a capture it shows the taken bitmap; after a successful
     * upload it reverts to the receipt drawable.
     */
    ImageButton uploadReciptIB;
    /**
     * Mileage field of the most recent dialog, null until a dialog has opened. doGetClockIn,
     * doGetClockOut and the upload read it, and they are reached only from a dialog.
     */
    EditText ed_ord;
    Button cancel, update;
    Dialog Dropdialog;
    TextView tv_question;
    RadioGroup radioGroup;

    LinearLayout odo_layout, pic_layout;

    /**
     * Captured camera image after the converter passes. It is null until a capture and set back to
     * null after a successful upload, so the next dialog demands a new photo.
     */
    Bitmap photo = null;
    /**
     * Created by each dialog. onActivityResult uses it, so a capture result is expected only after
     * a dialog has opened.
     */
    RGBtoGRAY rgBtoGRAY;
    /**
     * Session store read for the two odometer flags and for push messages queued under gcmmsg.
     */
    UserSessionManager um;

    /**
     * Inflates the screen and the placeholder admin bubble, then binds views before attaching
     * listeners, because the listeners dereference those fields. It starts both repeating handlers
     * and fetches messages at once, since the handlers first fire only after their delays and do
     * nothing until onResume opens the gate.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View homeView = inflater.inflate(R.layout.fragment_home_screen, container, false);
        adminChatView = inflater.inflate(R.layout.infalte_send_message_admin_layout, container, false);
        um=new UserSessionManager();

        initView(homeView);
        initActions();
        loopForUpdateMessages();
        doGetReciveMsg();


        return homeView;
    }

    private void initView(View homeView) {
        userFullNameTV = homeView.findViewById(R.id.userFullNameTV);

        checkInTimeTV = homeView.findViewById(R.id.checkInTimeTV);
        currentCheckInTimeTV = homeView.findViewById(R.id.currentCheckInTimeTV);
        userEnterdMessageTV = homeView.findViewById(R.id.userEnterdMessageTV);
        messageSendButton = homeView.findViewById(R.id.messageSendButton);
        checkInCheckOutButton = homeView.findViewById(R.id.checkInCheckOutButton);
        checkInCheckOutButton_layout=homeView.findViewById(R.id.checkInCheckOutButton_layout);
        chatMessagesLinearLayout = homeView.findViewById(R.id.chatMessagesLinearLayout);

        chatMessagesLinearLayout.addView(adminChatView);


        // Both flags are read once per view creation, so a changed server setting takes effect
        // only when the view is rebuilt.
        ODOMETERIMAGESHOW=  um.getmsg(getActivity(),"odometerimage");
        showodometer=  um.getmsg(getActivity(),"showodometer");


        // The label names the action the button will perform: a driver who is not clocked in sees
        // "Clock In" with the clock_out drawable, and the reverse after clocking in.
        SharedPreferences prefs = getActivity().getSharedPreferences("com.ellavio.nemt_disptach_hospic", Context.MODE_PRIVATE);
        boolean UserClockIn = prefs.getBoolean("UserClockIn", false);
         if (!UserClockIn) {
             checkInCheckOutButton.setImageResource(R.drawable.clock_out);
             checkInTimeTV.setText("Clock In");
        } else {
            checkInCheckOutButton.setImageResource(R.drawable.clock_in);
            checkInTimeTV.setText("Clock Out");
        }
        // The asset font is applied only to the running timer text.
        Typeface customFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/TickingTimebombBB_ital.ttf");
        currentCheckInTimeTV.setTypeface(customFont);
    }


    @Override
    public void onStart() {
        super.onStart();

        // Set on every start, so the shown name follows any change to the singleton's fname and
        // lname.
        UserDataSingleton u = UserDataSingleton.getInstance(getActivity());
        userFullNameTV.setText(u.fname + " " + u.lname);
    }

    /**
     * Fetches at once and opens the gate that lets both repeating runnables do work. With the
     * fetch in onCreateView, a first display triggers two message requests.
     */
    @Override
    public void onResume() {
        super.onResume();
        doGetReciveMsg();
        handelrCheck = true;

    }

    /**
     * Closing the gate keeps both runnables scheduled but idle while paused, so no polls or timer
     * updates run for a view that is not visible.
     */
    @Override
    public void onPause() {
        super.onPause();
        handelrCheck = false;
    }

    /**
     * Nulling both handlers is what ends the loops. Each runnable reschedules only while its
     * handler field is non-null, so one pending run executes and then stops.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handlerForAdminMessages = null;
        handlerForCheckInTimer = null;
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);


    }

    /**
     * Gate for both repeating runnables. It is false until the first onResume and false again
     * after each onPause.
     */
    private boolean handelrCheck = false;

    /**
     * Starts two independent self-rescheduling loops on the main thread; each checks the gate,
     * does its work and posts itself again. Calling this more than once starts extra loops, since
     * nothing removes earlier runnables.
     */
    public void loopForUpdateMessages() {

        try {

            final Runnable r = new Runnable() {
                public void run() {
                    if (handelrCheck) {
                        doGetReciveMsg();
                    }
                    // Checked on every run so that onDestroy's nulling ends the loop instead of
                    // causing a null dereference.
                    if (handlerForAdminMessages != null)
                        handlerForAdminMessages.postDelayed(this, 5000);
                }
            };
            handlerForAdminMessages.postDelayed(r, 5000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            final Runnable r = new Runnable() {
                public void run() {
                    if (handelrCheck) {
                        updateCheckInTime();
                    }
                    if (handlerForCheckInTimer != null)
                        handlerForCheckInTimer.postDelayed(this, 1000);
                }
            };
            handlerForCheckInTimer.postDelayed(r, 1000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Elapsed time is now minus the saved clock-in time. SimpleDateFormat renders in the local
     * zone, so the raw offset is subtracted first and added back on formatting. Example at
     * UTC+5:30 with a clock-in 90 minutes ago: 5,400,000 − 19,800,000 = −14,400,000 ms, which
     * formats locally as 01:30:00.
     */
    private void updateCheckInTime() {
        try {
            SharedPreferences prefs = getActivity().getSharedPreferences("com.ellavio.nemt_disptach_hospic", Context.MODE_PRIVATE);
            boolean UserClockIn = prefs.getBoolean("UserClockIn", false);
            long checkInTime = prefs.getLong("UserClockInTime", 0);
            long millis = new Date().getTime() - checkInTime;
            long timeZoneOffsetMillis = Calendar.getInstance().getTimeZone().getRawOffset();
            millis = millis - timeZoneOffsetMillis;
            // The label is refreshed only while clocked in, so after clocking out it keeps the
            // last shown duration.
            if (UserClockIn) {
                currentCheckInTimeTV.setText(_sdfWatchTime.format(new Date(millis)));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The clock button re-reads the preference on each tap rather than trusting the drawable, so a
     * state change written by the message poll is honoured.
     */
    private void initActions() {
        messageSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });

        checkInCheckOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences prefs = getActivity().getSharedPreferences("com.ellavio.nemt_disptach_hospic", Context.MODE_PRIVATE);
                boolean UserClockIn = prefs.getBoolean("UserClockIn", false);
                if (!UserClockIn) {
                    // A showodometer of "0" skips the dialog and mileage entirely; any other
                    // value, including empty, opens the question dialog.
                    if (showodometer.equalsIgnoreCase("0")) {
                        doGetClockInPass();

                    } else {
                        startDialogClockin();

                    }
                } else {

                    if (showodometer.equalsIgnoreCase("0")) {
                        doGetClockOutPass();
                    } else {
                        startDialogClockout();


                    }
                }
            }
        });

    }

    /**
     * Empty input is ignored, but whitespace-only text is still sent. Nothing is added to the chat
     * until the server confirms.
     */
    private void sendMessage() {
        String userEnterdMessage = userEnterdMessageTV.getText().toString();
        if (!userEnterdMessage.isEmpty()) {
            doGetSendSms(userEnterdMessage);


        }
    }

    /**
     * Builds the bubble from the field's text at response time and then clears the field, so the
     * shown text is whatever the field holds when the server answers.
     */
    public void updateSendSms() {
        String userEnterdMessage = userEnterdMessageTV.getText().toString();
        LayoutInflater inflater;
        inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View infalteUserMessage = inflater.inflate(R.layout.infalte_send_message_user_layout, null);
        TextView userMessageTV = infalteUserMessage.findViewById(R.id.userMessageTV);

        userMessageTV.setText(userEnterdMessage);

        chatMessagesLinearLayout.addView(infalteUserMessage);
        userEnterdMessageTV.setText("");
    }

    /**
     * Appends one dispatcher bubble at the bottom of the chat list per call.
     */
    public void updateRecivedMsg(String msg) {
        LayoutInflater inflater;
        inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View infalteAdminMessage = inflater.inflate(R.layout.infalte_send_message_admin_layout, null);
        TextView adminMessageTV = infalteAdminMessage.findViewById(R.id.adminMessageTV);
        adminMessageTV.setText(msg);

        chatMessagesLinearLayout.addView(infalteAdminMessage);

    }

    /**
     * Sends the message both as params and in the query string. The query uses the encoded text,
     * so "Running late" becomes "Running%20late".
     */
    public void doGetSendSms(String msg) {
        UserDataSingleton us = UserDataSingleton.getInstance(getActivity());
        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("driverMessage", msg);
        params.put("driverID", us.drv_code);


        String url = "https://" + us.domain + "/android/driver_message.php?driverMessage=" + Uri.encode(msg) + "&driverID=" + us.drv_code;
        // A second encode keeps every character in the allowed set, including '%'. Sequences
        // already escaped by the first encode therefore survive unchanged, while any other unsafe
        // character in the domain or driver code is escaped.
        final String url_encoded_string = Uri.encode(url, "@#&=*+-_.,:!?()/~'%");

        asHclient.get(url_encoded_string, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // The constructed dialog is never shown. It is not yet showing, so the branch
                // always replaces it with a non-cancelable dialog from ProgressDialog.show.
                progress = new ProgressDialog(getActivity());
                if (progress != null && !progress.isShowing()) {
                    progress = ProgressDialog.show(getActivity(), "Updating List", "Please wait...", true, false);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {


                try {
                    String s = new String(responseBody, "UTF-8");
                    Log.d("Webservices", s);

                    JSONObject j1 = new JSONObject(s);
                    String status = j1.getString("status");
                    // Only a status of "true", in any letter case, counts as sent. Any other
                    // value, a missing key or unparseable JSON shows the retry toast and leaves
                    // the typed text in the field.
                    if (status.equalsIgnoreCase("true")) {

                        updateSendSms();
                    } else {

                        Toast.makeText(getActivity(), "Message not sent.Try again!", Toast.LENGTH_LONG).show();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    Toast.makeText(getActivity(), "Message not sent.Try again!", Toast.LENGTH_LONG).show();
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                   Throwable error) {
                // Skips the toast when the fragment is detached, since there is then no context to
                // show it in.
                if (getActivity() == null) return;
                Context context = getActivity().getApplicationContext();

                Toast.makeText(context, "Internet/Domain Issue.Try Again! ", Toast.LENGTH_LONG).show();


                error.printStackTrace(System.out);
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
            }

            // Dismisses whatever the shared progress field holds now; if another request started
            // meanwhile, that is the newer dialog.
            @Override
            public void onFinish() {
                if (progress.isShowing()) {
                    progress.dismiss();
                }

            }

        });
    }


    /**
     * Polls the server for clock state and shows messages queued by push in the session store. It
     * builds a fresh client per call, so the circular-redirect setting applies only to this
     * request.
     */
    public void doGetReciveMsg() {
        UserDataSingleton us = UserDataSingleton.getInstance(getActivity());


        AsyncHttpClient aHclient = new AsyncHttpClient();
        HttpParams httpParams = aHclient.getHttpClient().getParams();
        httpParams.setParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);
        aHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("action", "GetMessages");
        params.put("driverID", us.drv_code);


        String url = "https://" + us.domain + "/android/driver_schedule.php?action=GetMessages&driverID=" + us.drv_code;
        aHclient.get(url, params, new AsyncHttpResponseHandler() {


            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {


                try {
                    String s = new String(responseBody, "UTF-8");
                    SharedPreferences prefs = getActivity().getSharedPreferences("com.ellavio.nemt_disptach_hospic", Context.MODE_PRIVATE);
                    boolean UserClockIn = prefs.getBoolean("UserClockIn", false);

                    Log.d("Webservices", s);

                    // getString throws when status or clockstatus is absent. The catch then skips
                    // the queued messages and the clock sync for this poll, and the next poll
                    // tries again.
                    JSONObject j1 = new JSONObject(s);
                    String status = j1.getString("status");
                    String clockstatus = j1.getString("clockstatus");

                    // Push-delivered messages are stored as one string separated by '^', escaped
                    // because split takes a regex; "Hi^Pickup at 3" adds two bubbles. Clearing the
                    // store afterwards keeps the next poll from repeating them.
                    String gcmmsg=um.getmsg(getActivity(), "gcmmsg");
                    if(!gcmmsg.isEmpty()){
                        List<String> msgList = Arrays.asList(gcmmsg.split("\\^"));

                        for (int i = 0; i < msgList.size(); i++) {
                            String otherMessage = msgList.get(i);
                            updateRecivedMsg(otherMessage);
                        }
                        um.setmsg(getActivity(),"gcmmsg","");
                    }



                    if (status.equalsIgnoreCase("NoMessage")) {

                    } else {

                    }
                    // "in" writes the start time only when the local state is not yet clocked in,
                    // so the 5-second poll does not restart the timer. "out" always writes false,
                    // and any other value changes nothing.
                    if (clockstatus.equalsIgnoreCase("in")) {
                        if (!UserClockIn) {
                            SharedPreferences.Editor editor = getActivity().getSharedPreferences("com.ellavio.nemt_disptach_hospic", Context.MODE_PRIVATE).edit();
                            editor.putBoolean("UserClockIn", true);
                            editor.putLong("UserClockInTime", new Date().getTime());
                            editor.commit();
                            checkInCheckOutButton.setImageResource(R.drawable.clock_in);
                            checkInTimeTV.setText("Clock Out");
                        }

                    } else if (clockstatus.equalsIgnoreCase("out")) {
                        SharedPreferences.Editor editor = getActivity().getSharedPreferences("com.ellavio.nemt_disptach_hospic", Context.MODE_PRIVATE).edit();
                        editor.putBoolean("UserClockIn", false);
                        editor.commit();

                        checkInCheckOutButton.setImageResource(R.drawable.clock_out);
                        checkInTimeTV.setText("Clock In");
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }


            }

            @Override
            public void onStart() {
                // called before request is started

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                   Throwable error) {
                if (getActivity() == null) return;
                Context context = getActivity().getApplicationContext();

                Toast.makeText(context, "Internet/Domain Issue.Try Again! Cant recive Message ", Toast.LENGTH_LONG).show();


                error.printStackTrace(System.out);
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
            }

            @Override
            public void onFinish() {


            }

        });
    }


    //start ClockIn/ClockOuut

    public void doGetClockIn() {
        // Sends the dialog's mileage and yes/no choice with the clock-in. On a confirmed status it
        // records the start time, clears the mileage field and flips the button to the clock-out
        // action.
        UserDataSingleton us = UserDataSingleton.getInstance(getActivity());
        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("action", "clockin");
        params.put("driverID", us.drv_code);
        params.put("mileage", ed_ord.getText().toString());
        params.put("selected_value", SelectedValue);
        String url = "https://" + us.domain + "/android/driver_login.php?action=clockin&driverID=" + us.drv_code;

        // Same double encode as in doGetSendSms: the allowed set leaves the URL's structural
        // characters untouched.
        final String url_encoded_string = Uri.encode(url, "@#&=*+-_.,:!?()/~'%");

        asHclient.get(url_encoded_string, params, new AsyncHttpResponseHandler() {


            @Override
            public void onStart() {
                // Cancelable, unlike the send dialog, so the driver can close the wait; the
                // request itself carries on.
                progress = ProgressDialog.show(getActivity(), "Clock In", "Please wait...", true, true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {


                try {
                    String s = new String(responseBody, "UTF-8");
                    Log.d("Webservices", s);

                    JSONObject j1 = new JSONObject(s);

                    String status = j1.getString("status");

                    // A status other than "true" is silent: no toast, and the preference and
                    // button stay as they were.
                    if (status.equalsIgnoreCase("true")) {
                        SharedPreferences.Editor editor = getActivity().getSharedPreferences("com.ellavio.nemt_disptach_hospic", Context.MODE_PRIVATE).edit();
                        editor.putBoolean("UserClockIn", true);
                        // This timestamp is the zero point of the running timer in
                        // updateCheckInTime.
                        editor.putLong("UserClockInTime", new Date().getTime());
                        editor.commit();
                        ed_ord.setText("");

                        checkInCheckOutButton.setImageResource(R.drawable.clock_in);
                        checkInTimeTV.setText("Clock Out");

                    }


                } catch (Exception ex) {
                    ex.printStackTrace();
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                   Throwable error) {
                if (getActivity() == null) return;
                Context context = getActivity().getApplicationContext();

                Toast.makeText(context, "Internet/Domain Issue.Try Again! Cant recive Message ", Toast.LENGTH_LONG).show();


                error.printStackTrace(System.out);
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
            }

            @Override
            public void onFinish() {
                if (progress.isShowing()) {
                    progress.dismiss();
                }

            }

        });
    }


    /**
     * Clock-in without the dialog, used when showodometer is "0". It sends no mileage or choice
     * and does not touch ed_ord, since no dialog may exist.
     */
    public void doGetClockInPass() {
        UserDataSingleton us = UserDataSingleton.getInstance(getActivity());
        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("action", "clockin");
        params.put("driverID", us.drv_code);
        String url = "https://" + us.domain + "/android/driver_login.php?action=clockin&driverID=" + us.drv_code;

        final String url_encoded_string = Uri.encode(url, "@#&=*+-_.,:!?()/~'%");

        asHclient.get(url_encoded_string, params, new AsyncHttpResponseHandler() {


            @Override
            public void onStart() {
                progress = ProgressDialog.show(getActivity(), "Clock In", "Please wait...", true, true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {


                try {
                    String s = new String(responseBody, "UTF-8");
                    Log.d("Webservices", s);

                    JSONObject j1 = new JSONObject(s);

                    String status = j1.getString("status");

                    if (status.equalsIgnoreCase("true")) {
                        SharedPreferences.Editor editor = getActivity().getSharedPreferences("com.ellavio.nemt_disptach_hospic", Context.MODE_PRIVATE).edit();
                        editor.putBoolean("UserClockIn", true);
                        editor.putLong("UserClockInTime", new Date().getTime());
                        editor.commit();

                        checkInCheckOutButton.setImageResource(R.drawable.clock_in);
                        checkInTimeTV.setText("Clock Out");

                    }


                } catch (Exception ex) {
                    ex.printStackTrace();
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                   Throwable error) {
                if (getActivity() == null) return;
                Context context = getActivity().getApplicationContext();

                Toast.makeText(context, "Internet/Domain Issue.Try Again! Cant recive Message ", Toast.LENGTH_LONG).show();


                error.printStackTrace(System.out);
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
            }

            @Override
            public void onFinish() {
                if (progress.isShowing()) {
                    progress.dismiss();
                }

            }

        });
    }


    //clock out start

    public void doGetClockOut() {
        // Like doGetClockIn but for clock-out; here mileage and choice also go into the query
        // string raw, and the following encode escapes them, so a space in the entry becomes %20.
        // Success clears only the flag, and UserClockInTime keeps its old value until the next
        // clock-in overwrites it.
        UserDataSingleton us = UserDataSingleton.getInstance(getActivity());
        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("action", "clockout");
        params.put("driverID", us.drv_code);
        params.put("mileage", ed_ord.getText().toString());
        params.put("selected_value", SelectedValue);
        String url = "https://" + us.domain + "/android/driver_login.php?action=clockout&driverID=" + us.drv_code + "&mileage=" + ed_ord.getText().toString() + "&selected_value=" + SelectedValue;
        final String url_encoded_string = Uri.encode(url, "@#&=*+-_.,:!?()/~'%");
        asHclient.get(url_encoded_string, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progress = ProgressDialog.show(getActivity(), "Clock Out", "Please wait...", true, true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String s = new String(responseBody, "UTF-8");
                    Log.d("Webservices", s);
                    JSONObject j1 = new JSONObject(s);
                    String status = j1.getString("status");
                    if (status.equalsIgnoreCase("true")) {
                        SharedPreferences.Editor editor = getActivity().getSharedPreferences("com.ellavio.nemt_disptach_hospic", Context.MODE_PRIVATE).edit();
                        editor.putBoolean("UserClockIn", false);
                        editor.commit();
                        ed_ord.setText("");
                        checkInCheckOutButton.setImageResource(R.drawable.clock_out);
                        checkInTimeTV.setText("Clock In");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                   Throwable error) {
                if (getActivity() == null) return;
                Context context = getActivity().getApplicationContext();
                Toast.makeText(context, "Internet/Domain Issue.Try Again! Cant recive Message ", Toast.LENGTH_LONG).show();
                error.printStackTrace(System.out);
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
            }

            @Override
            public void onFinish() {
                if (progress.isShowing()) {
                    progress.dismiss();
                }
            }

        });
    }


    /**
     * Dialog-free clock-out for a showodometer of "0"; it sends only the action and the driver.
     */
    public void doGetClockOutPass() {
        UserDataSingleton us = UserDataSingleton.getInstance(getActivity());
        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("action", "clockout");
        params.put("driverID", us.drv_code);
        String url = "https://" + us.domain + "/android/driver_login.php?action=clockout&driverID=" + us.drv_code;
        final String url_encoded_string = Uri.encode(url, "@#&=*+-_.,:!?()/~'%");
        asHclient.get(url_encoded_string, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progress = ProgressDialog.show(getActivity(), "Clock Out", "Please wait...", true, true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String s = new String(responseBody, "UTF-8");
                    Log.d("Webservices", s);
                    JSONObject j1 = new JSONObject(s);
                    String status = j1.getString("status");
                    if (status.equalsIgnoreCase("true")) {
                        SharedPreferences.Editor editor = getActivity().getSharedPreferences("com.ellavio.nemt_disptach_hospic", Context.MODE_PRIVATE).edit();
                        editor.putBoolean("UserClockIn", false);
                        editor.commit();
                        // the odometer dialog may never have been opened on this path
                        if (ed_ord != null) {
                            ed_ord.setText("");
                        }
                        checkInCheckOutButton.setImageResource(R.drawable.clock_out);
                        checkInTimeTV.setText("Clock In");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                   Throwable error) {
                if (getActivity() == null) return;
                Context context = getActivity().getApplicationContext();
                Toast.makeText(context, "Internet/Domain Issue.Try Again! Cant recive Message ", Toast.LENGTH_LONG).show();
                error.printStackTrace(System.out);
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
            }

            @Override
            public void onFinish() {
                if (progress.isShowing()) {
                    progress.dismiss();
                }
            }

        });
    }


    /**
     * Opens the clock-in question dialog. Choosing anything other than "Yes" clocks in at once and
     * closes the dialog. "Yes" reveals the mileage row and, when ODOMETERIMAGESHOW is "1", the
     * photo row, leaving Update to validate and submit. Cancel only closes the dialog and sends no
     * request.
     */
    public void startDialogClockin() {

        Dropdialog = new Dialog(getActivity());
        Dropdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Dropdialog.setCanceledOnTouchOutside(false);

        Dropdialog.setContentView(R.layout.clockindropdown);
        // Makes sure the pictures folder exists for this dialog; the result is not checked.
        newdir.mkdirs();


        // A fresh converter per dialog; onActivityResult depends on it being set.
        rgBtoGRAY = new RGBtoGRAY();

        uploadReciptIB = Dropdialog.findViewById(R.id.uploadReciptIB);
        tv_question = Dropdialog.findViewById(R.id.tv_question);
        tv_question.setText("Is this your first clock in ?");
        cancel = Dropdialog.findViewById(R.id.cancel);
        update = Dropdialog.findViewById(R.id.upadte);
        ed_ord = Dropdialog.findViewById(R.id.edin_or);

        radioGroup = Dropdialog.findViewById(R.id.radio);
        odo_layout = Dropdialog.findViewById(R.id.odo_layout);
        pic_layout = Dropdialog.findViewById(R.id.pic_layout);


        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // find which radio button is selected
                RadioButton checkedRadioButton = Dropdialog.findViewById(checkedId);
                // The listener fires on each check change, so picking a non-Yes option sends the
                // request at once, without pressing Update.
                SelectedValue = checkedRadioButton.getText().toString();
                if ((SelectedValue.equalsIgnoreCase("Yes"))) {
                    if(ODOMETERIMAGESHOW.equalsIgnoreCase("1")){
                        pic_layout.setVisibility(View.VISIBLE);
                    }else{
                        pic_layout.setVisibility(View.GONE);
                    }
                    odo_layout.setVisibility(View.VISIBLE);

                } else {

                    pic_layout.setVisibility(View.GONE);
                    odo_layout.setVisibility(View.GONE);
                    doGetClockIn();
                    Dropdialog.dismiss();

                }
            }
        });

        uploadReciptIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a VM policy with no checks enabled and installs it, replacing any VM
                // policy set earlier in the process.
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                // Without camera permission, a tap only requests it; the driver must tap again
                // after granting.
                if (!Permissions.hasCameraPermissions(getActivity())) {
                    Permissions.getCameraPermissions(getActivity());
                } else {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Launches the camera only when some app can handle the capture intent;
                    // otherwise the tap does nothing.
                    if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                        startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                    }
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Dropdialog.dismiss();
            }
        });

        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The Yes path needs non-empty mileage and, when photos are required, a captured
                // photo. The upload is started before the clock-in, and both read the mileage
                // field when called, before the clock-in success clears it. Example: with
                // ODOMETERIMAGESHOW "0" and mileage "12345", the dialog closes and the clock-in is
                // sent with no upload.
                if (SelectedValue.equalsIgnoreCase("Yes")) {
                    if (ed_ord.getText().toString().length() > 0) {
                        if(ODOMETERIMAGESHOW.equalsIgnoreCase("1")){
                            if (photo != null) {

                                Dropdialog.dismiss();
                                doPostUploadRecipte("ClockIn");
                                doGetClockIn();

                            } else {
                                Toast.makeText(getActivity(), "Please Take a Picture ", Toast.LENGTH_LONG).show();

                            }
                        }else{
                            Dropdialog.dismiss();
                            doGetClockIn();
                        }
                    } else {
                        Toast.makeText(getActivity(), "Please enter the  mileage ", Toast.LENGTH_LONG).show();

                    }
                } else {
                    // Reached when Update is pressed with no choice yet (SelectedValue still
                    // empty) or with a non-Yes value; the clock-in is sent with that value.
                    doGetClockIn();
                    Dropdialog.dismiss();

                }

            }
        });
        Dropdialog.show();

    }

    /**
     * Same layout and flow as startDialogClockin, but with a clock-out question and clock-out
     * requests. Unlike clock-in, its camera button does not replace the StrictMode VM policy.
     */
    public void startDialogClockout() {
        Dropdialog = new Dialog(getActivity());
        Dropdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Dropdialog.setCanceledOnTouchOutside(false);

        Dropdialog.setContentView(R.layout.clockindropdown);
        newdir.mkdirs();

        rgBtoGRAY = new RGBtoGRAY();

        uploadReciptIB = Dropdialog.findViewById(R.id.uploadReciptIB);
        tv_question = Dropdialog.findViewById(R.id.tv_question);
        tv_question.setText("Are you clocking out for day ?");
        cancel = Dropdialog.findViewById(R.id.cancel);
        update = Dropdialog.findViewById(R.id.upadte);
        ed_ord = Dropdialog.findViewById(R.id.edin_or);
        radioGroup = Dropdialog.findViewById(R.id.radio);
        pic_layout = Dropdialog.findViewById(R.id.pic_layout);
        odo_layout = Dropdialog.findViewById(R.id.odo_layout);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // find which radio button is selected
                RadioButton checkedRadioButton = Dropdialog.findViewById(checkedId);
                SelectedValue = checkedRadioButton.getText().toString();
                if ((SelectedValue.equalsIgnoreCase("Yes"))) {
                    if(ODOMETERIMAGESHOW.equalsIgnoreCase("1")){
                        pic_layout.setVisibility(View.VISIBLE);
                    }else{
                        pic_layout.setVisibility(View.GONE);
                    }
                    odo_layout.setVisibility(View.VISIBLE);
                } else {
                    pic_layout.setVisibility(View.GONE);
                    odo_layout.setVisibility(View.GONE);
                    doGetClockOut();
                    Dropdialog.dismiss();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Dropdialog.dismiss();
            }
        });

        uploadReciptIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!Permissions.hasCameraPermissions(getActivity())) {
                    Permissions.getCameraPermissions(getActivity());
                } else {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                        startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                    }
                }
            }
        });

        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same validation order as clock-in: choice, then mileage, then photo when
                // required. Each failed check keeps the dialog open and shows a toast.
                if (SelectedValue.equalsIgnoreCase("Yes")) {

                    if (ed_ord.getText().toString().length() > 0) {
                        if(ODOMETERIMAGESHOW.equalsIgnoreCase("1")){
                            if (photo != null) {
                                Dropdialog.dismiss();
                                doPostUploadRecipte("ClockOut");
                                doGetClockOut();

                            } else {
                                Toast.makeText(getActivity(), "Please Take a Picture ", Toast.LENGTH_LONG).show();
                            }
                        }else{
                            Dropdialog.dismiss();
                            doGetClockOut();
                        }
                    } else {
                        Toast.makeText(getActivity(), "Please enter the  mileage ", Toast.LENGTH_LONG).show();

                    }
                } else {
                    doGetClockOut();
                    Dropdialog.dismiss();
                }
            }
        });
        Dropdialog.show();
    }


    /**
     * Requires a non-null photo, which both Update paths check before calling. The bitmap is
     * compressed to JPEG at quality 100 and base64-encoded with DEFAULT flags, which wrap lines.
     * It is then posted with the driver, the entry type ("ClockIn" or "ClockOut") and the mileage,
     * alongside the clock request on the same client and with no progress dialog.
     */
    public void doPostUploadRecipte(String Type) {
        UserDataSingleton us = UserDataSingleton.getInstance(getActivity());

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);

        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();

        params.put("driverID", us.drv_code);
        params.put("enter_type", Type);
        params.put("mileage", ed_ord.getText().toString());
        params.put("myFile", encodedImage);
        String url = "https://" + us.domain + "/android/odouploader.php";

        asHclient.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {


                try {
                    String s = new String(responseBody, "UTF-8");
                    Log.d("WebservicesODOMETER", s);

                    JSONObject j1 = new JSONObject(s);
                    String status = j1.getString("status");
                    // Only a "true" status resets the photo state. A false status keeps the photo,
                    // and a failed or unparseable response is only logged.
                    if (status.equalsIgnoreCase("true")) {
                        updatePayDetailes(true);

                    } else {
                        updatePayDetailes(false);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }


            }

            @Override
            public void onStart() {
                // called before request is started

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                   Throwable error) {
                error.printStackTrace(System.out);
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

            @Override
            public void onFinish() {

            }

        });
    }


    /**
     * On success it resets the camera button image, frees the bitmap's pixels with recycle and
     * clears photo, so the next dialog demands a fresh capture. On failure nothing changes.
     */
    private void updatePayDetailes(boolean isphototUploadSuccess) {
        if (isphototUploadSuccess) {
            uploadReciptIB.setImageResource(R.drawable.recipt_pic);
            photo.recycle();
            // File.delete removes a directory only when it is empty.
            newdir.delete();
            // Must be nulled after recycle, because a recycled bitmap can no longer be drawn or
            // compressed.
            photo = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any cancel or failure leaves photo as it was.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            // The capture intent passes no output file, so the camera returns a small bitmap in
            // the "data" extra.
            Bundle extras = data.getExtras();
            photo = (Bitmap) extras.get("data");

            // The button is given the bitmap as captured, before the converter passes below
            // reassign photo.
            uploadReciptIB.setImageBitmap(photo);


            // Five passes run in sequence, each taking the previous result. The final bitmap is
            // what doPostUploadRecipte encodes.
            photo = rgBtoGRAY.toGrayscale(photo);
            photo = rgBtoGRAY.toGrayscale(photo);
            photo = rgBtoGRAY.toGrayscale(photo);
            photo = rgBtoGRAY.toGrayscale(photo);
            photo = rgBtoGRAY.toGrayscale(photo);

        }
    }


}
