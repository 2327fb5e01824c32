package scheduler;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.MaybeTransformer;
import io.reactivex.functions.Predicate;

/**
 * Time limits for streams.
 */
public final class RxTimeouts {

    private RxTimeouts() {
    }

    /**
     * Ends the Maybe empty when it has not ended within the time, if the handler (which may log
     * the timeout) returns true for the TimeoutException; other errors go on downstream.
     */
    public static <T> MaybeTransformer<T, T> timeout(final long time, final TimeUnit unit, final Predicate<? super Throwable> handler) {
        return new MaybeTransformer<T, T>() {
            @Override
            public MaybeSource<T> apply(Maybe<T> upstream) {
                return upstream.timeout(time, unit).onErrorComplete(new Predicate<Throwable>() {
                    @Override
                    public boolean test(Throwable error) throws Exception {
                        return error instanceof TimeoutException && handler.test(error);
                    }
                });
            }
        };
    }
}
