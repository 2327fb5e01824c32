/*
 * Shows the pop-tip dialog layout and wires its close button. For a logged-in account it also
 * starts a background request for the promotion list. The request runs on the IO dispatcher inside
 * lifecycleScope, so it is cancelled along with the activity. Its result is not used here; only
 * failures are logged.
 */
package com.evernote.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import com.evernote.android.multishotcamera.magic.fragment.FragmentRoutingClickListener
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.retrofit.manager.RetrofitManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging3.Timber as Logger

class PopTipDialogActivity : BetterFragmentActivity() {
    @JvmField
    var viewCache: MutableMap<Int, View> = mutableMapOf()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_pop_tip)

        // look the close button up through the view cache
        var closeView = viewCache[R.id.pop_tip_close]
        // On a cache miss the code falls back to findViewById, and it stores the view only if one
        // was found.
        if (closeView == null) {
            closeView = findViewById(R.id.pop_tip_close)
            if (closeView != null) {
                viewCache[R.id.pop_tip_close] = closeView
            }
        }
        (closeView as ImageView).setOnClickListener(FragmentRoutingClickListener(this, 1))

        //fetch promotion data server
        if (AccountUtils.accountManager().getAccount().isLoggedIn()) {
            lifecycleScope.launch(Dispatchers.IO) {
                // runCatching keeps any exception from the call, including one raised while
                // building the service, inside the coroutine, where it is logged instead of
                // crashing the app.
                kotlin.runCatching {
                    RetrofitManager.getInstance().createApiService().run {
                        fetchPromotionList(AccountUtils.accountManager().getAccount().info().userId().toString())
                    }
                }.onFailure {
                    if (Logger.isLoggable(6, null)) {
                        Logger.log(6, null, it, "fetchPromotionList error !!")
                    }
                }
            }
        }
    }

    override fun isPinLockable(): Boolean {
        return false
    }

    companion object {
        const val defaultValue: Int = 0
    }
}
