/*
 * A function object that writes polished text into the polish activity's content view.
 */
package com.obnevio.record.ui

/**
 *
 * description 润色内容更新
 */
class PolishContentUpdater(private val activity: PolishActivity) :
    (String?) -> Unit {
    override fun invoke(text: String?) {
        // Null, empty or whitespace-only text is ignored, so the view keeps whatever it showed
        // before.
        if (!text.isNullOrBlank()) {
            activity.tvPolishContent
                .setText(text)
        }
    }
}
