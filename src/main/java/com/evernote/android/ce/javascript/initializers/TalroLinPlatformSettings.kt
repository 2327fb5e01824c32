package com.evernote.android.ce.javascript.initializers

import androidx.annotation.Keep

/**
 * The platform part of the editor setup; the app sets nothing in it, so it goes to the editor as
 * an empty object.
 */
@Keep
class TalroLinPlatformSettings
