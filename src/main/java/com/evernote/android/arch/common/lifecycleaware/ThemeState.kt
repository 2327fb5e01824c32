/*
 * An internal enum with three constants, ENABLED, DISABLED and UNAVAILABLE, and an empty companion
 * object.
 */
package com.evernote.android.arch.common.lifecycleaware

internal enum class ThemeState {
    ENABLED, DISABLED, UNAVAILABLE;

    companion object
}
