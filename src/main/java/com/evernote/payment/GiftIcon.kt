/*
 * Each constant bundles a string resource for the entry's name with one drawable for the enabled
 * state and one for the disabled state.
 */
package com.evernote.payment

import com.obnevio.R

enum class GiftIcon(
    val appNameRes: Int,
    val enableDrawable: Int,
    val disableDrawable: Int
) {
    GIFT_ICON_VERSE(
        R.string.gift_verse,
        R.drawable.verse_icon_enable,
        R.drawable.verse_icon_disable
    ),
    GIFT_ICON_EVER_TASK(
        R.string.gift_ever_task,
        R.drawable.ever_task_icon_enable,
        R.drawable.ever_task_icon_disable
    ),
    GIFT_ICON_EVER_MIND(
        R.string.gift_ever_mind,
        R.drawable.ever_mind_icon_enable,
        R.drawable.ever_mind_icon_disable
    ),
    GIFT_ICON_NOTE_IT(
        R.string.gift_note_it,
        R.drawable.note_it_icon_enable,
        R.drawable.note_it_icon_disable
    ),
    GIFT_ICON_COLLECTION(
        R.string.gift_collection,
        R.drawable.collection_icon_enable,
        R.drawable.collection_icon_disable
    ),
    /**
     * This entry uses the same drawable for both states, so it looks the same whether enabled or
     * disabled.
     */
    GIFT_ICON_MORE(
        R.string.gift_more,
        R.drawable.not_online_icon,
        R.drawable.not_online_icon
    )
}
