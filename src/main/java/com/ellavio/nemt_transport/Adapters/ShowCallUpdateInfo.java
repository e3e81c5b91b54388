/*
 * Shows a dialog that moves the trip held by CallDetailSingleton to its next status, and sends
 * that change to the driver's domain server. The constructor captures the trip model; showDialog
 * inflates the layout, and initView shows only the radio option that fits the trip's current
 * status and preselects its code in callUpdateStatus. The listeners from initActions then either
 * open SignatureActivity for the pick-up code 6 or send doGetUpdateCallStatus; the cancel-trip
 * button first asks for a reason and then sends doGetUpdateCancelStatus. Both requests share the
 * progress dialog and finish the host activity when the server answers with status true.
 * showDialog must run before either request method, since they read the dialog's views and the
 * progress field.
 */
package com.ellavio.nemt_transport.Adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ellavio.nemt_transport.Activities.SchedualDetailActivity;
import com.ellavio.nemt_transport.Activities.SignatureActivity;
import com.ellavio.nemt_transport.DataModels.SchedualListMangerDataModel.SchedualListManger;
import com.ellavio.nemt_transport.DataModels.SchedualListMangerDataModel.SchedualObjectDataModel;
import com.ellavio.nemt_transport.R;
import com.ellavio.nemt_transport.SingletonClasses.CallDetailSingleton;
import com.ellavio.nemt_transport.SingletonClasses.UserDataSingleton;
import com.ellavio.nemt_transport.WebserviceManger.AsyncHttpClient;
import com.ellavio.nemt_transport.WebserviceManger.AsyncHttpResponseHandler;
import com.ellavio.nemt_transport.WebserviceManger.RequestParams;
import com.ellavio.nemt_transport.fcm.UserSessionManager;

import org.apache.http.Header;
import org.apache.http.client.params.ClientPNames;
import org.json.JSONObject;

public class ShowCallUpdateInfo {

    /**
     * Root of the inflated call_status_update_alert layout; every view field below is looked up
     * inside it by initView.
     */
    private View CallStatusView = null;
    private Button callAcknowledgeButton;
    /**
     * callCancelButtontrip is the cancel-trip button that initView shows only when the current
     * status is "10"; callCancelButton just closes the dialog.
     */
    private Button callCancelButton; private Button callCancelButtontrip;
    /**
     * etStartmilage holds the start mileage typed at pick-up and startMilage is its heading; the
     * two are always shown or hidden together. ed_reason takes the text for a trip cancellation.
     */
    private EditText commentsBoxET, etStartmilage,ed_reason; TextView startMilage;
    private RadioGroup callStatusRadioGroup;
    private CheckBox paperWorkCheckBox, personalBelongingsCheckBox, medicationCheckBox;
    private RadioButton radio_notGoing, radio_notAtHome, radio_arrivedpickup, radio_arrived, radio_picked, radio_enroute, radio_tripCancle,arrived_atdropoff;

    /**
     * Created unshown in showDialog, and replaced in onStart by the dialog that
     * ProgressDialog.show returns; the response callbacks dismiss whichever instance is current.
     */
    private ProgressDialog progress;
    private SchedualListManger schedualListManger;
    /**
     * Shared by doGetUpdateCallStatus and doGetUpdateCancelStatus; each of them turns URL encoding
     * off on it before sending.
     */
    private AsyncHttpClient asHclient =  new AsyncHttpClient();
    private CallDetailSingleton callDetailSingleton ;
    private SchedualObjectDataModel schedualObjectDataModel ;
    /**
     * Status code sent as tripstatus. The constructor sets 13, initView overwrites it to match the
     * current status, and the radio listener changes it when the driver picks another option.
     */
    private int callUpdateStatus;
    private Context context;
    private Activity activity;
    private LinearLayout layout_reason;
    private AlertDialog.Builder alerView;
    public AlertDialog alert;
    /**
     * Stays false until the first tap on the cancel-trip button, so only the second and later taps
     * can submit a cancellation.
     */
    boolean ReasonCheck=false;
    /**
     * "yes" or "no" flags from the three checklist boxes, set when the driver acknowledges with
     * code 6. They start as "no", and doGetUpdateCallStatus puts them in the URL whatever the code
     * is.
     */
    private String paperWorkStr="no", personalBelonggingsStr="no", mediacationStr = "no";
    private LinearLayout pickedStatusOptionsLinearLayout ;
    UserSessionManager um;
    /**
     * Session setting read in initView. The value "0" hides the mileage field and skips the
     * mileage check on acknowledge.
     */
    String showodometer="";

