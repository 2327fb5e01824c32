package com.evernote.android.multishotcamera.util;

import android.app.Activity;

import androidx.annotation.IdRes;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Runs the fragment transactions and dialogs of one activity while its state may change: a
 * transaction asked for after the activity saved its state is kept and committed when the
 * activity is resumed again, instead of failing. One helper per activity; use on the main thread.
 */
@MainThread
public final class ActivityVisibilityHelper implements LifecycleEventObserver {

    private static final Map<Activity, ActivityVisibilityHelper> HELPERS = new WeakHashMap<>();

    /**
     * @param activity a {@link FragmentActivity}
     * @return the helper of the activity, created on first use
     */
    @NonNull
    public static ActivityVisibilityHelper get(@NonNull Activity activity) {
        ActivityVisibilityHelper helper = HELPERS.get(activity);
        if (helper == null) {
            helper = new ActivityVisibilityHelper((FragmentActivity) activity);
            HELPERS.put(activity, helper);
        }
        return helper;
    }

    private final FragmentActivity mActivity;
    private final List<Runnable> mPendingTransactions = new ArrayList<>();

    private ActivityVisibilityHelper(FragmentActivity activity) {
        mActivity = activity;
        activity.getLifecycle().addObserver(this);
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_RESUME) {
            List<Runnable> pending = new ArrayList<>(mPendingTransactions);
            mPendingTransactions.clear();
            for (Runnable transaction : pending) {
                transaction.run();
            }
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            mPendingTransactions.clear();
            source.getLifecycle().removeObserver(this);
            HELPERS.remove(mActivity);
        }
    }

    public void showDialog(@NonNull final DialogFragment dialog, @Nullable final String tag) {
        runWhenAllowed(new Runnable() {
            @Override
            public void run() {
                dialog.show(fragmentManager(), tag);
            }
        });
    }

    public void addFragment(@IdRes int containerId, @NonNull Fragment fragment) {
        addFragment(containerId, fragment, 0, null);
    }

    public void addFragment(@IdRes final int containerId, @NonNull final Fragment fragment, final int transition, @Nullable final String tag) {
        runWhenAllowed(new Runnable() {
            @Override
            public void run() {
                fragmentManager().beginTransaction().setTransition(transition).add(containerId, fragment, tag).commit();
            }
        });
    }

    public void replaceFragment(@IdRes final int containerId, @NonNull final Fragment fragment, final int transition) {
        runWhenAllowed(new Runnable() {
            @Override
            public void run() {
                fragmentManager().beginTransaction().setTransition(transition).replace(containerId, fragment).commit();
            }
        });
    }

    public void removeFragment(@NonNull final Fragment fragment, final int transition) {
        runWhenAllowed(new Runnable() {
            @Override
            public void run() {
                fragmentManager().beginTransaction().setTransition(transition).remove(fragment).commit();
            }
        });
    }

    public void detachFragment(@NonNull final Fragment fragment, final int transition) {
        runWhenAllowed(new Runnable() {
            @Override
            public void run() {
                fragmentManager().beginTransaction().setTransition(transition).detach(fragment).commit();
            }
        });
    }

    public void attachFragment(@NonNull final Fragment fragment, final int transition) {
        runWhenAllowed(new Runnable() {
            @Override
            public void run() {
                fragmentManager().beginTransaction().setTransition(transition).attach(fragment).commit();
            }
        });
    }

    private FragmentManager fragmentManager() {
        return mActivity.getSupportFragmentManager();
    }

    /**
     * Commits now unless the activity saved its state (or is gone); a saved state keeps the
     * transaction for the next resume, a destroyed activity drops it.
     */
    private void runWhenAllowed(Runnable transaction) {
        FragmentManager fragmentManager = fragmentManager();
        if (fragmentManager.isDestroyed()) {
            return;
        }
        if (fragmentManager.isStateSaved()) {
            mPendingTransactions.add(transaction);
        } else {
            transaction.run();
        }
    }
}
