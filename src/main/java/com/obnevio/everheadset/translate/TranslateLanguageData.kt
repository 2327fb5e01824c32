/*
 * One translation direction with a label; its display text is looked up in LanguageConfig by that
 * direction.
 */
package com.obnevio.everheadset.translate

data class TranslateLanguageData(val translateType: TranslateType, val label: String) : LanguageItem() {

    override val textResId: Int get() {
        return LanguageConfig.getLanguageStringRes(translateType)
    }

}
