package bbsr.crut.mobus.api.been;

/**
 * One leg of a planned journey. RouteType is "Direct" or "Connected"; the two legs of a connected
 * journey have an odd row id and the next even one.
 */
public class PlanJourneyRoutesModel {
    private String routeType, rawId, tripId, routeNo, busNo, fromStation, toStation, departureTime, arrivalTime, isNotify;

    public String getRouteType() { return routeType; }
    public String getRawId() { return rawId; }
    public String getTripId() { return tripId; }

    /** "1" when the user has an alert set on this trip. */
    public String getIsNotify() { return isNotify; }

    /** The leg as its row shows it. */
    @Override
    public String toString() {
        return routeNo + "  " + fromStation + " " + departureTime + " → " + toStation + " " + arrivalTime + "  (" + busNo + ")";
    }
}
