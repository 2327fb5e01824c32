/*
 * Holds client code, app version, device token and test guid for a win-group request.
 */
package com.obnevio.abtest

import androidx.annotation.Keep

@Keep
class WinGroupParam(val client: Int,
                    val version: String,
                    val deviceToken: String,
                    val testGuid: String)
