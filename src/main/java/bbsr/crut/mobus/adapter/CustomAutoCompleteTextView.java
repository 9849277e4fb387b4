/*
 * An AppCompatAutoCompleteTextView with only the two-argument constructor, the one layout
 * inflation calls, so it can be declared in XML.
 */
package bbsr.crut.mobus.adapter;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * The station search field of the layouts.
 */
public class CustomAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
