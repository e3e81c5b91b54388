/*
 * Shows the details of one scheduled trip and lets the driver acknowledge it, deny it or move it
 * forward. The trip is read from the model held by CallDetailSingleton. onCreate binds the views,
 * wires the listeners, fills in the text and then hides buttons based on the trip status and the
 * clock-in flag. Acknowledge and deny send a GET to driver_schedule.php on the user's domain and
 * close the screen when the JSON reply has status "true". For status 12 the update button opens a
 * drop dialog that asks for the end mileage and hands the trip to SignatureActivity.
 */
package com.ellavio.nemt_transport.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellavio.nemt_transport.Adapters.ShowCallUpdateInfo;
import com.ellavio.nemt_transport.DataModels.SchedualListMangerDataModel.SchedualObjectDataModel;
import com.ellavio.nemt_transport.R;
import com.ellavio.nemt_transport.SingletonClasses.CallDetailSingleton;
import com.ellavio.nemt_transport.SingletonClasses.UserDataSingleton;
import com.ellavio.nemt_transport.WebserviceManger.AsyncHttpClient;
import com.ellavio.nemt_transport.WebserviceManger.AsyncHttpResponseHandler;
import com.ellavio.nemt_transport.WebserviceManger.RequestParams;
import com.ellavio.nemt_transport.fcm.UserSessionManager;

import org.apache.http.Header;
import org.json.JSONObject;

public class SchedualDetailActivity extends Activity {
    private TextView
            precollectedamountvv, bev, tripnumberv, itemsv, payment_modv,
            precollectedamountv, crew_teamv, teamv,
            waittimev, billingtypev, patient_heightv, swcv, onv, wcnv,
            sd_callIdTV,
            sd_loadedMilesTV,
            sd_tripTypeTV,
            sd_tripDateTV,
            sd_clientNameTV,
            sd_pickupTimeTV,
            sd_clientLocationTV,
            sd_clientAddressTV,
            sd_clientPhoneTV,
            sd_pickupPhoneTV, pickupInstrTV, appointment_TimeTV,
            sd_dropTimeTV,
            sd_dropLocationTV,
            sd_dropAddressTV,
            sd_destinationPhoneTV,
            sd_dropInstrTV,
            sd_weightTV,
            sd_vehiclePrefTV,
            sd_tripremarksTV;

