// Stand-in for android-state's StateSaver (com.evernote.android.state): saves a target's @State fields
// into a Bundle and restores them, through the generated Foo$$StateSaver class of the target's class
// (or of its nearest superclass that has one), and can do so for every activity and support fragment.
package com.evernote.android.state;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.HashMap;
import java.util.Map;

public final class StateSaver {

    private static final Injector.Object<Object> NO_SAVER = new Injector.Object<Object>() {
        @Override
        public void save(Object target, Bundle state) {
        }

        @Override
        public void restore(Object target, Bundle state) {
        }
    };

    private static final Map<Class<?>, Injector.Object<Object>> SAVERS = new HashMap<>();

    private static Callbacks sCallbacks;

    private StateSaver() {
    }

    @SuppressWarnings("unchecked")
    private static synchronized Injector.Object<Object> saverFor(Class<?> cls) {
        Injector.Object<Object> saver = SAVERS.get(cls);
        if (saver != null) {
            return saver;
        }
        saver = NO_SAVER;
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            if (c.getName().startsWith("android.") || c.getName().startsWith("androidx.")) {
                break;
            }
            try {
                Class<?> saverClass = Class.forName(c.getName() + "$$StateSaver", true, cls.getClassLoader());
                saver = (Injector.Object<Object>) saverClass.getDeclaredConstructor().newInstance();
                break;
            } catch (ClassNotFoundException e) {
                // no generated saver for this class: try its superclass
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Cannot create " + c.getName() + "$$StateSaver", e);
            }
        }
        SAVERS.put(cls, saver);
        return saver;
    }

    /** Writes the target's @State fields into the bundle. */
    public static void saveInstanceState(@NonNull Object target, @Nullable Bundle outState) {
        if (outState == null) {
            return;
        }
        saverFor(target.getClass()).save(target, outState);
    }

    /** Sets the target's @State fields from the bundle; a null bundle (first start) changes nothing. */
    public static void restoreInstanceState(@NonNull Object target, @Nullable Bundle savedState) {
        if (savedState == null) {
            return;
        }
        saverFor(target.getClass()).restore(target, savedState);
    }

    /**
     * With enabled set, the @State fields of every activity, and of every support fragment of a
     * FragmentActivity, are restored when it is created and saved with its instance state.
     */
    public static synchronized void setEnabledForAllActivitiesAndSupportFragments(@NonNull Application application, boolean enabled) {
        if (enabled && sCallbacks == null) {
            sCallbacks = new Callbacks();
            application.registerActivityLifecycleCallbacks(sCallbacks);
        } else if (!enabled && sCallbacks != null) {
            application.unregisterActivityLifecycleCallbacks(sCallbacks);
            sCallbacks = null;
        }
    }

    private static final class Callbacks extends FragmentManager.FragmentLifecycleCallbacks
            implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
            if (activity instanceof FragmentActivity) {
                ((FragmentActivity) activity).getSupportFragmentManager().registerFragmentLifecycleCallbacks(this, true);
            }
            restoreInstanceState(activity, savedInstanceState);
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            saveInstanceState(activity, outState);
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
            if (activity instanceof FragmentActivity) {
                ((FragmentActivity) activity).getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(this);
            }
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
        }

        @Override
        public void onFragmentPreCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @Nullable Bundle savedInstanceState) {
            restoreInstanceState(f, savedInstanceState);
        }

        @Override
        public void onFragmentSaveInstanceState(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull Bundle outState) {
            saveInstanceState(f, outState);
        }
    }
}
