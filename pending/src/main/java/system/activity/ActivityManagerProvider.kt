package system.activity

import android.app.ActivityManager
import android.content.Context
import factory.Factory
import injection.Provider

class ActivityManagerProvider(
        private val contextProvider: Provider<Context>
) : Factory<ActivityManager>{
    override fun get(): ActivityManager {
        // Throws if the provider returns null; the service is looked up on every call.
        val context = contextProvider.get()!!
        return context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    }
}
