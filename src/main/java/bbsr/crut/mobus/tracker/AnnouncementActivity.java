/*
 * Shows a list of announcements fetched from a service. onCreate sets up the toolbar with a white
 * back arrow and a title, then calls initViews. initViews checks connectivity and, only when
 * online, asks AnnouncementApi for the list, passing announceListioner as the callback. The
 * callback either shows the list view with an AnnouncementAdapter over the received items or shows
 * a no-data text view. The toolbar's Up item and the back key both close the screen.
 */
package bbsr.crut.mobus.tracker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import bbsr.crut.mobus.adapter.AnnouncementAdapter;
import bbsr.crut.mobus.api.AnnouncementApi;
import bbsr.crut.mobus.api.been.AnnouncementInfo;
import bbsr.crut.mobus.constant.ConnectionDetector;

import java.util.ArrayList;

public class AnnouncementActivity extends AppCompatActivity {

    /**
     * Static, so one list is shared by every instance of this class; onDestroy removes the current
     * instance from it.
     */
    private static ArrayList<Activity> activities = new ArrayList<>();
    TextView text_nearbystation;
    ListView announcementlistview;
    AnnouncementInfo model;
    ArrayList<AnnouncementInfo> arrlistmodel;
    AnnouncementAdapter adapter;
    Intent intent;
    ConnectionDetector cd;
    private ArrayList<AnnouncementInfo> mAnnouncementInfos;
    private TextView txtNoDataFound;
    TextView toolbar_title;
    ImageView imageView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.announcement_bbsr);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // The back-arrow drawable is tinted white with SRC_ATOP, which keeps its shape and
            // replaces its colours, before it is set as the Up indicator.
            Drawable upArrow =
                    ContextCompat.getDrawable(AnnouncementActivity.this, R.drawable.ic_arrow_back);
            upArrow.setColorFilter(ContextCompat.getColor(AnnouncementActivity.this, R.color.white),
                    PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (toolbar != null) {
            toolbar_title = toolbar.findViewById(R.id.txt_toolbar_title);
            toolbar_title.setText(getResources().getString(R.string.nmmt_announcement));
            toolbar_title.setTextSize(15);
        }
        initViews();
    }
    private void initViews() {
        cd = new ConnectionDetector(this);
        txtNoDataFound = findViewById(R.id.txtNoDataFound);
        announcementlistview = findViewById(R.id.announcementListview);
        arrlistmodel = new ArrayList<>();
        // Offline, only a toast is shown: no request is made, and the list and no-data views keep
        // the state the layout gives them.
        if (cd.isConnectingToInternet()) {
            new AnnouncementApi(AnnouncementActivity.this).executeServiceTypeList(announceListioner);
        } else {
            Toast.makeText(AnnouncementActivity.this, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Callback for AnnouncementApi. It uses the view fields that initViews looks up, so it can
     * only run once initViews has set them.
     */
    private AnnouncementApi.AnnounceListioner announceListioner =
            new AnnouncementApi.AnnounceListioner() {
                @Override
                public void onLoadAnnoundce(ArrayList<AnnouncementInfo> announcementInfo) {
                    mAnnouncementInfos = announcementInfo;
                    // A null list and an empty list both lead to the no-data message. For example,
                    // 3 received items show the list and hide the message.
                    if (mAnnouncementInfos != null && mAnnouncementInfos.size() != 0) {
                            txtNoDataFound.setVisibility(View.GONE);
                        announcementlistview.setVisibility(View.VISIBLE);
                        announcementlistview.setAdapter(new AnnouncementAdapter(AnnouncementActivity.this,
                                    mAnnouncementInfos));
                    } else {
                        txtNoDataFound.setVisibility(View.VISIBLE);
                        txtNoDataFound.setText(getResources().getString(R.string.no_annoucement_found));
                            announcementlistview.setVisibility(View.GONE);
                        }
                    }
                @Override
                public void onLoadFail()
                {
                    // Unlike the empty-list case, no text is set here, so the no-data view shows
                    // whatever text it already holds.
                    txtNoDataFound.setVisibility(View.VISIBLE);
                    announcementlistview.setVisibility(View.GONE);
                }

    };
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The Up arrow is handled like the back key, which this class overrides so that it
            // only finishes the activity.
            case android.R.id.home:
                onBackPressed();
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onBackPressed() {
        finish();
    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        activities.remove(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }
}
