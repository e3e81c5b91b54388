/*
 * Turns one trip JSON object into string fields and then builds an inflated row that shows some of
 * them. The constructor reads the keys, reorders the date parts, creates a
 * SchedualObjectViewModel, fills its text views and wires clicks. The address text and the map
 * button open navigation to the pickup address without room. The details button, when
 * SchedualDetailActivity.CheckCurrentTripstatus is set, stores this object in CallDetailSingleton
 * and starts SchedualDetailActivity. Row setup has to come after field parsing because the row
 * texts are copied from the parsed fields.
 */
package com.ellavio.nemt_transport.DataModels.SchedualListMangerDataModel;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.ellavio.nemt_transport.Activities.SchedualDetailActivity;
import com.ellavio.nemt_transport.SingletonClasses.CallDetailSingleton;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Schedual Object Data model
 */
public class SchedualObjectDataModel {
    /**
     * Holds the flag passed by the caller; SchedualListManger always passes true for two-man
     * trips.
     */
    public boolean nextDayTrip = false;
    /**
     * Kept for the click listeners, which start activities from it after construction.
     */
    private Context context;
    public String ccode = "", trip_user = "", trip_clinic = "", trip_tel = "", tdid = "", drv_id = "", date = "", pck_add = "", pck_time = "", pickStatus = "", dropStatus = "", trip_remarks = "",
            startmilage = "", reqid = "", pickup_instruction = "", destination_instruction = "", d_phnum = "", p_phnum = "", picklocation = "", droplocation = "", drp_add = "", drp_time = "",
            trip_miles = "", wc = "", type = "", status = "", acknowledge_status = "", add_current = "", v_pref = "", clinic_tel = "", pickup_tel = "", patient_weight = ""
            , stretcher = "", dstretcher = "", bar_stretcher = "", escort = "", wchair = "", dwchair = "", oxygen = "", pck_add_withoutroom = "", drp_add_withoutroom = "", mod = "",

    tripnumber = ""
            , items = "", payment_mod = "", precollectedamount = "", billingtype = "", bev = "", securedwc = "", patient_height = "", samecaller = "", callername = "", relationship = "", calbackno = ""
            , Team = "", WaitTime = "", Tobecollectedamount = "", Crew_team = "", account_name = "", pre_wait_time = "", org_apptime = "";


    /**
     * Stays null unless every required key parses; otherwise holds the inflated row whose widgets
     * the constructor fills and wires.
     */
    public SchedualObjectViewModel schedualObjectViewModel;

    public SchedualObjectDataModel(JSONObject schedualObjJson, Context context, boolean nextDayTrip) {
        this.context = context;
        this.nextDayTrip = nextDayTrip;
        // Every key except "team" is read with getString, which throws when the key is absent; the
        // catch then skips the rest, including view creation, so later fields keep their empty
        // defaults and schedualObjectViewModel stays null.
        try {
            ccode = schedualObjJson.getString("ccode");
            trip_user = schedualObjJson.getString("trip_user");
            trip_clinic = schedualObjJson.getString("trip_clinic");
            trip_tel = schedualObjJson.getString("trip_tel");
            tdid = schedualObjJson.getString("tdid");
            drv_id = schedualObjJson.getString("drv_id");
            date = schedualObjJson.getString("date");
            // yyyy-MM-dd -> MM/dd/yyyy
            if (!date.equalsIgnoreCase("") && !date.isEmpty()) {
                // Year comes first in the split, so parts A-B-C are rejoined as B/C/A; a non-empty
                // value with fewer than two dashes makes the index lookup throw
                // ArrayIndexOutOfBoundsException, which the JSONException catch does not handle,
                // so it leaves the constructor.
                String[] arrDate = date.split("-");
                date = arrDate[1] + "/" + arrDate[2] + "/" + arrDate[0];
            }

            pck_add = schedualObjJson.getString("pck_add");
            pck_time = schedualObjJson.getString("pck_time");
            pickStatus = schedualObjJson.getString("pickStatus");
            dropStatus = schedualObjJson.getString("dropStatus");
            trip_remarks = schedualObjJson.getString("trip_remarks");
            startmilage = schedualObjJson.getString("startmilage");
            reqid = schedualObjJson.getString("reqid");
            pickup_instruction = schedualObjJson.getString("pickup_instruction");
            destination_instruction = schedualObjJson.getString("destination_instruction");
            d_phnum = schedualObjJson.getString("d_phnum");
            p_phnum = schedualObjJson.getString("p_phnum");
            picklocation = schedualObjJson.getString("picklocation");
            droplocation = schedualObjJson.getString("droplocation");
            drp_add = schedualObjJson.getString("drp_add");
            drp_time = schedualObjJson.getString("drp_time");
            wc = schedualObjJson.getString("wc");
            type = schedualObjJson.getString("type");
            status = schedualObjJson.getString("status");
            Log.i("TRIPPPPStatus", "" + status);

            acknowledge_status = schedualObjJson.getString("acknowledge_status");
            add_current = schedualObjJson.getString("add_current");
            v_pref = schedualObjJson.getString("v_pref");
            clinic_tel = schedualObjJson.getString("clinic_tel");
            // Reads the same "p_phnum" key as p_phnum, so after a full parse both fields hold the
            // same value.
            pickup_tel = schedualObjJson.getString("p_phnum");
            patient_weight = schedualObjJson.getString("patient_weight");
            stretcher = schedualObjJson.getString("stretcher");
            dstretcher = schedualObjJson.getString("dstretcher");
            bar_stretcher = schedualObjJson.getString("bar_stretcher");
            escort = schedualObjJson.getString("escort");
            wchair = schedualObjJson.getString("wchair");
            // Filled from the "securedwc" key, the same key later read into securedwc.
            dwchair = schedualObjJson.getString("securedwc");
            oxygen = schedualObjJson.getString("oxygen");
            pck_add_withoutroom = schedualObjJson.getString("pck_add_withoutroom");
            drp_add_withoutroom = schedualObjJson.getString("drp_add_withoutroom");
            tripnumber = schedualObjJson.getString("tripnumber");


            items = schedualObjJson.getString("items");
            payment_mod = schedualObjJson.getString("payment_mod");
            precollectedamount = schedualObjJson.getString("precollectedamount");
            billingtype = schedualObjJson.getString("billingtype");
            bev = schedualObjJson.getString("bev");
            securedwc = schedualObjJson.getString("securedwc");
            patient_height = schedualObjJson.getString("patient_height");
            samecaller = schedualObjJson.getString("samecaller");
            callername = schedualObjJson.getString("callername");
            relationship = schedualObjJson.getString("relationship");
            calbackno = schedualObjJson.getString("calbackno");


            // Only "team" is optional: when it is absent, Team keeps its empty default instead of
            // aborting the parse.
            if (schedualObjJson.has("team")) {
                Team = schedualObjJson.getString("team");
            }


            Log.i("TERAMMMMMMMMMMMMMM", "" + Team);


            WaitTime = schedualObjJson.getString("wait_time");

            Tobecollectedamount = schedualObjJson.getString("tobecollectedamount");
            Crew_team = schedualObjJson.getString("crew_team");
            account_name = schedualObjJson.getString("account_name");

            pre_wait_time = schedualObjJson.getString("pre_wait_time");

            org_apptime = schedualObjJson.getString("org_apptime");

            //Init schedualObjectViewModel on Schedual Object Deta Model
            schedualObjectViewModel = new SchedualObjectViewModel(context);
            // Both calls dereference the view model's widgets, so it must exist first; row text is
            // copied once here, so a later change to a field does not update it, while the click
            // listeners read their fields at click time.
            updateRowView();
            addActionView();
        } catch (JSONException e) {
            // The object is left partly filled, and without a row view when the failure came
            // before the view model was created.
            e.printStackTrace();
        }
    }

