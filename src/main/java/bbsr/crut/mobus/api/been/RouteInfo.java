/*
 * Holds one direction of a route with its end stations. Unlike most of these holders, it has a
 * setter for every field, so code can fill or adjust an instance. routeTypeName can only be set
 * and is never read back within this class.
 */
package bbsr.crut.mobus.api.been;

/**
 * One direction of a route, as GetRouteListByStation_updown lists it.
 */
public class RouteInfo {
    private String RouteNo;
    private int RouteId;
    /**
     * favouriteItem is an int that stays 0 until setFavouriteItem changes it.
     */
    private int favouriteItem;
    private String RouteName;
    private String fromStationName;
    private String toStationName;
    /**
     * The end-station ids are ints, while the names beside them are separate text fields. Nothing
     * here keeps an id and its name in step.
     */
    private int fromStationId;
    private int toStationId;
    private String routeTypeName;

    public String getRouteNo() { return RouteNo; }
    public void setRouteNo(String routeNo) { RouteNo = routeNo; }
    public int getRouteId() { return RouteId; }
    public void setRouteId(int routeId) { RouteId = routeId; }
    public int getFavouriteItem() { return favouriteItem; }
    public void setFavouriteItem(int favouriteItem) { this.favouriteItem = favouriteItem; }
    public String getRouteName() { return RouteName; }
    public void setRouteName(String routeName) { RouteName = routeName; }
    public String getFromStationName() { return fromStationName; }
    public void setFromStationName(String fromStationName) { this.fromStationName = fromStationName; }
    public String getToStationName() { return toStationName; }
    public void setToStationName(String toStationName) { this.toStationName = toStationName; }
    public int getFromStationId() { return fromStationId; }
    public void setFromStationId(int fromStationId) { this.fromStationId = fromStationId; }
    public int getToStationId() { return toStationId; }
    public void setToStationId(int toStationId) { this.toStationId = toStationId; }
    /**
     * routeTypeName has no getter, so a value set here is visible only to reflection-based
     * readers.
     */
    public void setRouteTypeName(String routeTypeName) { this.routeTypeName = routeTypeName; }
}
