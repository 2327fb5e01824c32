/*
 * Entry point for the scanner deep link. It brings the app forward with the splash enabled, then
 * after 500 ms on the main looper passes the URI to ScanSchemeHandler, which checks the prefix
 * again, and reports the deep link.
 */
package app.scan.scheme

import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.annotation.RequiresApi
import com.evernote.Evernote
import com.evernote.ui.splash.SplashPresenter
import com.evernote.util.AccountUtils

object SchemeLauncher {

    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.CUPCAKE)
    fun handleScheme(schemeUri: Uri) {
        if (!schemeUri.toString().startsWith("obnevio://openWithScannable")) {
            return
        }
        SplashPresenter.enabled = true
        val context = Evernote.getAppContext()
        context.startActivity(
            context.packageManager.getLaunchIntentForPackage(context.packageName)
        )
        Handler(Looper.getMainLooper()).postDelayed({
            ScanSchemeHandler.handleSchemeUri(schemeUri)
            Evernote.onDeepLink(AccountUtils.accountManager().getAccount())
        }, 500)
    }

}
