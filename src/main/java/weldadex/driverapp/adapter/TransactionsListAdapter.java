/*
 * Renders each transaction as a row with a type letter, tracking and stamp ids, shipper name, COD
 * and comment markers, and two status buttons that mark it succeeded or failed. Clicking a button
 * edits the Transaction object in place, changing its status and, for failures, its comments, then
 * recolours both buttons to match. Failing opens a reason dialog whose options depend on the order
 * type. The nobody-at-location choice needs a further confirmation, and the customer-rejected
 * choice opens a second list with a free-text field. The edited objects are the ones held in the
 * list given to the constructor, so their new state is visible through that list.
 */
package weldadex.driverapp.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import weldadex.driverapp.R;
import weldadex.driverapp.model.Transaction;

public class TransactionsListAdapter extends ArrayAdapter<Transaction>{
    /**
     * Used to build the fallback comment when the "other" customer-rejected reason is chosen with
     * no text typed.
     */
    public static final String REASON_CUSTOMER_REJECTED = "Customer Rejected";

    /**
     * Comment texts saved for RETURN and C2C order failures; where the wording matches, their
     * values equal the non-C2C constants below.
     */
    public static final String REASON_C2C_INACCURATE_ADDRESS = "Inaccurate Address";
    public static final String REASON_C2C_NOBODY_AT_LOCATION = "Nobody At Location";
    public static final String REASON_C2C_CANCELLATION_REQUESTED = "Cancellation Requested";
    public static final String REASON_C2C_PARCEL_TOO_BULKY = "Parcel Too Bulky";
    public static final String REASON_C2C_PARCEL_NOT_AVAILABLE = "Parcel Not Available";

    public static final String REASON_NOBODY_AT_LOCATION = "Nobody At Location";
    public static final String REASON_INACCURATE_ADDRESS = "Inaccurate Address";

    private final Context context;
    private ArrayList<Transaction> transactions;
    /**
     * isFailure and reason are adapter fields, so all rows share them and the last reason dialog
     * to run overwrites them. isFailure decides whether a dialog click ends by marking the
     * transaction failed.
     */
    private boolean isFailure;
    private String reason;

