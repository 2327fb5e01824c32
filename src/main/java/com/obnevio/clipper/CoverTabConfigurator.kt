package com.obnevio.clipper

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.obnevio.R
import com.obnevio.ralverix.activity.RalveRixCoverListActivity
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * One class serves two roles, and the fields are cast per role. As a tab callback, primary is an
 * RalveRixCoverListActivity and secondary is the title list. As a subscription, primary is the URL
 * and secondary is an OkHttpClient.
 */
class CoverTabConfigurator(
    val primary: Any,
    val secondary: Any
) : SingleOnSubscribe<Response>, TabLayoutMediator.TabConfigurationStrategy {
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        tab.customView = (primary as RalveRixCoverListActivity).run {
            val titles = secondary as List<CharSequence>
            View.inflate(this, R.layout.item_ralverix_cover_list_tab, null).apply {
                findViewById<AppCompatTextView>(R.id.tab_name).text = titles[position]
            }
        }
    }

    /**
     * execute() blocks, so this must run off the main thread. Failures are passed to onError.
     */
    override fun subscribe(emitter: SingleEmitter<Response>) {
        try {
            emitter.onSuccess(
                (secondary as OkHttpClient).newCall(
                    Request.Builder()
                        .url(primary as String)
                        .build()
                )
                    .execute()
            )
        } catch (ex: Exception) {
            ex.printStackTrace()
            emitter.onError(ex)
        }
    }
}
