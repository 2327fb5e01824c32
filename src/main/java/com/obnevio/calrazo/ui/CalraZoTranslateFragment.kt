/*
 * Shows one Material's translation inside a child fragment. onCreate reads the material from the
 * arguments, onCreateView inflates the layout and toolbar, and onViewCreated adds one child to the
 * container. The child is CalraZoPlusTranslateFragment when
 * TranslateManager.isCalraZoPlus(material) holds, and TranslateFragment otherwise. Both children
 * get the same material, a computed type and a null language. The type comes from parsing
 * material.content as a JSON TranslateContent: PREVIEW if its inner content has entries, and
 * OFFLINE if it is empty, missing or fails to parse.
 */
package com.obnevio.calrazo.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import app.util2.DateUtils2
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obnevio.R
import com.obnevio.everscan.ui.translate.TranslateFragment
import com.obnevio.library.TranslateManager
import com.obnevio.library.bean.Material
import com.obnevio.library.bean.TranslateContent

class CalraZoTranslateFragment : CalraZoBaseFragment() {

    /**
     * Set only in onCreate from the "key_data" argument, so reading it before onCreate throws
     * UninitializedPropertyAccessException.
     */
    lateinit var material: Material

    override fun getToolbarTitle(): String = getString(R.string.real_time_recording_offline_title)

    override fun onPrepareToolbarMenu(menu: Menu) {
        menu?.findItem(R.id.menu_search)?.isVisible = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if the fragment was created without arguments, and the cast
        // throws if "key_data" is missing or is not a Material.
        material = requireArguments().getSerializable("key_data") as Material
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.calrazo_translate_fragment, container, false).also {
            setupToolbar(it?.findViewById<View>(R.id.toolbar) as Toolbar)
            toolbar?.setTitleTextColor(resources.getColor(R.color.yxcommon_day_333333));
            it.setOnClickListener(CalraZoTranslateClickListener.INSTANCE)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // After recreation, the child fragment manager restores the earlier child itself, so
        // returning here stops a second fragment from being stacked into the same container.
        if (childFragmentManager.findFragmentById(R.id.calrazo_translate_container) != null) return
        val fragmentTransaction = childFragmentManager.beginTransaction()
        // The type is computed once, before the branch, so either child receives the same value.
        val translateType = addTranslateFragment()
        val fragment: Fragment = if (TranslateManager.isCalraZoPlus(material)) {
            CalraZoPlusTranslateFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("key_data", this@CalraZoTranslateFragment.material)
                    putSerializable("key_type", translateType)
                    putString("key_lang", null)
                }
            }
        } else {
            TranslateFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("key_data", this@CalraZoTranslateFragment.material)
                    putSerializable("key_type", translateType)
                    putString("key_lang", null)
                }
            }
        }
        fragmentTransaction.add(R.id.calrazo_translate_container, fragment)
        // The commit does not throw if the host's state is already saved, but the add can then be
        // lost on restore.
        fragmentTransaction.commitAllowingStateLoss()
    }

    /**
     * Adds nothing; it only decides and returns the type. It never throws, because every failure
     * maps to OFFLINE.
     */
    private fun addTranslateFragment(): TranslateFragment.Type {
        return try {
            val content = material.content?.let {
                Gson().fromJson<TranslateContent>(
                        it,
                        object : TypeToken<TranslateContent>() {}.type
                )
            }
            val translateContent = content?.content
            // For example, content {"content":[]} yields an empty collection and gives OFFLINE,
            // and a null material.content gives a null result, which is also OFFLINE.
            val translateType = if (translateContent.isNullOrEmpty()) {
                TranslateFragment.Type.OFFLINE
            } else {
                TranslateFragment.Type.PREVIEW
            }
            DateUtils2.logD("addTranslateFragment contentSize:${translateContent?.size},type:${translateType.name},transferType:${material.transferType}")
            translateType
        } catch (throwable: Throwable) {
            DateUtils2.log("addTranslateFragment", throwable)
            TranslateFragment.Type.OFFLINE
        }
    }
}
