/*
 * Static entry points that build RxJava transformers tying streams to an Activity, a Fragment, a
 * presenter, an event, a cache key or a timeout. The activity and fragment variants create a
 * LifecycleManager scope and wrap it with the shared manager in a lifecycle transformer. That
 * transformer cuts the stream off when the scope's trigger reports a hidden lifecycle event. The
 * cache-key variants may first remove a scope, and only then return a transformer bound to the
 * key. getFragmentPath turns a fragment's position in the fragment manager tree into text.
 */
package com.evernote.lifecycle;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evernote.lifecycle.eventsource.Event;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleTransformer;
import io.reactivex.ObservableTransformer;

public final class LifecycleTransformers
{
    /**
     * Binds a Completable to the activity under the default tag; removeOnFinish is true, so the
     * scope is disposed once the Completable terminates.
     */
    public static io.reactivex.CompletableTransformer bindActivity(@NonNull final Activity activity)
    {
        LifecycleManager lifecycleManager = LifecycleManager.getInstance();
        final LifecycleManager.ScopeInfo scopeInfo = LifecycleManager
                .createScope(activity, null, "DEFAULT_TAG", true);
        return new CompletableLifecycle(lifecycleManager, scopeInfo);
    }

    /**
     * Same scope setup as bindActivity, but returns an ObservableTransformer that completes the
     * upstream at the first hidden event.
     */
    public static <T> ObservableTransformer<T, T> bindActivityTransformer(@NonNull final Activity activity)
    {
        LifecycleManager lifecycleManager = LifecycleManager.getInstance();
        final LifecycleManager.ScopeInfo scopeInfo = LifecycleManager
                .createScope(activity, null, "DEFAULT_TAG", true);
        return new ObservableLifecycle(lifecycleManager, scopeInfo);
    }

    /**
     * The intersection bound requires an Activity that also implements ScopedActivity. The tag
     * chosen here is the one later passed with the scope key to disposeScope, and removeOnFinish
     * decides whether that disposal happens.
     */
    public static <T, S extends Activity & ScopedActivity>
                ObservableTransformer<T, T>
                    bindActivityTag(@NonNull final S activity,
                                    @NonNull final String tag,
                                    final boolean removeOnFinish)
    {
        LifecycleManager lifecycleManager = LifecycleManager.getInstance();
        final LifecycleManager.ScopeInfo scopeInfo = LifecycleManager
                .createScope(activity, null, tag, removeOnFinish);
        return new ObservableLifecycle(lifecycleManager, scopeInfo);
    }

    /**
     * Fragment scopes pass null for the activity and the fragment itself, under the default tag.
     */
    public static <T> ObservableTransformer<T, T> bindFragment(@NonNull final Fragment fragment)
    {
        LifecycleManager lifecycleManager = LifecycleManager.getInstance();
        final LifecycleManager.ScopeInfo scopeInfo = LifecycleManager
                .createScope(null, fragment, "DEFAULT_TAG", true);
        return new ObservableLifecycle(lifecycleManager, scopeInfo);
    }

    /**
     * Returns SingleLifecycle, which is an ObservableTransformer, so it is applied to an
     * Observable rather than to a Single.
     */
    public static <T> ObservableTransformer<T, T> bindActivitySingle(@NonNull final Activity activity)
    {
        LifecycleManager lifecycleManager = LifecycleManager.getInstance();
        final LifecycleManager.ScopeInfo scopeInfo = LifecycleManager
                .createScope(activity, null, "DEFAULT_TAG", true);
        return new SingleLifecycle(lifecycleManager, scopeInfo);
    }

    /**
     * Fragment counterpart of bindActivitySingle, also applied to an Observable.
     */
    public static <T> ObservableTransformer<T, T> bindFragmentSingle(@NonNull final Fragment fragment)
    {
        LifecycleManager lifecycleManager = LifecycleManager.getInstance();
        final LifecycleManager.ScopeInfo scopeInfo = LifecycleManager
                .createScope(null, fragment, "DEFAULT_TAG", true);
        return new SingleLifecycle(lifecycleManager, scopeInfo);
    }

