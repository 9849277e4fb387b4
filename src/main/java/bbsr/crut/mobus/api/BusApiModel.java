package bbsr.crut.mobus.api;

import bbsr.crut.mobus.api.been.PassengerDetails;

/**
 * What screens hand on to the next one, kept in memory: here the booked ticket's passenger details.
 */
public class BusApiModel {
    private static final BusApiModel INSTANCE = new BusApiModel();

    private PassengerDetails passengerDetails;

    public static BusApiModel getInstatnce() {
        return INSTANCE;
    }

    public PassengerDetails getPassengerDetails() { return passengerDetails; }
    public void setPassengerDetails(PassengerDetails passengerDetails) { this.passengerDetails = passengerDetails; }
}
