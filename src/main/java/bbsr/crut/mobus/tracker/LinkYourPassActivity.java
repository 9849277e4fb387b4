/*
 * Reads the pass number saved under PASSNO, shows it in the prompt, and on the button sends it
 * with this device's id to the LinkPass method. A reply that parses as a JSON object with both
 * flags true opens ActivateNowActivity with the whole reply text and closes this screen. Any other
 * reply, including one that won't parse, ends in the same toast as a failed call.
 */
package bbsr.crut.mobus.tracker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import bbsr.crut.mobus.api.ApiCallListener;
import bbsr.crut.mobus.utils.PreferenceUtil;
import bbsr.crut.mobus.utils.Utils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Links the authenticated pass (preference PASSNO) to this device through the service, then shows
 * the activated pass in ActivateNowActivity.
 */
public class LinkYourPassActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_your_pass);
        ((TextView) findViewById(R.id.txt_toolbar_title)).setText(R.string.link_your_pass);
        // Read once, so a PASSNO stored while this screen is open is not seen until the screen is
        // created again.
        final String passNo = PreferenceUtil.getPref(this).getString("PASSNO", "");
        ((TextView) findViewById(R.id.linkPassTxt)).setText(getString(R.string.link_pass_text, passNo));
        findViewById(R.id.linkPassBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                link(passNo);
            }
        });
    }

    private void link(String passNo) {
        Map<String, String> params = new HashMap<>();
        params.put("passno", passNo);
        params.put("deviceid", Utils.getDeviceUniqueID(this));
        new ApiCallListener(this).executeApiCall(params, ApiCallListener.DEFAULT_SERVICE_URL + "LinkPass", "LinkPass",
                new ApiCallListener.ApiCallInterface() {
                    @Override
                    public void onSuccess(String response, String requestName) {
                        try {
                            JSONObject pass = new JSONObject(response);
                            // As in User_Authentication, the pass is shown only once the service
                            // calls it authenticated and activated.
                            if (pass.optBoolean("bIsAuthenticated") && pass.optBoolean("bIsActivated")) {
                                startActivity(new Intent(LinkYourPassActivity.this, ActivateNowActivity.class)
                                        .putExtra("physicalPass", response));
                                // Closing this screen keeps Back from returning to the link
                                // prompt.
                                finish();
                                // Skips the failure toast below.
                                return;
                            }
                        } catch (Exception e) {
                            // A reply that is not a JSON object lands here and then falls through
                            // to the failure toast.
                            System.out.println("ERROR ==>" + e.getMessage());
                        }
                        onFail(response, requestName);
                    }

                    @Override
                    public void onFail(String response, String requestName) {
                        // The reply is not read, so every failure shows the same message.
                        Toast.makeText(LinkYourPassActivity.this, R.string.link_pass_failed, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
