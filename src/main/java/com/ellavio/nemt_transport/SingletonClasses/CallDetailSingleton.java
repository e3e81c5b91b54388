/*
 * Holds one trip model in a lazily created, process-wide instance: one caller sets it and a later
 * screen reads it back.
 */
package com.ellavio.nemt_transport.SingletonClasses;

import com.ellavio.nemt_transport.DataModels.SchedualListMangerDataModel.SchedualObjectDataModel;

/**
 * Hands the tapped trip from its row to SchedualDetailActivity and ShowCallUpdateInfo.
 */
public class CallDetailSingleton {
    private static CallDetailSingleton instance;
    private SchedualObjectDataModel schedualObjectDataModel;

    public static synchronized CallDetailSingleton getInstance() {
        if (instance == null) {
            instance = new CallDetailSingleton();
        }
        return instance;
    }

    public SchedualObjectDataModel getSchedualObjectDataModel() {
        // Returns null until a trip is set; each set replaces the previous trip.
        return schedualObjectDataModel;
    }

    public void setSchedualObjectDataModel(SchedualObjectDataModel schedualObjectDataModel) {
        this.schedualObjectDataModel = schedualObjectDataModel;
    }
}
