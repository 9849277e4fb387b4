// Stand-in for the app's transit web service, used by tests and the README's start run.
// No canned replies: every reply is computed from the data file and state kept in memory.
package bbsr.crut.mobus.stubs;

import static bbsr.crut.mobus.stubs.Dispatcher.code;
import static bbsr.crut.mobus.stubs.Form.num;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * Digital passes: pass types, fares from the data file's table, the routes between two stations,
 * orders, the web-gateway payment page, the wallet fields with this stand-in's RSA key and the
 * wallet gateway's page, payment verification and the status update. Payment is billing: every
 * page and verification answers unpaid unless a test has set the order's paid flag.
 */
public final class PassPurchaseMethods {
    /** The redirect addresses the app compares against. */
    static final String PAGE_SUCCESS = "https://payapi.transit.example/PaymentResponse/SURL";
    static final String PAGE_FAILURE = "https://payapi.transit.example/PaymentResponse/FURL";
    static final String WALLET_SUCCESS = "https://api.busapp.example/MWallet/SURL";
    static final String WALLET_FAILURE = "https://api.busapp.example/MWallet/FURL";
    static final String ACCESS_CODE = "AVSTANDIN0001";

    private final TransitData data;
    private final String baseUrl;
    private final KeyPair walletKey;
    private int nextPassId = 5001;

