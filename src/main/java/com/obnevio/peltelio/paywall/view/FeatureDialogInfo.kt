/*
 * Value holder for a feature dialog: header icon and texts, a main feature list, a flagged extra
 * list with its title, and footer settings.
 */
package com.obnevio.peltelio.paywall.view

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
    // 是否展示底部
    val showFooter: Boolean,
    // 底部文本
    val footerText: String
)
