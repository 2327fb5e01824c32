/*
 * Shows a full-width dialog pinned to the bottom of the screen with two publish choices and a
 * cancel button. Each choice starts EverHubNotebookActivity with an Int "type" extra (0 for
 * original, 1 for clipper), logs a "discover"/"edit" event and dismisses the dialog. Cancel only
 * dismisses. The companion's static methods forward to the same private handlers the click
 * listeners use, so both paths behave alike.
 */
package com.obnevio.everhub.fragment

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.evernote.client.tracker.Tracker
import com.obnevio.R
import com.obnevio.everhub.EverHubNotebookActivity
import kotlinx.android.synthetic.main.dialog_ever_hub_publish_options.*
import app.sync.SyncUtils

class EverHubPublishOptionsFragment : DialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate because setStyle must come before the dialog is created.
        setStyle(STYLE_NORMAL, R.style.public_notebook_dialog_style)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_ever_hub_publish_options, container)
        return view
    }

    /**
     * The dialog's window exists by onStart, so its layout is set here: full width, height fitted
     * to the content, gravity at the bottom. A null dialog or window leaves the default layout.
     */
    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        val params = window?.attributes
        if (params != null) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            params.gravity = Gravity.BOTTOM
            window?.attributes = params
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        cancelTv.setOnClickListener { dismiss() }
        noteTv.setOnClickListener {
            openOriginalPublish(it)
        }
        clipNoteTv.setOnClickListener {
            openClipperPublish(it)
        }
    }

    private fun openOriginalPublish(view: View) {
        // 填充原创内容页面
        requireContext().run {
            // Both options start the same activity and differ only in the "type" extra it
            // receives.
            val intent = Intent(this, EverHubNotebookActivity::class.java)
            intent.putExtra("type", 0)
            startActivity(intent)
            // The event is logged and the dialog dismissed only after startActivity returns.
            // requireContext is read first, while the fragment is still attached.
            trackPublishClick("original_publish")
            dismiss()
        }
    }

    private fun openClipperPublish(view: View) {
        // 填充收藏页面
        requireContext().run {
            val intent = Intent(this, EverHubNotebookActivity::class.java)
            intent.putExtra("type", 1)
            startActivity(intent)
            trackPublishClick("clipper_publish")
            dismiss()
        }
    }

    /**
     * Each event carries the user id under "userid", added by SyncUtils, with the option name as
     * the action.
     */
    private fun trackPublishClick(action: String) {
        val map = HashMap<String, String>()
        SyncUtils.putUserId(map, "userid")
        Tracker.trackEvent("discover", "edit", action, null, map)
    }

    companion object {
        const val defaultFlag: Int = 0x00000000

        /** The clipper publish option's click, as the fragment's own listener handles it. */
        @JvmStatic
        fun openClipperPublish(fragment: EverHubPublishOptionsFragment, view: View) = fragment.openClipperPublish(view)

        /** The original publish option's click, as the fragment's own listener handles it. */
        @JvmStatic
        fun openOriginalPublish(fragment: EverHubPublishOptionsFragment, view: View) = fragment.openOriginalPublish(view)
    }
}
