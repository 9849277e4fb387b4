package bbsr.crut.mobus.api.been;

/**
 * A stop on a route. between_station is set only on the placeholder row that stands for the
 * stops a collapsed list leaves out; arrivalTime only on a stop's schedule, one for each time.
 */
public class StopsInfo {
    private String routeId;
    private String routeName;
    private String stationID;
    private String stationName;
    private String lattitude;
    private String longitude;
    private String between_station;
    private String arrivalTime;

    public void setRouteId(String routeId) { this.routeId = routeId; }
    public void setRouteName(String routeName) { this.routeName = routeName; }
    public void setStationID(String stationID) { this.stationID = stationID; }
    public String getStationName() { return stationName; }
    public void setStationName(String stationName) { this.stationName = stationName; }
    public void setLattitude(String lattitude) { this.lattitude = lattitude; }
    public void setLongitude(String longitude) { this.longitude = longitude; }
    public String getBetween_station() { return between_station; }
    public void setBetween_station(String between_station) { this.between_station = between_station; }
    public String getArrivalTime() { return arrivalTime; }
}
