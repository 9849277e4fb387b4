package bbsr.crut.mobus.service;

/**
 * The local broadcast that carries each location fix, and how often fixes are asked for.
 */
public interface ILocationConstants {
    String LOCATION_ACTION = "com.technosavy.showmedistance.LOCATION_ACTION";
    /**
     * A String extra of two lines, each a label and a number: "Latitude 20.29\nLongitude 85.82".
     */
    String LOCATION_DATA = "com.technosavy.showmedistance.LOCATION_DATA";
    long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
}
