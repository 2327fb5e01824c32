package com.evernote.ui.long_image.theme

import com.obnevio.material.vip.common.bean.LargeImageTheme
import com.obnevio.material.vip.common.bean.MaterialVip

/**
 * The "no theme" entry of the theme list: a placeholder material (id 0) selected like any theme.
 */
class EmptyThemeItem(materialVip: MaterialVip<LargeImageTheme>, isSelected: Boolean) :
    ThemeData(materialVip, isSelected = isSelected)
