/*
 * Turns a JSON banner list from remote configuration into AccountSession objects. It also adds two
 * small helpers: one hides the soft keyboard for an Activity, and one grows a single value into a
 * list.
 */
package app.ad

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.inputmethod.InputMethodManager
import app.account.session.AccountSession
import app.config2.ConfigManager
import org.json.JSONObject

fun getBannerList(): List<AccountSession>? {
  // Any account failing this check gets null before the configuration is read.
  if (!com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().isChinaAccount()) {
    return null
  }
  val json = ConfigManager.getInstance().getValue("personal_center_ad_banner_newlist", "")
  val browsableMultiAccountSessionLinkList = ArrayList<AccountSession>()
  // A missing or empty configuration value yields null, while an empty banners array yields an
  // empty list.
  if (TextUtils.isEmpty(json)) {
    return null
  }
  try {
    val bannerObject = JSONObject(json)
    val bannerArray = bannerObject.getJSONArray("banners")
    val length = bannerArray.length()
    for (i in 0 until length) {
      val jsonObject = bannerArray.getJSONObject(i)
      val accountSession = AccountSession()
      // The imgUrl, purchaseUrl and backgroundColor strings of each banner are carried in these
      // AccountSession properties as they stand.
      accountSession.authToken = jsonObject.optString("imgUrl")
      accountSession.userStoreUrl = jsonObject.optString("purchaseUrl")
      accountSession.webApiUrl = jsonObject.optString("backgroundColor")
      val serviceLevel = jsonObject.optJSONArray("serviceLevel")
      serviceLevel?.let {
        // A serviceLevel of [1, 3] becomes IntArray [1, 3]; a non-numeric entry reads as 0 through
        // optInt.
        val serviceLevelList = IntArray(serviceLevel.length())
        for (j in serviceLevelList.indices ) {
          serviceLevelList[j] = serviceLevel.optInt(j)
        }
        accountSession.restrictedAccountTypes = serviceLevelList
      }
      if (!accountSession.isReauthRequired()) {
        browsableMultiAccountSessionLinkList.add(accountSession)
      }
    }
  } catch (e: Exception) {
    // A parse error stops the loop, but the banners collected so far are still returned.
    e.printStackTrace()
  }
  return browsableMultiAccountSessionLinkList
}

fun Activity.hideSoftInput(flags: Int = 0){
  val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
  var focusView = currentFocus
  // With no focused view there is no window token, so nothing is hidden.
  if(focusView != null) {
    imm.hideSoftInputFromWindow(focusView.windowToken, flags)
  }
}


// Keeps a single value as is and switches to an ArrayList once a second value is appended.
@Suppress("UNCHECKED_CAST")
inline fun <TT> appendToList(list: Any?, added: TT): Any? {
  return when {
    list == null -> added
    list is ArrayList<*> -> (list as ArrayList<Any?>).apply { add(added) }
    else -> ArrayList<Any?>(4).apply {
      add(list)
      add(added)
    }
  }
}
