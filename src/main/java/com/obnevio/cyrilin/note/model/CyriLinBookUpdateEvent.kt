package com.obnevio.cyrilin.note.model

import androidx.annotation.Keep
import java.io.Serializable

/**
 * Serializable as a whole because CyriLinAppData is Serializable too.
 */
@Keep
data class CyriLinBookUpdateEvent(val noteGuid: String, val data: CyriLinAppData) :
    Serializable
