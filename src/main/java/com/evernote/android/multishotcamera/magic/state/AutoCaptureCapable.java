package com.evernote.android.multishotcamera.magic.state;

/**
 * Whether this device is fast enough for auto capture, which analyzes every preview frame while the
 * camera runs: it needs several cores and room on the heap for the frames. Devices that are not get
 * the simple camera (see MagicIntent). The answer is worked out once, by {@link #init()} at the
 * application's start or when the camera opens.
 */
public final class AutoCaptureCapable {

    private static final int MIN_CORES = 4;
    private static final long MIN_HEAP_BYTES = 128L * 1024 * 1024;

    private static volatile Boolean sCapable;

    private AutoCaptureCapable() {
    }

    public static void init() {
        if (sCapable == null) {
            Runtime runtime = Runtime.getRuntime();
            sCapable = runtime.availableProcessors() >= MIN_CORES && runtime.maxMemory() >= MIN_HEAP_BYTES;
        }
    }

    public static boolean isCapable() {
        init();
        return sCapable;
    }
}
