/*
 * The second intro page; its public no-argument constructor hands IntroFragment the intro_second
 * text.
 */
package bbsr.crut.mobus.fragments;

import bbsr.crut.mobus.tracker.R;

public class SecondFragment extends IntroFragment {
    public SecondFragment() {
        super(R.string.intro_second);
    }

    public static SecondFragment newInstance() {
        return new SecondFragment();
    }
}
