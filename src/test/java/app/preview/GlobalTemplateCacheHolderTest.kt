package app.preview

import android.os.Looper
import app.config.ServiceEnvironment
import com.evernote.android.ce.javascript.bridge.CeJsBridge
import com.evernote.util.AccountUtils
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GlobalTemplateCacheHolderTest {

    @Test
    fun aSignedInUsersPreloadHandsOutThePreloadedPreviewOnceThePageIsReady() {
        val accounts = AccountUtils.accountManager()
        val account = accounts.createAccount(42)
        // the service's login sets the user's host, shard, name, email and token
        account.info().setServiceHost(ServiceEnvironment.PROD.serviceHost, true)
        account.info().setShardId("s1", true)
        account.info().setUsername("user", true)
        account.info().setEmail("user@mail.example", true)
        account.info().setAuthToken("token", true)
        accounts.addAndActivateAccount(account, accounts.createAccountComponent(account))

        // as the application's start calls it: on the main thread the preload waits for the idle queue
        GlobalTemplateCacheHolder.preloadIfLoggedIn()
        shadowOf(Looper.getMainLooper()).idle()

        // the preview page talks to the bridge registered under its page name and reports its load
        val adapter = GlobalTemplateCacheHolder.getBridgeAdapter()
        val page = shadowOf(adapter.webView).getJavascriptInterface("superTemplate") as CeJsBridge
        page.onWebViewLoaded()

        val webView = GlobalTemplateCacheHolder.getWebView()
        assertSame(adapter.webView, webView)
        assertTrue(GlobalTemplateCacheHolder.isGlobalWebView(webView))
        GlobalTemplateCacheHolder.destroy("test end")
    }
}
