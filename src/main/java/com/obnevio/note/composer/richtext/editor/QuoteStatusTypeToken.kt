/*
 * Captures the CommentQuoteStatus type for Gson, which reads it from this TypeToken subclass.
 */
package com.obnevio.note.composer.richtext.editor

import com.evernote.note.composer.richtext.ce.beans.CommentQuoteStatus
import com.google.gson.reflect.TypeToken

class QuoteStatusTypeToken : TypeToken<CommentQuoteStatus>()
