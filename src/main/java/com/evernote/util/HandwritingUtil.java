/*
 * Supplies fixed values for handwriting content: a bundle carrying a versioned JSON payload,
 * attribute strings, a JSON color name for four PageCam colors, and a check for handwriting MIME
 * types.
 */
package com.evernote.util;

import android.os.Bundle;

import com.evernote.android.pagecam.PageCamColor;
import com.evernote.asynctask.AsyncTaskHelper;

public class HandwritingUtil {

    public static final String[] SIZE_ATTRIBUTES = { "width=48", "height=27" };
    public static final String[] STYLE_ATTRIBUTES = { "style=text-align: center;" };

    public static Bundle getHandwritingBundle() {
        return AsyncTaskHelper.bundleWithString(
            "evernote.handwriting",
            "{\"version\":1}"
        );
    }
    
    /**
     * Maps a color value to JSON such as {"color":"NeonPink"}; a value matching none of the four
     * colors returns null.
     */
    public static String getColorJson(int heximalColor) {
        String stringColor = null;
        if (heximalColor == PageCamColor.ELEC_YELLOW.getValue()) {
            stringColor = "ElectricYellow";
        }
        if (heximalColor == PageCamColor.NEON_PINK.getValue()) {
            stringColor = "NeonPink";
        }
        if (heximalColor == PageCamColor.ELEC_BLUE.getValue()) {
            stringColor = "ElectricBlue";
        }
        if (heximalColor == PageCamColor.LIMEADE.getValue()) {
            stringColor = "Limeade";
        }
        if (stringColor != null) {
            return "{\"color\":\"" + stringColor + "\"}";
        }
        return null;
    }

    public static boolean isHandwritingType(String MIMETYPE){
        // The constants go first, so a null type returns false instead of throwing.
        return "postit".equals(MIMETYPE) ||
                "evernote.handwriting".equals(MIMETYPE);
    }
}
