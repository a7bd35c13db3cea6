package weldadex.driverapp.model;

/**
 * A delivery route. A parent route id of -1 means the route has no parent; jobsClaimed holds the
 * claim size (5, 10 or 15) of a CDS route.
 */
public class Route {
    private final long id;
    private final int waypointCount;
    private final boolean cds;
    private final long parentRouteId;
    private final int jobsClaimed;
    private final String comments;

    public Route(long id, int waypointCount, boolean cds, long parentRouteId, int jobsClaimed, String comments) {
        this.id = id;
        this.waypointCount = waypointCount;
        this.cds = cds;
        this.parentRouteId = parentRouteId;
        this.jobsClaimed = jobsClaimed;
        this.comments = comments;
    }

    public long getId() {
        return id;
    }

    public int getWaypointCount() {
        return waypointCount;
    }

    public boolean isCDS() {
        return cds;
    }

    public long getParentRouteId() {
        return parentRouteId;
    }

    public int getJobsClaimed() {
        return jobsClaimed;
    }

    public String getComments() {
        return comments;
    }
}
