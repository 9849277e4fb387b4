// Stand-in for the app's transit web service, used by tests and the README's start run.
// No canned replies: every reply is computed from the data file and state kept in memory.
package bbsr.crut.mobus.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Announcements from the data file, newest first, each dated from its daysAgo. */
public final class AnnouncementMethods {
    private final TransitData data;

    public AnnouncementMethods(TransitData data) { this.data = data; }

    public void register(Dispatcher d) {
        d.register("GetAnnouncement", this::announcements);
    }

    /** [{Title, Message, Date "dd/MM/yyyy"}]. */
    String announcements(Map<String, String> form) {
        List<TransitData.Announcement> list = new ArrayList<>(data.announcements());
        list.sort(Comparator.comparingInt(a -> a.daysAgo));
        JsonArray out = new JsonArray();
        for (TransitData.Announcement a : list) {
            JsonObject o = new JsonObject();
            o.addProperty("Title", a.title);
            o.addProperty("Message", a.message);
            o.addProperty("Date", DateTimeFormatter.ofPattern("dd/MM/yyyy", Locale.US).format(data.now().toLocalDate().minusDays(a.daysAgo)));
            out.add(o);
        }
        return out.toString();
    }
}
