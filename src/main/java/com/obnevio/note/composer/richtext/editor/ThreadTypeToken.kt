/*
 * Gives Gson the generic type of a CommentThread array so it can deserialize one.
 */
package com.obnevio.note.composer.richtext.editor

import com.evernote.note.composer.richtext.ce.beans.CommentThread
import com.google.gson.reflect.TypeToken

class ThreadTypeToken : TypeToken<Array<CommentThread>>()
