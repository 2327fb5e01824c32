/*
 * User card model: background, ServiceLevel, level icon and description, text colours, optional
 * upgradeButtonUi, a RightsForMore, and a BaseUi list that can mix the rights UI subclasses.
 */
package app.rights

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.image.ServiceLevel

data class UserCardUi(
    @DrawableRes val cardBg: Int,
    val serviceLevel: ServiceLevel,
    @DrawableRes val userLevelIcon: Int,
    @StringRes private val userLevelDesc: Int,
    val userNameTextColor: Int,
    val userUseTimeTextColor: Int,
    val userLevelDescColor: Int,
    val upgradeButtonUi: CardStack?,
    val rightsForMore: RightsForMore,
    val userCardRightsList: List<BaseUi>
)