    public PassPurchaseMethods(TransitData data, String baseUrl) {
        this.data = data;
        this.baseUrl = baseUrl;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            walletKey = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public void register(Dispatcher d) {
        d.register("GetAllPassFrequencyType", this::passTypes);
        d.register("GetFare", this::fare);
        d.register("GetFareRouteSpecific", this::fare);
        d.register("GetRouteFromStation", this::routesBetween);
        d.register("InsertPassDetails", this::order);
        d.register("PassPayment", this::paymentPage);
        d.register("GetRSA", this::walletFields);
        d.register("WalletPayment", this::walletPage);
        d.register("VerifyICICIPayment", this::verify);
        d.register("UpdateStatusToAVLS", this::statusUpdate);
    }

    String passTypes(Map<String, String> form) {
        JsonArray out = new JsonArray();
        for (TransitData.PassType t : data.passTypes()) {
            JsonObject o = new JsonObject();
            o.addProperty("intPassFrequencyID", t.id);
            o.addProperty("strDuration", t.duration);
            out.add(o);
        }
        return out.toString();
    }

    /** GetFare and GetFareRouteSpecific: route-specific passes name the routes by id in routeno. */
    String fare(Map<String, String> form) {
        Integer fare = fare(num(form.get("passtype")), num(form.get("servicetypeid")), num(form.get("frequencyid")),
                form.get("routeno"), num(form.get("sourceid")), num(form.get("dropid")));
        if (fare == null) return code(404, "Fare not found");
        JsonObject o = new JsonObject();
        o.addProperty("decFare", fare);
        o.addProperty("intServiceTypeID", num(form.get("servicetypeid")));
        o.addProperty("intPassFrequencyID", num(form.get("frequencyid")));
        return o.toString();
    }

    /** "NO ROUTE AVAILABLE", or the routes from source to destination; only those a route-specific pass can price are flagged "1". */
    String routesBetween(Map<String, String> form) {
        JsonArray out = new JsonArray();
        for (TransitData.Route r : data.routes()) {
            if (!r.runs(num(form.get("sourceid")), num(form.get("destinationid")))) continue;
            JsonObject o = new JsonObject();
            o.addProperty("isrouteselected", routeFare(r, 2, 1) != null ? "1" : "0");
            o.addProperty("routeId", r.id);
            o.addProperty("routeName", r.name);
            o.addProperty("routeNo", r.no);
            out.add(o);
        }
        return out.size() == 0 ? "NO ROUTE AVAILABLE" : out.toString();
    }

    /**
     * An order for a known user at the table's fare, starting today or later; route-specific
     * orders name their routes by id in routeid, as the fare does. The reply carries the payment page.
     */
    String order(Map<String, String> form) {
        if (data.user(form.get("userid")) == null) return code(401, "Unknown user");
        int passType = num(form.get("passtype")), serviceType = num(form.get("servicetypeid")), frequency = num(form.get("frequencyid"));
        Integer fare = fare(passType, serviceType, frequency, form.get("routeid"), num(form.get("sourceid")), num(form.get("dropid")));
        if (fare == null || fare != num(form.get("fare"))) return code(409, "Fare does not match");
        if (!fromTodayOn(form.get("validfrom"))) return code(400, "Invalid start date");
        int method = num(form.get("paymentmethod"));
        if (method < 1 || method > 4) return code(400, "Invalid payment method");
        TransitData.PassOrder p = new TransitData.PassOrder();
        p.passId = String.valueOf(nextPassId++);
        p.pgOrderId = "order_pass" + p.passId;
        p.userId = form.get("userid");
        p.routeIds = form.get("routeid");
        p.passType = passType;
        p.fare = fare;
        p.paymentMethod = method;
        data.passOrders().put(p.passId, p);
        JsonObject o = new JsonObject();
        o.addProperty("ErrorCode", 200);
        o.addProperty("PassId", p.passId);
        o.addProperty("PGOrderID", p.pgOrderId);
        o.addProperty("ReturnURL", baseUrl + "PassPayment?PassId=" + p.passId);
        return o.toString();
    }

    /** The web gateway's page: it sends the browser to the success address only for a paid order. */
    String paymentPage(Map<String, String> form) {
        TransitData.PassOrder p = data.passOrders().get(form.get("PassId"));
        if (p == null) return "<html><body>Unknown order</body></html>";
        return redirect((p.paid ? PAGE_SUCCESS : PAGE_FAILURE) + "?PassId=" + p.passId);
    }

    /** The wallet fields for the user's own wallet order at its fare, with this stand-in's public key. */
    String walletFields(Map<String, String> form) {
        TransitData.PassOrder p = data.passOrders().get(form.get("passid"));
        if (p == null || !p.userId.equals(form.get("userid")) || p.fare != num(form.get("amount")) || p.paymentMethod != 2) {
            return code(400, "Invalid order");
        }
        JsonObject o = new JsonObject();
        o.addProperty("ErrorCode", 200);
        o.addProperty("AccessCode", ACCESS_CODE);
        o.addProperty("MerchantId", "4711");
        o.addProperty("OrderId", p.passId);
        o.addProperty("Currency", "INR");
        o.addProperty("RSAKey", Base64.getEncoder().encodeToString(walletKey.getPublic().getEncoded()));
        o.addProperty("RedirectUrl", WALLET_SUCCESS);
        o.addProperty("CancelUrl", WALLET_FAILURE);
        return o.toString();
    }

    /**
     * The wallet gateway's page for the posted request: enc_val must decrypt with this stand-in's key
     * to the order's amount in INR; then the browser goes to redirect_url if paid, else cancel_url.
     */
    String walletPage(Map<String, String> form) {
        TransitData.PassOrder p = data.passOrders().get(form.get("order_id"));
        Map<String, String> request = new LinkedHashMap<>();
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, walletKey.getPrivate());
            Form.parseInto(new String(cipher.doFinal(Base64.getMimeDecoder().decode(form.get("enc_val"))), StandardCharsets.UTF_8), request);
        } catch (GeneralSecurityException | RuntimeException e) {
            return "<html><body>Invalid request</body></html>";
        }
        if (p == null || !ACCESS_CODE.equals(form.get("access_code")) || p.fare != num(request.get("amount")) || !"INR".equals(request.get("currency"))) {
            return "<html><body>Invalid request</body></html>";
        }
        return redirect(p.paid ? form.get("redirect_url") : form.get("cancel_url"));
    }

    /** The gateway's status of the order's payment: Success once paid, else Pending. */
    String verify(Map<String, String> form) {
        TransitData.PassOrder p = data.passOrders().get(form.get("txnid"));
        if (p == null) return "status=NotFound&ezpaytranid=NA";
        return p.paid ? "status=Success&ezpaytranid=EZ" + p.passId + "&PassId=" + p.passId
                : "status=Pending&ezpaytranid=NA&PassId=" + p.passId;
    }

    /** Records the update on the order; accepted (200) only for a paid one. */
    String statusUpdate(Map<String, String> form) {
        TransitData.PassOrder p = data.passOrders().get(form.get("txnid"));
        if (p == null) return code(404, "Unknown order");
        p.statusUpdate = new LinkedHashMap<>(form);
        JsonObject o = new JsonObject();
        o.addProperty("ErrorCode", p.paid ? 200 : 402);
        o.addProperty("TransactionId", num(p.passId));
        return o.toString();
    }

    /**
     * The table's fare; a route-specific pass (3) sums the fares of its routes (by id), each of which
     * must run from source to drop. Null when there is none.
     */
    private Integer fare(int passType, int serviceType, int frequency, String routes, int source, int drop) {
        if (passType != 3) return tableFare(passType, serviceType, null, frequency);
        if (routes == null || routes.trim().isEmpty()) return null;
        int total = 0;
        for (String key : routes.split(",")) {
            Integer fare = null;
            for (TransitData.Route r : data.routes()) {
                if (fare == null && r.id == num(key) && r.runs(source, drop)) fare = routeFare(r, serviceType, frequency);
            }
            if (fare == null) return null;
            total += fare;
        }
        return total;
    }

    private Integer routeFare(TransitData.Route r, int serviceType, int frequency) {
        return tableFare(3, serviceType, r.type, frequency);
    }

    private Integer tableFare(int passType, int serviceType, String routeType, int frequency) {
        for (TransitData.PassFare f : data.passFares()) {
            boolean sameRouteType = routeType == null ? f.routeType == null : routeType.equals(f.routeType);
            if (f.passType == passType && f.serviceType == serviceType && sameRouteType) return f.fares.get(String.valueOf(frequency));
        }
        return null;
    }

    /** "M-d-yyyy" (padded or not), today or later. */
    private boolean fromTodayOn(String date) {
        SimpleDateFormat format = new SimpleDateFormat("M-d-yyyy", Locale.US);
        format.setLenient(false);
        try {
            Date from = format.parse(date == null ? "" : date);
            return !from.toInstant().atZone(ZoneId.systemDefault()).toLocalDate().isBefore(data.now().toLocalDate());
        } catch (ParseException e) {
            return false;
        }
    }

    /** A page that sends the browser on at once. */
    private static String redirect(String url) {
        return "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + url + "\"></head><body>Redirecting</body></html>";
    }
}
