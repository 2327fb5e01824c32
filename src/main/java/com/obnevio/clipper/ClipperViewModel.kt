/*
 * Holds the data that clipper screens observe: a parsed ClipperApollo button configuration and two
 * ThirdAppInfo values, each starting with a default guide URL. loadApolloConfig starts a network
 * request whose callback receives this view model. Separately, it parses a config JSON string into
 * apolloLiveData. Both URL getters read the current ThirdAppInfo, fall back to the default and
 * pass the result through ensureHttps.
 */
package com.obnevio.clipper

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.evernote.client.BootstrapConfig
import com.evernote.util.AccountUtils
import com.google.gson.Gson
import com.obnevio.clipper.bean.ClipperApollo
import com.obnevio.clipper.bean.ThirdAppInfo
import app.config2.ConfigManager
import device.DeviceInfo
import interceptor.AppEventBusHolder

class ClipperViewModel(application: Application) : AndroidViewModel(application) {

    companion object {

        private const val DEFAULT_WECHAT_GUIDE_URL = "https://service.example/assistant/wechat-connect-guide"

        private const val DEFAULT_WEIBO_GUIDE_URL = "https://service.example/assistant/weibo-connect-guide"
    }

    /**
     * Starts with an empty ClipperApollo, so observers get a value before any config has been
     * parsed.
     */
    internal val apolloLiveData: MutableLiveData<ClipperApollo> by lazy {
        MutableLiveData(
            ClipperApollo()
        )
    }

    internal val wechatInfoLiveData: MutableLiveData<ThirdAppInfo> by lazy {
        MutableLiveData(ThirdAppInfo(DEFAULT_WECHAT_GUIDE_URL))
    }

    internal val weiboInfoLiveData: MutableLiveData<ThirdAppInfo> by lazy {
        MutableLiveData(ThirdAppInfo(DEFAULT_WEIBO_GUIDE_URL))
    }

    /**
     * 兜底逻辑：
     * 强制 https ，若是 http，则替换
     */
    private fun ensureHttps(s: String): String {
        // Splits at the first colon only. For example, http:x becomes https:x, while HTTP:x or a
        // string without a colon comes back unchanged. If the input is exactly http, reading
        // list[1] throws and the original string is returned.
        return runCatching {
            val list = s.split(":", limit = 2)
            if (list[0] == "http") return "https:" + list[1]
            s
        }.getOrDefault(s)
    }

    fun loadApolloConfig() {
        AppEventBusHolder.getInstance().newRequest().apply {
            // A logged-in account uses its own service URL, otherwise the bootstrap one is used;
            // an empty result falls back to the fixed base on the next line.
            val host = if (com.evernote.util.AccountUtils.accountManager().isLoggedIn()) com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().getServiceUrl() else BootstrapConfig.getInstance().getServiceUrl()
            url("${if (TextUtils.isEmpty(host)) "https://app.service.example" else host}/third/profile/fetchUserThirdAppInfo")
            addHeader("userAgent", DeviceInfo.getUserAgent())
            addParam("token", "${AccountUtils.accountManager().currentAccount().info().authToken}")
            execute(ThirdAppInfoCallback(this@ClipperViewModel))
        }

        // Gson returns null for an empty string, so the empty default posts nothing. Malformed
        // JSON throws inside runCatching and leaves apolloLiveData unchanged.
        ConfigManager.getInstance().getValue("clip_note_list_top_buttons_configuration", "" as String?)?.let {
            kotlin.runCatching {
                val apollo = Gson().fromJson(it, ClipperApollo::class.java)
                apollo?.let(apolloLiveData::postValue)
            }
        }
    }

    val apollo: MutableLiveData<ClipperApollo>
        get() = apolloLiveData

    fun getWechatConnectGuideUrl(): String {
        // A missing ThirdAppInfo or a null url both fall back to the default.
        val url = wechatInfoLiveData.value?.url ?: DEFAULT_WECHAT_GUIDE_URL
        return ensureHttps(url)
    }

    fun getWeiboConnectGuideUrl(): String {
        val url = weiboInfoLiveData.value?.url ?: DEFAULT_WEIBO_GUIDE_URL
        return ensureHttps(url)
    }
}
