/*
 * Plain holder for one vehicle's id, vnumber and vname, each defaulting to empty.
 */
package com.ellavio.nemt_transport.DataModels;

public class VehicleObjectDataModel {
    public String id = "";
    public String vnumber = "";
    public String vname = "";

}
