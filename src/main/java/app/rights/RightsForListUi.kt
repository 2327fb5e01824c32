/*
 * Rights entry with icon, title and description, plus a list of sub-items of the same shape.
 */
package app.rights

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class RightsForListUi(
    @DrawableRes val rightsIcon: Int,
    @StringRes val rightsTitle: Int,
    @StringRes val rightsDesc: Int,
    val rightsItemList: List<RightsListItem>
) : BaseUi()
