// Stand-in for the app's transit web service, used by tests and the README's start run.
// No canned replies: every reply is computed from the data file and state kept in memory.
package bbsr.crut.mobus.stubs;

import static bbsr.crut.mobus.stubs.Dispatcher.code;
import static bbsr.crut.mobus.stubs.Form.num;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Tickets on a trip: the fare per passenger (GetFare with pass type "0", routeno the route's id),
 * booking (BookTicket: a transaction id, paid like a pass order of pass type 0 through its payment
 * page, GetRSA and verification, so unpaid unless a test marks it paid), and a user's issued tickets
 * (GetTicketHistory: the data file's and the paid booked ones, newest first, expired 6 hours after
 * purchase). Register after PassPurchaseMethods, whose GetFare this wraps.
 */
public final class TicketMethods {
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd/MM/yyyy hh:mm a", Locale.US);
    private static final DateTimeFormatter FULL = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss", Locale.US);
    private final TransitData data;
    private final String baseUrl;
    private int nextTxnId = 700001;

    public TicketMethods(TransitData data, String baseUrl) {
        this.data = data;
        this.baseUrl = baseUrl;
    }

    public void register(Dispatcher d) {
        final Dispatcher.Method passFare = d.method("GetFare");
        d.register("GetFare", form -> "0".equals(form.get("passtype")) ? fare(form) : passFare.call(form));
        d.register("BookTicket", this::book);
        d.register("GetTicketHistory", this::history);
    }

    String fare(Map<String, String> form) {
        TransitData.Route r = data.route(num(form.get("routeno")));
        Integer fare = fare(r, num(form.get("sourceid")), num(form.get("dropid")));
        if (fare == null) return code(404, "Fare not found");
        JsonObject o = new JsonObject();
        o.addProperty("decFare", fare);
        o.addProperty("intServiceTypeID", ticketFare(r).serviceType);
        o.addProperty("intPassFrequencyID", 0);
        return o.toString();
    }

    /** A known user's ticket on a trip between two of its stops, at the fare for its passengers, by web gateway (1) or wallet (2). */
    String book(Map<String, String> form) {
        TransitData.Trip trip = data.trip(num(form.get("tripid")));
        if (data.user(form.get("userid")) == null) return code(401, "Unknown user");
        if (trip == null || trip.routeId != num(form.get("routeid"))) return code(404, "Unknown trip");
        TransitData.Route r = data.route(trip.routeId);
        int source = num(form.get("sourceid")), drop = num(form.get("dropid")), passengers = num(form.get("passengers"));
        Integer fare = fare(r, source, drop);
        if (fare == null || passengers < 1 || fare * passengers != num(form.get("fare"))) return code(409, "Fare does not match");
        int method = num(form.get("paymentmethod"));
        if (method != 1 && method != 2) return code(400, "Invalid payment method");
        TransitData.Ticket t = new TransitData.Ticket();
        t.txnId = String.valueOf(nextTxnId++);
        t.userId = num(form.get("userid"));
        t.routeNo = r.no;
        t.from = source;
        t.to = drop;
        t.passengers = passengers;
        t.serviceType = ticketFare(r).serviceType;
        t.fare = fare * passengers;
        t.bookedAt = data.now();
        t.order = new TransitData.PassOrder();
        t.order.passId = t.txnId;
        t.order.userId = form.get("userid");
        t.order.fare = t.fare;
        t.order.paymentMethod = method;
        data.passOrders().put(t.txnId, t.order);
        data.tickets().add(t);
        JsonObject o = new JsonObject();
        o.addProperty("ErrorCode", 200);
        o.addProperty("TransactionId", t.txnId);
        o.addProperty("ReturnURL", baseUrl + "PassPayment?PassId=" + t.txnId);
        return o.toString();
    }

    /** The user's issued tickets with the fields the app's PaymentDetails reads, all as text. */
    String history(Map<String, String> form) {
        final LocalDateTime now = data.now();
        List<TransitData.Ticket> issued = new ArrayList<>();
        for (TransitData.Ticket t : data.tickets()) {
            if (String.valueOf(t.userId).equals(form.get("userid")) && (t.order == null || t.order.paid)) issued.add(t);
        }
        issued.sort((a, b) -> bought(b, now).compareTo(bought(a, now)));
        JsonArray out = new JsonArray();
        for (TransitData.Ticket t : issued) {
            LocalDateTime bought = bought(t, now), expiry = bought.plusHours(6);
            String[] fields = {"intTransactionMobileID", t.txnId, "fromStation", data.station(t.from).name,
                    "fromStationId", "" + t.from, "toStation", data.station(t.to).name, "toStationId", "" + t.to,
                    "ticketQty", "" + t.passengers, "ticketCategory", "Adult", "busType", t.serviceType == 2 ? "AC" : "Non AC",
                    "totalFare", "" + t.fare, "transactionDate", SHOWN.format(bought), "dtExpiryDate", SHOWN.format(expiry),
                    "transactionDate24", FULL.format(bought), "dtExpiryDate24", FULL.format(expiry),
                    "isExpired", now.isAfter(expiry) ? "1" : "0", "bUsed", t.used ? "1" : "0", "serviceTypeId", "" + t.serviceType,
                    "categoryWiseTransaction", String.format(Locale.ROOT, "%02d", t.passengers), "routeNo", t.routeNo,
                    "strPrefixTransactionType", "NT", "strPassConfigID", "0000000000", "strRFU", "0000000000"};
            JsonObject o = new JsonObject();
            for (int i = 0; i < fields.length; i += 2) o.addProperty(fields[i], fields[i + 1]);
            out.add(o);
        }
        return out.toString();
    }

    private static LocalDateTime bought(TransitData.Ticket t, LocalDateTime now) {
        return t.bookedAt != null ? t.bookedAt : now.minusMinutes(t.minutesAgo);
    }

    private TransitData.TicketFare ticketFare(TransitData.Route r) {
        for (TransitData.TicketFare f : data.ticketFares()) if (f.routeType.equals(r.type)) return f;
        return null;
    }

    /** The fare per passenger from source to drop on the route; null unless it runs from one to the other. */
    private Integer fare(TransitData.Route r, int source, int drop) {
        TransitData.TicketFare f = r == null ? null : ticketFare(r);
        return f == null || !r.runs(source, drop) ? null : f.base + f.perStop * (r.stations.indexOf(drop) - r.stations.indexOf(source));
    }
}
