/*
 * Mutable, Serializable holder for a service reply, defaulting to code 0 and quotas "0".
 */
package com.obnevio.library.bean

import java.io.Serializable

class ServiceData : Serializable {
    var code: Int = 0
    var message: String = ""
    var metadata: Material? = null
    var usedQuota: String = "0"
    var uploadLimit: String = "0"
    var isUpdated: Boolean = false
}
