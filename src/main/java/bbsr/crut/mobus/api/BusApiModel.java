package bbsr.crut.mobus.api;

import java.util.ArrayList;

import bbsr.crut.mobus.api.been.BusTrackInfo;
import bbsr.crut.mobus.api.been.BusTripInfo;
import bbsr.crut.mobus.api.been.PassengerDetails;
import bbsr.crut.mobus.api.been.RouteWiseStationList;

/**
 * The trips and stops that screens hand on to the next one, kept in memory. Lists are never null.
 */
public class BusApiModel {
    private static final BusApiModel INSTANCE = new BusApiModel();

    private final ArrayList<BusTripInfo> busTripInfos = new ArrayList<>();
    private BusTripInfo tripInfo;
    private ArrayList<BusTrackInfo> busTrackInfos = new ArrayList<>();
    private ArrayList<BusTrackInfo> busTrackInfosUnCovered = new ArrayList<>();
    private final PassParamiter passParamiter = new PassParamiter();
    private PassengerDetails passengerDetails;
    private ArrayList<RouteWiseStationList> routeWiseStationLists = new ArrayList<>();

    public static BusApiModel getInstatnce() {
        return INSTANCE;
    }

    public ArrayList<BusTripInfo> getBusTripInfos() { return busTripInfos; }

    /**
     * Refills the one trip list, so adapters built over it see the new trips.
     */
    public void setBusTripInfos(ArrayList<BusTripInfo> trips) {
        if (trips != busTripInfos) {
            busTripInfos.clear();
            busTripInfos.addAll(trips);
        }
    }

    public BusTripInfo getTripInfo() { return tripInfo; }
    public void setTripInfo(BusTripInfo tripInfo) { this.tripInfo = tripInfo; }
    public ArrayList<BusTrackInfo> getBusTrackInfos() { return busTrackInfos; }
    public void setBusTrackInfos(ArrayList<BusTrackInfo> busTrackInfos) { this.busTrackInfos = busTrackInfos; }
    public ArrayList<BusTrackInfo> getBusTrackInfosUnCovered() { return busTrackInfosUnCovered; }
    public void setBusTrackInfosUnCovered(ArrayList<BusTrackInfo> list) { this.busTrackInfosUnCovered = list; }
    public PassParamiter getPassParamiter() { return passParamiter; }

    /**
     * The stop and the journey date ("yyyy-MM-dd") the trip lists are asked for; "" until set.
     */
    public static class PassParamiter {
        private String stationId = "";
        private String dojDate = "";

        public String getStationId() { return stationId; }
        public void setStationId(String stationId) { this.stationId = stationId; }
        public String getDojDate() { return dojDate; }
        public void setDojDate(String dojDate) { this.dojDate = dojDate; }
    }
    public PassengerDetails getPassengerDetails() { return passengerDetails; }
    public void setPassengerDetails(PassengerDetails passengerDetails) { this.passengerDetails = passengerDetails; }
    /** The stops a ticket's source or destination is picked from. */
    public ArrayList<RouteWiseStationList> getRouteWiseStationLists() { return routeWiseStationLists; }
    public void setRouteWiseStationLists(ArrayList<RouteWiseStationList> list) { this.routeWiseStationLists = list; }
}
