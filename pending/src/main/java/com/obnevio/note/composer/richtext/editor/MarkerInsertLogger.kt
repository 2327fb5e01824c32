package com.obnevio.note.composer.richtext.editor

import com.obnevio.cyrilin.note.model.CyriLinExtractData

class MarkerInsertLogger(val extractData: CyriLinExtractData) :
    qb.a_2<Any?> {
    override fun accept(any: Any?) {
        // The received value is ignored; the message depends only on extractData.
        logging3.Timber.i { "编辑器插入marker摘抄:" + extractData.toSimpleString() }
    }
}
