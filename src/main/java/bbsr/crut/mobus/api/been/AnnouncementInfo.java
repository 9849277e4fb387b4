package bbsr.crut.mobus.api.been;

/**
 * One entry of the GetAnnouncement reply: its title, text and the date it was published.
 */
public class AnnouncementInfo {
    private String Title;
    private String Message;
    private String Date;

    public String getTitle() { return Title; }
    public String getMessage() { return Message; }
    public String getDate() { return Date; }
}
