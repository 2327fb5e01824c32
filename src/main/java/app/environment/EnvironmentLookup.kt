/*
 * Resolves an account's ServiceEnvironment by matching its serviceHost against the enum values,
 * remembering each match per host; an unmatched host makes first() throw.
 */
package app.environment

import com.evernote.client.AccountInfo2 as AccountInfo
import app.config.ServiceEnvironment

private val cache = mutableMapOf<String, ServiceEnvironment>()

fun AccountInfo.environment(): ServiceEnvironment {
     return this.serviceHost.let { key ->
         cache[key] ?: ServiceEnvironment.values().first { it.serviceHost ==  this.serviceHost }.also {
             cache[key] = it
         }
     }
}
