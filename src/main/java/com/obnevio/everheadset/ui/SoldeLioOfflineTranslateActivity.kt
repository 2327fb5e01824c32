package com.obnevio.everheadset.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.StatusBarUtils
import com.obnevio.R
import com.obnevio.everheadset.ui.fragment.SoldeLioTranslateFragment
import com.obnevio.library.bean.Material
import logging3.Timber as Logger

/**
 * Opens the translate fragment for a Material that has a local file. Otherwise a non-cancelable
 * dialog is shown.
 */
class SoldeLioOfflineTranslateActivity : EvernoteFragmentActivity() {

    private var material: Material? = null

    companion object {
        @JvmStatic
        fun launch(
            context: Context,
            material: Material?,
            isPreview: Boolean,
            showDistinguish: Boolean
        ) {
            if (Logger.isLoggable(Log.DEBUG, null)) {
                Logger.log(
                    Log.DEBUG, null, null,
                    "[SCAN_PEN] - EarPhoneOfflineTranslateActivity ....launch $material"
                )
            }
            // These extra keys must match the ones read in setupContent and written in
            // onSaveInstanceState.
            val intent = Intent(context, SoldeLioOfflineTranslateActivity::class.java)
            intent.putExtra("KEY_DATA", material)
            intent.putExtra("KEY_PREVIEW", isPreview)
            intent.putExtra("key_show_speaker", showDistinguish)
            // CLEAR_TOP removes activities above an existing instance in the task instead of
            // stacking another one on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            context.startActivity(intent)
        }
    }

    override fun onActionBarHomeIconClicked() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarColor(this, resources.getColor(R.color.yxcommon_day_ffffff))
        setContentView(R.layout.activity_offline_translate)

        setupContent(savedInstanceState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "[SCAN_PEN] - EarPhoneOfflineTranslateActivity onRestoreInstanceState")
        }
        super.onRestoreInstanceState(savedInstanceState)
        // setupContent also ran in onCreate with this same bundle, so the fragment is replaced a
        // second time here.
        setupContent(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // material comes from the field, which may have been restored. The two flags are always
        // re-read from the launch intent, not from restored state.
        outState.putSerializable("KEY_DATA", material)
        outState.putBoolean("KEY_PREVIEW", intent.getBooleanExtra("KEY_PREVIEW", false))
        outState.putBoolean("key_show_speaker", intent.getBooleanExtra("key_show_speaker", false))
        super.onSaveInstanceState(outState)
    }

    private fun setupContent(savedInstanceState: Bundle?) {
        val isPreview: Boolean
        val showDistinguish: Boolean
        // Saved state takes precedence over the intent. A null entry leaves the current material
        // field unchanged.
        if (savedInstanceState != null) {
            val serializable = savedInstanceState.getSerializable("KEY_DATA")
            if (serializable != null) {
                material = serializable as Material
            }

            isPreview = savedInstanceState.getBoolean("KEY_PREVIEW", false)
            showDistinguish = savedInstanceState.getBoolean("key_show_speaker", false)
        } else {
            val serializable = intent.getSerializableExtra("KEY_DATA")
            if (serializable != null) {
                material = serializable as Material
            }
            isPreview = intent.getBooleanExtra("KEY_PREVIEW", false)
            showDistinguish = intent.getBooleanExtra("key_show_speaker", false)
        }

        mToolbar = findViewById(R.id.toolbar)
        setSupportActionBar(mToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(true)
        supportActionBar?.title = getString(R.string.real_time_recording_offline_title)
        mToolbar.setTitleTextColor(getResources().getColor(R.color.yxcommon_day_333333))
        mToolbar.setNavigationIcon(R.drawable.ic_back_gray)

        // A local file is required. The fragment arguments use their own lowercase keys, distinct
        // from the intent keys.
        if (material != null && material!!.hasLocalFile) {
            val fm = supportFragmentManager
            val ft = fm.beginTransaction()
            val type =
                if (isPreview) SoldeLioTranslateFragment.Type.PREVIEW else SoldeLioTranslateFragment.Type.OFFLINE
            val fragment: Fragment = SoldeLioTranslateFragment()
            val args = Bundle()
            args.putSerializable("key_data", material!!)
            args.putSerializable("key_type", type)
            args.putBoolean("key_show_distinguish", showDistinguish)
            fragment.arguments = args
            ft.replace(R.id.content, fragment)
            ft.commit()
        } else {
            // Not cancelable, so the positive button is the only way to dismiss the dialog.
            AlertDialog.Builder(this)
                .setTitle(R.string.everscan_detail_no_file_title)
                .setMessage(R.string.everscan_detail_no_file_desc)
                .setCancelable(false)
                .setPositiveButton(
                    R.string.everscan_detail_no_file_action,
                    FinishActivityClickListener(this)
                )
                .create()
                .show()
        }
    }

    override fun isPinLockable(): Boolean {
        return true
    }
}
