package network

import android.app.Activity
import com.evernote.thrift.transport.TTransportException
import io.reactivex.Single
import java.io.IOException
import org.json.JSONObject

interface RemoteApi {
    fun dispatchEvent(event: Int, vararg data: Any)
    fun getJson(url: String): Single<JSONObject>
    fun postJson(url: String, parameters: String): Single<JSONObject>
    fun isLoggedIn(): Boolean

    /**
     * pushChanges can throw TTransportException as well as IOException, so callers must handle both.
     */
    @Throws(TTransportException::class, IOException::class)
    fun pushChanges(deviceId: String): Int
    fun startLogin(activity: Activity)
    fun removeAccount(token: String)
}
