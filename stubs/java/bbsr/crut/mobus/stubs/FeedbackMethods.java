// Stand-in for the app's transit web service, used by tests and the README's start run.
// No canned replies: every reply is computed from the data file and state kept in memory.
package bbsr.crut.mobus.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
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
    synchronized String register(Map<String, String> form) {
        String type = form.getOrDefault("feedbacktype", "");
        String description = form.getOrDefault("description", "").trim();
        if (user(form.get("userid")) == null || type.isEmpty() || description.isEmpty()) return "201";
        TransitData.Feedback f = new TransitData.Feedback();
        for (TransitData.Feedback other : data.feedback()) f.srNo = Math.max(f.srNo, other.srNo);
        f.srNo++;
        f.userId = user(form.get("userid")).id;
        f.type = type;
        f.description = description;
        f.date = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(new Date());
        f.imageUrl = savePhoto(f.srNo, form.get("image"));
        data.feedback().add(f);
        return "200";
    }

    /** [{FeedbackDateTime, SrNo, FeedbackType, FeedbackDes, ImageUrl}] of the user; "201" for an unknown user. */
    synchronized String myFeedback(Map<String, String> form) {
        TransitData.User u = user(form.get("userid"));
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

    /** A Base64 photo is kept in a file; its address, or "" without a photo. */
    private static String savePhoto(int srNo, String image) {
        if (image == null || image.isEmpty()) return "";
        try {
            File file = File.createTempFile("feedback-" + srNo + "-", ".png");
            file.deleteOnExit();
            Files.write(file.toPath(), Base64.getMimeDecoder().decode(image));
            return file.toURI().toString();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private TransitData.User user(String id) {
        for (TransitData.User u : data.users()) if (String.valueOf(u.id).equals(id)) return u;
        return null;
    }
}
