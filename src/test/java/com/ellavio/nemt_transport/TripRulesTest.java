/*
 * Feeds hand-built JSON to SchedualListManger and opens SchedualDetailActivity straight from the
 * parsed model. open saves the clock-in flag in preferences and parses the trip into both the
 * one-man and two-man lists. It then gives the chosen model to CallDetailSingleton before building
 * the activity, which the tests then read. trip builds one trip's JSON with the named keys set.
 * Other fields it fills in are relied on below, such as org_apptime and the weight.
 */
package com.ellavio.nemt_transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.RadioButton;

import com.ellavio.nemt_transport.Activities.SchedualDetailActivity;
import com.ellavio.nemt_transport.DataModels.SchedualListMangerDataModel.SchedualListManger;
import com.ellavio.nemt_transport.DataModels.SchedualListMangerDataModel.SchedualObjectDataModel;
import com.ellavio.nemt_transport.SingletonClasses.CallDetailSingleton;
import com.ellavio.nemt_transport.SingletonClasses.UserDataSingleton;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules that need no server: parsing the trip list, the trip screen, the status dialog's step. */
public class TripRulesTest extends AppTestBase {
    /**
     * One application context both parses the lists and holds the preferences that the opened
     * activity reads.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private SchedualListManger parse(JSONObject list) {
        return new SchedualListManger(list, context, false);
    }

    @Test
    public void parsesOneManAndTwoManTripsByTheirStatusFlags() throws Exception {
        // Trip 1 carries an explicit date. Trips 2 and 3 leave it to trip's defaults.
        JSONArray oneMan = new JSONArray().put(trip("tdid", "1", "date", "2026-12-17")).put(trip("tdid", "2"));
        JSONArray twoMan = new JSONArray().put(trip("tdid", "3"));
        SchedualListManger both = parse(new JSONObject().put("status", "true").put("userdata", oneMan)
                .put("status2", "true").put("userdata2", twoMan));
        assertEquals(2, both.schedualObjectDataModelList.size());
        // The date comes back reordered from year-month-day to month/day/year with slashes. The
        // dated one-man trip is not a next-day trip, while two-man trip 3 is.
        assertEquals("12/17/2026", both.schedualObjectDataModelHashMap.get("1").date);
        assertFalse(both.schedualObjectDataModelList.get(0).nextDayTrip);
        assertTrue(both.schedualObjectTwoManDataModelHashMap.get("3").nextDayTrip);

        // With status "false", userdata is ignored even though it holds trips, while the two-man
        // list still parses.
        SchedualListManger twoManOnly = parse(new JSONObject().put("status", "false").put("userdata", oneMan)
                .put("status2", "true").put("userdata2", twoMan));
        assertEquals(0, twoManOnly.schedualObjectDataModelList.size());
        assertEquals(1, twoManOnly.schedualObjectTwoManDataModelList.size());

        // Without status2 the two-man list is empty rather than the parse failing.
        SchedualListManger noStatus2 = parse(new JSONObject().put("status", "true").put("userdata", oneMan));
        assertEquals(2, noStatus2.schedualObjectDataModelList.size());
        assertEquals(0, noStatus2.schedualObjectTwoManDataModelList.size());

        JSONObject missingKey = trip("tdid", "4");
        // Without org_apptime the trip is still listed with its tdid but gets no view model, and
        // the parse does not throw.
        missingKey.remove("org_apptime");
        SchedualObjectDataModel dropped = parse(new JSONObject().put("status", "true")
                .put("userdata", new JSONArray().put(missingKey))).schedualObjectDataModelList.get(0);
        assertEquals("4", dropped.tdid);
        assertNull(dropped.schedualObjectViewModel);
    }

    /** Opens the trip screen for one trip of a parsed list, as a tap on its row does. */
    private SchedualDetailActivity open(JSONObject trip, boolean twoMan, boolean clockedIn) throws Exception {
        // commit writes synchronously, so the activity built below reads the new flag.
        context.getSharedPreferences(UserDataSingleton.PREFS, Context.MODE_PRIVATE).edit().putBoolean("UserClockIn", clockedIn).commit();
        // The same trip goes into both lists, so twoMan only chooses which parsed copy the screen
        // receives.
        SchedualListManger list = parse(new JSONObject().put("status", "true").put("userdata", new JSONArray().put(trip))
                .put("status2", "true").put("userdata2", new JSONArray().put(trip)));
        CallDetailSingleton.getInstance().setSchedualObjectDataModel(
                (twoMan ? list.schedualObjectTwoManDataModelList : list.schedualObjectDataModelList).get(0));
        // setup runs the activity through create, start and resume, so the screen is laid out when
        // it is returned.
        return Robolectric.buildActivity(SchedualDetailActivity.class).setup().get();
    }

