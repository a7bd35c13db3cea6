package weldadex.driverapp.model;

/**
 * A stop of a route; isCOD is 1 when its parcels are paid cash on delivery.
 */
public class Waypoint {
    private final long id;
    private final int isCOD;

    public Waypoint(long id, int isCOD) {
        this.id = id;
        this.isCOD = isCOD;
    }

    public long getId() {
        return id;
    }

    public int getIsCOD() {
        return isCOD;
    }
}
