package bbsr.crut.mobus.api.been;

import java.io.Serializable;

/**
 * A stop of the followed trip offered for booking: id is its place in the boarding list, and
 * previousSelected marks a stop at or before the chosen boarding stop.
 */
public class RouteWiseStationList implements Serializable {
    private int id;
    private String stationName, stationId, coveredStatus;
    private boolean previousSelected;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getStationName() { return stationName; }
    public void setStationName(String stationName) { this.stationName = stationName; }
    public String getStationId() { return stationId; }
    public void setStationId(String stationId) { this.stationId = stationId; }
    public String getCoveredStatus() { return coveredStatus; }
    public boolean isPreviousSelected() { return previousSelected; }
    public void setPreviousSelected(boolean previousSelected) { this.previousSelected = previousSelected; }

    /** The name, as the stop list shows it. */
    @Override
    public String toString() { return stationName; }
}
