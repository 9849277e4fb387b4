/*
 * Lists the logged-in user's tickets and keeps a local copy for offline use. Each onResume calls
 * showTicket. When a network connection exists and a USER_ID is stored, it fetches history through
 * TicketHistoryApi; the listener fills the list and starts a background task that replaces the
 * stored rows with the fresh ones. With no connection, the list is built from rows already in the
 * database for that user. Tapping a ticket opens ShowTicketActivity with its PaymentDetails, and
 * the info button opens a dialog of help text.
 */
package bbsr.crut.mobus.tracker;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import bbsr.crut.mobus.adapter.ViewTicketAdapter;
import bbsr.crut.mobus.api.TicketHistoryApi;
import bbsr.crut.mobus.api.been.PaymentDetails;
import bbsr.crut.mobus.constant.InternetReachability;
import bbsr.crut.mobus.dbhelper.DatabaseHandler;
import bbsr.crut.mobus.utils.PreferenceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ViewTicketActivity extends AppCompatActivity {

    ListView viewTicketList;
    TextView txtNoDataFound;
    ImageView backBtn;
    LinearLayout digitalPassInfoBtn;
    private ViewTicketAdapter viewTicketAdapter;
    /**
     * Refreshed from preferences on every showTicket call and read later by the background insert
     * task, so stored rows are tagged with whichever id is current when the task runs.
     */
    String loginUserId;
    DatabaseHandler databaseH;
    private ImageView img_home;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_ticket);

        // Created before the first onResume so that the offline path in showTicket can query it.
        databaseH = new DatabaseHandler(ViewTicketActivity.this);
        bindViews();
    }

    private void bindViews() {
        viewTicketList = (ListView) findViewById(R.id.viewTicketList);
        txtNoDataFound = (TextView) findViewById(R.id.txtNoDataFound);

        backBtn = (ImageView) findViewById(R.id.backBtn);
        digitalPassInfoBtn = (LinearLayout) findViewById(R.id.digitalPassInfoBtn);

        // Both listeners are field initializers, so they are already assigned when the instance is
        // constructed, before onCreate runs.
        backBtn.setOnClickListener(onBackBtnClicked);
        digitalPassInfoBtn.setOnClickListener(onTicketViewInfoClicked);
    }

    View.OnClickListener onBackBtnClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    View.OnClickListener onTicketViewInfoClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            InfoWindowDialog();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Loading in onResume rather than onCreate rebuilds the list each time the user returns,
        // for example from ShowTicketActivity.
        showTicket();
    }

    private void showTicket() {
        loginUserId = PreferenceUtil.getPref(this).getString("USER_ID", "");

        // Network comes first; the login check only applies when online.
        if (InternetReachability.hasConnection(this)) {

            if (!TextUtils.isEmpty(loginUserId)) {

                txtNoDataFound.setVisibility(View.GONE);
                viewTicketList.setVisibility(View.VISIBLE);
                // Returns before the data arrives; the list is made visible now and filled when
                // the listener's onTicketHistoryList runs.
                new TicketHistoryApi(ViewTicketActivity.this).ticketHistoryList(loginUserId, listioner);
            } else {
                txtNoDataFound.setVisibility(View.VISIBLE);
                viewTicketList.setVisibility(View.GONE);
                txtNoDataFound.setText("Please login first to see ticket");
            }
        } else {
            // Offline, the stored row count for this user decides the message: with no rows at
            // all, the user is asked to connect.
            if (databaseH.getTicketCounts(loginUserId) > 0) {
                ArrayList<PaymentDetails> ticketHistories = databaseH.getPaymentDetails(loginUserId);
                // A second guard for a positive count that still yields a null or empty list.
                if (ticketHistories != null && ticketHistories.size() > 0) {
                    txtNoDataFound.setVisibility(View.GONE);
                    viewTicketList.setVisibility(View.VISIBLE);
                    viewTicketAdapter = new ViewTicketAdapter(ViewTicketActivity.this, ticketHistories, validateTicket);
                    viewTicketList.setAdapter(viewTicketAdapter);
                    viewTicketAdapter.notifyDataSetChanged();
                } else {
                    viewTicketList.setVisibility(View.GONE);
                    txtNoDataFound.setVisibility(View.VISIBLE);
                    txtNoDataFound.setText("Ticket not found");
                }
            } else {
                viewTicketList.setVisibility(View.GONE);
                txtNoDataFound.setVisibility(View.VISIBLE);
                txtNoDataFound.setText("Please connect to internet and try again");
            }
        }
    }

    /**
     * Receives the fetch result. A non-empty list is shown at once and then copied to the database
     * off the main thread, so the screen does not wait for the writes.
     */
    TicketHistoryApi.TicketHistoryListioner listioner = new TicketHistoryApi.TicketHistoryListioner() {
        @Override
        public void onTicketHistoryList(ArrayList<PaymentDetails> ticketHistories) {
            if (ticketHistories != null && ticketHistories.size() > 0) {
                txtNoDataFound.setVisibility(View.GONE);
                viewTicketList.setVisibility(View.VISIBLE);
                viewTicketAdapter = new ViewTicketAdapter(ViewTicketActivity.this, ticketHistories, validateTicket);
                viewTicketList.setAdapter(viewTicketAdapter);
                new insertTicketToDatabase(ticketHistories).execute();
            } else {
                txtNoDataFound.setVisibility(View.VISIBLE);
                viewTicketList.setVisibility(View.GONE);
                txtNoDataFound.setText("Ticket not found");
            }
        }

        @Override
        public void onLoadTicketHistoryFail() {

        }
    };

    /**
     * Handed to each ViewTicketAdapter. putExtra accepts PaymentDetails, so the class must be
     * Serializable or Parcelable to travel in the Intent.
     */
    ViewTicketAdapter.ValidateTicket validateTicket = new ViewTicketAdapter.ValidateTicket() {
        @Override
        public void validate(PaymentDetails paymentDetails) {
            Intent myIntent = new Intent(ViewTicketActivity.this, ShowTicketActivity.class);
            myIntent.putExtra("paymentDetails", paymentDetails);
            startActivity(myIntent);
        }
    };




    /**
     * Holds a reference to the fetched list rather than a copy, and writes it into the database on
     * a background thread.
     */
    private class insertTicketToDatabase extends AsyncTask<Void, Void, Void> {

        ArrayList<PaymentDetails> dbTicketHistories;

        public insertTicketToDatabase(ArrayList<PaymentDetails> ticketHistoriesLists) {
            dbTicketHistories = ticketHistoriesLists;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The clear runs only when this user already has stored rows. The fresh copy is
                // written afterwards. The tasks run one after another, so a later fetch's clear
                // waits until an earlier insert has finished.
                if(databaseH.getTicketCounts(loginUserId) > 0){
                    databaseH.clearTicketHistory();
                }
                if (dbTicketHistories != null && dbTicketHistories.size() > 0) {
                    // Each ticket is flattened into strings for the insert. Non-string getters are
                    // joined with "" so, for example, a quantity of 2 is stored as "2". A null
                    // object value becomes the text "null".
                    for (int i = 0; i < dbTicketHistories.size(); i++) {
                        String tmobileId = dbTicketHistories.get(i).getIntTransactionMobileID() + "";
                        String tfromStation = dbTicketHistories.get(i).getFromStation();
                        String tfromStationId = dbTicketHistories.get(i).getFromStationId() + "";
                        String ttoStation = dbTicketHistories.get(i).getToStation();
                        String ttoStationId = dbTicketHistories.get(i).getToStationId() + "";
                        String tticketQty = dbTicketHistories.get(i).getTicketQty() + "";
                        String tticketCategory = dbTicketHistories.get(i).getTicketCategory() + "";
                        String tbusType = dbTicketHistories.get(i).getBusType() + "";
                        String ttotalFare = dbTicketHistories.get(i).getTotalFare() + "";
                        String dtTransactionTime = dbTicketHistories.get(i).getTransactionDate() + "";
                        String dtExpiryDate = dbTicketHistories.get(i).getDtExpiryDate() + "";
                        String dtTransactionDate24Hours = dbTicketHistories.get(i).getTransactionDate24() + "";
                        String dtExpiryDate24Hours = dbTicketHistories.get(i).getDtExpiryDate24() + "";
                        String isExpired = dbTicketHistories.get(i).getIsExpired() + "";
                        String bUsed = dbTicketHistories.get(i).getbUsed() + "";
                        String serviceType = dbTicketHistories.get(i).getServiceTypeId() + "";
                        String categoryWiseTransactionId = dbTicketHistories.get(i).getCategoryWiseTransaction() + "";
                        String routeno = dbTicketHistories.get(i).getRouteNo() + "";

                        String strPrefixTransactionType = dbTicketHistories.get(i).getStrPrefixTransactionType() + "";
                        String strPassConfigID = dbTicketHistories.get(i).getStrPassConfigID() + "";

                        String strRFU = dbTicketHistories.get(i).getStrRFU() + "";
                        // The row is tagged with the activity's loginUserId as read at this
                        // moment, not as it was when the fetch started.
                        databaseH.insertTicketPaymentDetails
                                (tmobileId, tfromStation, tfromStationId, ttoStation, ttoStationId, tticketQty, tticketCategory,
                                        tbusType, ttotalFare, dtTransactionTime, dtExpiryDate, dtTransactionDate24Hours, dtExpiryDate24Hours, isExpired, bUsed, serviceType,
                                        categoryWiseTransactionId, loginUserId, routeno, strPrefixTransactionType, strPassConfigID, strRFU);
                    }
                }
            } catch (Exception ex) {
                // Any exception ends the loop; rows inserted before it remain, later ones are not
                // written, and the message only goes to standard output.
                System.out.println("ERROR is : " + ex.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (dbTicketHistories == null) {
                dbTicketHistories.size();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar home button closes the screen in the same way as back.
            case android.R.id.home:
                onBackPressed();
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Copies the database file from the app data directory to external storage, under BBSR/ with a
     * name of moBUS_ followed by a date-time stamp to the millisecond. An IOException during the
     * copy shows the first failure toast; any other exception shows the second.
     */
    private void exportDB() {
        try {

            String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());

            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();
            FileChannel source = null;
            FileChannel destination = null;
            String currentDBPath = "/data/bbsr.tracker.com.bbsr/databases/nmmtinfo.sqlite";
            String fileName = "BBSR/moBUS_" + timeStamp;
            File currentDB = new File(data, currentDBPath);
            File backupDB = new File(sd, fileName);
            try {
                source = new FileInputStream(currentDB).getChannel();
                destination = new FileOutputStream(backupDB).getChannel();
                // Copies the whole source, from position 0 for source.size() bytes, in a single
                // channel transfer.
                destination.transferFrom(source, 0, source.size());
                source.close();
                destination.close();
                Toast.makeText(this, "Backup Created Successfully !", Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                Toast.makeText(this, "Backup Failure1 !", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, "Backup Failure2 !", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Shows the page's help text in a title-less dialog that fills the width and sits centred over
     * a dimmed screen; the OK button only dismisses it.
     */
    public void InfoWindowDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_info_window);
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0.7f;
        // Replaces the window's existing flags with FLAG_DIM_BEHIND alone, which makes the 0.7
        // dimAmount take effect.
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        dialog.getWindow().setAttributes(lp);

        TextView txtInfo = (TextView) dialog.findViewById(R.id.txtInfo);
        txtInfo.setText(getResources().getString(R.string.view_ticket_page));

        Button dialog_btnOk = (Button) dialog.findViewById(R.id.dialog_btnOk);
        dialog_btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
