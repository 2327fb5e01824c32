/*
 * One sub-item of RightsForListUi: a drawable icon plus title and description strings.
 */
package app.rights

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class RightsListItem(
    @DrawableRes val rightsIcon: Int,
    @StringRes val rightsTitle: Int,
    @StringRes val rightsDesc: Int
)
