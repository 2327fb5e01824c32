package com.obnevio.profile.presenter

/**
 * Sends one sharing or contacts request; [type] names the endpoint and [args] its parameters. The
 * answer comes back as a ProfileBaseBean posted on the bus.
 */
interface ProfileContract {

    fun request(type: String, vararg args: Any?)
}
