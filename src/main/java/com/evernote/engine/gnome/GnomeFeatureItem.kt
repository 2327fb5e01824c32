package com.evernote.engine.gnome

import androidx.annotation.ColorInt

/**
 * Gnome 功能的数据模型
 */
data class GnomeFeatureItem(
    val text: String,
    @ColorInt val highLightColorId: Int? = null,
    val highLightText: String? = null,
)
