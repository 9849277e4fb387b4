// Stand-in for the app's transit web service, used by tests and the README's start run.
// No canned replies: every reply is computed from the data file and state kept in memory.
package bbsr.crut.mobus.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Accounts: sign-up with a texted OTP, sign-in bound to one device (a new device is confirmed by
 * an OTP), password reset and change, profile update. OTPs go to data().otps(), the phones' inbox,
 * never into a reply: the request that an OTP allows carries it, and is refused when it is not the
 * one texted.
 */
public final class AccountMethods {
    private final TransitData data;
    private final Random random = new Random();
    /** The device waiting to be confirmed by OTP, per user id. */
    private final Map<Integer, String> pendingDevices = new HashMap<>();

    public AccountMethods(TransitData data) { this.data = data; }

    public void register(Dispatcher d) {
        d.register("SendOTP", this::signUpOtp);
        d.register("UserRegistration", this::registration);
        d.register("UserLogin", this::login);
        d.register("VerifyDeviceChangeOTP", this::verifyDevice);
        d.register("ForgotPasswordOTP", this::passwordOtp);
        d.register("ChangePasswordOTP", this::passwordOtp);
        d.register("ForgotPassword", this::setPassword);
        d.register("ChangePassword", this::setPassword);
        d.register("VerifyOTP", this::verifyOtp);
        d.register("UpdateProfile", this::updateProfile);
    }

    /** "200" once an OTP is texted to a number that has no account yet; "199" when it has one. */
    String signUpOtp(Map<String, String> form) {
        String mobile = form.getOrDefault("mobileno", "");
        return byMobile(mobile) != null ? "199" : sendOtp(mobile);
    }

    /**
     * "202" the otp is not the one texted to the number, "197" email taken, "199" number taken, else
     * "198": the account is added, bound to the device.
     */
    String registration(Map<String, String> form) {
        if (!otpTexted(form)) return "202";
        String email = form.getOrDefault("emailid", "");
        for (TransitData.User u : data.users()) if (u.email.equalsIgnoreCase(email)) return "197";
        if (byMobile(form.get("mobileno")) != null) return "199";
        TransitData.User u = new TransitData.User();
        for (TransitData.User other : data.users()) u.id = Math.max(u.id, other.id);
        u.id++;
        u.firstName = form.get("firstname");
        u.lastName = form.get("lastname");
        u.email = email;
        u.mobile = form.get("mobileno");
        u.password = form.get("password");
        u.deviceId = form.getOrDefault("deviceid", "");
        savePhoto(u, form.get("image"));
        data.users().add(u);
        data.otps().remove(u.mobile);
        return "198";
    }

    /**
     * [{UserId, OtpIs, ...}]: 0/-1 wrong number or password, -1/-1 account not active, id/1 another
     * device than the account's (an OTP is texted), id/0 signed in with the profile and a token.
     */
    String login(Map<String, String> form) {
        TransitData.User u = byMobile(form.get("mobileno"));
        String device = form.getOrDefault("deviceid", "");
        JsonObject o = new JsonObject();
        o.addProperty("Message", "");
        if (u == null || !u.password.equals(form.get("password"))) {
            pair(o, 0, -1);
        } else if (!u.active) {
            pair(o, -1, -1);
        } else if (!u.deviceId.isEmpty() && !u.deviceId.equals(device)) {
            pendingDevices.put(u.id, device);
            sendOtp(u.mobile);
            pair(o, u.id, 1);
        } else {
            u.deviceId = device;
            pair(o, u.id, 0);
            o.addProperty("FirstName", u.firstName);
            o.addProperty("LastName", u.lastName);
            o.addProperty("EmailId", u.email);
            o.addProperty("MobileNo", u.mobile);
            o.addProperty("ProfilePath", u.profilePath);
            o.addProperty("Auth_token", UUID.randomUUID().toString());
        }
        JsonArray out = new JsonArray();
        out.add(o);
        return out.toString();
    }

