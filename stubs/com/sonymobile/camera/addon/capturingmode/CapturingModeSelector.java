// Stand-in for Sony's Camera Add-on SDK (com.sonymobile.camera.addon.capturingmode, the system library
// "com.sonymobile.camera.addon.api" found only on Xperia phones; no registry serves it). On such a phone the
// selector draws Sony's camera-mode picker into the given container, and reports the mode the user picks
// (another camera app's mode) or that the picker closed. Off an Xperia phone the library is absent: the
// stand-in checks for it the way the SDK's users must, and opens no picker where it is missing.
package com.sonymobile.camera.addon.capturingmode;

import android.content.Context;
import android.view.ViewGroup;

public class CapturingModeSelector {

    /** The name of the system library that carries the real selector. */
    public static final String LIBRARY_NAME = "com.sonymobile.camera.addon.api";

    public interface OnModeSelectListener {
        void onModeSelect(String modeName);
    }

    public interface OnModeFinishListener {
        void onModeFinish();
    }

    private final Context context;
    private final ViewGroup container;
    private OnModeSelectListener selectListener;
    private OnModeFinishListener finishListener;
    private boolean open;
    private boolean released;

    public CapturingModeSelector(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;
    }

    /** Whether the phone carries Sony's camera add-on library. */
    public static boolean isAvailable(Context context) {
        String[] libraries = context.getPackageManager().getSystemSharedLibraryNames();
        if (libraries == null) {
            return false;
        }
        for (String library : libraries) {
            if (LIBRARY_NAME.equals(library)) {
                return true;
            }
        }
        return false;
    }

    public void setOnModeSelectListener(OnModeSelectListener listener) {
        selectListener = listener;
    }

    public void setOnModeFinishListener(OnModeFinishListener listener) {
        finishListener = listener;
    }

    /**
     * Opens the picker with modeName marked as the current mode. Without the library there is no
     * picker: nothing opens and the call returns false.
     */
    public boolean open(String modeName) {
        if (released || container == null || !isAvailable(context)) {
            return false;
        }
        open = true;
        return true;
    }

    public boolean isOpen() {
        return open;
    }

    /** Closes the picker; the finish listener hears of it when one was open. */
    public void close() {
        if (open) {
            open = false;
            if (finishListener != null) {
                finishListener.onModeFinish();
            }
        }
    }

    public void release() {
        close();
        released = true;
        selectListener = null;
        finishListener = null;
    }
}
