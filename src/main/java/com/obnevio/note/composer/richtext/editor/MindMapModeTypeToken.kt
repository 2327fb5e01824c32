/*
 * Gson type token that describes a plain String target type.
 */
package com.obnevio.note.composer.richtext.editor

import com.google.gson.reflect.TypeToken

class MindMapModeTypeToken: TypeToken<String>()
