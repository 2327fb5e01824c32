package lifecycle;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts the live bindings of the camera's app service (MultiShotCameraService): bound() in its
 * onBind, unbound() in its onUnbind, so the app can tell while the camera process is attached.
 */
public final class ServiceBindings {

    private static final AtomicInteger BOUND = new AtomicInteger();

    private ServiceBindings() {
    }

    public static void bound() {
        BOUND.incrementAndGet();
    }

    /** Never goes below zero, even if an unbind arrives without its bind (process restart). */
    public static void unbound() {
        BOUND.updateAndGet(count -> count > 0 ? count - 1 : 0);
    }

    public static boolean isBound() {
        return BOUND.get() > 0;
    }
}
