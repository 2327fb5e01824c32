/*
 * A dependency-injection factory that looks up the system ActivityManager from the provider's
 * Context on every get() call.
 */
package system.activity

import android.app.ActivityManager
import android.content.Context
import dagger.internal.Factory
import javax.inject.Provider

class ActivityManagerProvider(
        private val contextProvider: Provider<Context>
) : Factory<ActivityManager>{
    override fun get(): ActivityManager {
        // Throws if the provider yields null, and the cast assumes the service lookup returns an
        // ActivityManager.
        val context = contextProvider.get()!!
        return context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    }
}
