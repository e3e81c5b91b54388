package com.ellavio.nemt_transport.DataModels.SchedualListMangerDataModel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ellavio.nemt_transport.R;

/**
 * The Class is used to maange the views used in Schedual Object Data Model
 */
public class SchedualObjectViewModel {
    /**
     * Holds the inflated row and references to its widgets, one instance per trip.
     */
    public View schedualRowView;
    public TextView callIdTV,patientNameTV,pickUpTimeTV,appointmentTimeTV, dateTv,addressTV;
    public ImageButton mapIB,callDetailesIM;

    public SchedualObjectViewModel(Context context){
        // Inflated with no parent, so layout params on the XML root are not applied until the row
        // is added to a container.
        schedualRowView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.infalte_call_roe_view_layout , null);
        initView();
    }

    /**
     * Init the Views
     */
    private void initView() {
        // findViewById returns null for an id missing from the layout, and each field's type must
        // match its widget.
        callIdTV = schedualRowView.findViewById(R.id.callIdTV);
        patientNameTV = schedualRowView.findViewById(R.id.patientNameTV);
        pickUpTimeTV = schedualRowView.findViewById(R.id.pickUpTimeTV);
        appointmentTimeTV = schedualRowView.findViewById(R.id.appointmentTimeTV);
        dateTv = schedualRowView.findViewById(R.id.dateTv);
        addressTV = schedualRowView.findViewById(R.id.addressTV);
        mapIB = schedualRowView.findViewById(R.id.mapIB);
        callDetailesIM = schedualRowView.findViewById(R.id.callDetailesIM);

    }
}
