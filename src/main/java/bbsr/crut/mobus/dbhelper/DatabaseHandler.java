/*
 * Keeps two SQLite tables: qr_count, which holds one text count per transaction id, and ticket,
 * whose columns all come from TICKET_COLUMNS. That one array therefore shapes the create
 * statement, each insert and each read. Tickets are written as strings per user and read back by
 * turning each row into a JSON object keyed by column name, which Gson parses into PaymentDetails.
 * A count row is added once with addQrCodeValidityCount and changed afterwards with
 * updateTicketCount.
 */
package bbsr.crut.mobus.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import bbsr.crut.mobus.api.been.PaymentDetails;

/**
 * The app's local database: how often each transaction's QR code has been generated, and the
 * users' tickets kept for offline viewing.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "mobus.db";
    /**
     * onUpgrade does nothing, so raising this version leaves the existing tables exactly as they
     * are.
     */
    private static final int DATABASE_VERSION = 1;
    /** The ticket table's columns, in insertTicketPaymentDetails' order; userId aside, PaymentDetails' fields. */
    private static final String[] TICKET_COLUMNS = {"intTransactionMobileID", "fromStation", "fromStationId", "toStation",
            "toStationId", "ticketQty", "ticketCategory", "busType", "totalFare", "transactionDate", "dtExpiryDate",
            "transactionDate24", "dtExpiryDate24", "isExpired", "bUsed", "serviceTypeId", "categoryWiseTransaction",
            "userId", "routeNo", "strPrefixTransactionType", "strPassConfigID", "strRFU"};

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE qr_count (txnId TEXT PRIMARY KEY, count TEXT)");
        // Joining with " TEXT, " and adding a last " TEXT" gives "intTransactionMobileID TEXT,
        // fromStation TEXT, ... strRFU TEXT"; the table has no key, so inserting the same ticket
        // twice keeps two rows.
        db.execSQL("CREATE TABLE ticket (" + TextUtils.join(" TEXT, ", TICKET_COLUMNS) + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }

    /**
     * How often the transaction's QR code has been generated; "" when never.
     */
    public String getTicketGenerationCount(String txnId) {
        // MAX makes this an aggregate that yields one row even for an unknown txnId, so
        // stringForQuery, which throws when no row comes back, gets the IFNULL value instead.
        String count = DatabaseUtils.stringForQuery(getReadableDatabase(),
                "SELECT IFNULL(MAX(count), '') FROM qr_count WHERE txnId = ?", new String[]{txnId});
        return count == null ? "" : count;
    }

    public void addQrCodeValidityCount(String txnId, String count) {
        ContentValues values = new ContentValues();
        values.put("txnId", txnId);
        values.put("count", count);
        // txnId is the primary key, so a second insert for the same id fails, insert returns -1
        // and the stored count stays.
        getWritableDatabase().insert("qr_count", null, values);
    }

    public void updateTicketCount(String txnId, String count) {
        ContentValues values = new ContentValues();
        values.put("count", count);
        // Updates nothing when no row for txnId exists yet.
        getWritableDatabase().update("qr_count", values, "txnId = ?", new String[]{txnId});
    }

    public int getTicketCounts(String userId) {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "ticket", "userId = ?", new String[]{userId});
    }

    public ArrayList<PaymentDetails> getPaymentDetails(String userId) {
        ArrayList<PaymentDetails> tickets = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query("ticket", TICKET_COLUMNS, "userId = ?", new String[]{userId}, null, null, null)) {
            while (cursor.moveToNext()) {
                JsonObject row = new JsonObject();
                // Reading by position works because the query asked for exactly TICKET_COLUMNS in
                // that order; a NULL column becomes a JSON null.
                for (int i = 0; i < TICKET_COLUMNS.length; i++) row.addProperty(TICKET_COLUMNS[i], cursor.getString(i));
                // Gson fills the PaymentDetails fields whose names match these keys.
                tickets.add(new Gson().fromJson(row, PaymentDetails.class));
            }
        }
        return tickets;
    }

    public void clearTicketHistory() {
        // Deletes every user's tickets, not only the current user's.
        getWritableDatabase().delete("ticket", null, null);
    }

    public void insertTicketPaymentDetails(String mobileId, String fromStation, String fromStationId, String toStation,
                                           String toStationId, String ticketQty, String ticketCategory, String busType,
                                           String totalFare, String transactionTime, String expiryDate, String transactionDate24,
                                           String expiryDate24, String isExpired, String bUsed, String serviceType,
                                           String categoryWiseTransactionId, String userId, String routeNo,
                                           String strPrefixTransactionType, String strPassConfigID, String strRFU) {
        // Values must follow TICKET_COLUMNS' order, because the loop below pairs them by index:
        // transactionTime lands in transactionDate, serviceType in serviceTypeId and
        // categoryWiseTransactionId in categoryWiseTransaction.
        String[] row = {mobileId, fromStation, fromStationId, toStation, toStationId, ticketQty, ticketCategory, busType,
                totalFare, transactionTime, expiryDate, transactionDate24, expiryDate24, isExpired, bUsed, serviceType,
                categoryWiseTransactionId, userId, routeNo, strPrefixTransactionType, strPassConfigID, strRFU};
        ContentValues values = new ContentValues();
        for (int i = 0; i < TICKET_COLUMNS.length; i++) values.put(TICKET_COLUMNS[i], row[i]);
        getWritableDatabase().insert("ticket", null, values);
    }
}
