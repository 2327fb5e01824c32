/*
 * Hosts the offline or preview transcription page for a single Material carried in the launching
 * intent. launch packs the material, the preview flag and an optional language into extras.
 * onCreate reads the material back, sets up the toolbar and calls showContent. showContent either
 * blocks the page with a no-file dialog or puts one translate fragment into R.id.content.
 * onNewIntent runs showContent again, but it keeps the material read in onCreate and takes only
 * the preview flag and language from the new intent.
 */
package com.obnevio.everscan.ui.translate

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.StatusBarUtils
import com.obnevio.R
import com.obnevio.calrazo.ui.CalraZoCoreActivity
import com.obnevio.calrazo.ui.CalraZoPlusTranslateFragment
import com.obnevio.everscan.audiolist.AudioListActivity
import com.obnevio.library.TranslateManager
import com.obnevio.library.bean.Material
import logging3.Timber as Logger

/**
 *  离线的 转录 页面
 */
class OfflineTranslateActivity : EvernoteFragmentActivity() {

    private var material: Material? = null

    companion object {
        /**
         * @param material  音频对象
         * @param isPreview 是否是预览
         * @param lang 语言
         */
        fun launch(context: Context, material: Material?, isPreview: Boolean, lang: String?) {
            // The message string is built only when this check passes, so the concatenation is
            // skipped otherwise.
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "[SCAN_PEN] - " + "OfflineTranslateActivity ....launch $material")
            }
            val intent = Intent(context, OfflineTranslateActivity::class.java)
            // onCreate reads this back with getSerializableExtra under the same key, so the two
            // must stay in step; a null material is stored as well.
            intent.putExtra("KEY_DATA", material)
            intent.putExtra("KEY_PREVIEW", isPreview)
            // When lang is null the extra is left out, and getStringExtra in showContent then
            // passes null to the fragment.
            lang?.let {
                intent.putExtra("KEY_LANG", lang)
            }
            context.startActivity(intent)
        }
    }

    @SuppressLint("ResourceAsColor")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarColor(this, resources.getColor(R.color.yxcommon_day_ffffff))
        // A missing extra yields null here, which sends showContent to the no-file dialog.
        material = intent.getSerializableExtra("KEY_DATA") as Material?

        setContentView(R.layout.activity_offline_translate)
        mToolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(mToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(true)
        supportActionBar?.title = getString(R.string.real_time_recording_offline_title)
        mToolbar.setTitleTextColor(resources.getColor(R.color.yxcommon_day_333333))
        mToolbar.setNavigationIcon(R.drawable.ic_back_gray)

        // Uses the launching intent, so the preview flag and language come from launch.
        showContent(intent)
    }

    override fun onActionBarHomeIconClicked() {
        finish()
    }

    private fun showContent(intent: Intent) {
        // The `!= true` test treats a null material and a false hasLocalFile alike.
        if (material?.hasLocalFile != true) {
            // The dialog cannot be cancelled, so its button, which navigates away and finishes
            // this page, is the only way out.
            AlertDialog.Builder(this)
                .setTitle(R.string.everscan_detail_no_file_title)
                .setMessage(R.string.everscan_detail_no_file_desc)
                .setCancelable(false)
                .setPositiveButton(
                    R.string.everscan_detail_no_file_action,
                    this::onNoFileDialogConfirmed
                )
                .create()
                .show()
        } else {
            val tr = supportFragmentManager.beginTransaction()
            material?.let { currentMaterial ->
                val frg: Fragment = if (TranslateManager.isCalraZoPlus(currentMaterial)) {
                    CalraZoPlusTranslateFragment.newInstance(
                        currentMaterial,
                        if (intent.getBooleanExtra("KEY_PREVIEW", false)) {
                            TranslateFragment.Type.PREVIEW
                        } else {
                            TranslateFragment.Type.OFFLINE
                        },
                        intent.getStringExtra("KEY_LANG")
                    )
                } else {
                    TranslateFragment.newInstance(
                        currentMaterial,
                        if (intent.getBooleanExtra("KEY_PREVIEW", false)) {
                            TranslateFragment.Type.PREVIEW
                        } else {
                            TranslateFragment.Type.OFFLINE
                        },
                        intent.getStringExtra("KEY_LANG")
                    )
                }
                // replace, not add, so a later showContent from onNewIntent swaps the fragment
                // instead of stacking another.
                tr.replace(R.id.content, frg)
            }
            tr.commit()
        }
    }

    private fun onNoFileDialogConfirmed(di: DialogInterface, which: Int) {
        // Source 2 returns to CalraZoCoreActivity. CLEAR_TOP removes activities above an existing
        // instance. Every other source opens the audio list.
        if (material?.source == 2) {
            startActivity(
                Intent(this, CalraZoCoreActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                })
        } else {
            val intent = Intent(this, AudioListActivity::class.java)
            startActivity(intent)
        }
        di.dismiss()
        // Finishing removes this page, so Back does not return to the blocked screen.
        finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        showContent(intent)
    }

    override fun isPinLockable(): Boolean = false
}
