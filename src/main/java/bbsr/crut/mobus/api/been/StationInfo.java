package bbsr.crut.mobus.api.been;

/**
 * A station found by name, with its position.
 */
public class StationInfo {
    private int stationId;
    private String stationName;
    private String stationLat;
    private String stationLon;

    public int getStationId() { return stationId; }
    public void setStationId(int stationId) { this.stationId = stationId; }
    public String getStationName() { return stationName; }
    public void setStationName(String stationName) { this.stationName = stationName; }
    public String getLattitude() { return stationLat; }
    public String getLongitude() { return stationLon; }

    /**
     * Copies every field of the other station into this one.
     */
    public void copyObject(StationInfo other) {
        stationId = other.stationId;
        stationName = other.stationName;
        stationLat = other.stationLat;
        stationLon = other.stationLon;
    }

    /**
     * The name, as the suggestion list shows it.
     */
    @Override
    public String toString() { return stationName; }
}
