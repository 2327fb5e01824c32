package com.obnevio.library.bean

import java.io.Serializable

/**
 * The body of a material upload, update or delete response: the result stands under
 * "serviceData" and is absent when the server sends none.
 */
class ServiceDataBean : Serializable {
    var serviceData: ServiceData? = null
}
