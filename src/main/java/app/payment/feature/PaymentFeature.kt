/*
 * Pairs each payment feature with the drawable and string resources used to show it; VERSE_PRO and
 * VERSE_SVIP share one icon and differ only in their text.
 */
package app.payment.feature

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.obnevio.R

enum class PaymentFeature(@DrawableRes val iconId: Int, @StringRes val text: Int){

    VERSE_PRO(R.drawable.ic_width_30_verse, R.string.pro_payment_feature_verse),
    VERSE_SVIP(R.drawable.ic_width_30_verse, R.string.svip_payment_feature_verse),
    EVER_TIME_PRE(R.drawable.ic_width_30_evertime, R.string.svip_payment_feature_evertime),
    EVER_MIND_PRE(R.drawable.ic_width_30_evermind, R.string.svip_payment_feature_evermind),
    LIGHT_PRE(R.drawable.ic_width_30_light_note, R.string.svip_payment_feature_light_note),
    KOLLECTOR_PRE(R.drawable.ic_width_30_kollector, R.string.svip_payment_feature_kollector),
}
