package com.evernote.lifecycle.eventsource;

/**
 * An event id: streams bound to it with LifecycleTransformers.bindEvents end when this event is
 * published on the lifecycle EventBus. Events are told apart by identity.
 */
public final class Event<T>
{
}
