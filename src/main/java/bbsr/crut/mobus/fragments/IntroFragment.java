/*
 * Base of the intro pages: each subclass passes a string resource up through the constructor, and
 * onCreateView inflates fragment_intro and sets that text on it.
 */
package bbsr.crut.mobus.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import bbsr.crut.mobus.tracker.R;

/**
 * One page of the intro pager, showing one line of text.
 */
public abstract class IntroFragment extends Fragment {
    private final int textResource;

    IntroFragment(int textResource) {
        this.textResource = textResource;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast needs fragment_intro's root to be a TextView.
        TextView view = (TextView) inflater.inflate(R.layout.fragment_intro, container, false);
        view.setText(textResource);
        return view;
    }
}
