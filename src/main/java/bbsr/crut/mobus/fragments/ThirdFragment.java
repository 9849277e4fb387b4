/*
 * The third intro page; its public no-argument constructor hands IntroFragment the intro_third
 * text.
 */
package bbsr.crut.mobus.fragments;

import bbsr.crut.mobus.tracker.R;

public class ThirdFragment extends IntroFragment {
    public ThirdFragment() {
        super(R.string.intro_third);
    }

    public static ThirdFragment newInstance() {
        return new ThirdFragment();
    }
}
