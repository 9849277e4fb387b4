/*
 * The first intro page; its public no-argument constructor hands IntroFragment the intro_first
 * text.
 */
package bbsr.crut.mobus.fragments;

import bbsr.crut.mobus.tracker.R;

public class FirstFragment extends IntroFragment {
    public FirstFragment() {
        super(R.string.intro_first);
    }

    public static FirstFragment newInstance() {
        return new FirstFragment();
    }
}
