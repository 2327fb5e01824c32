package com.evernote.android.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Checks and requests the runtime permissions of a {@link Permission} group, and turns the answer
 * that an activity receives in onRequestPermissionsResult into a {@link PermissionResult}.
 * Listeners hear each request and each answer. init(Context) must run once at application start.
 */
public class PermissionHelper {

    public enum PermissionResult {
        /** Every permission of the group is granted. */
        GRANTED,
        /** Denied and the system won't ask again: only the app settings can grant it. */
        DENIED,
        /** Denied, and the user should be told why before asking again. */
        EXPLAIN,
        /** The answer holds no permission of the group: it belongs to another request. */
        NOT_REQUESTED
    }

    public interface PermissionCallback {
        void onAskForPermission(Permission permission);

        void onPermissionStateChange(Permission permission, PermissionResult result);
    }

    private static final String PREFS_NAME = "permission_helper";
    private static final String KEY_REQUESTED = "requested_";
    private static final int REQUEST_CODE_BASE = 0x5100;

    private static volatile PermissionHelper sInstance;

    private final Context mContext;
    private final List<PermissionCallback> mListeners = new CopyOnWriteArrayList<>();
    /** The activity last resumed, until it is destroyed. */
    private WeakReference<Activity> mResumedActivity = new WeakReference<>(null);

    private PermissionHelper(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (mContext instanceof Application) {
            ((Application) mContext).registerActivityLifecycleCallbacks(new ResumedActivityTracker());
        }
    }

    public static synchronized void init(@NonNull Context context) {
        if (sInstance == null) {
            sInstance = new PermissionHelper(context);
        }
    }

    @NonNull
    public static PermissionHelper getInstance() {
        PermissionHelper instance = sInstance;
        if (instance == null) {
            throw new IllegalStateException("PermissionHelper.init(Context) was not called");
        }
        return instance;
    }

    @NonNull
    public static PermissionHelper instance() {
        return getInstance();
    }

