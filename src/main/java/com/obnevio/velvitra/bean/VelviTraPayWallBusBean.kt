/*
 * Bundles a note guid with an error code and its parameter as one Serializable value.
 */
package com.obnevio.velvitra.bean

import edam.ErrorCode
import java.io.Serializable

class VelviTraPayWallBusBean(var noteGuid: String, var errorCode: ErrorCode, var errorParam: String)
    : Serializable
