package network

import android.app.Activity
import com.evernote.thrift.transport.c_2
import fs.a0_2
import java.io.IOException
import org.json.JSONObject

interface RemoteApi {
    fun dispatchEvent(event: Int, vararg data: Any)
    fun getJson(url: String): a0_2<JSONObject>
    fun postJson(url: String, parameters: String): a0_2<JSONObject>
    fun isLoggedIn(): Boolean

    /**
     * pushChanges can throw c_2 as well as IOException, so callers must handle both.
     */
    @Throws(c_2::class, IOException::class)
    fun pushChanges(deviceId: String): Int
    fun startLogin(activity: Activity)
    fun removeAccount(token: String)
}
