package bbsr.crut.mobus.utils;

import android.content.Context;
import android.graphics.Color;

import bbsr.crut.mobus.tracker.R;

/**
 * How strong a password is, by how many of the rules of R.string.password_instructions_text it
 * meets (length 8 or more, upper case, lower case, digit, special character).
 */
public enum PasswordStrength {
    WEAK(R.string.password_strength_weak, Color.RED),
    MEDIUM(R.string.password_strength_medium, Color.rgb(255, 143, 0)),
    STRONG(R.string.password_strength_strong, Color.rgb(104, 159, 56)),
    VERY_STRONG(R.string.password_strength_very_strong, Color.rgb(27, 94, 32));

    private final int text;
    private final int color;

    PasswordStrength(int text, int color) {
        this.text = text;
        this.color = color;
    }

    public static PasswordStrength calculateStrength(String password) {
        int met = 0;
        for (String rule : new String[]{".{8,}", ".*[A-Z].*", ".*[a-z].*", ".*[0-9].*", ".*[^A-Za-z0-9].*"}) {
            if (password.matches(rule)) {
                met++;
            }
        }
        return met <= 2 ? WEAK : met == 3 ? MEDIUM : met == 4 ? STRONG : VERY_STRONG;
    }

    public CharSequence getText(Context context) {
        return context.getString(text);
    }

    public int getColor() {
        return color;
    }
}
