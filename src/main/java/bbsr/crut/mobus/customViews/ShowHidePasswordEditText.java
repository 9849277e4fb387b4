/*
 * A text field that starts in password mode and flips between hidden and visible text when a touch
 * ends over its right padding area. The cursor is moved to the end after each flip.
 */
package bbsr.crut.mobus.customViews;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A password field whose text is shown or hidden by a tap on its right-hand end.
 */
public class ShowHidePasswordEditText extends AppCompatEditText {
    private static final int HIDDEN = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
    private static final int SHOWN = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;

    public ShowHidePasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(HIDDEN);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP counts. With a width of 400 and total right padding of 60, a release at x
        // 340 or more toggles.
        if (event.getAction() == MotionEvent.ACTION_UP && event.getX() >= getWidth() - getTotalPaddingRight()) {
            // Any input type other than HIDDEN, including one set elsewhere, switches to HIDDEN.
            setInputType(getInputType() == HIDDEN ? SHOWN : HIDDEN);
            // The cursor is placed at the end of the text after the input type changes.
            setSelection(length());
            // Returning true consumes the tap, so the normal text handling does not also receive
            // it.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
