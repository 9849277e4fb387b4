/*
 * Carries one booked ticket as values set once through the constructor. The class has getters and
 * no setters, so an instance does not change after it is built.
 */
package bbsr.crut.mobus.api.been;

/**
 * The booked ticket the payment screens show and encode in its QR code.
 */
public class PassengerDetails {
    /**
     * Ids and the fare are ints, so totalFare holds whole amounts with no fractional part.
     */
    private int intServiceTypeID, fromStationId, toStationId, totalFare;
    /**
     * The transaction id is a long, so ids beyond the int range still fit.
     */
    private long transactionId;
    /**
     * These strings are stored exactly as given; passengerCategoryCount stays one string and is
     * not parsed into counts.
     */
    private String passengerCategoryCount, strPrefixTransactionType, strPassConfigID, strRFU, fromStationName, toStationName;

    /**
     * Argument order matters: the four ints come first, then the long, then the six strings.
     * Swapping two same-typed arguments, such as fromStationId and toStationId, still compiles but
     * stores the wrong value.
     */
    public PassengerDetails(int intServiceTypeID, int fromStationId, int toStationId, int totalFare, long transactionId,
                            String passengerCategoryCount, String strPrefixTransactionType, String strPassConfigID,
                            String strRFU, String fromStationName, String toStationName) {
        this.intServiceTypeID = intServiceTypeID;
        this.fromStationId = fromStationId;
        this.toStationId = toStationId;
        this.totalFare = totalFare;
        this.transactionId = transactionId;
        this.passengerCategoryCount = passengerCategoryCount;
        this.strPrefixTransactionType = strPrefixTransactionType;
        this.strPassConfigID = strPassConfigID;
        this.strRFU = strRFU;
        this.fromStationName = fromStationName;
        this.toStationName = toStationName;
    }

    public int getIntServiceTypeID() { return intServiceTypeID; }
    public int getFromStationId() { return fromStationId; }
    public int getToStationId() { return toStationId; }
    public int getTotalFare() { return totalFare; }
    public long getTransactionId() { return transactionId; }
    public String getPassengerCategoryCount() { return passengerCategoryCount; }
    public String getStrPrefixTransactionType() { return strPrefixTransactionType; }
    public String getStrPassConfigID() { return strPassConfigID; }
    public String getStrRFU() { return strRFU; }
    public String getFromStationName() { return fromStationName; }
    public String getToStationName() { return toStationName; }
}
