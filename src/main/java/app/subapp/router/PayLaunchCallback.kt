/*
 * Deferred action passed to SubAppRouter.waitForActivity. It holds the offer, promo and activity
 * codes and the service level taken from a deep link, and once an activity becomes available it
 * opens the commerce carousel through the launcher.
 */
package app.subapp.router

import android.app.Activity
import app.image.ServiceLevel
import com.obnevio.subapp.SubAppRouter

class PayLaunchCallback(
    private val launcher: SubAppLauncher,
    private val offerCode: String,
    private val promoCode: String,
    private val activityCode: String,
    private val serviceLevel: ServiceLevel
) : SubAppRouter.ActivityCallback {
    override fun onActivityAvailable(activity: Activity) {
        // Goes through the companion helper because startCarousel is private to SubAppLauncher.
        SubAppLauncher.openCarousel(launcher, activity, offerCode, promoCode, activityCode, serviceLevel)
    }
}
