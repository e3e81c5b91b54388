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
        // findViewById returns null for an id missing from the layout, and the casts assume these
        // exact widget types.
        callIdTV = (TextView) schedualRowView.findViewById(R.id.callIdTV);
        patientNameTV = (TextView)schedualRowView.findViewById(R.id.patientNameTV);
        pickUpTimeTV = (TextView) schedualRowView.findViewById(R.id.pickUpTimeTV);
        appointmentTimeTV = (TextView)schedualRowView.findViewById(R.id.appointmentTimeTV);
        dateTv = (TextView)schedualRowView.findViewById(R.id.dateTv);
        addressTV = (TextView)schedualRowView.findViewById(R.id.addressTV);
        mapIB = (ImageButton)schedualRowView.findViewById(R.id.mapIB);
        callDetailesIM = (ImageButton)schedualRowView.findViewById(R.id.callDetailesIM);

    }
}
