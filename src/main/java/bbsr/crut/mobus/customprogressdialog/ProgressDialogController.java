/*
 * Keeps at most one progress dialog per controller: startProgress builds a non-cancelable
 * DialogFragment that carries the chosen message in its arguments and adds it under a fixed tag,
 * and finishProgress dismisses it and clears the field so the next start adds a fresh one.
 */
package bbsr.crut.mobus.customprogressdialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import bbsr.crut.mobus.tracker.R;

/**
 * Shows and hides one progress dialog on the screen that owns the FragmentManager.
 */
public class ProgressDialogController {
    private static final String TAG = "progress_dialog";
    private final FragmentManager fragmentManager;
    /**
     * Read only when startProgress builds the fragment, so a change takes effect at the next
     * start, not on a dialog already showing.
     */
    private int messageResource = R.string.please_wait;
    private ProgressFragment fragment;

    public ProgressDialogController(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setMessageResource(int messageResource) {
        this.messageResource = messageResource;
    }

    public void startProgress() {
        // A start while a fragment is held does nothing, so repeated starts never stack dialogs.
        if (fragment != null) {
            return;
        }
        fragment = new ProgressFragment();
        Bundle args = new Bundle();
        args.putInt("message", messageResource);
        fragment.setArguments(args);
        fragment.setCancelable(false);
        // commitAllowingStateLoss lets the add go through even after the host has saved its state.
        fragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
    }

    public void finishProgress() {
        if (fragment != null) {
            fragment.dismissAllowingStateLoss();
            fragment = null;
        }
    }

    /**
     * Public and static so the framework can re-create it, with its arguments, after a
     * configuration change.
     */
    public static class ProgressFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setMessage(getString(requireArguments().getInt("message")));
            dialog.setIndeterminate(true);
            return dialog;
        }
    }
}
