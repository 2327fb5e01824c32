/*
 * Maps the chosen note style to a sourceType: time style gives 3 or 1, text style gives 4 or 2,
 * using the higher value when premium. It then calls subscribeMaterial.
 */
package com.obnevio.everheadset.ui.fragment

import com.evernote.util.DialogFactory

class TranslateResultListener internal constructor(
    private val fragment: SoldeLioTranslateFragment,
    private val isPremium: Boolean
) : DialogFactory.TranslateNoteStyleListener {
    override fun onTimeStyleSelected() {
        fragment.sourceType = if (isPremium) 3 else 1
        fragment.subscribeMaterial()
    }

    override fun onTextStyleSelected() {
        fragment.sourceType = if (isPremium) 4 else 2
        fragment.subscribeMaterial()
    }
}
