package com.evernote.services;

import android.content.Context;

import com.google.android.gms.common.d_2;

/**
 * Each get() returns a new ServiceImpl built from the current context and d_2 values.
 */
public final class ServiceFactory implements j.c.b
{
    private final s.a.a<Context> contextProvider;

    private final s.a.a<d_2> apiAvailabilityProvider;

    public ServiceFactory(
            s.a.a<Context> contextProvider, s.a.a<d_2> apiAvailabilityProvider)
    {
        this.contextProvider = contextProvider;
        this.apiAvailabilityProvider = apiAvailabilityProvider;
    }

    @Override
    public Object get()
    {
        return new ServiceImpl(contextProvider.get(), apiAvailabilityProvider.get());
    }
}
