/*
 * Hosts the connected-guide fragment and tints the status bar on creation. Every time this screen
 * is created, it stores MARKER_GUIDE_DISPLAYED as true in WithoutAccountPrefs. Pressing back runs
 * the default back handling first and then starts CyriLinHomeActivity with the marker_bind extra
 * set to true.
 */
package com.obnevio.cyrilin.guide.activity

import android.content.Intent
import android.os.Bundle
import com.evernote.Evernote
import com.evernote.ui.EvernoteFragment
import com.evernote.util.StatusBarUtils
import com.obnevio.R
import com.obnevio.base.BaseActivity
import com.obnevio.cyrilin.guide.fragment.CyriLinConnectedGuideFragment
import com.obnevio.cyrilin.home.activity.CyriLinHomeActivity
import com.obnevio.utils.WithoutAccountPrefs

class CyriLinConnectedGuideActivity : BaseActivity() {

    override fun createFragment(): EvernoteFragment {
        return CyriLinConnectedGuideFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarColor(this, resources.getColor(R.color.yxcommon_day_fafafc))
        // The flag is written through the application context rather than this activity.
        WithoutAccountPrefs.putBoolean(Evernote.getAppContext(), "MARKER_GUIDE_DISPLAYED", true)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(Intent(this, CyriLinHomeActivity::class.java).putExtra("marker_bind", true))
    }
}
