/*
 * Server reply: a common response plus named start/end time ranges, all nullable.
 */
package com.obnevio.ralverix.databean

import androidx.annotation.Keep

@Keep
class ReuploadData {
    var commonResponse: CommonResponse? = null
    var data: List<Data>? = null

    class Data {
        var startTime: String? = null
        var endTime: String? = null
        var name: String? = null
    }
}
