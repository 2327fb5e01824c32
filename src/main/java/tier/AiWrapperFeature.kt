/*
 * Resource ids for one AI feature row; the title parameter string is optional.
 */
package tier

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class AiWrapperFeature(
    @DrawableRes val iconRes: Int,
    @StringRes val featureTitleRes: Int,
    @StringRes val featureTitleParamRes: Int?,
    @StringRes val featureDescRes: Int,
)
