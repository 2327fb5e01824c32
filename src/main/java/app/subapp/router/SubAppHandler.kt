/*
 * Contract for taking a pay-wall deep link and later offering the user a way back to the sub-app.
 */
package app.subapp.router

import android.net.Uri
import com.obnevio.subapp.model.SubAppInfo

interface SubAppHandler {
    /**
     * 处理支付墙deeplink
     */
    fun handleDeepLink(
        uri: Uri,
        subAppInfo: SubAppInfo?
    )

    /**
     * 路由完成后，提示是否回到子app
     */
    fun launchSubApp()
}