    public TransactionsListAdapter(Context context, ArrayList<Transaction> transactions) {
        super(context, R.layout.list_item_transaction, transactions);
        this.context = context;
        this.transactions = transactions;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View rowView = inflater.inflate(R.layout.list_item_transaction, parent, false);
        final Transaction transaction = transactions.get(position);

        final TextView textViewTransactionType = rowView.findViewById(R.id.transaction_type);
        final TextView textViewTrackingIdStampId = rowView.findViewById(R.id.transaction_tracking_id_stamp_id);
        final ImageView imageViewStatusSuccess = rowView.findViewById(R.id.transaction_status_success);
        final ImageView imageViewStatusFail = rowView.findViewById(R.id.transaction_status_fail);

        TextView textViewShipperName = rowView.findViewById(R.id.shipper_name);
        ImageView imageViewComment = rowView.findViewById(R.id.comment_icon_view);
        ImageView imageViewCOD = rowView.findViewById(R.id.cod_icon_view);

        textViewShipperName.setText(transaction.getShipperName());

        // An empty COD total leaves the COD icon at its layout default, while any non-empty text,
        // even "0", sets the price tag.
        if(!transaction.getCodTotal().isEmpty()){
            imageViewCOD.setImageResource(R.drawable.price_tag);
        }

        // Comments count as absent when they are "null" in any case, empty, or exactly "Nil"; only
        // then is the comment icon left unset.
        if(!transaction.getComments().equalsIgnoreCase("null") && !transaction.getComments().isEmpty() && !transaction.getComments().equals("Nil")) {
            imageViewComment.setImageResource(R.drawable.comment);
        }

        // Any type other than PICKUP, in any case, shows as D.
        if (transaction.getType().equalsIgnoreCase("PICKUP")) {
            textViewTransactionType.setText("P");
        } else {
            textViewTransactionType.setText("D");
        }

        String trackingIdStampId = transaction.getTrackingId();
        // A stamp id of the literal "null" is left off; otherwise tracking id ABC123 with stamp id
        // 45 shows as "ABC123 (45)".
        if(!transaction.getStampId().equals("null")) {
            trackingIdStampId = trackingIdStampId + " (" +  transaction.getStampId() + ")";
        }
        textViewTrackingIdStampId.setText(trackingIdStampId);

        // Pressing success toggles between Success and Pending. From Pending or Fail it goes
        // straight to Success and greys the fail button, so only success is highlighted.
        imageViewStatusSuccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (transaction.getStatus().equalsIgnoreCase("Success")) {
                    // toggle states
                    transaction.setStatus("Pending");
                    imageViewStatusSuccess.setBackgroundColor(context.getResources().getColor(R.color.gray));
                } else {
                    // set success to green and fail to gray
                    transaction.setStatus("Success");
                    imageViewStatusSuccess.setBackgroundColor(context.getResources().getColor(R.color.light_green));
                    imageViewStatusFail.setBackgroundColor(context.getResources().getColor(R.color.gray));
                }
            }
        });

        imageViewStatusFail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A second press on a failed transaction reverts it to Pending without asking for
                // a reason.
                if (transaction.getStatus().equalsIgnoreCase("Fail")) {
                    // toggle states
                    transaction.setStatus("Pending");
                    imageViewStatusFail.setBackgroundColor(context.getResources().getColor(R.color.gray));
                } else if(!transaction.getOrderType().equalsIgnoreCase("RETURN") && !transaction.getOrderType().equalsIgnoreCase("C2C")){
                    // set to red
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    // Orders that are neither RETURN nor C2C get the failOptions list. Index 0
                    // leads to the nobody-at-location prompt, 1 stores the inaccurate-address
                    // comment and 2 opens the customer-rejected list.
                    builder.setTitle(context.getResources().getString(R.string.fail_reasons)).setItems(R.array.failOptions, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Set before the switch so that any index reaching the check below
                            // fails the transaction. Case 0 returns early, so that failure waits
                            // for the call confirmation.
                            isFailure = true;
                            switch (which) {
                                case 0:
                                    promptCallCustomer(REASON_NOBODY_AT_LOCATION);
                                    return;
                                case 1:
                                    transaction.setComments(REASON_INACCURATE_ADDRESS);
                                    break;
                                case 2:
                                    // Cleared because builder.show() returns at once. Without
                                    // this, the check below would fail the transaction before the
                                    // driver picks a rejection reason in the nested dialog.
                                    isFailure = false;
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    // The text field is attached to the same dialog as the
                                    // rejection list, so typed text is read only when the "other"
                                    // item at index 4 is tapped.
                                    final EditText input = new EditText(context);
                                    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                                    input.setHint(context.getResources().getString(R.string.state_other_reason));
                                    builder.setTitle(context.getResources().getString(R.string.customer_rejected)).setItems(R.array.customerRejectedOptions, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            isFailure = true;
                                            switch (which) {
                                                case 0:
                                                    reason = "Defective item";
                                                    transaction.setComments(reason);
                                                    break;
                                                case 1:
                                                    reason = "Wrong item";
                                                    transaction.setComments(reason);
                                                    break;
                                                case 2:
                                                    reason = "Last minute cancellation by customer";
                                                    transaction.setComments(reason);
                                                    break;
                                                case 3:
                                                    reason = "Cancellation by shipper";
                                                    transaction.setComments(reason);
                                                    break;
                                                case 4:
                                                    // Typed text is stored with an "others:" prefix;
                                                    // with nothing typed the comment becomes
                                                    // "others:Customer Rejected (No reason stated by
                                                    // driver)".
                                                    reason = input.getText().toString();
                                                    if (reason.isEmpty())
                                                        reason = REASON_CUSTOMER_REJECTED + " (No reason stated by driver)";
                                                    transaction.setComments("others:" + reason);
                                                    break;
                                            }
                                            // Runs inside the nested dialog because the outer
                                            // dialog's check has already run with isFailure false
                                            // by the time a rejection reason is chosen.
                                            if (isFailure) {
                                                transaction.setStatus("Fail");
                                                imageViewStatusFail.setBackgroundColor(context.getResources().getColor(R.color.dark_red));
                                                imageViewStatusSuccess.setBackgroundColor(context.getResources().getColor(R.color.gray));
                                            }
                                        }
                                    });

                                    builder.setView(input);
                                    builder.show();
                                    break;
                            }

                            // Reached for inaccurate address and for any index not handled above;
                            // the nobody-at-location case returned earlier, and the rejection case
                            // cleared the flag.
                            if (isFailure) {
                                transaction.setStatus("Fail");
                                imageViewStatusFail.setBackgroundColor(context.getResources().getColor(R.color.dark_red));
                                imageViewStatusSuccess.setBackgroundColor(context.getResources().getColor(R.color.gray));
                            }
                        }
                    });
                    builder.show();
                } else {
                    // RETURN and C2C orders
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    // RETURN and C2C orders use returnPickupFailOptions, whose indices 0 to 4 map
                    // to the C2C reason constants. Every choice except 0 fails the transaction
                    // right after setting its comment, and an index outside 0 to 4 fails it
                    // without changing the comment.
                    builder.setTitle(context.getResources().getString(R.string.fail_reasons)).setItems(R.array.returnPickupFailOptions, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    promptCallCustomer(REASON_C2C_NOBODY_AT_LOCATION);
                                    return;
                                case 1:
                                    transaction.setComments(REASON_C2C_INACCURATE_ADDRESS);
                                    break;
                                case 2:
                                    transaction.setComments(REASON_C2C_PARCEL_NOT_AVAILABLE);
                                    break;
                                case 3:
                                    transaction.setComments(REASON_C2C_PARCEL_TOO_BULKY);
                                    break;
                                case 4:
                                    transaction.setComments(REASON_C2C_CANCELLATION_REQUESTED);
                                    break;
                            }

                            failTransaction();
                        }
                    });
                    builder.show();
                }
            }

            // Declared on the anonymous listener, so it shares the row's transaction and buttons.
            // It marks the transaction Fail, colours the fail button dark red and greys success.
            private void failTransaction() {
                transaction.setStatus("Fail");
                imageViewStatusFail.setBackgroundColor(context.getResources().getColor(R.color.dark_red));
                imageViewStatusSuccess.setBackgroundColor(context.getResources().getColor(R.color.gray));
            }

            // Asks whether the customer was called before failing; the back key or an outside tap
            // cannot dismiss the dialog. Only Yes stores the reason and fails the transaction,
            // while No leaves status and comments unchanged.
            private void promptCallCustomer(final String reason) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getResources().getString(R.string.nobody_at_location))
                        .setMessage(context.getResources().getString(R.string.have_you_call_customer))
                        .setCancelable(false)
                        .setPositiveButton(context.getResources().getString(R.string.yes_text),new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                transaction.setComments(reason);
                                failTransaction();
                            }
                        })
                        .setNegativeButton(context.getResources().getString(R.string.no_text),null);

                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        // Sets the initial colours from the stored status. A Success row leaves the fail button at
        // its layout default, and a Pending row greys only the fail button.
        if(transaction.getStatus().equalsIgnoreCase("Success")) {
            imageViewStatusSuccess.setBackgroundColor(context.getResources().getColor(R.color.light_green));
        } else if(transaction.getStatus().equalsIgnoreCase("Fail")) {
            imageViewStatusFail.setBackgroundColor(context.getResources().getColor(R.color.dark_red));
        } else {
            imageViewStatusFail.setBackgroundColor(context.getResources().getColor(R.color.gray));
        }


        return rowView;
    }
}
