/*
 * Hosts EMExcerptSyncFragment as its content and, after the base onCreate, sets the status bar
 * colour from a resource.
 */
package com.obnevio.cyrilin.excerpt.activity

import android.os.Bundle
import com.evernote.ui.EvernoteFragment
import com.evernote.util.StatusBarUtils
import com.obnevio.R
import com.obnevio.base.BaseActivity
import com.obnevio.cyrilin.excerpt.fragment.EMExcerptSyncFragment

class EMExcerptSyncActivity : BaseActivity() {
    override fun createFragment(): EvernoteFragment = EMExcerptSyncFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarColor(this, resources.getColor(R.color.yxcommon_day_ffffff))
    }
}
