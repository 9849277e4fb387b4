package bbsr.crut.mobus.api.been;

/**
 * One feedback entry of the GetMyFeedback reply. FeedbackDateTime is "dd/MM/yyyy HH:mm:ss"; SrNo is
 * its complaint number; ImageUrl is empty when no photo was sent.
 */
public class MyFeedbackInfo {
    private String FeedbackDateTime;
    private int SrNo;
    private String FeedbackType;
    private String FeedbackDes;
    private String ImageUrl;

    public String getFeedbackDateTime() { return FeedbackDateTime; }
    public int getSrNo() { return SrNo; }
    public String getFeedbackType() { return FeedbackType; }
    public String getFeedbackDes() { return FeedbackDes; }
    public String getImageUrl() { return ImageUrl; }
}
