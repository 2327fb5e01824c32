package com.obnevio.everheadset.translate

data class TranslateLanguageData(val translateType: TranslateType, val label: String) : LanguageItem() {

    override fun getTextResId(): Int {
        return LanguageConfig.getLanguageStringRes(translateType)
    }

}