    /**
     * Add Action on SchedualObject ViewModel
     */
    private void addActionView() {
        schedualObjectViewModel.callDetailesIM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click does nothing unless the static flag on SchedualDetailActivity is true at
                // click time.
                if (SchedualDetailActivity.CheckCurrentTripstatus) {
                    // The detail screen gets this trip through the singleton rather than the
                    // Intent, so the singleton must be set before the activity starts.
                    CallDetailSingleton.getInstance().setSchedualObjectDataModel(SchedualObjectDataModel.this);


                    Intent intentSheduleCallDetail = new Intent();
                    intentSheduleCallDetail.setClass(context, SchedualDetailActivity.class);
                    context.startActivity(intentSheduleCallDetail);
                }
            }
        });


        schedualObjectViewModel.mapIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // The pickup address without room is appended to the navigation URI as is; any
                    // exception from starting the activity, such as no app handling the URI, is
                    // printed and the click does nothing.
                    Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + pck_add_withoutroom));
                    context.startActivity(navigation);

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });


    }


    /**
     * Textiew Add for callIdTV, patientNameTV ,pickUpTimeTV, appointmentTimeTV, dateTv, addressTV
     */
    private void updateRowView() {
        // Only six fields reach the row; the rest stay available for other screens through this
        // object.
        schedualObjectViewModel.callIdTV.setText(tdid);
        schedualObjectViewModel.patientNameTV.setText(trip_user);



        // A wc value of "1", case ignored, replaces the pickup time with the label "WC"; any other
        // value, including empty, shows pck_time.
        if(wc.equalsIgnoreCase("1")){
            schedualObjectViewModel.pickUpTimeTV.setText("WC");
        }
        else {
            schedualObjectViewModel.pickUpTimeTV.setText(pck_time);
        }





        // The appointment column shows org_apptime from the response.
        schedualObjectViewModel.appointmentTimeTV.setText(org_apptime);


        schedualObjectViewModel.dateTv.setText(date);
        schedualObjectViewModel.addressTV.setText(pck_add);
        schedualObjectViewModel.addressTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Tapping the shown address navigates to pck_add_withoutroom, not to the
                    // displayed pck_add, the same target as the map button.
                    Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + pck_add_withoutroom));
                    context.startActivity(navigation);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Turns 12-hour text with an AM/PM marker into 24-hour form: "02:30 PM" becomes "14:30".
     * Markers follow the default locale. Text that does not parse is returned as it is.
     */
    public static String convertTo24Hour(String Time) {
        // A new formatter is built on each call, so concurrent callers share no SimpleDateFormat
        // state.
        DateFormat dateFormat = new SimpleDateFormat("hh:mm a");
        Date date = null;
        try {
            // parse reads from the start and ignores trailing text, so "02:30 PM extra" still
            // converts to "14:30".
            date = dateFormat.parse(Time);
        } catch (ParseException e) {
            e.printStackTrace();
            return Time;
        }
        DateFormat formatter = new SimpleDateFormat("HH:mm");
        // Output always has two-digit hours and minutes, e.g. "09:05 AM" gives "09:05" and "12:00
        // AM" gives "00:00".
        String dateFormatted = formatter.format(date);
        return dateFormatted;
    }


}
