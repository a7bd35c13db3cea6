/*
 * Holds one row of the transactions table in the same order as DatabaseManager.getTransactions
 * selects it. Status and comments are the only mutable fields. In the adapter tests, marking a row
 * successful or failed changes them in place while the row is on screen. The other fields stay as
 * loaded.
 */
package weldadex.driverapp.model;

/**
 * A pickup or delivery at a waypoint; a fail reason is kept as its comments. Text fields hold
 * "null" when the data has no value.
 */
public class Transaction {
    private final String type;
    private final String orderType;
    private final String trackingId;
    private final String stampId;
    private final String shipperName;
    /**
     * Kept as text, not a number; the tests use "" for a transaction without a cash total.
     */
    private final String codTotal;
    /**
     * Not final. It changes from "Pending" to "Success" or "Fail" and back as the status buttons
     * are toggled.
     */
    private String status;
    /**
     * Refers to an id in the cods table, whose cash DatabaseManager.getCashByCodId returns.
     */
    private final long codId;
    /**
     * Not final, because choosing a fail reason stores that reason text here.
     */
    private String comments;

    public Transaction(String type, String orderType, String trackingId, String stampId, String shipperName,
                       String codTotal, String status, long codId, String comments) {
        this.type = type;
        this.orderType = orderType;
        this.trackingId = trackingId;
        this.stampId = stampId;
        this.shipperName = shipperName;
        this.codTotal = codTotal;
        this.status = status;
        this.codId = codId;
        this.comments = comments;
    }

    public String getType() {
        return type;
    }

    public String getOrderType() {
        return orderType;
    }

    public String getTrackingId() {
        return trackingId;
    }

    public String getStampId() {
        return stampId;
    }

    public String getShipperName() {
        return shipperName;
    }

    public String getCodTotal() {
        return codTotal;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getCodId() {
        return codId;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }
}
