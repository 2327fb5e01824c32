package com.evernote.lifecycle;

import androidx.annotation.NonNull;

import com.evernote.lifecycle.eventsource.Event;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Predicate;

/**
 * Ends the upstream when its event is published on the EventBus.
 */
final class EventLifecycle<T> implements ObservableTransformer<T, T>
{
    private final Event<T> event;

    EventLifecycle(@NonNull final Event<T> event)
    {
        this.event = event;
    }

    @Override
    public ObservableSource<T> apply(final Observable<T> upstream)
    {
        return upstream.takeUntil(EventBus.getInstance().ofType(Event.class).filter(new Predicate<Event>()
        {
            @Override
            public boolean test(final Event published)
            {
                return published == event;
            }
        }));
    }
}
