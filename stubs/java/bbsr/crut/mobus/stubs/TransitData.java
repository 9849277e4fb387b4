// Stand-in for the app's transit web service, used by tests and the README's start run.
// No canned replies: every reply is computed from the data file and state kept in memory.
package bbsr.crut.mobus.stubs;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stations, routes and trips read from /transit-data.json; each listed route also yields its down route. */
public final class TransitData {

    public static final class Station { public int id; public String name, lat, lon; }

    /** downId: in the file, the id of the reversed route; 0 on the down routes built here. */
    public static final class Route {
        public int id, downId;
        public String no, name, type;
        public List<Integer> stations = new ArrayList<>();

        /** Whether the route stops at from and later at to. */
        public boolean runs(int from, int to) {
            int i = stations.indexOf(from);
            return i >= 0 && stations.indexOf(to) > i;
        }
    }

    /** Runs its route from departure ("HH:mm", first stop), minutesBetweenStops apart. */
    public static final class Trip {
        public int id, routeId, minutesBetweenStops;
        public String busNo, departure;
    }

    /** A pass card: starts startDay days from today and runs for days days; device: linked at load. */
    public static final class CardPass {
        public String passNo, bookPassId, device;
        public int serviceType, days, price, passConfigId, startDay;
    }

    /** An account; the stand-in adds those that sign up. An inactive one can't sign in yet. */
    public static final class User {
        public int id;
        public String firstName, lastName, email, mobile, password, deviceId, profilePath = "N/A";
        public boolean active = true;
    }

    /** A notice to riders, published daysAgo days before today. */
    public static final class Announcement {
        public String title, message;
        public int daysAgo;
    }

    /** A user's feedback as stored: srNo is its complaint number, date "dd/MM/yyyy HH:mm:ss", imageUrl "" for none. */
    public static final class Feedback {
        public int srNo, userId;
        public String type, description, date, imageUrl = "";
    }

    /** A pass duration on sale. */
    public static final class PassType {
        public int id;
        public String duration;
    }

    /**
     * Fares of one pass kind (1 general, 2 city, 3 route-specific) and service type (2 AC, 1 non-AC),
     * by pass type id; route-specific fares are per route of routeType.
     */
    public static final class PassFare {
        public int passType, serviceType;
        public String routeType;
        public Map<String, Integer> fares = new HashMap<>();
    }

    /** A pass ordered through the app (state, not data); paid only when a test marks it so. */
    public static final class PassOrder {
        public String passId, pgOrderId, userId;
        /** The route ids a route-specific pass was ordered for, comma-joined, as sent. */
        public String routeIds;
        public int passType, fare, paymentMethod;
        public boolean paid;
        /** The form of the status update the app sent for it, if any. */
        public Map<String, String> statusUpdate;
    }

    /**
     * A ticket: those of the data file were bought minutesAgo before now; booked ones at bookedAt,
     * paid through their order.
     */
    public static final class Ticket {
        public String txnId, routeNo;
        public int userId, from, to, passengers, serviceType, fare, minutesAgo;
        public boolean used;
        public transient LocalDateTime bookedAt;
        public transient PassOrder order;
    }

    /** A route type's ticket fare per passenger, base plus perStop for each stop travelled, and its service type. */
    public static final class TicketFare {
        public String routeType;
        public int serviceType, base, perStop;
    }

    private List<Station> stations = new ArrayList<>();
    private List<Route> routes = new ArrayList<>();
    private List<Trip> trips = new ArrayList<>();
    private List<String> terms = new ArrayList<>();
    private List<CardPass> cardPasses = new ArrayList<>();
    private List<User> users = new ArrayList<>();
    private List<Announcement> announcements = new ArrayList<>();
    /** Feedback sent by users, oldest first. */
    private List<Feedback> feedback = new ArrayList<>();
    private List<PassType> passTypes = new ArrayList<>();
    private List<PassFare> passFares = new ArrayList<>();
    /** Pass orders by PassId. */
    private Map<String, PassOrder> passOrders = new LinkedHashMap<>();
    private List<Ticket> tickets = new ArrayList<>();
    private List<TicketFare> ticketFares = new ArrayList<>();
    /** The last OTP texted to each mobile number, as the phone would receive it. */
    private Map<String, String> otps = new HashMap<>();
    /** The stand-in's time, which trip states are computed from; tests may fix it. */
    private transient Clock clock = Clock.systemDefaultZone();

    public static TransitData load(String resource) {
        InputStream in = TransitData.class.getResourceAsStream(resource);
        if (in == null) throw new IllegalStateException("missing class path resource " + resource);
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            TransitData d = new Gson().fromJson(r, TransitData.class);
            d.addDownRoutes();
            return d;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void addDownRoutes() {
        List<Route> all = new ArrayList<>();
        for (Route up : routes) {
            Route down = new Route();
            down.id = up.downId;
            down.no = up.no;
            down.type = up.type;
            down.stations = new ArrayList<>(up.stations);
            Collections.reverse(down.stations);
            all.add(named(up));
            all.add(named(down));
        }
        routes = all;
    }

    private Route named(Route r) {
        r.name = station(r.stations.get(0)).name + " - " + station(r.stations.get(r.stations.size() - 1)).name;
        return r;
    }

    public List<Station> stations() { return stations; }
    public List<Route> routes() { return routes; }
    public List<Trip> trips() { return trips; }
    public List<String> terms() { return terms; }
    public List<CardPass> cardPasses() { return cardPasses; }
    public List<User> users() { return users; }
    public Map<String, String> otps() { return otps; }
    public LocalDateTime now() { return LocalDateTime.now(clock); }
    public void setClock(Clock clock) { this.clock = clock; }
    public List<Announcement> announcements() { return announcements; }
    public List<Feedback> feedback() { return feedback; }
    public List<PassType> passTypes() { return passTypes; }
    public List<PassFare> passFares() { return passFares; }
    public Map<String, PassOrder> passOrders() { return passOrders; }
    public List<Ticket> tickets() { return tickets; }
    public List<TicketFare> ticketFares() { return ticketFares; }

    public Station station(int id) {
        for (Station s : stations) if (s.id == id) return s;
        return null;
    }

    public Route route(int id) {
        for (Route r : routes) if (r.id == id) return r;
        return null;
    }

    public Trip trip(int id) {
        for (Trip t : trips) if (t.id == id) return t;
        return null;
    }

    /** The user whose id reads id; null for none. */
    public User user(String id) {
        for (User u : users) if (String.valueOf(u.id).equals(id)) return u;
        return null;
    }
}
