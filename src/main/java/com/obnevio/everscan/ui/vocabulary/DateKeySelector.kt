/*
 * Turns an item's create_time, read as epoch milliseconds, into a string using
 * VocabularySortManager's shared dateFormat.
 */
package com.obnevio.everscan.ui.vocabulary

import com.obnevio.everscan.bean.VocabularyPro
import java.util.Date

internal object DateKeySelector : Function1<VocabularyPro, String> {

    override fun invoke(item: VocabularyPro): String =
        VocabularySortManager.dateFormat.format(Date(item.create_time))
}
