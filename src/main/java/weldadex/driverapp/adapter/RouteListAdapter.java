/*
 * Renders each route as a list row showing its id and waypoint count, plus a collected
 * cash-on-delivery total read from the local database. CDS routes that have a parent route also
 * get extra detail: the claim size, pickup count and comments. For those rows a handler-posted
 * task adds an expand toggle once the comments have been laid out. The COD total is recomputed
 * through DatabaseManager queries every time a row is built.
 */
package weldadex.driverapp.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.List;

import weldadex.driverapp.R;
import weldadex.driverapp.dao.DatabaseManager;
import weldadex.driverapp.model.Route;
import weldadex.driverapp.model.Transaction;
import weldadex.driverapp.model.Waypoint;

public class RouteListAdapter extends ArrayAdapter<Route>{
    private final Context context;
    private List<Route> routes;
    /**
     * Created in the constructor, so it posts to the looper of the thread that builds the adapter;
     * it is used to defer work until after the row is laid out.
     */
    Handler uiHandler;
    /**
     * Comments show at most this many lines when collapsed; a comment that wraps past this gets
     * the expand button, which animates up to EXPANDED_MAX_LINES.
     */
    private final int COLLAPSED_MAX_LINES = 3;
    private final int EXPANDED_MAX_LINES = 12;

    public RouteListAdapter(Context context, List<Route> routes) {
        super(context, R.layout.list_item_route, routes);
        this.context = context;
        this.routes = routes;
        this.uiHandler = new Handler();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.list_item_route, parent, false);
        Route route = routes.get(position);

        TextView textViewRouteId = rowView.findViewById(R.id.route_id);
        TextView textViewRouteCount = rowView.findViewById(R.id.route_count);
        ImageView icon = rowView.findViewById(R.id.route_icon);

        textViewRouteId.setText(Long.toString(route.getId()));
        textViewRouteCount.setText(Integer.toString(route.getWaypointCount()));

