/*
 * Runs under Robolectric as a printout, not as assertions. It creates the database through
 * DatabaseManager.init, inserts rows directly into the same file, and then loads them back through
 * DatabaseManager. Each of the three adapters is mounted in turn as the Activity's only content.
 * Its rows are walked recursively and printed, one line per row, showing each named view's text,
 * image state, hidden state and any palette colour.
 */
package weldadex.driverapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import weldadex.driverapp.adapter.ParcelScanDialogListAdapter;
import weldadex.driverapp.adapter.RouteListAdapter;
import weldadex.driverapp.adapter.TransactionsListAdapter;
import weldadex.driverapp.dao.DatabaseManager;
import weldadex.driverapp.model.Route;

/**
 * The example: a plain Activity hosts each adapter in a ListView, with rows written into the app's
 * database as the dispatch server's sync would, and prints what each row shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AdapterExample {
    /**
     * Colour resources that describe can name. A background whose colour matches none of these
     * gets no label.
     */
    private static final int[] COLORS = {R.color.black, R.color.dark_red, R.color.gray, R.color.green, R.color.light_green};

    @Test
    public void printRows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Must run before openOrCreateDatabase so that onCreate has already made the tables. Both
        // calls open the same file because they use the same DATABASE_NAME.
        DatabaseManager.init(activity);
        SQLiteDatabase db = activity.openOrCreateDatabase(DatabaseManager.DATABASE_NAME, 0, null);
        db.execSQL("INSERT INTO waypoints (id, route_id, is_cod) VALUES (?, ?, ?)", new Object[]{21, 2, 1});
        // Cods ids 1 and 2 match the cod_id values of the two transactions inserted below.
        db.execSQL("INSERT INTO cods (id, cash) VALUES (?, ?), (?, ?)", new Object[]{1, "12.50", 2, "7.50"});
        String insert = "INSERT INTO transactions (waypoint_id, type, order_type, tracking_id, stamp_id, shipper_name, "
                + "cod_total, status, cod_id, comments) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        // The text "null" follows the Transaction convention for a field with no value; here it is
        // the comments field.
        db.execSQL(insert, new Object[]{21, "PICKUP", "NORMAL", "TRK001", "S1", "Acme", "12.50", "Success", 1, "null"});
        // An empty cod_total and a stamp of "null" give a delivery without a cash total or stamp
        // id.
        db.execSQL(insert, new Object[]{21, "DELIVERY", "C2C", "TRK002", "null", "Bolt", "", "Success", 2, "Leave at door"});

        // Route 1 has parent -1, meaning none. Route 2 is a CDS child of route 1 with a claim of
        // 10 and a four-line comment, which describe prints joined by " / ".
        show(activity, "Routes", new RouteListAdapter(activity, Arrays.asList(
                new Route(1, 4, false, -1, 0, "null"),
                new Route(2, 2, true, 1, 10, "Gate code 1234\nCall before arrival\nFragile parcels\nBack entrance"))));
        // Reads the two rows inserted above back from the database, ordered by id.
        show(activity, "Transactions of waypoint 21", new TransactionsListAdapter(activity, DatabaseManager.getTransactions(21)));
        show(activity, "Parcel scan", new ParcelScanDialogListAdapter(activity, Arrays.asList("P1", "P2", "P3"),
                Arrays.asList("P1", "P2"), Arrays.asList("P3")));
    }

    /**
     * Replacing the content view each time means only the current adapter's ListView is on screen
     * while it is printed.
     */
    private static void show(Activity activity, String title, ListAdapter adapter) {
        ListView listView = new ListView(activity);
        listView.setAdapter(adapter);
        activity.setContentView(listView);
        // ListView builds its row views during layout. Running the queued main-looper tasks lets
        // that layout happen; otherwise getChildCount would be 0.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(title + ":");
        // Only rows the ListView has created as children are printed.
        for (int i = 0; i < listView.getChildCount(); i++) {
            StringBuilder row = new StringBuilder("  row " + i + ":");
            describe(listView.getChildAt(i), row);
            System.out.println(row);
        }
    }

    /** Appends each named view: its text, whether an image is set, its background colour, or hidden. */
    private static void describe(View view, StringBuilder row) {
        // Views without an id are not printed themselves, but their children are still visited by
        // the recursion below.
        if (view.getId() != View.NO_ID) {
            row.append(' ').append(view.getResources().getResourceEntryName(view.getId()));
            if (view.getVisibility() != View.VISIBLE) {
                row.append("=hidden");
                // Returning here also skips the hidden view's children, so a hidden layout prints
                // as a single "=hidden".
                return;
            }
            if (view instanceof TextView) {
                // Newlines become " / " so that a multi-line text stays on the row's single
                // printed line.
                row.append("=\"").append(((TextView) view).getText().toString().replace("\n", " / ")).append('"');
            }
            if (view instanceof ImageView) {
                row.append(((ImageView) view).getDrawable() != null ? "=image" : "=empty");
            }
            // Only plain colour backgrounds are compared. Every palette entry with an equal colour
            // value is appended, so two resources with the same colour would both print.
            if (view.getBackground() instanceof ColorDrawable) {
                int color = ((ColorDrawable) view.getBackground()).getColor();
                for (int id : COLORS) {
                    if (view.getResources().getColor(id) == color) {
                        row.append(" on ").append(view.getResources().getResourceEntryName(id));
                    }
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), row);
            }
        }
    }
}
