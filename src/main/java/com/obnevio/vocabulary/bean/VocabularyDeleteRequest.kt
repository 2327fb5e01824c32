/*
 * Request body listing the guids of entries to delete on the server.
 */
package com.obnevio.vocabulary.bean

import androidx.annotation.Keep

@Keep
data class VocabularyDeleteRequest(var guids: List<String>)
