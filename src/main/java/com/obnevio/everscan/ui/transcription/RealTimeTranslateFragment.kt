/*
 * Shows a translation screen by adding one child TranslateFragment, passing it the material from
 * this fragment's own arguments and a mode picked from that material's content: PREVIEW when the
 * content parses as a TranslateContent with non-empty inner content, OFFLINE otherwise. The back
 * key and the close action both finish the activity through handleClose.
 */
package com.obnevio.everscan.ui.transcription

import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.evernote.ui.EvernoteFragment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obnevio.R
import com.obnevio.everscan.ui.translate.TranslateFragment
import com.obnevio.library.bean.Material
import com.obnevio.library.bean.TranslateContent
import logging3.Timber as b_2

class RealTimeTranslateFragment : EvernoteFragment() {

    override fun getToolbarTitle(): String {
        return getString(R.string.real_time_recording_offline_title)
    }

    override fun getFragmentName(): String {
        return ""
    }

    override fun getDialogId(): Int {
        return 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_real_time_translate, container, false)
        val toolbar = view.findViewById<View>(R.id.toolbar) as Toolbar
        setupToolbar(toolbar)

        // requireArguments throws when there are no arguments, and the cast fails unless key_data
        // holds a Material.
        val material = requireArguments().getSerializable("key_data") as Material
        // If the tagged child already exists, for instance one restored after the view was
        // recreated, no second copy is added.
        if (childFragmentManager.findFragmentByTag("EVERNOTE_TRANSLATE_FRAGMENT") != null) return view
        val transaction = childFragmentManager.beginTransaction()

        // Falls back to offline mode when the material holds no parsable, non-empty translation
        val type = runCatching {
            // Any exception here, such as null content, bad JSON or a null parse result, falls
            // back to OFFLINE; an empty inner content fails require and does the same.
            val translateContent =
                Gson().fromJson<TranslateContent>(material.content!!,
                    object : TypeToken<TranslateContent>() {}.type)
            require(translateContent.content!!.isNotEmpty())
            TranslateFragment.Type.PREVIEW
        }.getOrElse { TranslateFragment.Type.OFFLINE }

        val fragment: Fragment = TranslateFragment()
        val bundle = Bundle()
        bundle.putSerializable("key_data", material)
        bundle.putSerializable("key_type", type)
        bundle.putString("key_lang", null)
        fragment.arguments = bundle
        transaction.add(R.id.container, fragment, "EVERNOTE_TRANSLATE_FRAGMENT")
        // Commits even after state has been saved, so the add can be lost on a later restore.
        transaction.commitAllowingStateLoss()
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Only the back key is consumed; every other key returns false.
     */
    override fun handleKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleClose()
            return true
        }

        return false
    }

    override fun handleClose() {
        if (b_2.isLoggable(Log.DEBUG, null)) {
            b_2.log(Log.DEBUG, null, null, "[SCAN_PEN] - RealTimeTranslateFragment onHomeIconClicked ")
        }
        finishActivity()
    }

    companion object {
    }
}
