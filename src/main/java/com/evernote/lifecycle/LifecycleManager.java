package com.evernote.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the scopes that LifecycleTransformers binds streams to. A scope belongs to an activity or a
 * fragment and a tag; its trigger relays the owner's lifecycle events, so a bound stream ends at the
 * owner's first hidden event (SAVE_STATE, STOP, DESTROY). Cache keys handed to removeScope leave
 * LifecycleCache when their activity finishes. Registered once by the application (register).
 */
public final class LifecycleManager
{
    private static final LifecycleManager INSTANCE = new LifecycleManager();

    /** Scopes by owner (activity or fragment), then by tag. */
    private final Map<Object, Map<String, ScopeInfo>> scopes = new HashMap<>();

    /** LifecycleCache keys by activity class, removed when an activity of that class finishes. */
    private final Map<String, Set<Object>> cacheKeys = new HashMap<>();

    private final FragmentManager.FragmentLifecycleCallbacks fragmentCallbacks =
            new FragmentManager.FragmentLifecycleCallbacks()
            {
                @Override
                public void onFragmentStarted(@NonNull FragmentManager fm, @NonNull Fragment f)
                {
                    post(f, LifecycleEvent.START);
                }

                @Override
                public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment f)
                {
                    post(f, LifecycleEvent.RESUME);
                }

                @Override
                public void onFragmentPaused(@NonNull FragmentManager fm, @NonNull Fragment f)
                {
                    post(f, LifecycleEvent.PAUSE);
                }

                @Override
                public void onFragmentSaveInstanceState(@NonNull FragmentManager fm, @NonNull Fragment f,
                                                        @NonNull Bundle outState)
                {
                    post(f, LifecycleEvent.SAVE_STATE);
                }

                @Override
                public void onFragmentStopped(@NonNull FragmentManager fm, @NonNull Fragment f)
                {
                    post(f, LifecycleEvent.STOP);
                }

                @Override
                public void onFragmentDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f)
                {
                    post(f, LifecycleEvent.DESTROY);
                    removeOwner(f);
                }
            };

    private LifecycleManager()
    {
    }

    public static LifecycleManager getInstance()
    {
        return INSTANCE;
    }

    /** Called once from Application.onCreate: follows every activity (and its fragments) and memory trims. */
    public static void register(@NonNull final Application application)
    {
        application.registerActivityLifecycleCallbacks(INSTANCE.new ActivityCallbacks());
        application.registerComponentCallbacks(INSTANCE.new TrimCallbacks());
    }

    /**
     * The scope of the activity or, when activity is null, of the fragment, under tag; the same scope
     * is returned while it stays registered.
     */
    public static ScopeInfo createScope(@Nullable final Activity activity,
                                                     @Nullable final Fragment fragment,
                                                     @NonNull final String tag,
                                                     final boolean removeOnFinish)
    {
        final Object key = activity != null ? activity : fragment;
        if (key == null)
        {
            throw new IllegalArgumentException("activity and fragment can't both be null");
        }
        synchronized (INSTANCE)
        {
            Map<String, ScopeInfo> byTag = INSTANCE.scopes.get(key);
            if (byTag == null)
            {
                byTag = new HashMap<>();
                INSTANCE.scopes.put(key, byTag);
            }
            ScopeInfo scopeInfo = byTag.get(tag);
            if (scopeInfo == null)
            {
                scopeInfo = new ScopeInfo(new VisibilityRelay(), key, tag, removeOnFinish);
                byTag.put(tag, scopeInfo);
            }
            return scopeInfo;
        }
    }

    /** Drops the scope once its bound stream has ended. */
    public synchronized void disposeScope(@NonNull final Object key, @NonNull final String tag)
    {
        final Map<String, ScopeInfo> byTag = scopes.get(key);
        if (byTag != null)
        {
            byTag.remove(tag);
            if (byTag.isEmpty())
            {
                scopes.remove(key);
            }
        }
    }

    /** The cache entry under cacheKey is removed from LifecycleCache when the activity finishes. */
    public synchronized void removeScope(@NonNull final Object cacheKey, @NonNull final Activity activity)
    {
        final String activityKey = activity.getClass().getName();
        Set<Object> keys = cacheKeys.get(activityKey);
        if (keys == null)
        {
            keys = new HashSet<>();
            cacheKeys.put(activityKey, keys);
        }
        keys.add(cacheKey);
    }

    private synchronized void post(final Object owner, final LifecycleEvent event)
    {
        final Map<String, ScopeInfo> byTag = scopes.get(owner);
        if (byTag != null)
        {
            // A copy: a stream ended by this event disposes its scope from the map.
            for (ScopeInfo scopeInfo : new java.util.ArrayList<>(byTag.values()))
            {
                scopeInfo.trigger.post(event);
            }
        }
    }

    private synchronized void removeOwner(final Object owner)
    {
        scopes.remove(owner);
    }

    private synchronized void onActivityDestroyed(final Activity activity)
    {
        post(activity, LifecycleEvent.DESTROY);
        removeOwner(activity);
        if (activity.isFinishing())
        {
            final Set<Object> keys = cacheKeys.remove(activity.getClass().getName());
            if (keys != null)
            {
                LifecycleCache.removeAllFromCache(keys);
            }
        }
    }

    /** A scope: its trigger, owner key, tag, and whether it is disposed when its stream ends. */
    public static final class ScopeInfo
    {
        final VisibilityRelay trigger;

        final Object key;

        final String tag;

        final boolean removeOnFinish;

        ScopeInfo(final VisibilityRelay trigger, final Object key, final String tag, final boolean removeOnFinish)
        {
            this.trigger = trigger;
            this.key = key;
            this.tag = tag;
            this.removeOnFinish = removeOnFinish;
        }
    }

    private final class ActivityCallbacks implements Application.ActivityLifecycleCallbacks
    {
        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState)
        {
            if (activity instanceof FragmentActivity)
            {
                ((FragmentActivity) activity).getSupportFragmentManager()
                        .registerFragmentLifecycleCallbacks(fragmentCallbacks, true);
            }
            post(activity, LifecycleEvent.CREATE);
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity)
        {
            post(activity, LifecycleEvent.START);
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity)
        {
            post(activity, LifecycleEvent.RESUME);
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity)
        {
            post(activity, LifecycleEvent.PAUSE);
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity)
        {
            post(activity, LifecycleEvent.STOP);
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState)
        {
            post(activity, LifecycleEvent.SAVE_STATE);
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity)
        {
            LifecycleManager.this.onActivityDestroyed(activity);
        }
    }

    private final class TrimCallbacks implements ComponentCallbacks2
    {
        @Override
        public void onTrimMemory(int level)
        {
            if (level >= TRIM_MEMORY_RUNNING_LOW)
            {
                // The lower the memory, the more of the cache goes.
                LifecycleCache.trimCache(level >= TRIM_MEMORY_COMPLETE ? 0f : 0.5f);
            }
        }

        @Override
        public void onConfigurationChanged(@NonNull Configuration newConfig)
        {
        }

        @Override
        public void onLowMemory()
        {
            LifecycleCache.trimCache(0f);
        }
    }
}
