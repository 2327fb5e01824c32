/*
 * Request body wrapping the entries sent to the server for adding.
 */
package com.obnevio.vocabulary.bean

import androidx.annotation.Keep

@Keep
data class VocabularyPushRequest(var words: List<ServerVocabularyPro>)