        // The group icon marks any CDS route, but the claim, pickups and comments section is shown
        // only when the parent route id is not -1.
        if(route.isCDS()) {
            icon.setImageResource(R.drawable.group);

            if(route.getParentRouteId() != -1) {
                LinearLayout pickupFromLayout = rowView.findViewById(R.id.route_details2);
                final RelativeLayout commentsLayout = rowView.findViewById(R.id.route_comments);
                RelativeLayout countLayout = rowView.findViewById(R.id.route_counts_layout);
                RelativeLayout claimedLayout = rowView.findViewById(R.id.route_claimed_layout);
                RelativeLayout pickupsLayout = rowView.findViewById(R.id.route_pickups_layout);
                TextView claimedView = rowView.findViewById(R.id.route_claimed);
                TextView pickupView = rowView.findViewById(R.id.route_pickup_count);
                final TextView routeCommentsView = rowView.findViewById(R.id.comments);
                final ImageView expandBtn = rowView.findViewById(R.id.expand_icon);

                pickupFromLayout.setVisibility(View.GONE);
                countLayout.setVisibility(View.GONE);
                claimedLayout.setVisibility(View.VISIBLE);
                commentsLayout.setVisibility(View.VISIBLE);

                String jobClaimedString = "0";

                // Set claim type
                switch(route.getJobsClaimed())
                {
                    // Only claim sizes 5, 10 and 15 have a label, so 10 shows mediumClaimButton. A
                    // value such as 7 hides the claim row and leaves its unseen text as "0".
                    case 5:
                        jobClaimedString = context.getResources().getString(R.string.smallClaimButton);
                        break;
                    case 10:
                        jobClaimedString = context.getResources().getString(R.string.mediumClaimButton);
                        break;
                    case 15:
                        jobClaimedString = context.getResources().getString(R.string.largeClaimButton);
                        break;
                    default:
                        // No known claim size: hide the claim row
                        claimedLayout.setVisibility(View.GONE);
                        break;
                }
                claimedView.setText(jobClaimedString);

                // Set number of pickups
                if(route.getWaypointCount() > 0) {
                    // The pickups row keeps its layout default visibility when the route has no
                    // waypoints.
                    pickupView.setText(Integer.toString(route.getWaypointCount()));
                    pickupsLayout.setVisibility(View.VISIBLE);
                }

                // Display route comments
                String routeComments  = route.getComments();
                // A literal "null" string is treated like a missing comment and shows the
                // not_available text in gray.
                if(routeComments == null || routeComments.equals("null") || routeComments.isEmpty()){
                    routeCommentsView.setText(context.getResources().getString(R.string.not_available));
                    routeCommentsView.setTextColor(Color.GRAY);
                }
                else{
                    routeCommentsView.setText(routeComments);
                    routeCommentsView.setTextColor(context.getResources().getColor(R.color.black));
                }
                // getLineCount only reflects wrapping after the TextView is laid out, so this
                // check is posted to run after getView returns and the row is measured.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Show the expand/collapse button only when the comments are longer than the collapsed height
                        if (routeCommentsView.getLineCount() > COLLAPSED_MAX_LINES) {
                            expandBtn.setVisibility(View.VISIBLE);
                            expandBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The view tag holds the expanded flag, and a null tag counts
                                    // as collapsed. So the first click expands to 12 lines and
                                    // switches the icon to the "less" arrow.
                                    if (routeCommentsView.getTag() != null && (boolean) routeCommentsView.getTag()) {
                                        collapseTextView(routeCommentsView);
                                        routeCommentsView.setTag(false);
                                        expandBtn.setImageResource(R.drawable.ic_expand_more_black_24dp);
                                    } else {
                                        expandTextView(routeCommentsView);
                                        routeCommentsView.setTag(true);
                                        expandBtn.setImageResource(R.drawable.ic_expand_less_black_24dp);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }

        // A zero total formats as "0" and leaves the COD section hidden. For example, collected
        // amounts 10.50 and 4.00 give 14.50, shown after the dollar_sign string.
        String collectedCOD = calculateTotalCODCollected(route).toString();
        if(!collectedCOD.equals("0")) {
            LinearLayout codLayout = rowView.findViewById(R.id.route_details_COD);
            TextView codCollectedText = rowView.findViewById(R.id.total_cod);

            codLayout.setVisibility(View.VISIBLE);
            codCollectedText.setText(context.getResources().getString(R.string.dollar_sign) + collectedCOD);
        }

        return rowView;
    }

    /**
     * Sums the cash of successful COD transactions on the route. Waypoints whose isCOD flag is not
     * 1 are skipped, and within COD waypoints only transactions with status Success (any case) and
     * a positive COD id count. Each counted transaction adds the amount getCashByCodId returns for
     * its id. A null waypoint or transaction list adds nothing, so the result can stay at 0.
     */
    private BigDecimal calculateTotalCODCollected(Route route) {
        List<Waypoint> waypoints = DatabaseManager.getAllWayPointsByRouteId(route.getId());
        BigDecimal totalAmount = new BigDecimal(0);

        if(waypoints == null)
            return totalAmount;

        for(Waypoint waypoint: waypoints) {

            if(waypoint.getIsCOD() != 1)
                continue;

            List<Transaction> transactions = DatabaseManager.getTransactions(waypoint.getId());
            if(transactions == null) {
                continue;
            }

            for(Transaction transaction: transactions) {
                if(transaction.getStatus().equalsIgnoreCase("Success") && transaction.getCodId() > 0) {
                    BigDecimal codAmount = DatabaseManager.getCashByCodId(transaction.getCodId());
                    totalAmount = totalAmount.add(codAmount);
                }
            }
        }

        return totalAmount;
    }


    private void expandTextView(TextView textView) {
        // Animates the TextView's maxLines from its current value to 12 over 200 ms, so the text
        // reveals gradually instead of jumping.
        ObjectAnimator animation = ObjectAnimator.ofInt(textView, "maxLines", EXPANDED_MAX_LINES);
        animation.setDuration(200).start();
    }

    private void collapseTextView(TextView textView) {
        // The reverse animation, shrinking to 3 lines; it pairs with the tag flag the click
        // listener sets.
        ObjectAnimator animation = ObjectAnimator.ofInt(textView, "maxLines", COLLAPSED_MAX_LINES);
        animation.setDuration(200).start();
    }
}