    private Button callAcknowledgeButton, callCancelButton, callUpdateButton;
    /**
     * The model is read when the activity object is built, before onCreate. Every method here
     * works on whatever trip the singleton held at that moment.
     */
    private CallDetailSingleton callDetailSingleton = CallDetailSingleton.getInstance();
    private SchedualObjectDataModel schedualObjectDataModel = callDetailSingleton.getSchedualObjectDataModel();
    private ProgressDialog progress;
    private AsyncHttpClient asHclient = new AsyncHttpClient();
    /**
     * Stays "" until initView loads it from UserSessionManager. A value of "0" turns off the
     * odometer input in the drop dialog.
     */
    String  showodometer = "";
    public static boolean CheckCurrentTripstatus = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_schedual_detail_screen);
        // Order matters: initView assigns every view field, and the three calls after it
        // dereference those fields.
        initView();
        initActions();
        updateView();
        checkCallStatus();
        // Created after the listeners are wired, but before any click can reach a request. The
        // request handlers still check it for null.
        progress = new ProgressDialog(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    private void initView() {
        // Field um is declared further down. Only the "showodometer" value it returns is used, and
        // only by DropODOMeterDialog.
        um = new UserSessionManager();
        showodometer = um.getmsg(getApplicationContext(),"showodometer");
        precollectedamountvv = findViewById(R.id.precollectedamountvv);
        bev = findViewById(R.id.bev);
        tripnumberv = findViewById(R.id.tripnumberv);
        itemsv = findViewById(R.id.itemsv);
        payment_modv = findViewById(R.id.payment_modv);
        precollectedamountv = findViewById(R.id.precollectedamountv);
        billingtypev = findViewById(R.id.billingtypev);
        patient_heightv = findViewById(R.id.patient_heightv);
        teamv = findViewById(R.id.teamv);
        waittimev = findViewById(R.id.waittimev);
        crew_teamv = findViewById(R.id.crew_teamv);
        sd_callIdTV = findViewById(R.id.sd_callIdTV);
        sd_loadedMilesTV = findViewById(R.id.sd_loadedMilesTV);
        sd_tripTypeTV = findViewById(R.id.sd_tripTypeTV);
        sd_tripDateTV = findViewById(R.id.sd_tripDateTV);
        sd_clientNameTV = findViewById(R.id.sd_clientNameTV);
        sd_pickupTimeTV = findViewById(R.id.sd_pickupTimeTV);
        sd_clientLocationTV = findViewById(R.id.sd_clientLocationTV);
        sd_clientAddressTV = findViewById(R.id.sd_clientAddressTV);
        sd_clientPhoneTV = findViewById(R.id.sd_clientPhoneTV);
        sd_pickupPhoneTV = findViewById(R.id.sd_pickupPhoneTV);
        pickupInstrTV = findViewById(R.id.pickupInstrTV);
        appointment_TimeTV = findViewById(R.id.appointment_TimeTV);
        sd_dropTimeTV = findViewById(R.id.sd_dropTimeTV);
        sd_dropLocationTV = findViewById(R.id.sd_dropLocationTV);
        sd_dropAddressTV = findViewById(R.id.sd_dropAddressTV);
        sd_destinationPhoneTV = findViewById(R.id.sd_destinationPhoneTV);
        sd_dropInstrTV = findViewById(R.id.sd_dropInstrTV);
        sd_weightTV = findViewById(R.id.sd_weightTV);
        sd_vehiclePrefTV = findViewById(R.id.sd_vehiclePrefTV);
        sd_tripremarksTV = findViewById(R.id.sd_tripremarksTV);
        swcv = findViewById(R.id.swcv);
         onv = findViewById(R.id.onv);
         wcnv = findViewById(R.id.wcnv);
        callAcknowledgeButton = findViewById(R.id.callAcknowledgeButton);
        callCancelButton = findViewById(R.id.callCancelButton);
        callUpdateButton = findViewById(R.id.callUpdateButton);
        // These row containers let updateView hide a label and its value together.
        patient_heightv_layout = findViewById(R.id.patient_heightv_layout);
        sd_weightTV_layout = findViewById(R.id.sd_weightTV_layout);
        layout_payment_modv = findViewById(R.id.layout_payment_modv);
        layout_precollectedamountv = findViewById(R.id.layout_precollectedamountv);
        layout_precollectedamountvv = findViewById(R.id.layout_precollectedamountvv);
        layout_swcv = findViewById(R.id.layout_swcv);

    }

    private void initActions() {
        callAcknowledgeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The string is sent to the server as the "action" parameter. Acknowledge and deny
                // share one request method.
                doGetUpdateCallAckDeny("updateAcknowledge_status");
        }
        });
        callCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doGetUpdateCallAckDeny("denytrip_status");
            }
        });
        callUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Statuses 5, 2, 13, 10 and 6 open the ShowCallUpdateInfo dialog, and status 12
                // opens the drop-mileage dialog. Any other status, such as 9, makes the click do
                // nothing.
                if(schedualObjectDataModel.status.equalsIgnoreCase("5")||schedualObjectDataModel.status.equalsIgnoreCase("2")||schedualObjectDataModel.status.equalsIgnoreCase("13") ||schedualObjectDataModel.status.equalsIgnoreCase("10")||schedualObjectDataModel.status.equalsIgnoreCase("6")) {
                    ShowCallUpdateInfo shw = new ShowCallUpdateInfo(SchedualDetailActivity.this, SchedualDetailActivity.this);
                    shw.showDialog();
                } else if(schedualObjectDataModel.status.equalsIgnoreCase("12")){
                    DropODOMeterDialog();

                }

            }
        });

        sd_clientAddressTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Uses the pickup address without the room part as the navigation query. The
                    // catch keeps a missing navigation app from crashing the screen.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + schedualObjectDataModel.pck_add_withoutroom));
                    startActivity(intent);
                } catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

        sd_dropAddressTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Same as pickup navigation, but for the drop address without the room part.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + schedualObjectDataModel.drp_add_withoutroom));
                    startActivity(intent);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        sd_clientPhoneTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // ACTION_DIAL only opens the dialer with the number filled in; it places no
                    // call. Any failure is swallowed silently.
                    Intent phoneNum = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+schedualObjectDataModel.trip_tel));
                    startActivity(phoneNum);
                }catch(Exception ex){
                }
            }
        });

        sd_destinationPhoneTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Dials the destination phone number in the same way.
                    Intent phoneNum = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+schedualObjectDataModel.d_phnum));
                    startActivity(phoneNum);
                }catch(Exception ex){
                }
            }
        });

        sd_pickupPhoneTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Dials the pickup phone number in the same way.
                    Intent phoneNum = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+schedualObjectDataModel.pickup_tel));
                    startActivity(phoneNum);
                }catch(Exception ex){
                }
            }
        });
    }

    UserSessionManager um;
    LinearLayout patient_heightv_layout,sd_weightTV_layout,
            layout_payment_modv,layout_precollectedamountv,layout_precollectedamountvv,
            layout_swcv;
    /**
     * Copies model fields into the views and shows or hides rows. Several views are written twice,
     * and the later write wins.
     */
    private void updateView() {
        precollectedamountvv.setText(schedualObjectDataModel.precollectedamount);
        bev.setText(schedualObjectDataModel.bev);
        patient_heightv.setText(schedualObjectDataModel.patient_height);
        billingtypev.setText(schedualObjectDataModel.account_name);
        wcnv.setText(schedualObjectDataModel.wchair);
        onv.setText(schedualObjectDataModel.oxygen);
        swcv.setText(schedualObjectDataModel.dwchair);
        // A substring test, so any value containing "Yes" shows the weight row and hides the
        // height row. An empty value is shown as "No", and any other value is shown as it is.
        if (schedualObjectDataModel.wchair.contains("Yes")) {
            sd_weightTV_layout.setVisibility(View.VISIBLE);
            patient_heightv_layout.setVisibility(View.GONE);
        } else if(schedualObjectDataModel.wchair.isEmpty()){
            wcnv.setText("No");
        }
        // Oxygen containing "Yes" hides the row that holds swcv, the dwchair value. Empty oxygen
        // is shown as "No".
        if (schedualObjectDataModel.oxygen.contains("Yes")) {
            layout_swcv.setVisibility(View.GONE);
        } else if(schedualObjectDataModel.oxygen.isEmpty()){
            onv.setText("No");
        }
        // Account billing hides the three amount and payment rows. Their text is still set below,
        // just not visible.
        if (schedualObjectDataModel.billingtype.contains("Account")) {
            layout_precollectedamountvv.setVisibility(View.GONE);
            layout_precollectedamountv.setVisibility(View.GONE);
            layout_payment_modv.setVisibility(View.GONE);


        }

                precollectedamountv.setText(schedualObjectDataModel.Tobecollectedamount);
                String s=schedualObjectDataModel.payment_mod;
               // Any value containing "Creditcard" is replaced as a whole, so "Creditcard" is
               // shown as "Credit Card". Other modes are shown unchanged.
               if(s.contains("Creditcard"))
               {
                   s="Credit Card";
               }
        payment_modv.setText(""+s);
        itemsv.setText(schedualObjectDataModel.items);
        // Overwrites the text set earlier from the same field and adds a unit. An empty height
        // shows as " cm".
        patient_heightv.setText(schedualObjectDataModel.patient_height+" cm");
        tripnumberv.setText(schedualObjectDataModel.ccode);
        crew_teamv.setText(schedualObjectDataModel.Crew_team);
        waittimev.setText(schedualObjectDataModel.WaitTime);
        String str ;
      str= schedualObjectDataModel.Team;
        // Maps the team code to a label: "0" or "" gives "No team", "1" gives "Two men team", "3"
        // gives "Three men team". Any other code, such as "2", leaves the field blank.
        if(schedualObjectDataModel.Team.equalsIgnoreCase("0") || schedualObjectDataModel.Team.equalsIgnoreCase("")){
            str= "No team";
        }else if(schedualObjectDataModel.Team.equalsIgnoreCase("1")){
            str="Two men team" ;    }
        else if(schedualObjectDataModel.Team.equalsIgnoreCase("3")){
            str="Three men team" ;    }
        else {
            str="" ;    }


        teamv.setText("" + str);

        sd_callIdTV.setText(schedualObjectDataModel.tdid);
        sd_loadedMilesTV.setText(schedualObjectDataModel.trip_miles);
        sd_tripTypeTV.setText(schedualObjectDataModel.type);
        sd_tripDateTV.setText(schedualObjectDataModel.date);
        sd_clientNameTV.setText(schedualObjectDataModel.trip_user);
        // When wc is "1", the pickup time view shows "WC" instead of pck_time.
        if (schedualObjectDataModel.wc.equalsIgnoreCase("1")) {
            sd_pickupTimeTV.setText("WC");
        } else {
            sd_pickupTimeTV.setText(schedualObjectDataModel.pck_time);
        }
        sd_clientLocationTV.setText(schedualObjectDataModel.picklocation);
        sd_clientAddressTV.setText(schedualObjectDataModel.pck_add);
        sd_pickupPhoneTV.setText(schedualObjectDataModel.pickup_tel);
        sd_clientPhoneTV.setText(schedualObjectDataModel.trip_tel);
        pickupInstrTV.setText(schedualObjectDataModel.pickup_instruction);
        sd_dropTimeTV.setText(schedualObjectDataModel.drp_time);
        sd_dropLocationTV.setText(schedualObjectDataModel.droplocation);
        sd_dropAddressTV.setText(schedualObjectDataModel.drp_add);
        sd_destinationPhoneTV.setText(schedualObjectDataModel.d_phnum);
        sd_dropInstrTV.setText(schedualObjectDataModel.destination_instruction);
        // The unit is always added, so an empty weight shows as " lbs".
        sd_weightTV.setText(schedualObjectDataModel.patient_weight+" lbs");
        sd_vehiclePrefTV.setText(schedualObjectDataModel.v_pref);
        sd_tripremarksTV.setText(schedualObjectDataModel.trip_remarks);
        appointment_TimeTV.setText(schedualObjectDataModel.org_apptime);
    }

    /**
     * Only ever hides buttons and never shows them again. A button hidden by an earlier check
     * stays hidden whatever the later checks find.
     */
    private void checkCallStatus() {
        // Status 9 hides only the update button. Acknowledge and deny stay visible unless a later
        // check hides them.
        if (schedualObjectDataModel.status.equalsIgnoreCase("9")) {
            callUpdateButton.setVisibility(View.GONE);
        }

        // Statuses 5, 6, 2, 10, 12 and 13 hide both the acknowledge and cancel buttons
        if (schedualObjectDataModel.status.equalsIgnoreCase("5") ||schedualObjectDataModel.status.equalsIgnoreCase("6") ||schedualObjectDataModel.status.equalsIgnoreCase("2") ||schedualObjectDataModel.status.equalsIgnoreCase("10") ||schedualObjectDataModel.status.equalsIgnoreCase("12") ||schedualObjectDataModel.status.equalsIgnoreCase("13")) {
            callAcknowledgeButton.setVisibility(View.GONE);
            callCancelButton.setVisibility(View.GONE);
        }

        // A missing UserClockIn key reads as false, so a driver who has never clocked in sees no
        // action buttons.
        SharedPreferences prefs = getSharedPreferences("com.ellavio.nemt_disptach_hospic", Context.MODE_PRIVATE);
        boolean clockStatus = prefs.getBoolean("UserClockIn", false);
        // Next-day trips and a driver who is not clocked in both lose all three buttons.
        if(schedualObjectDataModel.nextDayTrip || !clockStatus) {
            callUpdateButton.setVisibility(View.GONE);
            callAcknowledgeButton.setVisibility(View.GONE);
            callCancelButton.setVisibility(View.GONE);
        }
        // The reminder appears only when clock-in is the reason the buttons are hidden. Next-day
        // trips hide their buttons without a message.
        if((!clockStatus) && (!schedualObjectDataModel.nextDayTrip)){
            Toast.makeText(SchedualDetailActivity.this,"You have to ClockIn First, For update call status.",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends an acknowledge or deny request for the current trip. The trip id and driver code come
     * from the model and UserDataSingleton.
     */
    public void doGetUpdateCallAckDeny(String statusAck) {
        UserDataSingleton userDataSingleton = UserDataSingleton.getInstance(SchedualDetailActivity.this);
        // URL encoding is turned off, so the hand-built URL below is sent with its values exactly
        // as concatenated.
        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("action", statusAck);
        params.put("driverID", userDataSingleton.drv_code);
        params.put("tripID", schedualObjectDataModel.tdid);
        // Carries the same three values as params in its own query string. The domain comes from
        // the logged-in user's data.
        String url = "https://" + userDataSingleton.domain + "/android/driver_schedule.php?action=" + statusAck + "&driverID=" + userDataSingleton.drv_code + "&tripID=" + schedualObjectDataModel.tdid;
        // Only a JSON reply whose "status" is "true" closes the screen. A reply that is not JSON,
        // or that has no "status" field, falls into the catch and leaves the screen open with a
        // message.
        asHclient.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // Shows a non-cancelable dialog unless one is already showing. The field is
                // replaced with the dialog that is shown, so onFinish dismisses that same dialog.
                if (progress != null) {
                    if (!progress.isShowing()) {
                        progress = ProgressDialog.show(SchedualDetailActivity.this, "Updating List", "Please wait...", true, false);
                    }
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String responseString = new String(responseBody, "UTF-8");
                    Log.d("Webservices", responseString);
                    JSONObject jsonObject = new JSONObject(responseString);
                    String status = jsonObject.getString("status");
                    // The comparison ignores case, so "TRUE" also counts as success.
                    if (status.equalsIgnoreCase("true")) {
                        Toast.makeText(SchedualDetailActivity.this, "Call status updated.", Toast.LENGTH_LONG).show();
                        // Closing the screen returns the driver to the previous screen after a
                        // successful update.
                        finish();

                    } else {
                        // Any status other than "true" leaves the screen open so the driver can go
                        // back and refresh.
                        Toast.makeText(SchedualDetailActivity.this, "Call status not updated.Kindly go back and refresh call schedule list", Toast.LENGTH_LONG).show();
                    }



                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(SchedualDetailActivity.this, "Call status not updated.Kindly go back and refresh call schedule list", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Uses the application context for the toast. The screen stays open so the driver
                // can tap again.
                Toast.makeText(getApplicationContext(), "Internet/Domain Issue.Try Again! ", Toast.LENGTH_LONG).show();
                error.printStackTrace(System.out);
            }

            @Override
            public void onRetry(int retryNo) {
            }

            @Override
            public void onFinish() {
                // Dismisses the progress dialog opened in onStart.
                if (progress.isShowing()) {
                    progress.dismiss();
                }
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
            }
        });
    }
    /**
     * The drop dialog and its controls are stored in fields so the click handlers and
     * doGetUpdateCallStatus can reach the mileage input.
     */
    Dialog Dropdialog;
  
    Button cancel, update;
    EditText endMilage;
    /**
     * These three private flags are only set here, so the signature screen always receives "no"
     * for paperwork, belongings and medication.
     */
    private String paperWorkStr ="no";
    private String personalBelonggingsStr="no";
    private String mediacationStr="no";
    /**
     * Builds a new drop dialog on each call and reassigns cancel, update and endMilage. Later
     * reads of endMilage see the input from the latest dialog.
     */
    public void DropODOMeterDialog() {

        Dropdialog = new Dialog(SchedualDetailActivity.this);
        Dropdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Dropdialog.setContentView(R.layout.drop_dialog);
        cancel = Dropdialog.findViewById(R.id.cancel);
     
        update = Dropdialog.findViewById(R.id.upadte);
     
        endMilage = Dropdialog.findViewById(R.id.endmilage);
        TextView startmm = Dropdialog.findViewById(R.id.startmilageHeading);
        // With the odometer turned off, both the heading and the mileage input are hidden, and the
        // update button skips the mileage check.
        if(showodometer.equalsIgnoreCase("0")){
           
            startmm.setVisibility(View.GONE);
            endMilage.setVisibility(View.GONE);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dropdialog.dismiss();

            }
        });
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips validation and passes whatever the hidden input holds as endMileage, which
                // is normally empty.
                if(showodometer.equalsIgnoreCase("0")){
                    Dropdialog.dismiss();
                    Log.e("sdadsa2",showodometer+"     if");
                    UserDataSingleton userDataSingleton = UserDataSingleton.getInstance(SchedualDetailActivity.this);
                    Intent gotoSignatureActivity = new Intent(SchedualDetailActivity.this, SignatureActivity.class);
                    gotoSignatureActivity.putExtra("DriverId", userDataSingleton.drv_code);
                    gotoSignatureActivity.putExtra("DomainUrl", userDataSingleton.domain);
                    gotoSignatureActivity.putExtra("TripId", schedualObjectDataModel.tdid);
                    gotoSignatureActivity.putExtra("Status", "Drop");
                    gotoSignatureActivity.putExtra("paperwork",paperWorkStr);
                    gotoSignatureActivity.putExtra("personal_belonging",personalBelonggingsStr);
                    gotoSignatureActivity.putExtra("medication",mediacationStr);
                    // The start mileage is always sent as "0"; only the end mileage comes from the
                    // driver.
                    gotoSignatureActivity.putExtra("startMilage", "0");
                    gotoSignatureActivity.putExtra("endMileage", endMilage.getText().toString());
                    startActivity(gotoSignatureActivity);
                    // Closes the detail screen so that going back from the signature screen skips
                    // it.
                    finish();
                }else{
                    Log.e("sdadsa2",showodometer+"     else");
                    // Only checks for at least one character, with no numeric test. "12345"
                    // passes, while an empty field shows a toast and keeps the dialog open.
                    if(endMilage.getText().toString().length()>0){
                        Dropdialog.dismiss();
                        UserDataSingleton userDataSingleton = UserDataSingleton.getInstance(SchedualDetailActivity.this);
                        Intent gotoSignatureActivity = new Intent(SchedualDetailActivity.this, SignatureActivity.class);
                        gotoSignatureActivity.putExtra("DriverId", userDataSingleton.drv_code);
                        gotoSignatureActivity.putExtra("DomainUrl", userDataSingleton.domain);
                        gotoSignatureActivity.putExtra("TripId", schedualObjectDataModel.tdid);
                        gotoSignatureActivity.putExtra("Status", "Drop");
                        gotoSignatureActivity.putExtra("paperwork",paperWorkStr);
                        gotoSignatureActivity.putExtra("personal_belonging",personalBelonggingsStr);
                        gotoSignatureActivity.putExtra("medication",mediacationStr);
                        gotoSignatureActivity.putExtra("startMilage", "0");
                        gotoSignatureActivity.putExtra("endMileage", endMilage.getText().toString());
                        startActivity(gotoSignatureActivity);
                        // Same hand-off as the odometer-off path, but only after the mileage check
                        // has passed.
                        finish();
                }else{
                        Toast.makeText(SchedualDetailActivity.this,"You must enter end mileage",Toast.LENGTH_LONG).show();

                    }

                }

            }
        });

        Dropdialog.show();
    }
    /**
     * Sends trip status 4 with the end mileage. It reads endMilage, so DropODOMeterDialog must
     * have run first to assign that field.
     */
    public void doGetUpdateCallStatus() {

        UserDataSingleton userDataSingleton = UserDataSingleton.getInstance(SchedualDetailActivity.this);
        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("action", "updateCurrentTrip_Status");
        params.put("driverID", userDataSingleton.drv_code);
        params.put("tripID", schedualObjectDataModel.tdid);
        params.put("endMilage", endMilage.getText().toString());
        params.put("tripstatus","4");

        // The mileage is typed by the driver and goes into the query string as typed. The next
        // step encodes it.
        String url= "https://" + userDataSingleton.domain + "/android/driver_schedule.php?" +
                "action=updateCurrentTrip_Status" +
                "&driverID="+userDataSingleton.drv_code +
                "&tripID="+schedualObjectDataModel.tdid +
                "&tripstatus=4&endMilage="+ endMilage.getText().toString();




        // Percent-encodes every character outside the allowed set while keeping the URL's
        // structure characters and existing % escapes. For example, an end mileage of "12 345"
        // becomes "12%20345".
        String encodeURL = Uri.encode(url,"@#&=*+-_.,:!?()/~'%");
        asHclient.get(encodeURL,params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // Same dialog handling as the acknowledge request: it shows only when no dialog is
                // already visible.
                if (progress != null) {
                    if (!progress.isShowing()) {
                        progress = ProgressDialog.show(SchedualDetailActivity.this, "Updating List", "Please wait...", true, false);
                    }
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String responseString = new String(responseBody, "UTF-8");
                    Log.d("Webservices", responseString);
                    JSONObject jsonObject = new JSONObject(responseString);
                    String status = jsonObject.getString("status");
                    // Success closes the screen without a toast, unlike the acknowledge and deny
                    // path.
                    if (status.equalsIgnoreCase("true")) {

                        finish();
                    } else {
                        Toast.makeText(SchedualDetailActivity.this, "Call status not updated.Kindly go back and refresh call schedule list", Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(SchedualDetailActivity.this, "Call status not updated.Kindly go back and refresh call schedule list", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On a failed request the screen stays open with a retry message.
                Toast.makeText(getApplicationContext(), "Internet/Domain Issue.Try Again! ", Toast.LENGTH_LONG).show();
                error.printStackTrace(System.out);
            }

            @Override
            public void onRetry(int retryNo) {
            }

            @Override
            public void onFinish() {
                // Dismisses the progress dialog opened in onStart.
                if (progress.isShowing()) {
                    progress.dismiss();
                }
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
            }
        });

    }


}
