/*
 * Plain holder for one feedback entry, filled through setters and read through getters with no
 * checks. Any field can therefore be null or empty.
 */
package bbsr.crut.mobus.api.been;

/**
 * One entry of a My feedback group: its date, feedback type, text and photo address.
 */
public class TripHistoryItemDetail {
    private String complainDate;
    private String grievanceType;
    private String feedDesc;
    private String feedImage;

    public String getComplainDate() { return complainDate; }
    public void setComplainDate(String complainDate) { this.complainDate = complainDate; }
    public String getGrievanceType() { return grievanceType; }
    public void setGrievanceType(String grievanceType) { this.grievanceType = grievanceType; }
    public String getFeedDesc() { return feedDesc; }
    public void setFeedDesc(String feedDesc) { this.feedDesc = feedDesc; }
    public String getFeedImage() { return feedImage; }
    /**
     * feedImage keeps whatever address is set, which can be an empty string when there is no
     * photo.
     */
    public void setFeedImage(String feedImage) { this.feedImage = feedImage; }
}
