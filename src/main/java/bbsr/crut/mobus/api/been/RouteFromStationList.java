package bbsr.crut.mobus.api.been;

/**
 * A route between two stations, offered in the route dialog; checked when the user picks it.
 */
public class RouteFromStationList {
    private int routeId;
    private String routeName;
    private String routeNo;
    private boolean checked;

    public int getRouteId() { return routeId; }
    public void setRouteId(int routeId) { this.routeId = routeId; }
    public String getRouteName() { return routeName; }
    public void setRouteName(String routeName) { this.routeName = routeName; }
    public String getRouteNo() { return routeNo; }
    public void setRouteNo(String routeNo) { this.routeNo = routeNo; }
    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }
}
