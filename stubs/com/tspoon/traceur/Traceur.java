// Stand-in for Traceur (com.tspoon.traceur, not served by a registry): RxJava 2 assembly tracking.
package com.tspoon.traceur;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * Once logging is enabled, every Observable remembers where it was assembled, and an error that
 * reaches an observer carries that place as a suppressed exception, so a crash names the code
 * that built the failing chain.
 */
public final class Traceur {

    private Traceur() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void enableLogging() {
        RxJavaPlugins.setOnObservableAssembly(source -> new TracedObservable(source));
    }

    static final class AssemblyTrace extends Exception {
        AssemblyTrace() {
            super("Observable assembled here");
        }
    }

    static final class TracedObservable<T> extends Observable<T> {
        private final Observable<T> source;
        private final AssemblyTrace trace = new AssemblyTrace();

        TracedObservable(Observable<T> source) {
            this.source = source;
        }

        @Override
        protected void subscribeActual(Observer<? super T> observer) {
            source.subscribe(new Observer<T>() {
                @Override
                public void onSubscribe(Disposable d) {
                    observer.onSubscribe(d);
                }

                @Override
                public void onNext(T t) {
                    observer.onNext(t);
                }

                @Override
                public void onError(Throwable e) {
                    e.addSuppressed(trace);
                    observer.onError(e);
                }

                @Override
                public void onComplete() {
                    observer.onComplete();
                }
            });
        }
    }
}
