/*
 * Checks Home's Pass card flow: look-up by device id, authentication by pass number, linking, and
 * the activated pass. phone() sets the device id and grants phone-state access. passCard() opens
 * User_Authentication and waits until it either forwards elsewhere and finishes, or shows the
 * form. send() types a number and waits for the toast it answers with. A device that is
 * authenticated but not linked is forwarded to the link screen. A linked device is forwarded
 * straight to ActivateNowActivity.
 */
package bbsr.crut.mobus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import bbsr.crut.mobus.tracker.ActivateNowActivity;
import bbsr.crut.mobus.tracker.LinkYourPassActivity;
import bbsr.crut.mobus.tracker.MapActivity;
import bbsr.crut.mobus.tracker.R;
import bbsr.crut.mobus.tracker.User_Authentication;

/** Home's Pass card entry: look-up by device, authentication, link, the activated pass and its QR. */
public class PassCardTest extends StubTestBase {

    /** This phone's id (the stand-in keeps its links while the class runs) and the phone-state grant. */
    private static void phone(String deviceId) {
        useDevice(deviceId);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /** Opens the pass card screen from home and waits for its look-up to end. */
    private static User_Authentication passCard() throws Exception {
        final User_Authentication screen = openFromHome(R.id.action_pass_card, User_Authentication.class);
        // Either end of the look-up stops the wait. Finishing means the screen forwarded to
        // another screen, and a visible button means the form is shown.
        waitFor(() -> screen.isFinishing() || screen.findViewById(R.id.btnAuth).getVisibility() == View.VISIBLE);
        return screen;
    }

    private static void send(final User_Authentication screen, String number, final String answer) throws Exception {
        ((EditText) screen.findViewById(R.id.edtNo)).setText(number);
        screen.findViewById(R.id.btnAuth).performClick();
        waitForToast(answer);
    }

    @Test
    public void aNewPhoneIsAskedForPhoneStateThenGetsTheFormAndEachWrongNumberItsAnswer() throws Exception {
        // Only the device id is set here, without the phone-state grant, so the menu item must
        // first request the permission.
        useDevice("new-phone");
        MapActivity home = home();
        shadowOf(home).clickMenuItem(R.id.action_pass_card);
        // Only the permission prompt is started, not the screen.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(home).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked.requestedPermissions[0]);
        // The permission is granted before onRequestPermissionsResult is called by hand, so a
        // later permission check in the app matches the GRANTED result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        final User_Authentication screen = next(home, User_Authentication.class);
        waitFor(() -> screen.findViewById(R.id.btnAuth).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnAuth).getVisibility());

        EditText number = screen.findViewById(R.id.edtNo);
        // A ten-digit number fails the check on the field itself. It sets an error on the field
        // and sends no request.
        number.setText("2025000001");
        screen.findViewById(R.id.btnAuth).performClick();
        assertEquals(screen.getString(R.string.enter_valid_number), number.getError().toString());

        // Each eleven-digit number gets its own refusal toast: unknown pass, expired pass, and
        // already authenticated.
        send(screen, "29999999999", "Invalid Pass No.");
        send(screen, "20250000012", "Pass Expired ");
        send(screen, "20250000013", "Already authenticated.");
        // None of the refusals starts another screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aValidNumberIsLinkedAndThenOpensStraightAsTheActivatedPass() throws Exception {
        phone("phone-b");
        final User_Authentication screen = passCard();
        ((EditText) screen.findViewById(R.id.edtNo)).setText(" 20250000011 ");
        // The number is typed with spaces around it. The link screen still shows the bare number,
        // so the spaces are not sent along with it.
        screen.findViewById(R.id.btnAuth).performClick();
        waitFor(screen::isFinishing);
        LinkYourPassActivity link = next(screen, LinkYourPassActivity.class);
        assertTrue(text(link, R.id.linkPassTxt).contains("20250000011"));

        // Authenticated but not linked yet: the look-up leads back to the link, not to the pass.
        User_Authentication again = passCard();
        assertTrue(again.isFinishing());
        link = next(again, LinkYourPassActivity.class);
        // Linking finishes the link screen and opens the activated pass.
        link.findViewById(R.id.linkPassBtn).performClick();
        final LinkYourPassActivity linking = link;
        waitFor(linking::isFinishing);
        ActivateNowActivity pass = next(link, ActivateNowActivity.class);
        // The pass is AC for 30 days and valid from three days before today, shown as dd/MM/yyyy.
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DATE, -3);
        assertEquals("AC", text(pass, R.id.serviceTypeTxt));
        assertEquals("30", text(pass, R.id.passDurationTxt));
        assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(from.getTime()), text(pass, R.id.validFromDateTxt));

        // A third look-up on the same device goes straight to the activated pass.
        User_Authentication third = passCard();
        assertTrue(third.isFinishing());
        assertEquals("AC", text(next(third, ActivateNowActivity.class), R.id.serviceTypeTxt));
    }

    @Test
    public void theActivatedPassShowsItsQrAndHelpAndAPassWithoutTypeIsRefused() throws Exception {
        // This device id already has an activated Non AC pass, so the look-up forwards straight to
        // it.
        phone("5f0c2a9e7b1d4c36");
        User_Authentication screen = passCard();
        ActivateNowActivity pass = next(screen, ActivateNowActivity.class);
        assertEquals("Non AC", text(pass, R.id.serviceTypeTxt));
        assertEquals("90", text(pass, R.id.passDurationTxt));
        // Generating the QR code puts a bitmap into the image view, and the screen stays open.
        pass.findViewById(R.id.generateQrBtn).performClick();
        ImageView qr = pass.findViewById(R.id.imgQrCode);
        assertEquals(View.VISIBLE, qr.getVisibility());
        assertNotNull(((BitmapDrawable) qr.getDrawable()).getBitmap());
        assertFalse(pass.isFinishing());

        pass.findViewById(R.id.imgInfo).performClick();
        TextView help = ShadowDialog.getLatestDialog().findViewById(R.id.txtInfo);
        assertEquals(pass.getString(R.string.activate_now_page), help.getText().toString());

        // The pass reply travels as JSON in the physicalPass extra. Changing its intPassConfigId
        // from 4 to 0 gives a pass with no type, and a new screen is built with it.
        String reply = pass.getIntent().getStringExtra("physicalPass").replace("\"intPassConfigId\":4", "\"intPassConfigId\":0");
        ActivateNowActivity noType = Robolectric.buildActivity(ActivateNowActivity.class,
                new Intent(pass, ActivateNowActivity.class).putExtra("physicalPass", reply)).setup().get();
        // Generating a QR code for the pass with no type shows a toast and closes the screen.
        noType.findViewById(R.id.generateQrBtn).performClick();
        assertEquals("Pass type not found", ShadowToast.getTextOfLatestToast());
        assertTrue(noType.isFinishing());
    }
}
