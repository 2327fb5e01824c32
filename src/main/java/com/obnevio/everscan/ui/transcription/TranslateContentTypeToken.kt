/*
 * Captures TranslateContent as a Gson TypeToken, so Gson can read the full type when
 * deserializing.
 */
package com.obnevio.everscan.ui.transcription

import com.google.gson.reflect.TypeToken
import com.obnevio.library.bean.TranslateContent

internal class TranslateContentTypeToken : TypeToken<TranslateContent>()
