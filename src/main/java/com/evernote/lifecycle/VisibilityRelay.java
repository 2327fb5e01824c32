/*
 * Records lifecycle events in a BehaviorSubject and lets subscribers wait for the first event
 * whose visible flag is false.
 */
package com.evernote.lifecycle;

class VisibilityRelay
{
    private static final io.reactivex.functions.Predicate<LifecycleEvent> hiddenFilter = new io.reactivex.functions.Predicate()
    {
        @Override
        public boolean test(final Object o) throws Exception
        {
            return !((LifecycleEvent) o).mVisible;
        }
    };

    /**
     * BehaviorSubject replays the latest event to each new subscriber, so if STOP was posted last,
     * observeVisibility() emits at once.
     */
    private final io.reactivex.subjects.BehaviorSubject<LifecycleEvent> subject = io.reactivex.subjects.BehaviorSubject.create();

    public VisibilityRelay()
    {
    }

    public io.reactivex.Observable<LifecycleEvent> observeVisibility()
    {
        // take(1) completes the stream after one hidden event; the lifecycle transformers rely on
        // that to end their streams.
        return subject.filter(hiddenFilter).take(1);
    }

    public void post(LifecycleEvent lifecycleEvent)
    {
        subject.onNext(lifecycleEvent);
    }
}
