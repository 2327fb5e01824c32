/*
 * Hosts the real-time transcription screen, starting with a TranscriptionRealTimeFragment that
 * gets the REAL_TIME_FILE_NAME extra, and can later swap in a RealTimeTranslateFragment for a
 * given Material.
 */
package com.obnevio.everscan.ui.transcription

import android.os.Bundle
import com.evernote.asynctask.bundleWithString
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.StatusBarUtils
import com.obnevio.R
import com.obnevio.library.bean.Material

class TranscriptionRealTimeActivity: EvernoteFragmentActivity() {
    override fun createFragment(): EvernoteFragment? {
        val fileName = intent.getStringExtra("REAL_TIME_FILE_NAME")
        // A missing extra becomes an empty string, so the fragment's arguments always carry the
        // key.
        val args = bundleWithString("REAL_TIME_FILE_NAME", fileName ?: "")
        val transcriptionRealTimeFragment = TranscriptionRealTimeFragment()
        transcriptionRealTimeFragment.arguments = args
        return transcriptionRealTimeFragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarColor(this, resources.getColor(R.color.yxcommon_day_ffffff))
    }

    override fun isPinLockable(): Boolean {
        return false
    }

    fun showRealTimeTranslate(material: Material) {
        val fragment = RealTimeTranslateFragment()
        val bundle = Bundle()
        bundle.putSerializable("key_data", material)
        bundle.putBoolean("key_offline", false)
        fragment.arguments = bundle

        // mMainFragment is pointed at the new fragment before the replace is committed; the commit
        // goes through even after state is saved, at the risk of being lost on restore.
        mMainFragment = fragment
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.fragment_container, fragment)
        fragmentTransaction.commitAllowingStateLoss()
    }
}
