/*
 * Keeps a process-wide registry of activities, both per exact runtime class and as one flat set,
 * along with helpers for screen names, orientation, launch animations and filtering intent
 * resolutions. registerActivity and unregisterActivity update both sets together while holding the
 * class lock. getActivitiesForClass and getAllActivities return read-only views of those same
 * sets, so later registrations show through the views. The sets hold the activities strongly, so
 * each registration needs a matching unregistration to let the activity go.
 */
package com.evernote.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.ui.BetterFragmentActivity;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import logging2.Logger2;

public class ActivityUtils {
    protected static final Logger2 log = Logger2.forClass(ActivityUtils.class);
    /**
     * Keys are an activity's exact runtime class, not a superclass. An entry is created on first
     * lookup and is never removed, even after its set becomes empty.
     */
    private static final Map<Class, Set<Activity>> activitiesByClass = new HashMap();
    private static final Set<Activity> allActivities;

    static {
        new AtomicInteger(1);
        allActivities = new HashSet();
    }

    private ActivityUtils() {
    }

    public static synchronized Set<Activity> getActivitiesForClass(Class<? extends Activity> clazz) {
        Set<Activity> unmodifiableSet;
        synchronized (ActivityUtils.class) {
            // The view wraps the stored set itself rather than a copy. Asking for a class that was
            // never registered creates and stores an empty set for it.
            unmodifiableSet = Collections.unmodifiableSet(getOrCreateActivities(clazz));
        }
        return unmodifiableSet;
    }

    /**
     * Every caller already holds the class lock, so the check and the put cannot interleave with
     * another registration.
     */
    private static synchronized Set<Activity> getOrCreateActivities(Class<? extends Activity> clazz) {
        Set<Activity> activitySet;
        synchronized (ActivityUtils.class) {
            if (!activitiesByClass.containsKey(clazz)) {
                activitySet = new HashSet<>();
                activitiesByClass.put(clazz, activitySet);
            } else {
                activitySet = activitiesByClass.get(clazz);
            }
        }
        return activitySet;
    }

    public static synchronized Set<Activity> getAllActivities() {
        Set<Activity> unmodifiableSet;
        synchronized (ActivityUtils.class) {
            unmodifiableSet = Collections.unmodifiableSet(allActivities);
        }
        return unmodifiableSet;
    }

    /**
     * A BetterFragmentActivity supplies its own screen name. Other activities use their class name
     * relative to the app package, and a null activity yields the literal text "null".
     */
    public static String getScreenName(Activity activity) {
        if (activity instanceof BetterFragmentActivity) {
            return ((BetterFragmentActivity) activity).getGAName();
        }
        return activity != null ? activity.getLocalClassName() : "null";
    }

    @TargetApi(24)
    public static boolean isInMultiWindow(Activity activity) {
        // The version check runs first, so isInMultiWindowMode is only called when CrashReporter
        // reports Nougat or later.
        return CrashReporter.isNougatOrLater() && activity.isInMultiWindowMode();
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == 2;
    }

    @TargetApi(23)
    @Nullable
    public static Bundle getAnimationBundle(@Nullable View fabview) {
        // Marshmallow or later gets a clip-reveal animation and older versions get a scale-up.
        // Both start at the view's top-left corner and span the view's full width and height.
        return CrashReporter.isMarshmallowOrLater() ? ActivityOptions.makeClipRevealAnimation(fabview, 0, 0, fabview.getWidth(), fabview.getHeight()).toBundle() : ActivityOptions.makeScaleUpAnimation(fabview, 0, 0, fabview.getWidth(), fabview.getHeight()).toBundle();
    }

    public static synchronized void registerActivity(Activity activity) {
        synchronized (ActivityUtils.class) {
            getOrCreateActivities(activity.getClass()).add(activity);
            allActivities.add(activity);
        }
    }

    public static synchronized void unregisterActivity(Activity activity) {
        synchronized (ActivityUtils.class) {
            getOrCreateActivities(activity.getClass()).remove(activity);
            allActivities.remove(activity);
        }
    }

    // Drops foreign activities that are not exported or need a permission this app lacks
    @NonNull
    public static List<ResolveInfo> resolveFilteredActivities(Intent intent) {
        Context ctx = Evernote.getAppContext();
        PackageManager pm = ctx.getPackageManager();
        List<ResolveInfo> result = pm.queryIntentActivities(intent, 65536);
        try {
            int index = result.size();
            // The loop walks backwards so a removal never shifts the indexes still to be visited.
            // Entries with no activityInfo, or from this app's own package, are always kept.
            while (--index >= 0) {
                ResolveInfo info = result.get(index);
                if (!(info.activityInfo == null || (info.activityInfo.applicationInfo != null && info.activityInfo.applicationInfo.packageName != null && info.activityInfo.applicationInfo.packageName.equals(ctx.getPackageName())))) {
                    if (!info.activityInfo.exported) {
                        result.remove(info);
                    } else {
                        String permission = info.activityInfo.permission;
                        // When the activity declares no permission, or an empty one, the
                        // application-level permission is checked instead.
                        if (permission == null || permission.isEmpty()) {
                            permission = info.activityInfo.applicationInfo.permission;
                        }
                        // The entry stays when there is no permission, or when checkPermission for
                        // this package returns 0. Any other result removes it.
                        if (!(permission == null || permission.isEmpty() || pm.checkPermission(permission, ctx.getPackageName()) == 0)) {
                            result.remove(info);
                        }
                    }
                }
            }
            return result;
        } catch (Exception e) {
            log.error("Failed to filter resolve infos -- falling back to non-filtered result", (Throwable) e);
            CrashReporter.reportException(new Exception(e));
            // After any failure during filtering, the query is run again and returned unfiltered.
            return pm.queryIntentActivities(intent, 65536);
        }
    }

    public static void applyPreferredOrientation(Activity activity) {
        // A finishing activity is left untouched. Tablets request orientation 0 and all other
        // devices request 1.
        if (!activity.isFinishing()) {
            if (TabletUtils.isTablet()) {
                activity.setRequestedOrientation(0);
            } else {
                activity.setRequestedOrientation(1);
            }
        }
    }

    public static void startActivityWithAnimation(Context context, Intent intent, @Nullable View animationFrom) {
        if (animationFrom != null) {
            context.startActivity(intent, getAnimationBundle(animationFrom));
        } else {
            context.startActivity(intent);
        }
    }
}
