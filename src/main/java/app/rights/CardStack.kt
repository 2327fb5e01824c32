package app.rights

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes

/**
 * How the account card's upgrade button looks for a tier: its start icon, the button's background
 * colour and its text colour.
 */
data class CardStack(
    @DrawableRes val iconRes: Int,
    @ColorRes val backgroundColor: Int,
    @ColorRes val textColor: Int
)
