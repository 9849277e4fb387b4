package bbsr.crut.mobus.api.been;

/**
 * One stop of a followed trip: where it is, its time, whether the bus has passed it, and the
 * bus's position and the trip's status as the service saw them.
 */
public class BusTrackInfo {
    private String stationId;
    private String locationName;
    private String marathiLocationName;
    private String lat;
    private String longi;
    private String arrivalTime;
    private String coveredStatus;
    private String currentLat;
    private String currentLong;
    private String currentLocationName;
    private String tripStatus;
    /**
     * Set only on the placeholder row of a collapsed list: the number of stops it stands for.
     */
    private String between_station;

    public String getStationId() { return stationId; }
    public String getLocationName() { return locationName; }
    public void setLocationName(String locationName) { this.locationName = locationName; }
    public String getMarathiLocationName() { return marathiLocationName; }
    public void setMarathiLocationName(String marathiLocationName) { this.marathiLocationName = marathiLocationName; }
    public String getLat() { return lat; }
    public String getLongi() { return longi; }
    public String getArrivalTime() { return arrivalTime; }
    public String getCoveredStatus() { return coveredStatus; }
    public String getCurrentLat() { return currentLat; }
    public String getCurrentLong() { return currentLong; }
    public String getCurrentLocationName() { return currentLocationName; }
    public String getTripStatus() { return tripStatus; }
    public String getBetween_station() { return between_station; }
    public void setBetween_station(String between_station) { this.between_station = between_station; }
}
