package bbsr.crut.mobus.tracker;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import bbsr.crut.mobus.api.ApiCallListener;
import bbsr.crut.mobus.loginType.LoginActivity;
import bbsr.crut.mobus.utils.PreferenceKeys;
import bbsr.crut.mobus.utils.PreferenceUtil;

/**
 * Home screen and launcher. The first start shows the intro pages; the menu opens the other screens.
 */
public class MapActivity extends AppCompatActivity {
    private static final int PASS_CARD_PERMISSION = 9;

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
        } else if (id == R.id.action_digital_pass) {
            startActivity(new Intent(this, DigitalPassDetailsActivity.class));
        } else if (id == R.id.action_pass_card) {
            // User_Authentication looks the pass up only with READ_PHONE_STATE, so it is asked for here.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                startActivity(new Intent(this, User_Authentication.class));
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, PASS_CARD_PERMISSION);
            }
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

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PASS_CARD_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(this, User_Authentication.class));
        }
    }
}
