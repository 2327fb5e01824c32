/*
 * Describes one feature row: icon and text resource ids, plus mutable flags for the new badge,
 * font icon and feature channel.
 */
package com.evernote.adapter

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.obnevio.paywall.model.FeatureInfo

data class SuperVipFeatureBean(
    @DrawableRes val iconRes: Int,
    @StringRes val featureTitleRes: Int,
    @StringRes val featureDescRes: Int,
    var isNew: Boolean,
    var isFontIcon: Boolean,
    var featureType: FeatureInfo.FeatureChannel?
)
