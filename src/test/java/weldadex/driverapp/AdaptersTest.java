/*
 * Checks, under Robolectric, the row views that the three list adapters inflate. Each test builds
 * a row from a model object or from database rows, then asserts on texts, visibility, drawable
 * resource ids and background colours. Several tests click the status buttons and drive the alert
 * dialogs those clicks open. They then read back the status and comments changed on the
 * Transaction itself. The helper methods below turn a row and a view id into comparable values.
 */
package weldadex.driverapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import weldadex.driverapp.adapter.ParcelScanDialogListAdapter;
import weldadex.driverapp.adapter.RouteListAdapter;
import weldadex.driverapp.adapter.TransactionsListAdapter;
import weldadex.driverapp.dao.DatabaseManager;
import weldadex.driverapp.model.Route;
import weldadex.driverapp.model.Transaction;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    private Activity activity;
    /**
     * Used as the parent for getView, so rows are inflated with real ListView layout parameters.
     */
    private ListView parent;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        parent = new ListView(activity);
        // Run before every test so queries, including any the route adapter makes for its COD
        // total, have an open database.
        DatabaseManager.init(activity);
    }

    private View routeRow(Route route) {
        // A null convertView makes the adapter inflate a fresh row rather than reuse one.
        return new RouteListAdapter(activity, Arrays.asList(route)).getView(0, null, parent);
    }

    private View transactionRow(Transaction transaction) {
        // Wraps the transaction in a new ArrayList, the same list type
        // DatabaseManager.getTransactions returns.
        return new TransactionsListAdapter(activity, new ArrayList<>(Arrays.asList(transaction))).getView(0, null, parent);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static int image(View row, int id) {
        ImageView view = row.findViewById(id);
        // Gives 0 for no drawable; otherwise gives the resource id Robolectric recorded when the
        // drawable was loaded, so it can be compared with R.drawable ids.
        return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private int background(View row, int id) {
        // Assumes a plain colour background; any other drawable would throw a ClassCastException
        // here.
        return ((ColorDrawable) row.findViewById(id).getBackground()).getColor();
    }

    private int color(int id) {
        // Resolves a colour resource to the ARGB int that background returns, so the two can be
        // compared.
        return activity.getColor(id);
    }

    private static Transaction order(String orderType, String status) {
        // A delivery with no stamp, an empty cash total, cod_id 0 and comments "null", which
        // differs only in order type and status.
        return new Transaction("DELIVERY", orderType, "T1", "null", "Acme", "", status, 0, "null");
    }

    /**
     * Clicks the fail button, then chooses item which from the list dialog that click opens.
     */
    private static ShadowAlertDialog pick(View row, int which) {
        row.findViewById(R.id.transaction_status_fail).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        // Fetched again because the chosen item may open a second dialog, which then becomes the
        // latest one.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void routeRowShowsCdsChildDetails() {
        // A non-CDS route with no parent is expected to show its id and count, no icon and no
        // comment box.
        View plain = routeRow(new Route(7, 4, false, -1, 0, "null"));
        assertEquals("7", text(plain, R.id.route_id));
        assertEquals("4", text(plain, R.id.route_count));
        assertEquals(0, image(plain, R.id.route_icon));
        assertFalse(shown(plain, R.id.route_comments));

        // A CDS route with parent 7 and a claim of 15 shows "Large". Its waypoint count of 3
        // appears as the pickup count while the plain counts layout is hidden.
        View child = routeRow(new Route(8, 3, true, 7, 15, "Ring twice"));
        assertEquals(R.drawable.group, image(child, R.id.route_icon));
        assertFalse(shown(child, R.id.route_counts_layout));
        assertEquals("Large", text(child, R.id.route_claimed));
        assertTrue(shown(child, R.id.route_claimed_layout));
        assertEquals("3", text(child, R.id.route_pickup_count));
        assertTrue(shown(child, R.id.route_pickups_layout));
        assertEquals("Ring twice", text(child, R.id.comments));
    }

    @Test
    public void routeClaimSizesCommentsAndParentRule() {
        // Claims of 5 and 10 are expected to read "Small" and "Medium".
        assertEquals("Small", text(routeRow(new Route(1, 1, true, 9, 5, "c")), R.id.route_claimed));
        assertEquals("Medium", text(routeRow(new Route(1, 1, true, 9, 10, "c")), R.id.route_claimed));
        // A claim of 7 matches no size, so both the claim and pickup layouts are expected to be
        // hidden.
        View unknownClaim = routeRow(new Route(1, 0, true, 9, 7, "c"));
        assertFalse(shown(unknownClaim, R.id.route_claimed_layout));
        assertFalse(shown(unknownClaim, R.id.route_pickups_layout));
        // A null reference, the text "null" and the empty string are all expected to show "Not
        // available" in grey.
        for (String comments : new String[]{null, "null", ""}) {
            TextView view = routeRow(new Route(1, 1, true, 9, 5, comments)).findViewById(R.id.comments);
            assertEquals("Not available", view.getText().toString());
            assertEquals(Color.GRAY, view.getCurrentTextColor());
        }
        // A CDS route with parent -1 keeps the group icon but is laid out like a plain route, with
        // counts shown and the claim and comments hidden.
        View noParent = routeRow(new Route(1, 1, true, -1, 5, "c"));
        assertEquals(R.drawable.group, image(noParent, R.id.route_icon));
        assertTrue(shown(noParent, R.id.route_counts_layout));
        assertFalse(shown(noParent, R.id.route_claimed_layout));
        assertFalse(shown(noParent, R.id.route_comments));
    }

    @Test
    public void longRouteCommentsExpandAndCollapse() {
        // Attached to a laid-out list instead of calling getView directly, so the click handlers
        // run on rows the list actually shows.
        parent.setAdapter(new RouteListAdapter(activity, Arrays.asList(
                new Route(1, 1, true, 9, 5, "1\n2\n3"), new Route(2, 1, true, 9, 5, "1\n2\n3\n4\n5"))));
        activity.setContentView(parent);
        shadowOf(Looper.getMainLooper()).idle();
        // A three-line comment shows no expand icon, while the five-line one below does.
        assertFalse(shown(parent.getChildAt(0), R.id.expand_icon));
        View row = parent.getChildAt(1);
        TextView comments = row.findViewById(R.id.comments);
        assertTrue(shown(row, R.id.expand_icon));

        // Each click is followed by idle in case the change is posted to the main looper. The
        // first click raises the line limit from 3 to 12 and swaps the icon to "expand less".
        row.findViewById(R.id.expand_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12, comments.getMaxLines());
        assertEquals(R.drawable.ic_expand_less_black_24dp, image(row, R.id.expand_icon));

        row.findViewById(R.id.expand_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, comments.getMaxLines());
        assertEquals(R.drawable.ic_expand_more_black_24dp, image(row, R.id.expand_icon));
    }

    @Test
    public void routeCodTotalSumsSuccessfulCodTransactionsFromTheDatabase() {
        // Opens the same file as DatabaseManager, so the rows inserted here are what the route
        // adapter reads.
        SQLiteDatabase db = activity.openOrCreateDatabase(DatabaseManager.DATABASE_NAME, 0, null);
        // Route 5 has COD waypoint 51 and non-COD waypoint 52. Route 6 has only COD waypoint 61.
        db.execSQL("INSERT INTO waypoints (id, route_id, is_cod) VALUES (?, ?, ?), (?, ?, ?), (?, ?, ?)",
                new Object[]{51, 5, 1, 52, 5, 0, 61, 6, 1});
        db.execSQL("INSERT INTO cods (id, cash) VALUES (?, ?), (?, ?), (?, ?), (?, ?)",
                new Object[]{0, "40.00", 1, "12.50", 2, "7.50", 3, "30.00"});
        String insert = "INSERT INTO transactions (waypoint_id, type, order_type, tracking_id, stamp_id, shipper_name, "
                + "cod_total, status, cod_id, comments) VALUES (?, 'DELIVERY', 'NORMAL', 'T', 'null', 'Acme', '', ?, ?, 'null')";
        // Each triple is waypoint, status and cod_id. The cash for each cod_id comes from the cods
        // rows above: 0 is 40.00, 1 is 12.50, 2 is 7.50 and 3 is 30.00.
        Object[][] rows = {{51, "Success", 1}, {51, "SUCCESS", 2}, {51, "Fail", 3}, {51, "Success", 0}, {52, "Success", 3}, {61, "Fail", 3}};
        for (Object[] row : rows) {
            db.execSQL(insert, row);
        }

        View counted = routeRow(new Route(5, 2, false, -1, 0, "null"));
        assertTrue(shown(counted, R.id.route_details_COD));
        // Only 12.50 and 7.50 count, giving $20.00. "SUCCESS" counts the same as "Success". The
        // Fail row, the cod_id 0 row and the row on non-COD waypoint 52 add nothing.
        assertEquals("$20.00", text(counted, R.id.total_cod));
        // Route 6's only transaction failed, so its COD section is expected to be hidden.
        assertFalse(shown(routeRow(new Route(6, 1, false, -1, 0, "null")), R.id.route_details_COD));
    }

    @Test
    public void transactionRowShowsTypeTrackingAndIcons() {
        // A lowercase "pickup" still shows "P". The stamp id is appended in brackets, and a cash
        // total and a comment each show their icon.
        View row = transactionRow(new Transaction("pickup", "NORMAL", "T1", "S9", "Acme", "5.00", "Success", 1, "Call me"));
        assertEquals("P", text(row, R.id.transaction_type));
        assertEquals("T1 (S9)", text(row, R.id.transaction_tracking_id_stamp_id));
        assertEquals("Acme", text(row, R.id.shipper_name));
        assertEquals(R.drawable.price_tag, image(row, R.id.cod_icon_view));
        assertEquals(R.drawable.comment, image(row, R.id.comment_icon_view));
        assertEquals(color(R.color.light_green), background(row, R.id.transaction_status_success));
    }

    @Test
    public void transactionRowRulesForTypeStampCommentAndStatus() {
        // "Nil", "NULL" and "" all count as no comment. A stamp of "null" leaves the tracking id
        // alone, and an empty cash total shows no COD icon.
        for (String comment : new String[]{"Nil", "NULL", ""}) {
            View row = transactionRow(new Transaction("DELIVERY", "NORMAL", "T1", "null", "Acme", "", "Fail", 0, comment));
            assertEquals("D", text(row, R.id.transaction_type));
            assertEquals("T1", text(row, R.id.transaction_tracking_id_stamp_id));
            assertEquals(0, image(row, R.id.cod_icon_view));
            assertEquals(0, image(row, R.id.comment_icon_view));
            assertEquals(color(R.color.dark_red), background(row, R.id.transaction_status_fail));
        }
        // A Pending transaction leaves the fail button grey.
        assertEquals(color(R.color.gray), background(transactionRow(order("NORMAL", "Pending")), R.id.transaction_status_fail));
    }

    @Test
    public void successToggleMarksAndUndoes() {
        Transaction transaction = order("NORMAL", "Pending");
        View row = transactionRow(transaction);
        // A second click on the same button below reverts to "Pending", so the success button
        // works as a toggle.
        row.findViewById(R.id.transaction_status_success).performClick();
        assertEquals("Success", transaction.getStatus());
        assertEquals(color(R.color.light_green), background(row, R.id.transaction_status_success));
        assertEquals(color(R.color.gray), background(row, R.id.transaction_status_fail));

        row.findViewById(R.id.transaction_status_success).performClick();
        assertEquals("Pending", transaction.getStatus());
        assertEquals(color(R.color.gray), background(row, R.id.transaction_status_success));
    }

    @Test
    public void failNormalOrderWithReasonThenUndo() {
        Transaction transaction = order("NORMAL", "Pending");
        View row = transactionRow(transaction);
        // Item 1 of a NORMAL order's fail list records "Inaccurate Address" as the comment.
        pick(row, 1);
        assertEquals("Fail", transaction.getStatus());
        assertEquals("Inaccurate Address", transaction.getComments());
        assertEquals(color(R.color.dark_red), background(row, R.id.transaction_status_fail));
        assertEquals(color(R.color.gray), background(row, R.id.transaction_status_success));

        // Clicking fail on an already failed transaction undoes it instead of opening the list
        // again.
        row.findViewById(R.id.transaction_status_fail).performClick();
        assertEquals("Pending", transaction.getStatus());
        assertEquals(color(R.color.gray), background(row, R.id.transaction_status_fail));
    }

    @Test
    public void nobodyAtLocationFailsOnlyWhenTheCustomerWasCalled() {
        Transaction transaction = order("NORMAL", "Pending");
        View row = transactionRow(transaction);
        // Item 0 asks for confirmation first. Cancelling leaves both status and comment unchanged.
        pick(row, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Pending", transaction.getStatus());
        assertEquals("null", transaction.getComments());

        pick(row, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Fail", transaction.getStatus());
        assertEquals("Nobody At Location", transaction.getComments());
    }

    @Test
    public void customerRejectedReasons() {
        Transaction transaction = order("NORMAL", "Pending");
        View row = transactionRow(transaction);
        // Item 2 opens a second list, and the status stays Pending until an entry of that list is
        // chosen.
        ShadowAlertDialog rejected = pick(row, 2);
        assertEquals("Pending", transaction.getStatus());
        // Item 3 of the second list stores its own text as the reason.
        rejected.clickOnItem(3);
        assertEquals("Fail", transaction.getStatus());
        assertEquals("Cancellation by shipper", transaction.getComments());

        // Reset by hand because clicking fail on a failed transaction would undo it instead of
        // opening the list.
        transaction.setStatus("Pending");
        rejected = pick(row, 2);
        ((EditText) rejected.getView()).setText("Box crushed");
        rejected.clickOnItem(4);
        assertEquals("others:Box crushed", transaction.getComments());

        transaction.setStatus("Pending");
        // With the EditText left empty, item 4 stores a default reason after the same prefix.
        pick(row, 2).clickOnItem(4);
        assertEquals("others:Customer Rejected (No reason stated by driver)", transaction.getComments());
        assertEquals("Fail", transaction.getStatus());
    }

    @Test
    public void returnAndC2cOrdersFailFromTheirOwnList() {
        // A lowercase "c2c" order is still expected to get the return-pickup fail list rather than
        // the NORMAL one.
        Transaction transaction = order("c2c", "Pending");
        View row = transactionRow(transaction);
        row.findViewById(R.id.transaction_status_fail).performClick();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertArrayEquals(activity.getResources().getTextArray(R.array.returnPickupFailOptions), dialog.getItems());
        // Item 3 of that list stores "Parcel Too Bulky".
        dialog.clickOnItem(3);
        assertEquals("Fail", transaction.getStatus());
        assertEquals("Parcel Too Bulky", transaction.getComments());
        assertEquals(color(R.color.dark_red), background(row, R.id.transaction_status_fail));
    }

    @Test
    public void parcelRowsColouredByScanState() {
        // P1 is in the second list argument and is expected green; P2 is in the third and is
        // expected dark red.
        ListAdapter adapter = new ParcelScanDialogListAdapter(activity, Arrays.asList("P1", "P2"), Arrays.asList("P1"), Arrays.asList("P2"));
        View scanned = adapter.getView(0, null, parent);
        assertEquals("P1", text(scanned, R.id.parcel_tracking_id));
        assertEquals(color(R.color.green), background(scanned, R.id.parcel_list_background));
        assertEquals(color(R.color.dark_red), background(adapter.getView(1, null, parent), R.id.parcel_list_background));
    }

    @Test
    public void parcelRowsWithANullList() {
        // With the second list null, P1 listed in the third list is expected dark red.
        ListAdapter noneScanned = new ParcelScanDialogListAdapter(activity, Arrays.asList("P1"), null, Arrays.asList("P1"));
        assertEquals(color(R.color.dark_red), background(noneScanned.getView(0, null, parent), R.id.parcel_list_background));
        // With the third list null, P1 is expected green even though the second list holds only
        // P2.
        ListAdapter allScanned = new ParcelScanDialogListAdapter(activity, Arrays.asList("P1"), Arrays.asList("P2"), null);
        assertEquals(color(R.color.green), background(allScanned.getView(0, null, parent), R.id.parcel_list_background));
    }
}
