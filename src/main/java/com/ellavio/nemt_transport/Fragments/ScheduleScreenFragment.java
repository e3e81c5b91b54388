/*
 * Shows a driver's schedule as rows grouped into on-screen sections, reloading it from the server
 * when the view is created, on resume, on pull-to-refresh and on a 40 second timer. doGetCallList
 * fetches JSON, updateCallList wraps it in a SchedualListManger, then reInitLinearLayouts empties
 * every section and addCallsInViews places each trip's prebuilt row view by its status code.
 * Placeholder text views are reattached on each rebuild and hidden once their section receives a
 * row. The handelrCheck flag, set in onResume and cleared in onPause, gates the timed reloads, and
 * nulling the handler in onDestroy ends the timer chain.
 */
package com.ellavio.nemt_transport.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ellavio.nemt_transport.Activities.SchedualDetailActivity;
import com.ellavio.nemt_transport.DataModels.SchedualListMangerDataModel.SchedualListManger;
import com.ellavio.nemt_transport.DataModels.SchedualListMangerDataModel.SchedualObjectDataModel;
import com.ellavio.nemt_transport.R;
import com.ellavio.nemt_transport.SingletonClasses.UserDataSingleton;
import com.ellavio.nemt_transport.WebserviceManger.AsyncHttpClient;
import com.ellavio.nemt_transport.WebserviceManger.AsyncHttpResponseHandler;
import com.ellavio.nemt_transport.WebserviceManger.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.client.params.ClientPNames;
import org.json.JSONObject;

public class ScheduleScreenFragment extends Fragment {
    private ProgressDialog progress;
    private LinearLayout currentScheduleLinearLayout;
    private LinearLayout nextScheduleLinearLayout;
    private LinearLayout twoManTeamScheduleLinearLayout;
    private LinearLayout remainingScheduleLinearLayout;
    private LinearLayout pendingScheduleLinearLayout;

    /**
     * Placeholder labels taken from the inflated layout; clearing a section detaches its label, so
     * these fields are what lets reInitLinearLayouts add the same label back.
     */
    private TextView currentNoSchedualTV;
    private TextView nextNoSchedualTV;
    private TextView twoManTeamNoSchedualTV;
    private TextView remainingNoSchedualTV;
    private TextView pendingNoSchedualTV;

    PullToRefreshScrollView mPullRefreshScrollView;
    ScrollView mScrollView;

    //servicecalls.
    private AsyncHttpClient asHclient = new AsyncHttpClient();
    /**
     * Reset to 0 on every rebuild; current_check becomes 1 once any row is placed in the current
     * section.
     */
    int current_check = 0;
    int next_check = 0;