    /**
     * [{flag, result}]: flag 1 when the OTP texted for this user and device matches; the device
     * becomes the account's.
     */
    String verifyDevice(Map<String, String> form) {
        TransitData.User u = data.user(form.get("userid"));
        String device = form.getOrDefault("deviceid", "");
        boolean ok = u != null && device.equals(pendingDevices.get(u.id))
                && form.getOrDefault("otp", "").equals(data.otps().get(u.mobile));
        if (ok) {
            u.deviceId = device;
            pendingDevices.remove(u.id);
            data.otps().remove(u.mobile);
        }
        JsonObject o = new JsonObject();
        o.addProperty("flag", ok ? 1 : 0);
        o.addProperty("result", ok ? "This device is confirmed. Please sign in again."
                : "Invalid OTP. Please try again.");
        JsonArray out = new JsonArray();
        out.add(o);
        return out.toString();
    }

    /** "200" once an OTP is texted to an account's number; "198" when no account has it. */
    String passwordOtp(Map<String, String> form) {
        TransitData.User u = byMobile(form.get("mobileno"));
        return u == null ? "198" : sendOtp(u.mobile);
    }

    /** "200" with the password set, "201" when no account has the number, "202" when the otp is not the one texted. */
    String setPassword(Map<String, String> form) {
        TransitData.User u = byMobile(form.get("mobileno"));
        if (u == null) return "201";
        if (!otpTexted(form)) return "202";
        u.password = form.get("password");
        data.otps().remove(u.mobile);
        return "200";
    }

    /** "200" when the otp is the one texted to the number (it is then used up), else "202". */
    String verifyOtp(Map<String, String> form) {
        if (!otpTexted(form)) return "202";
        data.otps().remove(form.get("mobileno"));
        return "200";
    }

    /** [{flag 198, the saved profile}], or [{flag 201}] for an unknown user id; an empty image keeps the photo. */
    String updateProfile(Map<String, String> form) {
        TransitData.User u = data.user(form.get("userid"));
        JsonObject o = new JsonObject();
        o.addProperty("flag", u == null ? 201 : 198);
        if (u != null) {
            u.firstName = form.get("firstname");
            u.lastName = form.get("lastname");
            u.email = form.get("emailid");
            savePhoto(u, form.get("image"));
            o.addProperty("userid", u.id);
            o.addProperty("firstname", u.firstName);
            o.addProperty("lastname", u.lastName);
            o.addProperty("emailid", u.email);
            o.addProperty("profilepath", u.profilePath);
        }
        JsonArray out = new JsonArray();
        out.add(o);
        return out.toString();
    }

    /** A new 4-digit OTP for the number (never the one sent before), kept as texted to it; "200". */
    private String sendOtp(String mobile) {
        String otp;
        do {
            otp = String.valueOf(1000 + random.nextInt(9000));
        } while (otp.equals(data.otps().get(mobile)));
        data.otps().put(mobile, otp);
        return "200";
    }

    /** Whether the form's otp is the one last texted to its mobileno. */
    private boolean otpTexted(Map<String, String> form) {
        String texted = data.otps().get(form.get("mobileno"));
        return texted != null && texted.equals(form.get("otp"));
    }

    /** A Base64 photo becomes the profile path; none keeps it. */
    private static void savePhoto(TransitData.User u, String image) {
        String path = Form.savePhoto("profile-" + u.id + "-", image);
        if (!path.isEmpty()) u.profilePath = path;
    }

    private static void pair(JsonObject o, int userId, int otpIs) {
        o.addProperty("UserId", userId);
        o.addProperty("OtpIs", otpIs);
    }

    private TransitData.User byMobile(String mobile) {
        for (TransitData.User u : data.users()) if (u.mobile.equals(mobile == null ? "" : mobile.trim())) return u;
        return null;
    }
}
