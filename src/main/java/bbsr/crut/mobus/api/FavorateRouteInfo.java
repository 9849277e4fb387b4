package bbsr.crut.mobus.api;

/**
 * Where a favourite trip is looked for: the stop it was saved at (name and position) and the
 * destination, 0 when none was set. BusTripIO keeps one for each favourite trip.
 */
public class FavorateRouteInfo {
    private int sourceStationId;
    private int destinationStationId;
    private String stationName;
    private String lattitude;
    private String longitude;

    public int getSourceStationId() { return sourceStationId; }
    public void setSourceStationId(int sourceStationId) { this.sourceStationId = sourceStationId; }
    public int getDestinationStationId() { return destinationStationId; }
    public void setDestinationStationId(int destinationStationId) { this.destinationStationId = destinationStationId; }
    public String getStationName() { return stationName; }
    public void setStationName(String stationName) { this.stationName = stationName; }
    public String getLattitude() { return lattitude; }
    public void setLattitude(String lattitude) { this.lattitude = lattitude; }
    public String getLongitude() { return longitude; }
    public void setLongitude(String longitude) { this.longitude = longitude; }
}
