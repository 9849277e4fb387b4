package bbsr.crut.mobus.tracker;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import bbsr.crut.mobus.api.ApiCallListener;
import bbsr.crut.mobus.loginType.LoginActivity;
import bbsr.crut.mobus.utils.PreferenceKeys;
import bbsr.crut.mobus.utils.PreferenceUtil;

/**
 * Home screen and launcher. The first start shows the intro pages; the menu opens the other screens.
 */
public class MapActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewPagerActivity's Skip stores "skiped"; until then every start shows the intro pages.
        if (!TextUtils.equals(PreferenceUtil.getPref(this).getString(PreferenceKeys.SHOW_APP_INFO, ""), "skiped")) {
            startActivity(new Intent(this, ViewPagerActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_map);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.app_name);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_all_routes) {
            startActivity(new Intent(this, All_Routes.class));
        } else if (id == R.id.action_terms) {
            startActivity(new Intent(this, TermsConditionActivity.class)
                    .putExtra("url", ApiCallListener.methodUrl(this, "TermsCondition"))
                    .putExtra("name", getString(R.string.terms)));
        } else if (id == R.id.action_login) {
            startActivity(new Intent(this, LoginActivity.class));
        } else if (id == R.id.action_profile) {
            startActivity(new Intent(this, ProfileActivity.class));
        } else if (id == R.id.action_change_password) {
            startActivity(new Intent(this, ChangePasswordOTPActivity.class));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
