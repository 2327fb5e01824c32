/*
 * Hosts EMSimplyNewExcerptFragment and sets the status bar colour through ActivityUtils instead of
 * StatusBarUtils, passing 112 as a third argument.
 */
package com.obnevio.cyrilin.excerpt.activity

import android.os.Bundle
import com.evernote.ui.EvernoteFragment
import com.obnevio.R
import com.obnevio.base.BaseActivity
import com.obnevio.cyrilin.excerpt.fragment.EMSimplyNewExcerptFragment
import com.obnevio.utils.ActivityUtils

class EMSimplyNewExcerptActivity : BaseActivity() {
    override fun createFragment(): EvernoteFragment = EMSimplyNewExcerptFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityUtils.setStatusBarColor(this, resources.getColor(R.color.yxcommon_day_ffffff), 112)
    }
}
