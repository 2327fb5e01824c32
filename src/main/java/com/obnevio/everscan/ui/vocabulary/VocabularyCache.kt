/*
 * Process-wide singleton holding one replaceable, mutable list of vocabulary entries.
 */
package com.obnevio.everscan.ui.vocabulary

import com.obnevio.everscan.bean.VocabularyPro

object VocabularyCache {

    var vocabularies = ArrayList<VocabularyPro>()
}
