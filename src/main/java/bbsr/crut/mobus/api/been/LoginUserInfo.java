package bbsr.crut.mobus.api.been;

/**
 * One entry of the UserLogin reply. UserId 0 / OtpIs -1: wrong number or password; -1 / -1: account
 * not active yet; id / 0: signed in; id / 1: new device, an OTP was texted; 0 / 2: too many device
 * changes, Message says so.
 */
public class LoginUserInfo {
    private int UserId;
    private int OtpIs;
    private String Message;
    private String FirstName;
    private String LastName;
    private String EmailId;
    private String MobileNo;
    private String ProfilePath;
    private String Auth_token;

    public int getUserId() { return UserId; }
    public int getOtpIs() { return OtpIs; }
    public String getMessage() { return Message; }
    public String getUserFirstName() { return FirstName; }
    public String getUserLastName() { return LastName; }
    public String getUserEmailId() { return EmailId; }
    public String getUserMobileNumber() { return MobileNo; }
    public String getUserImageURL() { return ProfilePath; }
    public String getAuth_token() { return Auth_token; }
}
