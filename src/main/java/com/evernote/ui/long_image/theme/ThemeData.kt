/*
 * Wraps one theme material for the theme picker, together with its preview bitmaps, selection flag
 * and thumbnail state, and adds checks derived from the material's entity.
 */
package com.evernote.ui.long_image.theme

import com.obnevio.material.vip.common.bean.LargeImageTheme
import com.obnevio.material.vip.common.bean.MaterialVip
import material.LimitType

open class ThemeData(
        val materialVip: MaterialVip<LargeImageTheme>,
        var previewImage: ThemeBitmapLoader.ThemeBitmaps? = null,
        var isSelected: Boolean = false,
        // 1：缩略图可用；2：缩略图未加载
        var downloadState: Int = 2) {

    fun isDefaultPattern(): Boolean = materialVip.entity?.pattern == "0"

    /**
     * Matches the id-1 entry that loadThemes inserts for the all-type group, but only while its
     * content is null or empty.
     */
    fun isDefaultTheme() = materialVip.id == 1 && materialVip.content.isNullOrEmpty()

    // 默认主题始终视为已解锁
    open fun isUnlocked(): Boolean = isDefaultTheme()
            || materialVip.userLimitMap?.containsKey(LimitType.DEFAULT.type) == true

    /**
     * A null list and an empty list both count as no text.
     */
    fun hasLowText(): Boolean = materialVip.entity?.let { entity ->
        (entity.leftLow?.count() ?: 0) > 0 || (entity.rightLow?.count() ?: 0) > 0
    } ?: false

    fun hasUpText(): Boolean = materialVip.entity?.let { entity ->
        (entity.leftUp?.count() ?: 0) > 0 || (entity.rightUp?.count() ?: 0) > 0
    } ?: false
}
