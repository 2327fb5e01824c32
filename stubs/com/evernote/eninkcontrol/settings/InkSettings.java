// Stand-in for the ink control's InkSettings (com.evernote.eninkcontrol.settings): the ink settings:
// whether ink is on, and whether the Huawei pen kit variant is supported (no: it needs Huawei's pen
// service, which this build does not have) or active.
package com.evernote.eninkcontrol.settings;

import com.evernote.eninkcontrol.config.InkFeatureToggle;

public final class InkSettings {

    private static volatile boolean sHuaweiInkActive;

    private InkSettings() {
    }

    public static boolean isEnabled() {
        return InkFeatureToggle.isEnabled();
    }

    public static boolean isHuaweiPenKitSupported() {
        return false;
    }

    public static boolean isHuaweiInkEnabled() {
        return isHuaweiPenKitSupported() && sHuaweiInkActive;
    }

    public static void setHuaweiInkActive(boolean active) {
        sHuaweiInkActive = active;
    }
}