    /**
     * Keeps the trip model reference that the singleton returns at construction time, so a model
     * the singleton holds later is not seen here.
     */
    public ShowCallUpdateInfo(Context context, Activity activity) {
        callDetailSingleton = CallDetailSingleton.getInstance();
        schedualObjectDataModel = callDetailSingleton.getSchedualObjectDataModel();
        // 13 is the same code the en-route radio maps to; it stays in place when the trip status
        // matches none of the four cases in initView.
        callUpdateStatus = 13;
        this.activity = activity;
        this.context = context;
        um = new UserSessionManager();
    }

    /**
     * The order matters: the views are looked up in initView before initActions attaches listeners
     * to them, and the layout is fully set up before it goes into the AlertDialog. alert is
     * public, so it can be dismissed from outside as well.
     */
    public void showDialog() {
        final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        CallStatusView = layoutInflater.inflate(R.layout.call_status_update_alert, null);
        // progress must be non-null and not showing, because the onStart callbacks only create the
        // visible dialog under that condition.
        progress = new ProgressDialog(activity);
        initView();
        initActions();
        alerView=new AlertDialog.Builder(activity);
        alerView.setView(CallStatusView);
        alert=alerView.create();
        alert.show();
    }

    /**
     * Four separate checks on the trip's status string. Each one hides the options that do not
     * apply, checks the one next step and sets the matching code. For example, status "13" leaves
     * only arrived-at-pickup visible and checked, and callUpdateStatus becomes 10.
     * schedualObjectDataModel.status must be non-null, because equalsIgnoreCase is called on it.
     */
    private void initView() {

        // Read once here; the acknowledge listener also uses it later to decide whether mileage is
        // required.
        showodometer = um.getmsg(context,"showodometer");
        ed_reason = CallStatusView.findViewById(R.id.ed_reason);
        pickedStatusOptionsLinearLayout = CallStatusView.findViewById(R.id.pickedStatusOptionsLinearLayout);
        layout_reason = CallStatusView.findViewById(R.id.layout_reason);
        callStatusRadioGroup = CallStatusView.findViewById(R.id.callStatusRadioGroup);
        radio_arrived = CallStatusView.findViewById(R.id.radio_arrived);
        radio_picked = CallStatusView.findViewById(R.id.radio_picked);
        radio_notAtHome = CallStatusView.findViewById(R.id.radio_notAtHome);
        radio_notGoing = CallStatusView.findViewById(R.id.radio_notGoing);
        radio_tripCancle = CallStatusView.findViewById(R.id.radio_tripCancle);
        radio_arrivedpickup= CallStatusView.findViewById(R.id.radio_arrivedatpickup);
        radio_enroute = CallStatusView.findViewById(R.id.radio_enroute);arrived_atdropoff= CallStatusView.findViewById(R.id.radio_arrivedatdropoff);
        commentsBoxET = CallStatusView.findViewById(R.id.commentsBoxET);
        etStartmilage = CallStatusView.findViewById(R.id.startmilage);
        startMilage= CallStatusView.findViewById(R.id.startmilageHeading);
        paperWorkCheckBox = CallStatusView.findViewById(R.id.paperWorkCheckBox);
        personalBelongingsCheckBox = CallStatusView.findViewById(R.id.personalBelongingsCheckBox);
        medicationCheckBox = CallStatusView.findViewById(R.id.medicationCheckBox);
        callAcknowledgeButton = CallStatusView.findViewById(R.id.callAcknowledgeButton);
        callCancelButton = CallStatusView.findViewById(R.id.callCancelButton);
        callCancelButtontrip = CallStatusView.findViewById(R.id.callCancelButtontrip);
        // Status "5" offers only en route, with code 13, and hides the mileage field.
        if(schedualObjectDataModel.status.equalsIgnoreCase("5"))
        {
            radio_tripCancle.setVisibility(View.GONE);
            radio_notGoing.setVisibility(View.GONE);
            radio_notAtHome.setVisibility(View.GONE);
            radio_picked.setVisibility(View.GONE);
            radio_arrivedpickup.setVisibility(View.GONE);
            arrived_atdropoff.setVisibility(View.GONE);
            radio_enroute.setVisibility(View.VISIBLE);
            // These setChecked calls run before initActions attaches the RadioGroup listener, so
            // they do not fire it; this is why each case sets callUpdateStatus directly.
            radio_enroute.setChecked(true);
            radio_tripCancle.setChecked(false);
            radio_notGoing.setChecked(false);
            radio_notAtHome.setChecked(false);
            radio_picked.setChecked(false);
            radio_arrivedpickup.setChecked(false);   arrived_atdropoff.setChecked(false);
            callUpdateStatus=13;
            etStartmilage.setVisibility(View.GONE); startMilage.setVisibility(View.GONE);
        }
        if(schedualObjectDataModel.status.equalsIgnoreCase("13"))
        {
            radio_picked.setVisibility(View.GONE);
            radio_tripCancle.setVisibility(View.GONE);
            radio_notGoing.setVisibility(View.GONE);
            radio_notAtHome.setVisibility(View.GONE);
            radio_enroute.setChecked(false);radio_arrivedpickup.setChecked(true);
            radio_arrivedpickup.setVisibility(View.VISIBLE);
            radio_enroute.setVisibility(View.GONE);arrived_atdropoff.setVisibility(View.GONE);
            etStartmilage.setVisibility(View.GONE); startMilage.setVisibility(View.GONE);
            callUpdateStatus=10;
        }
        // Status "10" offers only picked, with code 6, and also shows the pick-up checklist and
        // the cancel-trip button.
        if(schedualObjectDataModel.status.equalsIgnoreCase("10"))
        {
            radio_picked.setVisibility(View.VISIBLE);
            radio_arrivedpickup.setChecked(false);radio_picked.setChecked(true);
            radio_tripCancle.setVisibility(View.GONE);
            radio_notGoing.setVisibility(View.GONE);
            radio_notAtHome.setVisibility(View.GONE);
            radio_arrivedpickup.setVisibility(View.GONE);
            radio_enroute.setVisibility(View.GONE);arrived_atdropoff.setVisibility(View.GONE);
            // The comparison ignores case. Any value other than "0" shows the mileage field, and
            // the acknowledge listener then requires it.
            if(showodometer.equalsIgnoreCase("0"))
            {
                etStartmilage.setVisibility(View.GONE); startMilage.setVisibility(View.GONE);
            }
            else
            {
                etStartmilage.setVisibility(View.VISIBLE); startMilage.setVisibility(View.VISIBLE);
            }

            callUpdateStatus=6;
            pickedStatusOptionsLinearLayout.setVisibility(View.VISIBLE);
            callCancelButtontrip.setVisibility(View.VISIBLE);
        }
        // Status "6" offers only arrived at dropoff and sets code 12.
        if(schedualObjectDataModel.status.equalsIgnoreCase("6"))
        {
            radio_tripCancle.setVisibility(View.GONE);
            radio_notGoing.setVisibility(View.GONE);
            radio_notAtHome.setVisibility(View.GONE);
            radio_picked.setVisibility(View.GONE);
            radio_picked.setChecked(false);
            radio_notAtHome.setChecked(false);
            radio_notGoing.setChecked(false);
            radio_tripCancle.setChecked(false);
            arrived_atdropoff.setChecked(true);
            radio_enroute.setVisibility(View.GONE);arrived_atdropoff.setVisibility(View.VISIBLE);
            radio_arrivedpickup.setVisibility(View.GONE);
            etStartmilage.setVisibility(View.GONE); startMilage.setVisibility(View.GONE);
            callUpdateStatus=12;
        }
    }

