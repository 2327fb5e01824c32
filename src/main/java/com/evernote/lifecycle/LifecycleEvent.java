/*
 * Android lifecycle steps, each flagged visible or not. CREATE through PAUSE count as visible;
 * SAVE_STATE, STOP and DESTROY count as hidden.
 */
package com.evernote.lifecycle;

enum LifecycleEvent
{
    CREATE(true),
    START(true),
    RESUME(true),
    PAUSE(true),
    SAVE_STATE(false),
    STOP(false),
    DESTROY(false);

    public final boolean mVisible;

    LifecycleEvent(final boolean visible)
    {
        mVisible = visible;
    }
}
