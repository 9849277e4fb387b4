package bbsr.crut.mobus.api.been;

import java.io.Serializable;

/**
 * One bus trip as the service lists it for a stop: route, bus, time at the stop, status and the
 * bus's position while it runs.
 */
public class BusTripInfo implements Serializable {

    /**
     * Running → RUNNING; Scheduled and Assigned → SCHEDULED; Yet To Confirm → YET_TO_CONFIRM.
     */
    public enum BusRunningStatsType { RUNNING, SCHEDULED, YET_TO_CONFIRM }

    private String tripId;
    private int routeId;
    private String routeNo;
    private String routeName;
    private String marathiRouteName;
    private String busNo;
    private String busRunningStatus;
    private String arrivalTime;
    private String lattitude;
    private String longitude;

    public String getTripId() { return tripId; }
    public int getRoutId() { return routeId; }
    public String getRouteNumber() { return routeNo; }
    public String getRoutName() { return routeName; }
    public String getMarathiRouteName() { return marathiRouteName; }
    public String getBusNo() { return busNo; }
    public String getBusRunningStatus() { return busRunningStatus; }
    public String getArrivalTime() { return arrivalTime; }
    public String getLattitude() { return lattitude; }
    public String getLongitude() { return longitude; }

    /**
     * The status text as its type; null for a text the service does not use.
     */
    public BusRunningStatsType getBusRunningStatsType() {
        if ("Running".equals(busRunningStatus)) {
            return BusRunningStatsType.RUNNING;
        } else if ("Scheduled".equals(busRunningStatus) || "Assigned".equals(busRunningStatus)) {
            return BusRunningStatsType.SCHEDULED;
        } else if ("Yet To Confirm".equals(busRunningStatus)) {
            return BusRunningStatsType.YET_TO_CONFIRM;
        }
        return null;
    }
}
