package com.evernote.lifecycle;

import androidx.annotation.NonNull;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

/**
 * Ends the upstream when no item came for the duration; onTimeout then gets the last item (if any).
 */
final class TimeoutLifecycle<T> implements ObservableTransformer<T, T>
{
    private final long duration;

    private final TimeUnit timeUnit;

    private final Consumer<T> onTimeout;

    TimeoutLifecycle(final long duration, @NonNull final TimeUnit timeUnit, @NonNull final Consumer<T> onTimeout)
    {
        this.duration = duration;
        this.timeUnit = timeUnit;
        this.onTimeout = onTimeout;
    }

    @Override
    public ObservableSource<T> apply(final Observable<T> upstream)
    {
        return Observable.defer(new Callable<ObservableSource<T>>()
        {
            @Override
            public ObservableSource<T> call()
            {
                final AtomicReference<T> last = new AtomicReference<>();
                final Observable<T> timedOut = Observable.<T>empty().doOnComplete(new Action()
                {
                    @Override
                    public void run() throws Exception
                    {
                        final T item = last.get();
                        if (item != null)
                        {
                            onTimeout.accept(item);
                        }
                    }
                });
                return upstream.doOnNext(new Consumer<T>()
                {
                    @Override
                    public void accept(final T item)
                    {
                        last.set(item);
                    }
                }).timeout(duration, timeUnit, timedOut);
            }
        });
    }
}
