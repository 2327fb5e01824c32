/*
 * Serializable holder of geo, phon and audio strings, each defaulting to empty.
 */
package com.obnevio.everscan.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class PronGsBean : Serializable {

    var geo: String = ""
    var phon: String = ""
    var audio: String = ""
}
