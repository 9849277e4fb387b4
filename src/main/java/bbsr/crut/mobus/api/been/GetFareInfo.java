package bbsr.crut.mobus.api.been;

/**
 * The service's price for a pass: the fare in whole rupees, with the service type and duration it
 * was priced for.
 */
public class GetFareInfo {
    private int decFare;
    private int intServiceTypeID;
    private int intPassFrequencyID;

    public int getDecFare() { return decFare; }
    public int getIntServiceTypeID() { return intServiceTypeID; }
    public int getIntPassFrequencyID() { return intPassFrequencyID; }
}
