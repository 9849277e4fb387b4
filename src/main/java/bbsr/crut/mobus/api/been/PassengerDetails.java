package bbsr.crut.mobus.api.been;

/**
 * The booked ticket the payment screens show and encode in its QR code.
 */
public class PassengerDetails {
    private int intServiceTypeID, fromStationId, toStationId, totalFare;
    private long transactionId;
    private String passengerCategoryCount, strPrefixTransactionType, strPassConfigID, strRFU, fromStationName, toStationName;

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
