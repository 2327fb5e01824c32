package com.evernote.lifecycle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.grandcentrix.thirtyinch.TiLifecycleObserver;
import net.grandcentrix.thirtyinch.TiPresenter;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.CompletableTransformer;
import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.MaybeTransformer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;
import io.reactivex.functions.Cancellable;

/**
 * Binds a stream to a presenter's view: the stream ends once the presenter enters one of the end
 * states (when none is given, any state other than the active one) or is destroyed. Singles and
 * completables cut off this way fail with a CancellationException.
 */
final class PresenterLifecycle<T> implements ObservableTransformer<T, T>, MaybeTransformer<T, T>,
        SingleTransformer<T, T>, CompletableTransformer
{
    private final TiPresenter.State activeState;

    @Nullable
    private final TiPresenter.State endState;

    @Nullable
    private final TiPresenter.State otherEndState;

    private final TiPresenter presenter;

    PresenterLifecycle(@NonNull final TiPresenter.State activeState,
                       @Nullable final TiPresenter.State endState,
                       @Nullable final TiPresenter.State otherEndState,
                       @NonNull final TiPresenter presenter)
    {
        this.activeState = activeState;
        this.endState = endState;
        this.otherEndState = otherEndState;
        this.presenter = presenter;
    }

    PresenterLifecycle(@NonNull final TiPresenter presenter)
    {
        this(TiPresenter.State.VIEW_ATTACHED, TiPresenter.State.INITIALIZED, TiPresenter.State.VIEW_DETACHED, presenter);
    }

    private boolean ends(final TiPresenter.State state)
    {
        if (state == TiPresenter.State.DESTROYED)
        {
            return true;
        }
        if (endState == null && otherEndState == null)
        {
            return state != activeState;
        }
        return state == endState || state == otherEndState;
    }

    /** Emits the first end state the presenter enters, then completes. */
    private Observable<TiPresenter.State> trigger()
    {
        return Observable.create(new ObservableOnSubscribe<TiPresenter.State>()
        {
            @Override
            public void subscribe(final ObservableEmitter<TiPresenter.State> emitter)
            {
                final Runnable removeObserver = presenter.addLifecycleObserver(new TiLifecycleObserver()
                {
                    @Override
                    public void onChange(final TiPresenter.State state, final boolean hasLifecycleMethodBeenCalled)
                    {
                        if (hasLifecycleMethodBeenCalled && ends(state))
                        {
                            emitter.onNext(state);
                            emitter.onComplete();
                        }
                    }
                });
                emitter.setCancellable(new Cancellable()
                {
                    @Override
                    public void cancel()
                    {
                        removeObserver.run();
                    }
                });
            }
        });
    }

    @Override
    public ObservableSource<T> apply(final Observable<T> upstream)
    {
        return upstream.takeUntil(trigger());
    }

    @Override
    public MaybeSource<T> apply(final Maybe<T> upstream)
    {
        return upstream.takeUntil(trigger().firstElement());
    }

    @Override
    public SingleSource<T> apply(final Single<T> upstream)
    {
        return upstream.takeUntil(trigger().firstOrError());
    }

    @Override
    public CompletableSource apply(final Completable upstream)
    {
        return upstream.takeUntil(trigger().ignoreElements());
    }
}
