/*
 * Hosts ImageCropFragment through the base activity's createFragment and, after the base onCreate
 * has run, sets the status bar colour from a resource.
 */
package com.obnevio.cyrilin.crop

import android.os.Bundle
import com.evernote.ui.EvernoteFragment
import com.evernote.util.StatusBarUtils
import com.obnevio.R
import com.obnevio.base.BaseActivity

class ImageCropActivity : BaseActivity() {

    override fun createFragment(): EvernoteFragment = ImageCropFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarColor(this, resources.getColor(R.color.yxcommon_day_ffffff))
    }
}