    /**
     * Created with no Looper argument, so it binds to the thread that constructs the fragment, and
     * the reload runnable runs there.
     */
    Handler handlerForcalls = new Handler();
    /**
     * True only between onResume and onPause; the timer keeps ticking while false but skips the
     * fetch.
     */
    private boolean handelrCheck = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_schedual_screen, container, false);
        currentScheduleLinearLayout = v.findViewById(R.id.currentScheduleLinearLayout);
        nextScheduleLinearLayout = v.findViewById(R.id.nextScheduleLinearLayout);
        twoManTeamScheduleLinearLayout = v.findViewById(R.id.twoManTeamScheduleLinearLayout);
        remainingScheduleLinearLayout = v.findViewById(R.id.remainingScheduleLinearLayout);
        pendingScheduleLinearLayout = v.findViewById(R.id.pendingScheduleLinearLayout);


        currentNoSchedualTV = v.findViewById(R.id.currentNoSchedualTV);
        nextNoSchedualTV = v.findViewById(R.id.nextNoSchedualTV);
        twoManTeamNoSchedualTV = v.findViewById(R.id.twoManTeamNoSchedualTV);
        remainingNoSchedualTV = v.findViewById(R.id.remainingNoSchedualTV);
        pendingNoSchedualTV = v.findViewById(R.id.pendingNoSchedualTV);

        progress = new ProgressDialog(getActivity());
        // The first timed tick fires 40 seconds after view creation and fetches only if the
        // fragment is resumed and online by then.
        loopForUpdateCalls();
        if (isInternetAvailable(getActivity())) {
            doGetCallList();
        }

        mPullRefreshScrollView = v.findViewById(R.id.pull_refresh_scrollview);
        // The pull gesture triggers a fetch; the request's onFinish callback is the only place the
        // indicator is reset.
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                doGetCallList();

            }
        });
        mScrollView = mPullRefreshScrollView.getRefreshableView();
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches immediately on resume, then enables the timed reloads for as long as the
        // fragment stays resumed.
        doGetCallList();
        handelrCheck = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        handelrCheck = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Already-posted callbacks still run once, but with no handler they cannot repost, so the
        // 40 second chain stops after its next tick.
        handlerForcalls = null;
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
    }

    /**
     * A fresh SchedualListManger is built from the response on every call, then the sections are
     * cleared before rows are added so no stale rows remain.
     */
    private void updateCallList(JSONObject jsonRes, boolean status) {
        if(status){
            schedualListManger = new SchedualListManger(jsonRes, getActivity(),false);
        }else{
            schedualListManger = new SchedualListManger(jsonRes, getActivity(),false);
        }
        reInitLinearLayouts();
        addCallsInViews();
    }

    private SchedualListManger schedualListManger;

    /**
     * removeAllViewsInLayout also detaches the placeholder label, so each label is added back and
     * made visible; a section shows only its label until addCallsInViews hides it. doGetCallList's
     * failure path also calls this, leaving an empty, placeholder-only screen.
     */
    private void reInitLinearLayouts() {
        //Remove All Views From CallsAddingLayout.
        current_check = 0;
        next_check = 0;

        currentScheduleLinearLayout.removeAllViewsInLayout();
        nextScheduleLinearLayout.removeAllViewsInLayout();
        twoManTeamScheduleLinearLayout.removeAllViewsInLayout();
        remainingScheduleLinearLayout.removeAllViewsInLayout();
        pendingScheduleLinearLayout.removeAllViewsInLayout();

        currentScheduleLinearLayout.addView(currentNoSchedualTV);
        nextScheduleLinearLayout.addView(nextNoSchedualTV);
        twoManTeamScheduleLinearLayout.addView(twoManTeamNoSchedualTV);
        remainingScheduleLinearLayout.addView(remainingNoSchedualTV);
        pendingScheduleLinearLayout.addView(pendingNoSchedualTV);

        currentNoSchedualTV.setVisibility(View.VISIBLE);
        nextNoSchedualTV.setVisibility(View.VISIBLE);
        twoManTeamNoSchedualTV.setVisibility(View.VISIBLE);
        remainingNoSchedualTV.setVisibility(View.VISIBLE);
        pendingNoSchedualTV.setVisibility(View.VISIBLE);

    }

    /**
     * Pending rows are added in server order; rows for the current section are grouped by status
     * code rather than by arrival. Example: statuses 5, 10, 9, 6 give pending [9] and current [10,
     * 6, 5]. A null status throws inside the try, so placement stops at that trip and rows already
     * added stay on screen.
     */
    private void addCallsInViews() {
        try {
            for (int i = 0; i < schedualListManger.schedualObjectDataModelList.size(); i++) {
                String pickup_Status = schedualListManger.schedualObjectDataModelList.get(i).status;
                Log.i("runing", "status : " + pickup_Status);
                if (pickup_Status.equals("9")) {
                    pendingScheduleLinearLayout.addView(schedualListManger.schedualObjectDataModelList.get(i).schedualObjectViewModel.schedualRowView);
                    pendingNoSchedualTV.setVisibility(View.GONE);
                }
            }
            for (int i = 0; i < schedualListManger.schedualObjectDataModelList.size(); i++) {
                String pickup_Status = schedualListManger.schedualObjectDataModelList.get(i).status;
                if (pickup_Status.equals("5") || pickup_Status.equals("6") || pickup_Status.equals("2") || pickup_Status.equals("12") || pickup_Status.equals("10")) {
                } else if (pickup_Status.equals("13")) {
                }
            }
            // Collects, in server order, each trip whose status is one of the six codes tested
            // here; count ends equal to list.size().
            List list = new ArrayList();
            int count = 0;
            for (int i = 0; i < schedualListManger.schedualObjectDataModelList.size(); i++) {
                String pickup_Status = schedualListManger.schedualObjectDataModelList.get(i).status;
                if (pickup_Status.equals("5") || pickup_Status.equals("6") || pickup_Status.equals("2") || pickup_Status.equals("12")|| pickup_Status.equals("10") || pickup_Status.equals("13")) {
                    list.add(schedualListManger.schedualObjectDataModelList.get(i));
                    count = count + 1;
                }
            }

            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    for (int j = i + 2; j < count; j++) {
                        String sTime = ((SchedualObjectDataModel) list.get(i)).pck_time;
                        String pTime = ((SchedualObjectDataModel) list.get(i)).pck_time;
                        int ptHH = Integer.parseInt(sTime.substring(0, 2));
                        int ptMM = Integer.parseInt(sTime.substring(3, 5));
                        int ptSS = Integer.parseInt(sTime.substring(3, 5));

                        int ppt = (ptHH * 10000) + (ptMM * 100) + ptSS;
                        int QSTIME = (Integer.parseInt(pTime.substring(0, 2)) * 10000) + (Integer.parseInt(pTime.substring(3, 5)) * 100) + (Integer.parseInt(pTime.substring(3, 5)));

                        if (ppt > QSTIME) {
                            SchedualObjectDataModel temp = (SchedualObjectDataModel) list.get(i);
                            list.add(i, list.get(j));
                            list.add(j, temp);
                        }
                    }
                }
            }

            // These five passes fix the order of the current section: every "10" row first, then
            // "6", "5", "12" and finally "13", each group keeping its list order.
            for(int i=0;i<list.size();i++){
                if (((SchedualObjectDataModel)list.get(i)).status.equals("10")) {
                    currentScheduleLinearLayout.addView(((SchedualObjectDataModel)list.get(i)).schedualObjectViewModel.schedualRowView);
                    currentNoSchedualTV.setVisibility(View.GONE);
                    current_check = 1;
                }
            }


            for(int i=0;i<list.size();i++){
                if (((SchedualObjectDataModel)list.get(i)).status.equals("6")) {
                    currentScheduleLinearLayout.addView(((SchedualObjectDataModel)list.get(i)).schedualObjectViewModel.schedualRowView);
                    currentNoSchedualTV.setVisibility(View.GONE);
                    current_check = 1;
                }
            }


            for(int i=0;i<list.size();i++){
                if (((SchedualObjectDataModel)list.get(i)).status.equals("5")) {
                    currentScheduleLinearLayout.addView(((SchedualObjectDataModel)list.get(i)).schedualObjectViewModel.schedualRowView);
                    currentNoSchedualTV.setVisibility(View.GONE);
                    current_check = 1;

                }
            }
            for(int i=0;i<list.size();i++){
                if (((SchedualObjectDataModel)list.get(i)).status.equals("12")) {
                    currentScheduleLinearLayout.addView(((SchedualObjectDataModel)list.get(i)).schedualObjectViewModel.schedualRowView);
                    currentNoSchedualTV.setVisibility(View.GONE);
                    current_check = 1;
                }
            }


            for(int i=0;i<list.size();i++){
                if (((SchedualObjectDataModel)list.get(i)).status.equals("13")) {
                    currentScheduleLinearLayout.addView(((SchedualObjectDataModel)list.get(i)).schedualObjectViewModel.schedualRowView);
                    currentNoSchedualTV.setVisibility(View.GONE);
                    current_check = 1;
                }
            }



            // Every two-man-team trip is added with no status test, and the placeholder is hidden
            // once one exists.
            for (int i = 0; i < schedualListManger.schedualObjectTwoManDataModelList.size(); i++) {
                twoManTeamScheduleLinearLayout.addView(schedualListManger.schedualObjectTwoManDataModelList.get(i).schedualObjectViewModel.schedualRowView);
                twoManTeamNoSchedualTV.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Sends the driver code from UserDataSingleton to the stored domain, with action and driverID
     * written straight into the query string; the response is handled asynchronously through the
     * callbacks below.
     */
    public void doGetCallList() {
        UserDataSingleton uDS = UserDataSingleton.getInstance(getActivity());
        AsyncHttpClient client = new AsyncHttpClient();
        // Sets the Apache HttpClient option that lets a redirect chain revisit an earlier address.
        client.getHttpClient().getParams().setParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);
        client.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("action", "getPendingSchedule_List");
        params.put("driverID", uDS.drv_code);
        client.get("https://" + uDS.domain + "/android/driver_schedule.php?action=getPendingSchedule_List&driverID=" + uDS.drv_code, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // Decodes the body as UTF-8 and parses it as a JSON object; a non-JSON body or
                    // a missing "status" key throws, is caught, and leaves the screen unchanged.
                    String str = new String(responseBody, "UTF-8");
                    Log.d("Webservidcces", str);
                    JSONObject jsonRes = new JSONObject(str);

                    // A case-insensitive "true" also sets the static CheckCurrentTripstatus flag
                    // on SchedualDetailActivity before the list is rebuilt; any other value still
                    // rebuilds from the same response.
                    if (jsonRes.getString("status").equalsIgnoreCase("true")) {
                        SchedualDetailActivity.CheckCurrentTripstatus=true;
                        updateCallList(jsonRes, true);
                    } else {
                        updateCallList(jsonRes, false);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                // Returns early when the fragment is detached, since the toast needs an activity
                // context; otherwise it notifies the user and clears the sections.
                if (getActivity() == null) return;
                Toast.makeText(getActivity().getApplicationContext(), "Internet/Domain Issue.Try Again! ", Toast.LENGTH_LONG).show();
                error.printStackTrace(System.out);
                reInitLinearLayouts();

            }

            @Override
            public void onFinish() {
                // Runs after success or failure, so fetches from resume or the timer also reach
                // this call, not only those started by a pull.
                mPullRefreshScrollView.onRefreshComplete();

                // Completed the request (either success or failure)
            }

            @Override
            public void onRetry(int retryNo) {
                // the request failed and is being retried.
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {

            }
        });

    }

    // Reloads the schedule every 40 seconds while the fragment is resumed.
    public void loopForUpdateCalls() {
        try {
            Runnable callsUpdateRunnable = new Runnable() {
                @Override
                public void run() {
                    if (handelrCheck) {
                        if (isInternetAvailable(getActivity())) {
                            doGetCallList();
                        }
                    }
                    if (handlerForcalls != null) {
                        // Each tick reschedules itself, so while the handler exists one run
                        // happens every 40000 ms, whether or not that tick fetched.
                        handlerForcalls.postDelayed(this, 40000);
                    }
                }
            };
            handlerForcalls.postDelayed(callsUpdateRunnable, 40000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when an active network exists and reports connected or connecting; no
     * request is made to confirm the server is reachable.
     */
    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
    }
}
