/*
 * Screen that shows either the terms of service or the privacy text, chosen by an int extra passed
 * through start. onCreate sets up a close button and title on the toolbar. It then reads and
 * parses the raw HTML through PrivacyTextLoader on an io thread and posts the result to the text
 * view on the main thread.
 */
package com.obnevio.privacy

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.widget.TextView
import com.evernote.ui.BetterFragmentActivity
import com.obnevio.R
import io.reactivex.Single
import rx.android.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 用于承载服务条款和隐私声明的界面
 */
class PrivacyActivity : BetterFragmentActivity() {

    private lateinit var mTvContent: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy)
        mTvContent = findViewById(R.id.privacy_content)
        // Type 0 (DEFAULT_TYPE, also used when the extra is missing) means terms of service; any
        // other value, such as 1, means privacy.
        val type = intent.getIntExtra("privacy_service_type", DEFAULT_TYPE)
        mToolbar = findViewById(R.id.toolbar)
        mToolbar!!.setNavigationIcon(R.drawable.ic_banner_close)
        mToolbar!!.setNavigationOnClickListener {
            finish()
        }
        mToolbar!!.title = if (type == DEFAULT_TYPE) "服务条款" else "隐私条款"
        setSupportActionBar(mToolbar)
        Single.fromCallable(PrivacyTextLoader(this, type))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturnItem(Html.fromHtml(""))
                .subscribe { spanned ->
                    mTvContent.text = spanned
                }
    }

    override fun isPinLockable(): Boolean {
        return true
    }

    companion object {
        @JvmStatic
        fun start(context: Context, type: Int) {
            val intent = Intent()
            intent.setClass(context, PrivacyActivity::class.java)
            intent.putExtra("privacy_service_type", type)
            context.startActivity(intent)
        }

        const val DEFAULT_TYPE = 0
    }
}
