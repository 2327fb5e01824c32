package com.evernote.lifecycle;

import androidx.annotation.NonNull;

public final class EventBus
{
    private final h.n.b.d_2<Object> subject = h.n.b.c.T0().S0();

    EventBus(final IntentPredicate ignored)
    {
    }

    /**
     * The holder class is initialised on the first call only, so every caller shares one bus.
     */
    public static EventBus getInstance()
    {
        return InstanceHolder.instance;
    }

    public <T> io.reactivex.Observable<T> ofType(@NonNull final Class<T> messageType)
    {
        return subject.l0(messageType);
    }

    public void publish(@NonNull final Object message)
    {
        subject.accept(message);
    }

    private static final class InstanceHolder
    {
        private static final EventBus instance = new EventBus(null);

    }
}
