/*
 * Hosts the audio list screen. It colours the status bar and toolbar, shows a back-arrow toolbar
 * titled with the audio string, and places an AudioListFragment in the content container. The
 * start helpers launch it with or without a Material passed as a serializable extra, and onCreate
 * reads that extra to decide how the fragment is built. Pressing the toolbar home icon closes the
 * activity.
 */
package com.obnevio.everscan.audiolist

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.StatusBarUtils
import com.obnevio.R
import com.obnevio.library.bean.Material

class AudioListActivity : EvernoteFragmentActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, AudioListActivity::class.java)
            context.startActivity(intent)
        }

        @JvmStatic
        fun start(context: Context, material: Material?) {
            val intent = Intent(context, AudioListActivity::class.java)
            intent.putExtra("KEY_DATA", material)
            context.startActivity(intent)
        }
    }

    override fun isPinLockable() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        StatusBarUtils.setStatusBarColor(this, resources.getColor(R.color.yxcommon_day_fafafc))
        setContentView(R.layout.activity_audio_list)
        // The toolbar is assigned before setSupportActionBar, so the supportActionBar calls that
        // follow configure this toolbar.
        mToolbar = findViewById(R.id.toolbar)
        setSupportActionBar(mToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(true)
        supportActionBar?.setTitle(R.string.contains_audio)
        mToolbar.setBackgroundColor(resources.getColor(R.color.yxcommon_day_fafafc))
        mToolbar.setNavigationIcon(R.drawable.ic_back_gray)

        // When present, the extra must be a Material; any other Serializable fails the cast below
        // with a ClassCastException.
        when(val data = intent.getSerializableExtra("KEY_DATA")){
            null -> supportFragmentManager.beginTransaction().apply {
                replace(R.id.content, AudioListFragment.newSourceOneInstance())
            }.commit()
            else ->  supportFragmentManager.beginTransaction().apply {
                val fragment: Fragment = AudioListFragment()
                fragment.arguments = Bundle().apply {
                    putInt("source", 1)
                    putSerializable("data", data as Material)
                }
                replace(R.id.content, fragment)
            }.commit()
        }
    }

    override fun onActionBarHomeIconClicked() {
        finish()
    }
}
