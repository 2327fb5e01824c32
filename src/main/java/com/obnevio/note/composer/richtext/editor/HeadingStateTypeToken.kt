/*
 * Carries the HeadingState type so Gson can deserialize query JSON into it.
 */
package com.obnevio.note.composer.richtext.editor

import com.evernote.note.composer.richtext.ce.beans.HeadingState
import com.google.gson.reflect.TypeToken

class HeadingStateTypeToken : TypeToken<HeadingState>()
