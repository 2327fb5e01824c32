/*
 * Feature dialog data: header values, a main FeatureInfo list, and a more section and footer, each
 * paired with its own flag.
 */
package com.obnevio.paywall.dialog

import com.obnevio.paywall.model.FeatureInfo
import java.util.ArrayList

data class FeatureDialogInfo(
    val topIcon: Int,
    val topTitle: String,
    val topDesc: String,
    val featureData: ArrayList<FeatureInfo>,
    val showMoreData: Boolean,
    val moreData: ArrayList<FeatureInfo>,
    val moreDataTitle: String,
    val showFooter: Boolean,
    val footerText: String
)