    /**
     * MaybeLifecycle is a SingleTransformer: the Single fails with a CancellationException if the
     * first hidden event arrives before it succeeds.
     */
    public static <T> SingleTransformer<T, T> bindActivityMaybe(@NonNull final Activity activity)
    {
        LifecycleManager lifecycleManager = LifecycleManager.getInstance();
        final LifecycleManager.ScopeInfo scopeInfo = LifecycleManager
                .createScope(activity, null, "DEFAULT_TAG", true);
        return new MaybeLifecycle(lifecycleManager, scopeInfo);
    }

    /**
     * Fragment counterpart of bindActivityMaybe, with a default-tag scope that is disposed when
     * the Single finishes.
     */
    public static <T> SingleTransformer<T, T> bindFragmentMaybe(@NonNull final Fragment fragment)
    {
        LifecycleManager lifecycleManager = LifecycleManager.getInstance();
        final LifecycleManager.ScopeInfo scopeInfo = LifecycleManager
                .createScope(null, fragment, "DEFAULT_TAG", true);
        return new MaybeLifecycle(lifecycleManager, scopeInfo);
    }

    /**
     * Example: a fragment with id 7 and no tag sits at index 2 of its manager's list, and its
     * parent sits at index 0 of a top-level manager; the result is "0-2/7/null".
     */
    public static String getFragmentPath(final Fragment fragment)
    {
        final String parentPathToFragment = describeParentPath(fragment);
        final int fragmentId = fragment.getId();
        String fragmentTag = fragment.getTag();
        if (fragmentTag == null)
        {
            // A missing tag is written as the text null, so the id and tag slots are both filled.
            fragmentTag = "null";
        }

        return parentPathToFragment + "/" + fragmentId + "/" + fragmentTag;
    }

    /**
     * Recurses up the parent chain first, so ancestor indices come first, each followed by a dash.
     */
    private static String describeParentPath(final Fragment fragment)
    {
        String description = "";
        if (fragment.getParentFragment() != null)
        {
            description = describeParentPath(fragment.getParentFragment()) + "-";
        }

        // With no manager or an empty list, only the ancestors' part is returned, which can end in
        // a dash, for example "0-".
        final FragmentManager fm = fragment.getFragmentManager();
        if (fm == null)
        {
            return description;
        }

        final List<Fragment> fragments = fm.getFragments();
        if (fragments == null || fragments.isEmpty())
        {
            return description;
        }

        // Matches with equals(), so the index is the fragment's position in getFragments(); if the
        // fragment is not found, no index is appended.
        for (int fragmentIndex = 0; fragmentIndex < fragments.size(); fragmentIndex++)
        {
            if (fragment.equals(fragments.get(fragmentIndex)))
            {
                return description + fragmentIndex;
            }
        }
        return description;
    }

    /**
     * Wraps the event id in an EventLifecycle; no LifecycleManager scope is created here.
     */
    public static <T>
                ObservableTransformer<T, T>
                    bindEvents(@NonNull final Event<T> eventId)
    {
        return new EventLifecycle<T>(eventId);
    }

    /**
     * Any removal happens immediately when this is called, before the returned transformer is
     * applied to a stream.
     */
    public static io.reactivex.CompletableTransformer bindWithRemoval(@NonNull final Object cacheKey,
                                            @Nullable final Activity activity,
                                            final boolean removeOnFinish)
    {
        removeScopeIfFinishing(cacheKey, activity, removeOnFinish);
        return new CachedCompletable(cacheKey);
    }

    private static void removeScopeIfFinishing(@NonNull final Object cacheKey,
                                               @Nullable final Activity activity,
                                               final boolean removeOnFinish)
    {
        // When removeOnFinish is false, nothing is removed and a null activity is accepted.
        if (removeOnFinish)
        {
            if (activity == null)
            {
                throw new IllegalArgumentException("If removeOnFinish is true, then the activity can't be null");
            }
            LifecycleManager manager = LifecycleManager.getInstance();
            manager.removeScope(cacheKey, activity);
        }
    }