    /** The platform permissions that make up a group on this device; empty when none is needed. */
    @NonNull
    static String[] platformPermissions(@NonNull Permission permission) {
        switch (permission) {
            case CALENDAR:
                return new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
            case CAMERA:
                return new String[]{Manifest.permission.CAMERA};
            case CONTACTS:
                return new String[]{Manifest.permission.READ_CONTACTS};
            case LOCATION:
                return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            case MICROPHONE:
                return new String[]{Manifest.permission.RECORD_AUDIO};
            case PHONE:
                return new String[]{Manifest.permission.READ_PHONE_STATE};
            case SENSORS:
                return new String[]{Manifest.permission.BODY_SENSORS};
            case SMS:
                return new String[]{Manifest.permission.READ_SMS};
            case STORAGE:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
                }
                return new String[]{Manifest.permission.READ_MEDIA_IMAGES};
            case BLUETOOTH_SCAN:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    return new String[0];
                }
                return new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
            default:
                throw new IllegalArgumentException("unknown permission " + permission);
        }
    }

    public boolean hasPermission(@NonNull Permission permission) {
        for (String name : platformPermissions(permission)) {
            if (ContextCompat.checkSelfPermission(mContext, name) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public boolean isGranted(@NonNull Permission permission) {
        return hasPermission(permission);
    }

    /** GRANTED or DENIED, as the group stands now. */
    @NonNull
    public PermissionResult checkPermission(@NonNull Permission permission) {
        return hasPermission(permission) ? PermissionResult.GRANTED : PermissionResult.DENIED;
    }

    public boolean hasRequested(@NonNull Permission permission) {
        return prefs().getBoolean(KEY_REQUESTED + permission.name(), false);
    }

    /** Whether the system advises explaining the group before asking; false with no activity on screen. */
    public boolean shouldShowRationale(@NonNull Permission permission) {
        return shouldShowRationale(permission, mResumedActivity.get());
    }

    private boolean shouldShowRationale(@NonNull Permission permission, @Nullable Activity activity) {
        if (activity == null) {
            return false;
        }
        for (String name : platformPermissions(permission)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, name)) {
                return true;
            }
        }
        return false;
    }

    /** Asks through the activity on screen; the answer reaches that activity's onRequestPermissionsResult. */
    public void requestPermission(@NonNull Permission permission) {
        requestPermission(permission, mResumedActivity.get());
    }

    public void requestPermission(@NonNull Permission permission, @Nullable Activity activity) {
        String[] names = platformPermissions(permission);
        if (activity == null || names.length == 0) {
            return;
        }
        prefs().edit().putBoolean(KEY_REQUESTED + permission.name(), true).apply();
        for (PermissionCallback listener : mListeners) {
            listener.onAskForPermission(permission);
        }
        ActivityCompat.requestPermissions(activity, names, REQUEST_CODE_BASE + permission.ordinal());
    }

    public void request(@NonNull Permission permission) {
        requestPermission(permission);
    }

    public void request(@NonNull Permission permission, @Nullable Activity activity) {
        requestPermission(permission, activity);
    }

    /**
     * The answer for one group from the arrays of onRequestPermissionsResult: GRANTED when all its
     * permissions there are granted, else EXPLAIN while the system would still ask, else DENIED;
     * NOT_REQUESTED when none of them is in the answer. Listeners hear every answer but NOT_REQUESTED.
     */
    @NonNull
    public PermissionResult getResult(@NonNull Permission permission, @NonNull String[] permissions, @NonNull int[] grantResults) {
        return evaluate(permission, permissions, grantResults, mResumedActivity.get());
    }

    @NonNull
    public PermissionResult handleResult(@NonNull Permission permission, @NonNull String[] permissions, @NonNull int[] grantResults) {
        return getResult(permission, permissions, grantResults);
    }

    @NonNull
    public PermissionResult handlePermissionResult(@NonNull Permission permission, @NonNull String[] permissions, @NonNull int[] grantResults) {
        return getResult(permission, permissions, grantResults);
    }

    @NonNull
    public PermissionResult getPermissionResult(@NonNull Permission permission, @NonNull String[] permissions, @NonNull int[] grantResults) {
        return getResult(permission, permissions, grantResults);
    }

    @NonNull
    public PermissionResult checkPermissionResult(@NonNull Permission permission, @NonNull String[] permissions, @NonNull int[] grantResults) {
        return getResult(permission, permissions, grantResults);
    }

    @NonNull
    public PermissionResult handleRequestResult(@NonNull Permission permission, @NonNull String[] permissions, @NonNull int[] grantResults) {
        return getResult(permission, permissions, grantResults);
    }

    @NonNull
    public PermissionResult onRequestPermissionsResult(@NonNull Permission permission, @NonNull String[] permissions, @NonNull int[] grantResults) {
        return getResult(permission, permissions, grantResults);
    }

    /** Passes an activity's answer to the listeners, for every group that it holds. */
    public void onRequestPermissionsResult(@NonNull Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        for (Permission permission : Permission.values()) {
            evaluate(permission, permissions, grantResults, activity);
        }
    }

    private PermissionResult evaluate(Permission permission, String[] permissions, int[] grantResults, @Nullable Activity activity) {
        List<String> group = Arrays.asList(platformPermissions(permission));
        boolean found = false;
        boolean granted = true;
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (group.contains(permissions[i])) {
                found = true;
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
        }
        if (!found) {
            return PermissionResult.NOT_REQUESTED;
        }
        PermissionResult result;
        if (granted) {
            result = PermissionResult.GRANTED;
        } else if (shouldShowRationale(permission, activity)) {
            result = PermissionResult.EXPLAIN;
        } else {
            result = PermissionResult.DENIED;
        }
        for (PermissionCallback listener : mListeners) {
            listener.onPermissionStateChange(permission, result);
        }
        return result;
    }

    public void addListener(@NonNull PermissionCallback listener) {
        mListeners.add(listener);
    }

    public void removeListener(@NonNull PermissionCallback listener) {
        mListeners.remove(listener);
    }

    public void addTracker(@NonNull PermissionCallback tracker) {
        addListener(tracker);
    }

    public void removeTracker(@NonNull PermissionCallback tracker) {
        removeListener(tracker);
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private final class ResumedActivityTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(@NonNull Activity activity) {
            mResumedActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
            // kept: the answer to a request arrives while the activity is paused behind the dialog
        }

        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
            if (mResumedActivity.get() == activity) {
                mResumedActivity = new WeakReference<>(null);
            }
        }
    }
}
