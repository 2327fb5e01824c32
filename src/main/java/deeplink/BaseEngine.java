package deeplink;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import logging2.Logger2;

/**
 * Base of the app's engines (the gnome, comm and OEM engines): the callbacks that screens register
 * under a key, the initialized flag, and fireUp, which initializes an engine once from a live
 * activity (HomeActivity fires the engines up shortly after the launch).
 *
 * @param <T> the callback interface of the engine
 */
public abstract class BaseEngine<T> {

    /**
     * Verbose engine logs; on when the "Engines" log tag is set to DEBUG
     * (adb shell setprop log.tag.Engines DEBUG).
     */
    public static final boolean DEBUG = Log.isLoggable("Engines", Log.DEBUG);

    /** Set by the engine's initialize once it has what it needs; reset by shutdown. */
    protected volatile boolean initialized;

    /** Posts an engine's results to the main thread, where the screens take them. */
    protected final Handler handler = new Handler(Looper.getMainLooper());

    /** Registered callbacks by key, in registration order; a key registered again moves to the end. */
    private final LinkedHashMap<String, T> callbacks = new LinkedHashMap<>();

    protected abstract Logger2 getLogger();

    public abstract void initialize(Context context);

    /**
     * Initializes the engine with the activity as context unless it is initialized already.
     */
    public void fireUp(Activity activity) {
        if (isReady()) {
            getLogger().debug("fireUp - already initialized");
            return;
        }
        getLogger().debug("fireUp - initializing");
        initialize(activity);
    }

    public boolean isReady() {
        return initialized;
    }

    protected synchronized void registerCallback(String key, T callback) {
        callbacks.remove(key);
        callbacks.put(key, callback);
    }

    protected synchronized void unregisterCallback(String key) {
        callbacks.remove(key);
    }

    /** True while no screen has registered a callback (the app is then likely in the background). */
    protected synchronized boolean isCallbacksEmpty() {
        return callbacks.isEmpty();
    }

    /** A copy of the registered callbacks in registration order, which the caller may reorder. */
    protected synchronized List<T> getCallbacks() {
        return new ArrayList<>(callbacks.values());
    }

    /**
     * An engine that was never initialized has nothing to shut down: false then. Subclasses reset
     * their own state when this returns true.
     */
    public boolean shutdown() {
        if (!initialized) {
            getLogger().warn("shutdown - engine not initialized");
            return false;
        }
        return true;
    }
}
