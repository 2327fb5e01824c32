package lifecycle;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.CompletableTransformer;
import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.MaybeTransformer;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;

import org.reactivestreams.Publisher;

/**
 * Binds a stream to the lifecycle of an activity or fragment: the stream is cut off (disposed upstream, completed
 * downstream, a Single with a CancellationException) once the owner is destroyed, or at once if it already is.
 */
public final class LifecycleBinder {

    private LifecycleBinder() {
    }

    /** The transformer for any kind of stream (compose it on an Observable, Flowable, Single, Maybe or Completable). */
    @NonNull
    public static <T> Transformer<T> bind(@NonNull LifecycleOwner owner) {
        return new Transformer<>(destroyed(owner.getLifecycle()));
    }

    /** One completion when the lifecycle reaches DESTROYED; observed on the main thread, as Lifecycle requires. */
    private static Observable<Lifecycle.Event> destroyed(Lifecycle lifecycle) {
        return Observable.<Lifecycle.Event>create(emitter -> {
            if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
                emitter.onNext(Lifecycle.Event.ON_DESTROY);
                emitter.onComplete();
                return;
            }
            LifecycleEventObserver observer = (source, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    emitter.onNext(event);
                    emitter.onComplete();
                }
            };
            lifecycle.addObserver(observer);
            emitter.setCancellable(() -> AndroidSchedulers.mainThread().scheduleDirect(
                    () -> lifecycle.removeObserver(observer)));
        }).subscribeOn(AndroidSchedulers.mainThread()).take(1).share();
    }

    /** Ends the stream it is composed on at the first event of {@code until}. */
    public static final class Transformer<T> implements ObservableTransformer<T, T>, FlowableTransformer<T, T>,
            SingleTransformer<T, T>, MaybeTransformer<T, T>, CompletableTransformer {

        private final Observable<?> until;

        Transformer(Observable<?> until) {
            this.until = until;
        }

        @Override
        public ObservableSource<T> apply(Observable<T> upstream) {
            return upstream.takeUntil(until);
        }

        @Override
        public Publisher<T> apply(Flowable<T> upstream) {
            return upstream.takeUntil(until.toFlowable(io.reactivex.BackpressureStrategy.LATEST));
        }

        @Override
        public SingleSource<T> apply(Single<T> upstream) {
            return upstream.takeUntil(until.firstOrError());
        }

        @Override
        public MaybeSource<T> apply(Maybe<T> upstream) {
            return upstream.takeUntil(until.firstElement());
        }

        @Override
        public CompletableSource apply(Completable upstream) {
            return upstream.ambWith(until.ignoreElements());
        }
    }
}