    private void initActions() {
        callStatusRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps each radio id to its code: en route 13, trip cancel 3, arrived at pickup
                // 10, not going 8, not at home 7, picked 6, arrived at dropoff 12. Only arrived at
                // pickup shows the checklist layout; the other options hide it. An id not listed
                // leaves the code unchanged.
                switch (checkedId) {
                    case R.id.radio_enroute:
                        callUpdateStatus = 13;
                        break;
                    case R.id.radio_tripCancle:
                        pickedStatusOptionsLinearLayout.setVisibility(View.GONE);
                        callUpdateStatus = 3;
                        break;
                    case R.id.radio_arrivedatpickup:
                        callUpdateStatus = 10;
                        pickedStatusOptionsLinearLayout.setVisibility(View.VISIBLE);
                        break;
                    case R.id.radio_notGoing:
                        callUpdateStatus = 8;
                        pickedStatusOptionsLinearLayout.setVisibility(View.GONE);
                        break;
                    case R.id.radio_notAtHome:
                        callUpdateStatus = 7;
                        pickedStatusOptionsLinearLayout.setVisibility(View.GONE);
                        break;
                    case R.id.radio_picked:
                        callUpdateStatus = 6;
                        pickedStatusOptionsLinearLayout.setVisibility(View.GONE);
                        break;
                    case R.id.radio_arrivedatdropoff:
                        callUpdateStatus = 12;
                        pickedStatusOptionsLinearLayout.setVisibility(View.GONE);
                        break;
                }
            }
        });

        callAcknowledgeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 6 does not call the server from here. It opens SignatureActivity and passes
                // the checklist and mileage as extras; every other code closes the dialog and
                // sends the update request.
                if(callUpdateStatus==6)
                {
                    final UserDataSingleton userDataSingleton = UserDataSingleton.getInstance(activity);
                    // The checkbox states are copied into the string fields so that the extras
                    // below, and any later doGetUpdateCallStatus, use the same values.
                    if(paperWorkCheckBox.isChecked()){paperWorkStr="yes";}else{paperWorkStr="no";}
                    if(personalBelongingsCheckBox.isChecked()){personalBelonggingsStr="yes";}else{personalBelonggingsStr="no";}
                    if(medicationCheckBox.isChecked()){mediacationStr="yes";}else{mediacationStr="no";}
                    // With the odometer off, the mileage check is skipped, and the startMilage
                    // extra carries whatever text is in the hidden field.
                    if(showodometer.equalsIgnoreCase("0")) {
                        alert.dismiss();
                        Intent intent = new Intent(activity, SignatureActivity.class);
                        intent.putExtra("DriverId", userDataSingleton.drv_code);
                        intent.putExtra("DomainUrl", userDataSingleton.domain);
                        intent.putExtra("TripId", schedualObjectDataModel.tdid);
                        intent.putExtra("Status", "Pick");
                        intent.putExtra("paperwork", paperWorkStr);
                        intent.putExtra("personal_belonging", personalBelonggingsStr);
                        intent.putExtra("medication", mediacationStr);
                        intent.putExtra("startMilage", etStartmilage.getText().toString());
                        activity.startActivity(intent);
                        // Finishing the host activity after starting the signature screen takes it
                        // off the back stack.
                        activity.finish();
                    }
                    else {
                        // Only emptiness is checked; any non-empty text is passed on as typed.
                        // When the field is empty, the dialog stays open so the driver can fill it
                        // in.
                        if (!etStartmilage.getText().toString().isEmpty()) {
                            alert.dismiss();
                            Intent intent = new Intent(activity, SignatureActivity.class);
                            intent.putExtra("DriverId", userDataSingleton.drv_code);
                            intent.putExtra("DomainUrl", userDataSingleton.domain);
                            intent.putExtra("TripId", schedualObjectDataModel.tdid);
                            intent.putExtra("Status", "Pick");
                            intent.putExtra("paperwork", paperWorkStr);
                            intent.putExtra("personal_belonging", personalBelonggingsStr);
                            intent.putExtra("medication", mediacationStr);
                            intent.putExtra("startMilage", etStartmilage.getText().toString());
                            activity.startActivity(intent);
                            activity.finish();
                        }
                        else
                        {
                            // The dialog is not dismissed here, so the driver can type the mileage
                            // and tap again.
                            Toast.makeText(activity,"You must enter start mileage",  Toast.LENGTH_LONG).show();
                        }
                    }
                }
                else {
                    // The dialog closes before the request starts; the result is shown through the
                    // progress dialog and toasts.
                    alert.dismiss();
                    doGetUpdateCallStatus();
                }

            }
        });

        // Closes the dialog without sending anything; callUpdateStatus and the checklist fields
        // keep their values.
        callCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
        callCancelButtontrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap only reveals the reason field; later taps submit the cancellation
                layout_reason.setVisibility(View.VISIBLE);
                if(ReasonCheck) {
                    // The trimmed reason must be at least two characters: "no" passes, while "x"
                    // or "  x " fails. On failure the dialog stays open and ReasonCheck stays
                    // true, so the next tap checks again.
                    if (ed_reason.getText().toString().trim().length() > 1) {
                        alert.dismiss();
                        doGetUpdateCancelStatus();
                    } else {
                        Toast.makeText(activity, "Please enter trip cancellation reason ", Toast.LENGTH_LONG).show();
                    }
                }
                // This is set after the check, so the tap that first reveals the reason field
                // never submits.
                ReasonCheck=true;
            }
        });

    }

    /**
     * Sends callUpdateStatus for the current trip as a GET to the domain's driver_schedule.php,
     * with the same values both in the query string and in params. A response with status true
     * finishes the host activity; any other result leaves it open with an error toast.
     */
    public void doGetUpdateCallStatus() {


        final UserDataSingleton userDataSingleton = UserDataSingleton.getInstance(activity);




        asHclient.setURLEncodingEnabled(false);


        // params repeat the query values. The checklist and mileage are added to params only for
        // code 6, while the URL carries the checklist flags for every code but never the mileage.
        RequestParams params = new RequestParams();
        params.put("action", "updateCurrentTrip_Status");
        params.put("driverID", userDataSingleton.drv_code);
        params.put("tripID", schedualObjectDataModel.tdid);
        // For example, a dialog opened on status "13" and acknowledged unchanged sends tripstatus
        // 10.
        params.put("tripstatus", callUpdateStatus);
        params.put("comments", commentsBoxET.getText().toString());
        if(callUpdateStatus==6){
            params.put("paperwork", paperWorkStr);
            params.put("personal_belonging", personalBelonggingsStr);
            params.put("medication", mediacationStr);
            params.put("startMilage", etStartmilage.getText().toString());
        }

        // URL encoding is off in the client, so the URL is encoded here. The allowed characters
        // keep the scheme, path and query separators intact while escaping the rest. The comments
        // are encoded whole first, so whatever the driver types stays one value.
        String targetURL=Uri.encode("https://" +userDataSingleton.domain +"/android/driver_schedule.php?action=updateCurrentTrip_Status&driverID="+userDataSingleton.drv_code+"&tripID="+ schedualObjectDataModel.tdid + "&tripstatus="+callUpdateStatus
                + "&comments=" + Uri.encode(commentsBoxET.getText().toString())+ "&paperwork="+ paperWorkStr+"&personal_belonging="+personalBelonggingsStr+"&medication="+mediacationStr, "@#&=*+-_.,:!?()/~'%");



        // Responses arrive through the anonymous handler; onFinish, onRetry and onProgress do
        // nothing.
        asHclient.get(targetURL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // The guard keeps a second progress dialog from being stacked when one is already
                // visible. It also relies on showDialog having created progress.
                if(progress!=null && !progress.isShowing())
                {
                    progress = ProgressDialog.show(activity, "Updating List", "Please wait...", true, false);
                }

            }
            public void onFinish() {}

            @Override
            public void onRetry(int retryNo) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                JSONObject jsonRes;
                try {
                    String response = new String(responseBody, "UTF-8");
                     Log.d("WebservicesStatusChnage", response);
                    jsonRes = new JSONObject(response);

                    // getString returns the value as text, so both the JSON string "true" and the
                    // boolean true pass here. A missing status key throws JSONException. The catch
                    // below dismisses the progress dialog and tells the driver it was not updated.
                    if (jsonRes.getString("status").equalsIgnoreCase("true")) {
                        // Resets the static CheckCurrentTripstatus flag on SchedualDetailActivity
                        // before this activity finishes.
                        SchedualDetailActivity.CheckCurrentTripstatus=false;
                        Toast.makeText(activity, "Call status updated.", Toast.LENGTH_LONG).show();
                        if(progress.isShowing()){progress.dismiss();}
                        activity.finish();
                    } else {
                        // A status other than true closes the progress dialog but leaves the
                        // activity open, so the driver can go back and refresh.
                        if(progress.isShowing()){progress.dismiss();}
                        Toast.makeText(activity, "Call status not updated.Kindly go back and refresh call schedule list", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {if(progress.isShowing()){progress.dismiss();}
                    e.printStackTrace();
                    Toast.makeText(activity, "Call status not updated.Kindly go back and refresh call schedule list", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Failure path of the client: the progress dialog closes, and the toast uses the
                // application context.
                if(progress.isShowing()){progress.dismiss();}
                Toast.makeText(activity.getApplicationContext(), "Internet/Domain Issue.Try Again! ", Toast.LENGTH_LONG).show();
                error.printStackTrace(System.out);
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
            }
        });
    }
    /**
     * Cancels the current trip by sending the fixed code 3, the same code the trip-cancel radio
     * maps to. The reason goes only in params, and the query string carries the driver, trip and
     * status. The response handling matches doGetUpdateCallStatus, except for the success message.
     */
    public void doGetUpdateCancelStatus() {


        final UserDataSingleton userDataSingleton = UserDataSingleton.getInstance(activity);



        asHclient.setURLEncodingEnabled(false);


        RequestParams params = new RequestParams();
        params.put("action", "updateCurrentTrip_Status");
        params.put("driverID", userDataSingleton.drv_code);
        params.put("tripID", schedualObjectDataModel.tdid);
        // The same trimmed text that the cancel-trip listener has checked for length.
        params.put("cancell_reason", ed_reason.getText().toString().trim());
        params.put("tripstatus", "3");

        // Encoded by hand with the same allowed characters as the status update, since encoding is
        // off on the shared client.
        String targetURL=Uri.encode("https://" +userDataSingleton.domain +"/android/driver_schedule.php?action=updateCurrentTrip_Status&driverID="+userDataSingleton.drv_code+"&tripID="+ schedualObjectDataModel.tdid + "&tripstatus=3", "@#&=*+-_.,:!?()/~'%");



        asHclient.get(targetURL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                if(progress!=null && !progress.isShowing())
                {
                    progress = ProgressDialog.show(activity, "Updating List", "Please wait...", true, false);
                }

            }
            public void onFinish() {}

            @Override
            public void onRetry(int retryNo) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                JSONObject jsonRes;
                try {
                    String response = new String(responseBody, "UTF-8");
                    Log.d("WebservicesStatusChnage", response);
                    jsonRes = new JSONObject(response);

                    if (jsonRes.getString("status").equalsIgnoreCase("true")) {
                        Toast.makeText(activity, "Trip is cancelled successfully ", Toast.LENGTH_LONG).show();
                        if(progress.isShowing()){progress.dismiss();}
                        // The host activity is finished only when the server confirms; other
                        // outcomes keep it open with a toast.
                        activity.finish();
                    } else {
                        if(progress.isShowing()){progress.dismiss();}
                        Toast.makeText(activity, "Call status not updated.Kindly go back and refresh call schedule list", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {if(progress.isShowing()){progress.dismiss();}
                    e.printStackTrace();
                    Toast.makeText(activity, "Call status not updated.Kindly go back and refresh call schedule list", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if(progress.isShowing()){progress.dismiss();}
                // Shows the throwable's own message instead of a fixed text.
                Toast.makeText(activity.getApplicationContext(), " " + error.getMessage(), Toast.LENGTH_LONG).show();
                error.printStackTrace(System.out);
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
            }
        });
    }

    /**
     * Fetches the driver's pending schedule list with its own client, which allows circular
     * redirects. On status true it stores the list and, after a delay, confirms the update, opens
     * the signature screen for code 6 and finishes the activity. Unlike the update methods, it
     * builds its URL without Uri.encode.
     */
    public void doGetCallCurrentList() {
        final UserDataSingleton userDataSingleton = UserDataSingleton.getInstance(context);

        AsyncHttpClient client = new AsyncHttpClient();
        // Sets the Apache HttpClient parameter that lets a redirect chain visit the same URL more
        // than once.
        client.getHttpClient().getParams().setParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);
        client.setURLEncodingEnabled(false);

        RequestParams params = new RequestParams();
        params.put("action","getPendingSchedule_List");
        params.put("driverID", userDataSingleton.drv_code);



        client.get("https://" + userDataSingleton.domain + "/android/driver_schedule.php?action=getPendingSchedule_List&driverID=" + userDataSingleton.drv_code, params, new AsyncHttpResponseHandler() {

           @Override
           public void onStart() {
           }

           public void onFinish() {}

           @Override
           public void onRetry(int retryNo) {
           }

           @Override
           public void onSuccess(int statusCode, Header[] headers,
                                 byte[] responseBody) {
               String response = null;
               JSONObject jsonRes = null;
               try {
                   response = new String(responseBody, "UTF-8");
                   Log.d("Webservices", response);
                   jsonRes = new JSONObject(response);


                   if (jsonRes.getString("status").equalsIgnoreCase("true")) {
                       updateCallList(jsonRes , true);

                          // new Handler() binds to the Looper of the calling thread, and the
                          // Runnable runs 9000 ms, that is 9 seconds, after the list is stored.
                          new Handler().postDelayed(new Runnable() {
                              @Override
                              public void run() {
                                  Toast.makeText(activity, "Call status updated.", Toast.LENGTH_LONG).show();
                                  if(progress.isShowing()){progress.dismiss();}
                                  // This path passes only the driver, domain, trip and status
                                  // extras, without the checklist or mileage.
                                  if(callUpdateStatus==6) {
                                      Intent intent = new Intent(activity, SignatureActivity.class);
                                      intent.putExtra("DriverId", userDataSingleton.drv_code);
                                      intent.putExtra("DomainUrl", userDataSingleton.domain);
                                      intent.putExtra("TripId",schedualObjectDataModel.tdid);
                                      intent.putExtra("Status","Pick");
                                      activity.startActivity(intent);
                                  }
                                  activity.finish();
                              }
                          },9000);



                   } else {

                       // A status other than true still builds the list manager from the response,
                       // but shows nothing and does not finish the activity.
                       updateCallList(jsonRes , false);
                   }
               } catch (Exception e) {
                   e.printStackTrace();
               }
           }

           @Override
           public void onFailure(int statusCode, Header[] headers,
                                 byte[] responseBody, Throwable error) {


               error.printStackTrace(System.out);
           }

           @Override
           public void onProgress(int bytesWritten, int totalSize) {
           }
       });
    }

    /**
     * Replaces schedualListManger with one built from the response and the stored context; both
     * branches pass the same arguments.
     */
    private void updateCallList(JSONObject jsonRes, boolean httpResStatus) {

        if(httpResStatus) {
            schedualListManger = new SchedualListManger(jsonRes , context , false);
        } else {
            schedualListManger = new SchedualListManger(jsonRes , context, false);
        }

    }

}
