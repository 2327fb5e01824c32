/*
 * Gson type token whose type is YSelectionInfo, used when deserializing JSON into it.
 */
package com.obnevio.note.composer.richtext.editor

import com.evernote.note.composer.richtext.ce.beans.YSelectionInfo
import com.google.gson.reflect.TypeToken

class YSelectionTypeToken: TypeToken<YSelectionInfo>()
