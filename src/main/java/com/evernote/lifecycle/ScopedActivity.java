package com.evernote.lifecycle;

/**
 * An activity that binds streams to named scopes of its own (LifecycleTransformers.bindActivityTag).
 */
public interface ScopedActivity
{
}
