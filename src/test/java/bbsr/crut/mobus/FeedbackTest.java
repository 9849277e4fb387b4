/*
 * Tests the Feedback screen from home's menu. Its pager holds a form for posting feedback and a
 * "My feedback" list grouped by complaint. post() clears old toasts, presses the button and waits
 * for the reply. choose() sets a spinner and runs the main looper, and myFeedback() switches to
 * the second page and waits for either groups or a message. The tests cover logged-out replies and
 * the form's required fields in order. They also cover the camera permission and gallery flows and
 * what the stored feedback data ends up holding. Finally they check complaint ids, newest-first
 * order, single expansion, and a reply that arrives after the screen is closed.
 */
package bbsr.crut.mobus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import bbsr.crut.mobus.api.been.TripHistoryHeaderInfo;
import bbsr.crut.mobus.api.been.TripHistoryItemDetail;
import bbsr.crut.mobus.stubs.TransitData;
import bbsr.crut.mobus.tracker.FeedbackActivity;
import bbsr.crut.mobus.tracker.R;

/** Home's Feedback entry: post feedback, then my feedback grouped by complaint. */
public class FeedbackTest extends StubTestBase {

    /**
     * Waits until the views of both pages can be found, so a test can use either tab right after
     * opening.
     */
    private static FeedbackActivity feedback() throws Exception {
        FeedbackActivity screen = openFromHome(R.id.action_feedback, FeedbackActivity.class);
        waitFor(() -> screen.findViewById(R.id.postFeedbackBtn) != null && screen.findViewById(R.id.lvExp) != null);
        return screen;
    }

    /** Swipes to My feedback and waits until it shows groups or the given message. */
    private static ExpandableListView myFeedback(FeedbackActivity screen, String message) throws Exception {
        ((ViewPager) screen.findViewById(R.id.feedbackPager)).setCurrentItem(1);
        // A null message means the list must be visible with an adapter. Otherwise the list must
        // be gone and refreshTxt must show exactly that message.
        final ExpandableListView list = screen.findViewById(R.id.lvExp);
        waitFor(() -> message == null ? list.getVisibility() == View.VISIBLE && list.getExpandableListAdapter() != null
                : list.getVisibility() == View.GONE && message.equals(text(screen, R.id.refreshTxt)));
        return list;
    }

    /**
     * Toasts are reset first so waitForToast cannot match an identical toast left over from an
     * earlier post.
     */
    private static void post(Activity screen, String answer) throws Exception {
        ShadowToast.reset();
        screen.findViewById(R.id.postFeedbackBtn).performClick();
        waitForToast(answer);
    }

