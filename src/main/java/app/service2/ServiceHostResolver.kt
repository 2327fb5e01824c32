package app.service2

import app.config.ServiceEnvironment
import com.evernote.client.AccountInfo2

object ServiceHostResolver {
    private val cache = LinkedHashMap<String, ServiceEnvironment>()

    @JvmStatic
    fun resolve(source: AccountInfo2): ServiceEnvironment {
        val serviceHost = source.serviceHost
        // Throws NoSuchElementException when no environment has this host; only successful matches
        // are cached.
        return cache[serviceHost] ?: ServiceEnvironment.values().first {
            it.serviceHost == serviceHost
        }.also {
            cache[serviceHost] = it
        }
    }
}
