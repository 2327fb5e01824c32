package com.obnevio.peltelio.ai.utils

import android.content.Context
import com.evernote.Evernote
import com.evernote.android.ce.javascript.initializers.AIDirectoryData
import com.evernote.client.BootstrapConfig
import com.evernote.repository.AiSwitchRepository
import com.evernote.util.AccountUtils
import com.google.gson.Gson
import com.obnevio.ai.EverAiPreferenceConfig
import app.config2.ConfigManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import logging3.Timber as Logger
import okhttp3.OkHttpClient
import okhttp3.Request
import org.koin.core.context.GlobalContext

/**
 * The AI assistant's menus and scenarios (an [AIDirectoryData]) that the editor and the note
 * screens read from [getConfigFlow]. The remote configuration names, per environment, the
 * address of the directory and its version ([AiAssistantApolloConfig]); the directory is
 * downloaded when that version is newer than the copy kept on the device
 * ([LocalAiAssistantApolloConfig]), and the kept copy is shown until then.
 */
class AiAssistantConfigUtil private constructor() {

    private val configFlow = MutableStateFlow<AIDirectoryData?>(null)

    /** The directory in use, or null before one was loaded. */
    fun getConfigFlow(): StateFlow<AIDirectoryData?> = configFlow.asStateFlow()

    private fun setup() {
        val env = if (BootstrapConfig.isProduction()) ENV_PROD else ENV_STAGE
        val local = loadLocal()
        // The kept copy of the same environment is shown while the remote version is checked.
        if (local != null && local.env == env) {
            parse(local.content)?.let { configFlow.value = it }
        }
        val apolloValue = ConfigManager.getInstance().getValue(APOLLO_KEY, "")
        if (apolloValue.isNullOrEmpty()) {
            log("setupWithApolloConfig - no remote config")
            return
        }
        val phone: Phone? = try {
            gson.fromJson(apolloValue, AiAssistantApolloConfig::class.java)?.phone
        } catch (e: Exception) {
            Logger.log(6, null, e, "AI_ASSISTANT: setupWithApolloConfig - bad remote config")
            return
        }
        if (phone == null) {
            return
        }
        if (local != null && local.env == env && local.version >= phone.version) {
            log("setupWithApolloConfig - kept version ${local.version} is current")
            return
        }
        val url = if (env == ENV_PROD) phone.url.prod else phone.url.stage
        val content = try {
            httpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (response.isSuccessful) response.body?.string() else null
            }
        } catch (e: Exception) {
            Logger.log(6, null, e, "AI_ASSISTANT: setupWithApolloConfig - download failed")
            null
        }
        val directory = content?.let { parse(it) } ?: return
        saveLocal(LocalAiAssistantApolloConfig(phone.version, env, content))
        configFlow.value = directory
        log("setupWithApolloConfig - loaded version ${phone.version} ($env)")
    }

    private fun parse(content: String): AIDirectoryData? = try {
        gson.fromJson(content, AIDirectoryData::class.java)
    } catch (e: Exception) {
        Logger.log(6, null, e, "AI_ASSISTANT: bad directory content")
        null
    }

    private fun loadLocal(): LocalAiAssistantApolloConfig? {
        val json = prefs().getString(KEY_LOCAL, null) ?: return null
        return try {
            gson.fromJson(json, LocalAiAssistantApolloConfig::class.java)
        } catch (e: Exception) {
            null
        }
    }

    private fun saveLocal(config: LocalAiAssistantApolloConfig) {
        prefs().edit().putString(KEY_LOCAL, gson.toJson(config)).apply()
    }

    private fun prefs() = Evernote.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    private fun log(message: String) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "AI_ASSISTANT: $message")
        }
    }

    companion object {
        /** The remote configuration entry holding [AiAssistantApolloConfig]. */
        private const val APOLLO_KEY = "ai_assistant_config"
        private const val PREFS_NAME = "ai_assistant_config"
        private const val KEY_LOCAL = "local_config"
        private const val ENV_PROD = "prod"
        private const val ENV_STAGE = "stage"

        private val gson = Gson()
        private val httpClient by lazy { OkHttpClient() }
        private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

        @JvmStatic
        val instance: AiAssistantConfigUtil by lazy { AiAssistantConfigUtil() }

        /** Loads the kept directory and fetches a newer one named by the remote configuration, off the main thread. */
        @JvmStatic
        fun setupWithApolloConfig() {
            scope.launch { instance.setup() }
        }

        /**
         * Reads the account's AI switch from the server and seeds the AI switches not set yet
         * ([EverAiPreferenceConfig.initByRemoteSwitch]).
         */
        @JvmStatic
        fun fetchAiSwitchStatus() {
            if (!AccountUtils.accountManager().hasAccount()) {
                return
            }
            scope.launch {
                val isOn = GlobalContext.get().get<AiSwitchRepository>().getAiSwitchStatus()
                EverAiPreferenceConfig.initByRemoteSwitch(isOn)
            }
        }
    }
}