    /**
     * The spinner's selection callback is posted to the main looper. Idling runs it, so the form
     * knows the choice before the next post.
     */
    private static void choose(Activity screen, int spinner, int position) throws Exception {
        ((Spinner) screen.findViewById(spinner)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aLoggedOutUserIsToldToLogInOnEachTab() throws Exception {
        FeedbackActivity screen = feedback();
        // Both tabs check login first: posting toasts a login request, and My feedback hides the
        // list and shows a message.
        post(screen, "Please login first to post feedback.");
        assertEquals(View.GONE, myFeedback(screen, "You do not login yet. Please login first").getVisibility());
        assertEquals("You do not login yet. Please login first", text(screen, R.id.refreshTxt));
    }

    @Test
    public void postFeedbackWithAGalleryPhotoAfterEachMissingFieldIsAskedFor() throws Exception {
        // Without logging in, every post would get the login reply instead of the field checks
        // below.
        logIn();
        FeedbackActivity screen = feedback();
        // Each post names only the first missing field, in this order: category, feedback type,
        // description, then terms.
        post(screen, "Please select your category");
        choose(screen, R.id.feedbackTypeSpinner, 1);
        post(screen, "Please select your feedback type.");
        choose(screen, R.id.feedbackSubCatSpinner, 8);
        post(screen, "Please enter feedback description.");
        ((TextView) screen.findViewById(R.id.feedbackDescETxt)).setText("  The 10:30 bus left early  ");
        // The description is typed with surrounding spaces. The stored description lacks them,
        // showing the text is trimmed before sending.
        post(screen, "Please Accept Terms and Conditions.");
        ((CheckBox) screen.findViewById(R.id.allowCheck)).setChecked(true);

        // the host hands the answer to the camera's permission request on to the form
        screen.findViewById(R.id.cameraBtn).performClick();
        // The last permission request is answered with two grants through the activity, which
        // passes the answer to the form that shows the granted toast.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(screen.getString(R.string.permission_granted), ShadowToast.getTextOfLatestToast());

        // With read access to images already granted, the gallery button goes straight to a
        // picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        screen.findViewById(R.id.galleryBtn).performClick();
        // Other started-for-result intents may be queued ahead of the picker, so they are skipped
        // until the ACTION_PICK one comes up.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        while (!Intent.ACTION_PICK.equals(pick.intent.getAction())) {
            pick = shadowOf(screen).getNextStartedActivityForResult();
        }
        // Returns a generated 60×40 picture file as the pick. The form shows a dialog while
        // handling it, so the test waits for the dialog to close before posting.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("bus.png", 60, 40))));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        post(screen, "Feedback submitted successfully.");
        // A successful post clears the description field.
        assertEquals("", text(screen, R.id.feedbackDescETxt));
        // A new feedback entry is appended, so the last item is the one just sent.
        TransitData.Feedback sent = stub.data().feedback().get(stub.data().feedback().size() - 1);
        assertEquals("Late Departure", sent.type);
        assertEquals("The 10:30 bus left early", sent.description);
        assertTrue(sent.imageUrl.startsWith("file:"));

        ExpandableListView list = myFeedback(screen, null);
        TripHistoryHeaderInfo newest = (TripHistoryHeaderInfo) list.getExpandableListAdapter().getGroup(0);
        // The date's first space-separated part is split on "/" into day, month and year. The id
        // is "Comp Id: month-year-srNo".
        String[] date = sent.date.split(" ")[0].split("/");
        assertEquals("Comp Id: " + date[1] + "-" + date[2] + "-" + sent.srNo, newest.getComplainID());
        assertEquals("The 10:30 bus left early", newest.getProductList().get(0).getFeedDesc());
        // The newest group comes up already expanded.
        assertTrue(list.isGroupExpanded(0));
    }

    @Test
    public void myFeedbackSaysWhenThereIsNoneAndGroupsByComplaintNewestFirst() throws Exception {
        logIn();
        List<TransitData.Feedback> all = stub.data().feedback();
        // Removing the entries with userId 1 leaves the logged-in user with none; entry() later
        // adds feedback under that same id.
        all.removeIf(f -> f.userId == 1);
        FeedbackActivity screen = feedback();
        String none = screen.getString(R.string.Feedback_not_found);
        assertEquals(View.GONE, myFeedback(screen, none).getVisibility());
        assertEquals(none, text(screen, R.id.refreshTxt));
        // the user leaves before the answer comes: it lands on the closed page
        ActivityController<FeedbackActivity> left = Robolectric.buildActivity(FeedbackActivity.class).setup();
        ((ViewPager) left.get().findViewById(R.id.feedbackPager)).setCurrentItem(1);
        TextView closed = left.get().findViewById(R.id.refreshTxt);
        // The text is blanked so the wait below can only pass if the late answer writes into the
        // destroyed screen's view.
        closed.setText("");
        left.pause().stop().destroy();
        waitFor(() -> none.equals(closed.getText().toString()));
        assertEquals(none, closed.getText().toString());

        // These entries are added after the empty load. Switching back to page 0 and then to page
        // 1 through myFeedback makes the list load again.
        all.add(entry(801, "28/02/2026 09:15:00", "Maps", ""));
        all.add(entry(802, "03/03/2026 18:40:00", "Overcrowding", ""));
        ((ViewPager) screen.findViewById(R.id.feedbackPager)).setCurrentItem(0);
        ExpandableListView list = myFeedback(screen, null);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        TripHistoryHeaderInfo newest = (TripHistoryHeaderInfo) list.getExpandableListAdapter().getGroup(0);
        // Entry 802 has the later date, so it is group 0 and its id ends in "-802". Entry 801
        // follows as group 1.
        assertEquals("Comp Id: 03-2026-802", newest.getComplainID());
        TripHistoryItemDetail item = newest.getProductList().get(0);
        assertEquals("03/03/2026", item.getComplainDate());
        assertEquals("Overcrowding", item.getGrievanceType());
        assertEquals("Comp Id: 02-2026-801", ((TripHistoryHeaderInfo) list.getExpandableListAdapter().getGroup(1)).getComplainID());
        // one group open at a time
        list.expandGroup(1);
        assertTrue(list.isGroupExpanded(1));
        assertFalse(list.isGroupExpanded(0));
    }

    /**
     * Builds a feedback row owned by user 1 whose description is its type followed by " feedback".
     */
    private static TransitData.Feedback entry(int srNo, String date, String type, String imageUrl) {
        TransitData.Feedback f = new TransitData.Feedback();
        f.srNo = srNo;
        f.userId = 1;
        f.date = date;
        f.type = type;
        f.description = type + " feedback";
        f.imageUrl = imageUrl;
        return f;
    }
}
