/*
 * Process-wide publish/subscribe bus. publish() pushes any object into a serialized PublishRelay,
 * and ofType() gives each subscriber only the messages of the requested class.
 */
package com.evernote.lifecycle;

import androidx.annotation.NonNull;

public final class EventBus
{
    /**
     * toSerialized() lets publish() be called from several threads. PublishRelay replays nothing,
     * so a subscriber sees only messages published after it subscribed.
     */
    private final com.jakewharton.rxrelay2.Relay<Object> subject = com.jakewharton.rxrelay2.PublishRelay.create().toSerialized();

    EventBus(final IntentPredicate ignored)
    {
    }

    public static EventBus getInstance()
    {
        return InstanceHolder.instance;
    }

    public <T> io.reactivex.Observable<T> ofType(@NonNull final Class<T> messageType)
    {
        return subject.ofType(messageType);
    }

    public void publish(@NonNull final Object message)
    {
        subject.accept(message);
    }

    /**
     * The holder class creates the single instance the first time getInstance() touches it; the
     * JVM runs that class initialization only once.
     */
    private static final class InstanceHolder
    {
        private static final EventBus instance = new EventBus(null);

    }
}
