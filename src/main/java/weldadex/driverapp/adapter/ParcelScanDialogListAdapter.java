/*
 * Builds the rows of a parcel list for a scan dialog, one row per tracking id string, with each
 * row's background green or dark red by scan state. Which colour a row gets depends on which of
 * the two extra lists were passed: the scanned list is checked for membership, while the unscanned
 * list is only checked for null.
 */
package weldadex.driverapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import weldadex.driverapp.R;

public class ParcelScanDialogListAdapter extends ArrayAdapter<String> {
    private List<String> parcels;
    private List<String> parcelsScanned;
    private List<String> parcelsUnScan;
    private final Context context;

    public ParcelScanDialogListAdapter(Context context, List<String> parcels,
                                   List<String> parcelsScanned, List<String> parcelsUnScan) {
        super(context, R.layout.list_parcels_scan, parcels);
        this.parcels = parcels;
        this.parcelsScanned = parcelsScanned;
        this.parcelsUnScan = parcelsUnScan;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View rowView = inflater.inflate(R.layout.list_parcels_scan, parent, false);

        // The tracking id comes from the same list handed to the superclass, so position indexes
        // both alike.
        final String parcel = parcels.get(position);

        TextView trackingId = rowView.findViewById(R.id.parcel_tracking_id);
        LinearLayout backGround = rowView.findViewById(R.id.parcel_list_background);

        trackingId.setText(parcel);

        // With no scanned list every row is dark red, and with a scanned list but no unscanned
        // list every row is green. Only when both are given is each row tested for membership, so
        // with scanned [A], parcel B shows dark red.
        if(parcelsScanned == null) {
            backGround.setBackgroundColor(context.getResources().getColor(R.color.dark_red));
        } else if (parcelsUnScan == null) {
            backGround.setBackgroundColor(context.getResources().getColor(R.color.green));
        } else {
            if(parcelsScanned.contains(parcel)) {
                backGround.setBackgroundColor(context.getResources().getColor(R.color.green));
            } else
                backGround.setBackgroundColor(context.getResources().getColor(R.color.dark_red));
        }

        return rowView;
    }
}