    /**
     * Same removal step as bindWithRemoval, returning a cached transformer for Observables under
     * the same key.
     */
    public static <T>
                ObservableTransformer<T, T>
                    bindObservable(@NonNull final Object cacheKey,
                                   @Nullable final Activity activity,
                                   final boolean removeOnFinish)
    {
        removeScopeIfFinishing(cacheKey, activity, removeOnFinish);
        return new CachedObservable<T>(cacheKey);
    }

    /**
     * Starts the callable at once on an io worker, without waiting for a subscriber.
     * AsyncProcessor keeps the final value, so later subscribers still receive it. singleOrError()
     * fails the Single if the processor completes without a value.
     */
    public static <R> Single<R> fromCallableOnIo(final Callable<? extends R> callable)
    {
        Scheduler scheduler = io.reactivex.schedulers.Schedulers.io();
        io.reactivex.processors.AsyncProcessor subject = io.reactivex.processors.AsyncProcessor.create();
        Scheduler.Worker worker = scheduler.createWorker();
        // The emitter receives the worker so it can dispose it after the callable finishes.
        worker.schedule(new CallableEmitter(subject, callable, worker));
        return subject.singleOrError();
    }

    public static <T>
                io.reactivex.MaybeTransformer<T, T>
                bindViewAttached(@NonNull final net.grandcentrix.thirtyinch.TiPresenter target)
    {
        // Passes VIEW_ATTACHED, INITIALIZED and VIEW_DETACHED with the presenter;
        // PresenterLifecycle decides how those states are used.
        return new PresenterLifecycle<T>(net.grandcentrix.thirtyinch.TiPresenter.State.VIEW_ATTACHED,
                net.grandcentrix.thirtyinch.TiPresenter.State.INITIALIZED,
                net.grandcentrix.thirtyinch.TiPresenter.State.VIEW_DETACHED,
                target);
    }

    public static <T>
                ObservableTransformer<T, T>
                    bindViewAttachedSingle(@NonNull final net.grandcentrix.thirtyinch.TiPresenter target)
    {
        // Same three states as bindViewAttached, returned here as an ObservableTransformer.
        return new PresenterLifecycle<T>(net.grandcentrix.thirtyinch.TiPresenter.State.VIEW_ATTACHED,
                net.grandcentrix.thirtyinch.TiPresenter.State.INITIALIZED,
                net.grandcentrix.thirtyinch.TiPresenter.State.VIEW_DETACHED,
                target);
    }

    public static io.reactivex.CompletableTransformer bindCompletableView(@NonNull final net.grandcentrix.thirtyinch.TiPresenter target)
    {
        // Uses the presenter-only constructor, so no states are supplied; returned as a
        // CompletableTransformer.
        return new PresenterLifecycle(target);
    }

    public static <T>
                ObservableTransformer<T, T>
                    bindViewAttachedOnly(@NonNull final net.grandcentrix.thirtyinch.TiPresenter target)
    {
        // Only VIEW_ATTACHED is given; the other two states are passed as null.
        return new PresenterLifecycle<T>(net.grandcentrix.thirtyinch.TiPresenter.State.VIEW_ATTACHED,
                null,
                null,
                target);
    }

    public static <T>
               SingleTransformer<T, T>
                   bindMaybeView(@NonNull final net.grandcentrix.thirtyinch.TiPresenter target)
    {
        // Presenter-only constructor again, returned as a SingleTransformer.
        return new PresenterLifecycle<T>(target);
    }

    public static <T> ObservableTransformer<T, T> bindTimeout(final long duration,
                                                @NonNull final TimeUnit timeUnit,
                                                @NonNull final io.reactivex.functions.Consumer<T> onTimeout)
    {
        // Hands duration, unit and callback to TimeoutLifecycle unchanged.
        return new TimeoutLifecycle<T>(duration, timeUnit, onTimeout);
    }
}
