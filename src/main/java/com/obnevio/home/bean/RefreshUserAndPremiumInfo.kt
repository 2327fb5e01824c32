/*
 * Empty serializable marker class; it is open, so subclasses can extend it.
 */
package com.obnevio.home.bean

import androidx.annotation.Keep

import java.io.Serializable

@Keep
open class RefreshUserAndPremiumInfo : Serializable
