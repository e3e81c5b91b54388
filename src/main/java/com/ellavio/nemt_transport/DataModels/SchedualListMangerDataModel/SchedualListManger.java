/*
 * Builds two trip collections from one server response: regular trips from "userdata" when
 * "status" is "true", and two-man trips from "userdata2" when "status2" is "true". Each array
 * entry becomes a SchedualObjectDataModel, stored both in a list that keeps response order and in
 * a map keyed by its tdid.
 */
package com.ellavio.nemt_transport.DataModels.SchedualListMangerDataModel;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class is used to manager particular type of following object list
 */
public class SchedualListManger {

    /**
     * List of Schedual Object Data Models
     */
    public HashMap<String , SchedualObjectDataModel> schedualObjectDataModelHashMap = new HashMap<>();
public     List<SchedualObjectDataModel> schedualObjectDataModelList = new ArrayList<>();

/////Twoman Driver Data
    public HashMap<String , SchedualObjectDataModel> schedualObjectTwoManDataModelHashMap = new HashMap<>();
    public     List<SchedualObjectDataModel> schedualObjectTwoManDataModelList = new ArrayList<>();

/**
 * Leaves all four collections empty and context null.
 */
public SchedualListManger(){

}



    private Context context;

    public SchedualListManger(JSONObject schedualListObj, Context context, boolean isNextDayTrip){
this.context = context;
        try {
         if(schedualListObj.getString("status").equalsIgnoreCase("true")){
             JSONArray schedualArray = schedualListObj.getJSONArray("userdata");
            for(int i = 0 ; i < schedualArray.length()  ;i++){
                SchedualObjectDataModel schedualObjectDataModel = new SchedualObjectDataModel(schedualArray.getJSONObject(i) , context ,isNextDayTrip);
                // A repeated tdid replaces the earlier map entry, but the list keeps both objects,
                // so the map and list can differ in size.
                schedualObjectDataModelHashMap.put(schedualObjectDataModel.tdid ,schedualObjectDataModel);

                schedualObjectDataModelList.add(schedualObjectDataModel);
            }
        }

            // This check shares the try block with the first, so a missing "status" key throws
            // before it runs, and a missing "status2" key or array aborts here after the regular
            // trips are already stored.
            if(schedualListObj.getString("status2").equalsIgnoreCase("true")){
             JSONArray schedualArrayTwoMan = schedualListObj.getJSONArray("userdata2");
            for(int i = 0 ; i < schedualArrayTwoMan.length()  ;i++){
                // Two-man trips always pass true for the next-day flag, whatever isNextDayTrip
                // says.
                SchedualObjectDataModel schedualObjectTwoManDataModel = new SchedualObjectDataModel(schedualArrayTwoMan.getJSONObject(i) , context ,true);
                schedualObjectTwoManDataModelHashMap.put(schedualObjectTwoManDataModel.tdid ,schedualObjectTwoManDataModel);

                schedualObjectTwoManDataModelList.add(schedualObjectTwoManDataModel);
            }
        }




        } catch (JSONException e) {
            // Parse errors are only printed; the manager keeps whatever was added before the
            // failure, possibly nothing.
            e.printStackTrace();
        }
    }
}
