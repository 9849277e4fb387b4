/*
 * Opens the terms screen from home through the terms menu entry, then checks the toolbar title and
 * the address its web view loaded.
 */
package bbsr.crut.mobus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;

import bbsr.crut.mobus.tracker.R;
import bbsr.crut.mobus.tracker.TermsConditionActivity;

/** Home's Terms entry opens the terms page of the service. */
public class TermsTest extends StubTestBase {

    @Test
    public void termsOpensItsPage() {
        TermsConditionActivity terms = openFromHome(R.id.action_terms, TermsConditionActivity.class);
        assertEquals("Terms and Conditions", ((TextView) terms.findViewById(R.id.txt_toolbar_fav_title)).getText().toString());
        WebView web = terms.findViewById(R.id.termconditionWebview);
        // The shadow keeps the last URL passed to the web view, so this proves the page address is
        // the service base followed by the method name.
        assertEquals(stub.baseUrl() + "TermsCondition", shadowOf(web).getLastLoadedUrl());
    }
}
