package app.service2

import android.net.Uri
import app.config.ServiceEnvironment
import com.evernote.client.AccountInfo2
import com.evernote.client.BootstrapConfig
import com.evernote.ui.helper.BootstrapManager

object ServiceHostResolver {
    private val cache = LinkedHashMap<String, ServiceEnvironment>()

    @JvmStatic
    fun resolve(source: AccountInfo2): ServiceEnvironment {
        val serviceHost = source.serviceHost
        // A host that no environment has is that of the service the override file points the selected profile at
        // (the test settings' "Override service URL"): it takes that profile's production environment. Any other
        // host throws NoSuchElementException; only successful matches are cached.
        return cache[serviceHost] ?: (ServiceEnvironment.values().firstOrNull { it.serviceHost == serviceHost }
            ?: overridden(serviceHost) ?: throw NoSuchElementException("No environment has the service host $serviceHost")).also {
            cache[serviceHost] = it
        }
    }

    private fun overridden(serviceHost: String?): ServiceEnvironment? {
        val china = BootstrapManager.getInstance().isChinaProfile()
        val overrides = BootstrapConfig.getOverrides()
        val url = (if (china) overrides.chinaServiceUrl else overrides.internationalServiceUrl) ?: return null
        return if (Uri.parse(url).encodedAuthority != serviceHost) null
        else if (china) ServiceEnvironment.PROD_YX else ServiceEnvironment.PROD
    }
}
