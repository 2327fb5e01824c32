package app.util3

import android.content.res.Configuration
import android.os.Build
import java.util.Locale

/** The configuration's first locale: the user's preferred one (locales[0] from Android 7 on). */
fun Configuration.getPrimaryLocale(): Locale =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        locales[0]
    } else {
        @Suppress("DEPRECATION")
        locale
    }
