/*
 * Sets up the logging library for the camera code. A one-time static setup stores the shared
 * StatelessAdapter, builds a CatMultiShot with its reporting flag off, maps seventeen camera
 * classes to short tags and passes the result along with two package names. Each instance keeps
 * its own printer list, starting with a CatMultiShot$CatPrinterLogger that sends lines to loggers
 * fetched per tag from an LRU cache backed by the static adapter.
 */
package com.evernote.android.multishotcamera.util;

import android.content.Context;
import android.support.v4.util.LruCache;

import com.evernote.android.camera.CameraSettings;
import com.evernote.android.camera.CameraLifecycleListener;
import com.evernote.android.camera.CameraUtil;
import com.evernote.android.camera.FocusHandler;
import com.evernote.android.camera.PreviewOverlayTransformer;
import com.evernote.android.camera.CameraHolder;
import com.evernote.android.camera.crash.CameraProxyCrash;
import com.evernote.android.camera.yuv.YuvConverter;
import com.evernote.android.camera.api14.CameraProxy14;
import com.evernote.android.camera.api14.CameraSettings14;
import com.evernote.android.camera.api21.CameraProxy21;
import com.evernote.android.camera.api21.CameraSettings21;
import com.evernote.android.camera.ui.CameraAdapter;
import com.evernote.android.camera.util.AutoFocusInitializer;
import com.evernote.android.camera.util.DefaultSizeFinder;
import com.evernote.android.camera.util.LocationHandler;
import com.evernote.android.camera.util.TryToRecoverListener;
import com.evernote.android.multishotcamera.MagicCameraAppService;
import com.evernote.common.log.adapter.StatelessAdapter;

import java.util.ArrayList;
import java.util.List;

import net.b.a.a.a.c_2;
import net.b.a.a.b.b_2;

import org.apache.b.n;

public class CatMultiShot extends c_2 {

    /**
     * Shared by every instance and by the printer. It stays null until initialize is given a
     * non-null adapter, and while it is null no loggers are created and no throwables are
     * reported.
     */
    static StatelessAdapter statelessAdapter;
    private final List<b_2> mPrinters;
    /**
     * Holds up to 50 tag-to-logger entries and evicts the least recently used. When create returns
     * null, LruCache.get returns null and stores nothing, so a later lookup asks the adapter
     * again.
     */
    private final LruCache<String, n> mLoggerCache = new LruCache<String, n>(50) {
        @Override
        protected n create(String s) {
            if (statelessAdapter != null) {
                return statelessAdapter.getLogger(s);
            }
            return null;
        }
    };
    /**
     * Read by the printer to decide whether throwables also go to Android's log and the adapter;
     * initialize builds its instance with this off.
     */
    final boolean mHockeyAppEnabled;
    private static final String EN_CLASS_NAME = "com.evernote.Evernote";

    /**
     * Registers the Cat tag mappings for the camera classes once.
     */
    public static void initialize(Context context, StatelessAdapter statelessAdapter) {
        // Guards the setup so it runs once. A call with a null adapter leaves the field null, so
        // the next call repeats the whole setup.
        if (CatMultiShot.statelessAdapter == null) {
            CatMultiShot.statelessAdapter = statelessAdapter;
            c_2 addMapping = new CatMultiShot(false)
                    .addMapping(CameraHolder.class, "CameraHolder")
                    .addMapping(CameraLifecycleListener.class, "CameraLifecycleListener")
                    .addMapping(CameraSettings.class, "CameraSettings")
                    .addMapping(CameraUtil.class, "CameraUtil")
                    .addMapping(PreviewOverlayTransformer.class, "PreviewOverlayTransformer")
                    .addMapping(CameraProxyCrash.class, "CameraProxyCrash")
                    .addMapping(YuvConverter.class, "YuvConverter")
                    .addMapping(CameraAdapter.class, "CameraAdapter")
                    .addMapping(AutoFocusInitializer.class, "AutoFocusInitializer")
                    .addMapping(DefaultSizeFinder.class, "DefaultSizeFinder")
                    .addMapping(LocationHandler.class, "LocationHandler")
                    .addMapping(TryToRecoverListener.class, "TryToRecoverListener")
                    .addMapping(CameraProxy14.class, "CameraProxy14")
                    .addMapping(CameraSettings14.class, "CameraSettings14")
                    .addMapping(CameraProxy21.class, "CameraProxy21")
                    .addMapping(CameraSettings21.class, "CameraSettings21")
                    .addMapping(FocusHandler.class, "FocusHandler");
            // The same configured instance is passed for the camera library package and again for
            // the package of MagicCameraAppService.
            net.b.a.a.b_2.a(CameraHolder.class.getPackage().getName(), addMapping);
            net.b.a.a.b_2.a(MagicCameraAppService.class.getPackage().getName(), addMapping);
            net.b.a.a.a_2.a("CatMultishot initialized");
        }
    }

    public CatMultiShot(boolean enabled) {
        super(false);
        mHockeyAppEnabled = enabled;

        mPrinters = new ArrayList<>();
        // The list is assigned before addPrinter below, which appends to it; the logger-backed
        // printer always comes first.
        mPrinters.add(new CatMultiShot$CatPrinterLogger(this));

        //Add the default printer unless running inside the Evernote app
        try {
            Class<?> enClass = getApplicationClass();
            // If the Evernote class loads, the extra printer is skipped; if only the demo App
            // class loads, it is added.
            if (!EN_CLASS_NAME.equals(enClass.getName())) {
                addPrinter(new net.b.a.a.b.a_2());
            }
        } catch (Throwable exception) {
            // Reached when neither application class can be loaded. The error is handed to the
            // library, and only the logger-backed printer remains.
            net.b.a.a.a_2.b(exception);
        }
    }

    @Override
    public synchronized void addPrinter(b_2 printer) {
        mPrinters.add(printer);
    }

    @Override
    protected synchronized List<? extends b_2> getPrinters() {
        return mPrinters;
    }

    protected n getLogger() {
        // A tag not yet in the cache gets its logger created through the adapter during this call.
        return mLoggerCache.get(getTag());
    }

    /**
     * Tries the Evernote class first, then the demo App class. When both are missing, the first
     * ClassNotFoundException is rethrown, not the second.
     */
    private static Class<?> getApplicationClass() throws ClassNotFoundException {
        try {
            return Class.forName(EN_CLASS_NAME);
        } catch (ClassNotFoundException cnfe) {
            try {
                return Class.forName("com.evernote.android.multishot.demo.App");
            } catch (ClassNotFoundException origin) {
                throw cnfe;
            }
        }
    }
}
