package app.environment

import com.evernote.android.account.model.AccountInfo
import app.config.ServiceEnvironment

private val cache = mutableMapOf<String, ServiceEnvironment>()

fun AccountInfo.environment(): ServiceEnvironment {
     return this.serviceHost.let { key ->
         cache[key] ?: ServiceEnvironment.values().first { it.serviceHost ==  this.serviceHost }.also {
             cache[key] = it
         }
     }
}
