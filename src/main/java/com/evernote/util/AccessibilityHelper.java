package com.evernote.util;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

/**
 * The device's accessibility state, for reports.
 */
public final class AccessibilityHelper {

    private AccessibilityHelper() {
    }

    /** True when an accessibility service (a screen reader, switch access ...) is on. */
    public static boolean isEnabled(Context context) {
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return manager != null && manager.isEnabled();
    }
}
