/*
 * Serializable clip-auth settings: an enabled flag plus the list of per-host entries.
 */
package com.evernote.clipper.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class ClipAuthInfoModel(val enabled: Boolean, val hosts: List<ClipAuthHostsModel>): Serializable
