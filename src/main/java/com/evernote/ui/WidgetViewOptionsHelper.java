/*
 * Tests and describes widget display options stored as bit flags in one int, where 4 is images, 8
 * is tag and 2 is text.
 */
package com.evernote.ui;

import android.content.Context;

import com.obnevio.R;

public final class WidgetViewOptionsHelper {
    static final int[] optionLabels = {R.string.widget_view_options_images, R.string.widget_view_options_tag, R.string.widget_view_options_text};
    /**
     * This array has four flags and optionLabels has three labels. The loop stops at the shorter
     * array, so only the first three flags are matched to labels.
     */
    static final int[] optionFlags = {4, 8, 2, 16};

    public static boolean hasImagesOption(int i) {
        return (i & 4) == 4;
    }

    public static boolean hasTagOption(int i) {
        return (i & 8) == 8;
    }

    public static boolean hasTextOption(int i) {
        return (i & 2) == 2;
    }

    public static String describeOptions(Context context, int i) {
        int length = optionLabels.length;
        int[] iArr = new int[length];
        int i2 = 0;
        int i3 = 0;
        while (true) {
            int[] iArr2 = optionFlags;
            if (i2 >= iArr2.length || i2 >= optionLabels.length) {
                break;
            }
            // For example, options 12 (8 plus 4) match images and then tag, giving two labels,
            // while 14 matches all three.
            if ((iArr2[i2] & i) > 0) {
                iArr[i3] = optionLabels[i2];
                i3++;
            }
            i2++;
        }
        // Unused label slots are filled with an empty string.
        for (int i4 = i3; i4 < length; i4++) {
            iArr[i4] = R.string.empty;
        }
        // The number of matches chooses the zero, one, two or three template, and all three label
        // strings are always passed. For example, options 4 gives the one template with images and
        // two empty strings.
        return context.getString(i3 != 1 ? i3 != 2 ? i3 != 3 ? R.string.widget_view_options_zero : R.string.widget_view_options_three : R.string.widget_view_options_two : R.string.widget_view_options_one, context.getString(iArr[0]), context.getString(iArr[1]), context.getString(iArr[2]));
    }
}
