package themes;

import android.content.Context;
import android.util.TypedValue;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

/**
 * Colours of the current theme: the colour a theme attribute (R.attr.iconsTertiary, R.attr.accentGreen, ...)
 * stands for in the context's theme.
 */
public final class ThemeUtils {

    private ThemeUtils() {
    }

    /**
     * The colour of the attribute in the context's theme, whether the theme gives it as a colour resource or as
     * a literal colour; transparent when the theme does not set the attribute.
     */
    @ColorInt
    public static int getColor(Context context, @AttrRes int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return 0;
        }
        if (value.resourceId != 0) {
            return ContextCompat.getColor(context, value.resourceId);
        }
        return value.data;
    }
}
