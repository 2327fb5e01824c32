/*
 * Contract for an account: sign-in and primary state, user id, info.
 */
package account

import com.evernote.client.AccountInfo2 as AccountInfo

interface Account2 {
    fun isSignedIn():Boolean
    fun isPrimary():Boolean
    fun getUserId():Int
    fun getInfo():AccountInfo
}
