/*
 * The fourth intro page; its public no-argument constructor hands IntroFragment the intro_forth
 * text.
 */
package bbsr.crut.mobus.fragments;

import bbsr.crut.mobus.tracker.R;

public class ForthFragment extends IntroFragment {
    public ForthFragment() {
        super(R.string.intro_forth);
    }

    public static ForthFragment newInstance() {
        return new ForthFragment();
    }
}
