/*
 * Shows a toolbar screen for one Material and embeds a CalraZoProOfflineTranslateFragment in its
 * container, choosing PREVIEW or OFFLINE mode from the material's stored JSON. The material comes
 * from arguments on first creation and from saved state after recreation, and onSaveInstanceState
 * writes it back so recreation finds it.
 */
package com.obnevio.calrazo.ui.pro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obnevio.R
import com.obnevio.everscan.ui.SimpleEvernoteFragment
import com.obnevio.everscan.ui.translate.CalraZoProOfflineTranslateFragment
import com.obnevio.library.bean.Material
import com.obnevio.library.bean.TranslateContent
import logging3.Timber as Logger

/**
 * <p>Description: 同声传译详情页</p>
 *
 */
class SimultaneousTranslateFragment : SimpleEvernoteFragment() {

    /**
     * Set in onCreate; reading it any earlier throws UninitializedPropertyAccessException.
     */
    lateinit var material: Material

    companion object {
        const val NO_CODE = 0
    }

    override fun getToolbarTitle(): String {
        return getString(R.string.real_time_recording_offline_title)
    }

    override fun onPrepareToolbarMenu(menu: Menu) {
        menu?.findItem(R.id.menu_search)?.isVisible = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // apply returns the bundle itself, so the run branch only runs when there is no saved
        // state, which is the first creation.
        savedInstanceState?.apply {
            material = this.getSerializable("saved_instance_state_material_key") as Material
        } ?: run {
            material = requireArguments().getSerializable("key_data") as Material
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_translate_simultaneous, container, false)

        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        setupToolbar(toolbar)

        // An empty listener makes the root clickable, so taps stop here instead of reaching views
        // behind this fragment.
        view.setOnClickListener { }
        return view
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putSerializable("saved_instance_state_material_key", material)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // After recreation the child fragment manager restores the child on its own, so adding
        // another would stack a second one.
        if (childFragmentManager.findFragmentById(R.id.calrazo_translate_container) != null) return

        val ft = childFragmentManager.beginTransaction()
        // Preview when the material already carries translated content, offline otherwise
        val type = runCatching {
            val content = material.extendData!!
            val transcript = Gson().fromJson<TranslateContent>(content, object : TypeToken<TranslateContent>() {}.type)
            require(transcript.content!!.isNotEmpty())

            CalraZoProOfflineTranslateFragment.Type.PREVIEW
        }.getOrDefault(CalraZoProOfflineTranslateFragment.Type.OFFLINE)

        if (Logger.isLoggable(4, null)) {
            Logger.logWithoutTag(4, null, null, "[EVER_PIN] -  translate type:$type")
        }

        ft.add(
                R.id.calrazo_translate_container, CalraZoProOfflineTranslateFragment().apply {
            arguments = Bundle().apply {
                putSerializable("key_data", material)
                putSerializable("key_type", type)
                // The language is passed as an explicit null.
                putString("key_lang", null)
            }
        })

        // commitAllowingStateLoss lets the add go through even after state was saved, at the cost
        // of the change being lost if the host is then destroyed.
        ft.commitAllowingStateLoss()
    }
}
