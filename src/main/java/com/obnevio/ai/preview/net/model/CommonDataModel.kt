/*
 * Serializable holder for a single integer status value, kept from shrinking.
 */
package com.obnevio.ai.preview.net.model

import androidx.annotation.Keep

import java.io.Serializable

@Keep
data class CommonDataModel(val status: Int) : Serializable
