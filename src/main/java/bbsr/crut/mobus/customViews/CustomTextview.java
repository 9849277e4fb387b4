package bbsr.crut.mobus.customViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The app's text view; layouts use it where the code casts to it.
 */
public class CustomTextview extends AppCompatTextView {
    public CustomTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
