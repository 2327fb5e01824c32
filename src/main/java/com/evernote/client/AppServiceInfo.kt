/*
 * Immutable ServiceInfo whose getServiceHost returns the host given to the constructor.
 */
package com.evernote.client

import service.ServiceInfo

data class AppServiceInfo(
    private val serviceHost: String,
    private val shardId: String
) : ServiceInfo {

    override fun getServiceHost() = serviceHost
}
