/*
 * Logs the inserted marker's extract data in simple string form whenever accept runs; the Int
 * argument is ignored.
 */
package com.obnevio.note.composer.richtext.editor

import com.obnevio.cyrilin.note.model.CyriLinExtractData

class MarkerInsertLogger(val extractData: CyriLinExtractData) :
    androidx.core.util.Consumer<Int?> {
    override fun accept(any: Int?) {
        logging3.Timber.i { "编辑器插入marker摘抄:" + extractData.toSimpleString() }
    }
}
