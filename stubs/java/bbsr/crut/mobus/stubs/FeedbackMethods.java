// Stand-in for the app's transit web service, used by tests and the README's start run.
// No canned replies: every reply is computed from the data file and state kept in memory.
package bbsr.crut.mobus.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Map;

/**
 * Feedback: each one sent is stored for its user with the next complaint number, the date and its
 * photo (kept in a file); a user's list comes back oldest first.
 */
public final class FeedbackMethods {
    private final TransitData data;

    public FeedbackMethods(TransitData data) { this.data = data; }

    public void register(Dispatcher d) {
        d.register("RegisterFeedback", this::register);
        d.register("GetMyFeedback", this::myFeedback);
    }

    /** "200" stored; "201" for an unknown user or a feedback without type or text. */
    String register(Map<String, String> form) {
        String type = form.getOrDefault("feedbacktype", "");
        String description = form.getOrDefault("description", "").trim();
        TransitData.User u = data.user(form.get("userid"));
        if (u == null || type.isEmpty() || description.isEmpty()) return "201";
        TransitData.Feedback f = new TransitData.Feedback();
        for (TransitData.Feedback other : data.feedback()) f.srNo = Math.max(f.srNo, other.srNo);
        f.srNo++;
        f.userId = u.id;
        f.type = type;
        f.description = description;
        f.date = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss", Locale.US).format(data.now());
        f.imageUrl = Form.savePhoto("feedback-" + f.srNo + "-", form.get("image"));
        data.feedback().add(f);
        return "200";
    }

    /** [{FeedbackDateTime, SrNo, FeedbackType, FeedbackDes, ImageUrl}] of the user; "201" for an unknown user. */
    String myFeedback(Map<String, String> form) {
        TransitData.User u = data.user(form.get("userid"));
        if (u == null) return "201";
        JsonArray out = new JsonArray();
        for (TransitData.Feedback f : data.feedback()) {
            if (f.userId != u.id) continue;
            JsonObject o = new JsonObject();
            o.addProperty("FeedbackDateTime", f.date);
            o.addProperty("SrNo", f.srNo);
            o.addProperty("FeedbackType", f.type);
            o.addProperty("FeedbackDes", f.description);
            o.addProperty("ImageUrl", f.imageUrl);
            out.add(o);
        }
        return out.toString();
    }
}