    /**
     * Returns one character each for acknowledge, cancel and update, with 1 meaning visible. For
     * example, "110" means acknowledge and cancel are shown and update is hidden.
     */
    private static String buttons(SchedualDetailActivity screen) {
        String shown = "";
        for (int id : new int[]{R.id.callAcknowledgeButton, R.id.callCancelButton, R.id.callUpdateButton}) {
            shown += screen.findViewById(id).getVisibility() == View.VISIBLE ? "1" : "0";
        }
        return shown;
    }

    @Test
    public void theTripScreenShowsTheTrip() throws Exception {
        View screen = open(trip("tdid", "7", "trip_user", "Ann Lee", "team", "1", "wc", "1", "wchair", "Yes",
                "payment_mod", "Creditcard", "billingtype", "Account", "pck_add", "1 Main St"), false, true)
                .getWindow().getDecorView();
        assertEquals("7", text(screen, R.id.sd_callIdTV));
        assertEquals("Ann Lee", text(screen, R.id.sd_clientNameTV));
        assertEquals("1 Main St", text(screen, R.id.sd_clientAddressTV));
        assertEquals("Two men team", text(screen, R.id.teamv));
        // When wc is "1" the pickup-time field reads "WC" instead of a time; the plain trip below
        // shows 09:00 AM.
        assertEquals("WC", text(screen, R.id.sd_pickupTimeTV));
        assertEquals("Credit Card", text(screen, R.id.payment_modv));
        assertEquals("160 lbs", text(screen, R.id.sd_weightTV));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sd_weightTV_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.patient_heightv_layout).getVisibility());
        // The payment row is hidden for this trip though its value is filled, and it is visible
        // for the plain trip below.
        assertEquals(View.GONE, screen.findViewById(R.id.layout_payment_modv).getVisibility());

        // A blank team reads "No team". With no wheelchair fields set, the weight row is hidden.
        View plain = open(trip("team", ""), false, true).getWindow().getDecorView();
        assertEquals("No team", text(plain, R.id.teamv));
        assertEquals("09:00 AM", text(plain, R.id.sd_pickupTimeTV));
        assertEquals(View.GONE, plain.findViewById(R.id.sd_weightTV_layout).getVisibility());
        assertEquals(View.VISIBLE, plain.findViewById(R.id.layout_payment_modv).getVisibility());
    }

    @Test
    public void theTripScreenOffersButtonsByStatusClockInAndNextDay() throws Exception {
        // A pending status-9 one-man trip with the driver clocked in offers acknowledge and
        // cancel. Statuses 5, 13, 10, 6 and 12 offer update alone, and the status string labels
        // any failure.
        assertEquals("110", buttons(open(trip("status", "9"), false, true)));
        for (String status : new String[]{"5", "13", "10", "6", "12"}) {
            assertEquals(status, "001", buttons(open(trip("status", status), false, true)));
        }
        // The reset lets the null check below see only toasts from the next open.
        ShadowToast.reset();
        // The two-man copy of a pending trip shows no buttons and no toast. When the driver is not
        // clocked in, the buttons are hidden and the clock-in toast appears.
        assertEquals("000", buttons(open(trip("status", "9"), true, true)));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("000", buttons(open(trip("status", "5"), false, false)));
        assertEquals("You have to ClockIn First, For update call status.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theStatusDialogOffersTheNextStep() throws Exception {
        // Each pair gives a trip status and the one radio button the dialog should both show and
        // check. Ids are strings so the pairs fit one array.
        String[][] steps = {{"5", "" + R.id.radio_enroute}, {"13", "" + R.id.radio_arrivedatpickup},
                {"10", "" + R.id.radio_picked}, {"6", "" + R.id.radio_arrivedatdropoff}};
        int[] radios = {R.id.radio_enroute, R.id.radio_arrivedatpickup, R.id.radio_picked, R.id.radio_arrivedatdropoff,
                R.id.radio_notAtHome, R.id.radio_notGoing, R.id.radio_tripCancle};
        for (String[] step : steps) {
            SchedualDetailActivity screen = open(trip("status", step[0]), false, true);
            screen.findViewById(R.id.callUpdateButton).performClick();
            // The dialog checked is the latest one shown, which is the one the update click
            // opened.
            Dialog dialog = ShadowDialog.getLatestDialog();
            for (int radio : radios) {
                boolean offered = radio == Integer.parseInt(step[1]);
                assertEquals(step[0], offered, dialog.findViewById(radio).getVisibility() == View.VISIBLE);
                assertEquals(step[0], offered, ((RadioButton) dialog.findViewById(radio)).isChecked());
            }
            // Only at status 10 do the pickup options, the cancel-trip button and start mileage
            // appear. At the other three statuses all three are hidden.
            int atPickup = step[0].equals("10") ? View.VISIBLE : View.GONE;
            assertEquals(atPickup, dialog.findViewById(R.id.pickedStatusOptionsLinearLayout).getVisibility());
            assertEquals(atPickup, dialog.findViewById(R.id.callCancelButtontrip).getVisibility());
            assertEquals(atPickup, dialog.findViewById(R.id.startmilage).getVisibility());
        }
    }
}
