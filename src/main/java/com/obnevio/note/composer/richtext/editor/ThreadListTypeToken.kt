/*
 * Subclassing TypeToken captures AllThreadInfo as a reflectable type for Gson.
 */
package com.obnevio.note.composer.richtext.editor

import com.evernote.note.composer.richtext.ce.beans.AllThreadInfo
import com.google.gson.reflect.TypeToken

class ThreadListTypeToken: TypeToken<AllThreadInfo>()
