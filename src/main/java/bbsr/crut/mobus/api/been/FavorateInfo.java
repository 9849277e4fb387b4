/*
 * Holds one favourite route in the shape Gson writes to, and reads back from, the favourites file.
 * Only the route id has a getter, which BusTripIO uses to find and remove a favourite.
 */
package bbsr.crut.mobus.api.been;

/**
 * A favourite route, as BusTripIO stores it.
 */
public class FavorateInfo {
    private int fromStationId;
    private String fromStationName;
    private int toStationId;
    /**
     * The route id is the lookup key for every favourite-route search.
     */
    private int routeId;
    private String routeNumber;
    private String routeName;

    public void setFromStationId(int fromStationId) { this.fromStationId = fromStationId; }
    public void setFromStationName(String fromStationName) { this.fromStationName = fromStationName; }
    public void setToStationId(int toStationId) { this.toStationId = toStationId; }
    public int getRouteId() { return routeId; }
    public void setRouteId(int routeId) { this.routeId = routeId; }
    public void setRouteNumber(String routeNumber) { this.routeNumber = routeNumber; }
    public void setRouteName(String routeName) { this.routeName = routeName; }
}
