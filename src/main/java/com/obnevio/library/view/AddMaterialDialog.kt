/*
 * Builds a bottom sheet listing ways to add material, one row per handled ImportSource with an
 * icon and a localized title. All setup runs in the init block at construction: it records a page
 * view, inflates the layout, fills a SimpleAdapter and hands row clicks to
 * AddMaterialItemClickListener along with the caller's OnMaterialItemClickListener. onCreate runs
 * later, when the dialog is first created for display, and only clears the system bar colors.
 */
package com.obnevio.library.view

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ListView
import android.widget.SimpleAdapter
import com.evernote.client.tracker.Tracker
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.obnevio.R
import library.constants.ImportSource
import app.material.dialog.AddMaterialItemClickListener

class AddMaterialDialog(
        context: Activity,
        private val itemClickListener: OnMaterialItemClickListener
) : BottomSheetDialog(context, R.style.Add_Material_Dialog) {
    companion object {
        const val DEFAULT_STATE = 0
    }

    /**
     * Runs after init has already built the content; if window is null nothing changes.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.apply {
            setStatusBarColor(Color.TRANSPARENT)
            setNavigationBarColor(Color.TRANSPARENT)
        }
    }

    init {
        // Recorded once per constructed dialog, not on each later showing of the same instance.
        Tracker.trackPageView("add_material")
        setContentView(R.layout.library_add_dialog)
        setCanceledOnTouchOutside(true)

        // prepare adapter
        val initData = ArrayList<HashMap<String, Any>>(ImportSource.values().size)
        // values() yields entries in ordinal order, so inserting at iz.ordinal appends to the end
        // and keeps a row's position equal to its source's ordinal while every earlier entry has a
        // row; the else branch adds no row.
        for (iz in ImportSource.values()) when (iz) {

            ImportSource.IMPORT_WECHAT -> HashMap<String, Any>().apply {
                put("icon", R.drawable.ic_vd_library_bottom_sheet_wechat)
                put("title", context.getString(R.string.library_add_import_wechat))
                initData.add(iz.ordinal, this)
            }

            ImportSource.TAKE_VIDEO -> HashMap<String, Any>().apply {
                put("icon", R.drawable.ic_vd_library_bottom_sheet_video)
                put("title", context.getString(R.string.library_add_take_video))
                initData.add(iz.ordinal, this)
            }

            ImportSource.TAKE_PHOTO -> HashMap<String, Any>().apply {
                put("icon", R.drawable.vd_library_bottom_sheet_camera)
                put("title", context.getString(R.string.library_add_take_photo))
                initData.add(iz.ordinal, this)
            }

            ImportSource.ATTACH_PHOTO -> HashMap<String, Any>().apply {
                put("icon", R.drawable.vd_library_bottom_sheet_photos)
                put("title", context.getString(R.string.library_add_from_photos))
                initData.add(iz.ordinal, this)
            }

            ImportSource.RECORD_AUDIO -> HashMap<String, Any>().apply {
                put("icon", R.drawable.vd_library_bottom_sheet_audiorec)
                put("title", context.getString(R.string.library_add_record_audio))
                initData.add(iz.ordinal, this)
            }

            ImportSource.ATTACH_FILE -> HashMap<String, Any>().apply {
                put("icon", R.drawable.vd_library_bottom_sheet_file)
                put("title", context.getString(R.string.library_add_from_files))
                initData.add(iz.ordinal, this)
            }

            else -> {}
        }

        // Binds by key order, "icon" to R.id.icon and "title" to R.id.title; SimpleAdapter sets an
        // Integer on an image view as a resource id and a String on a text view as its text.
        SimpleAdapter(
                context,
                initData,
                R.layout.library_add_item,
                arrayOf(
                        "icon",
                        "title"),
                intArrayOf(
                        R.id.icon,
                        R.id.title)).let {
            // The !! makes construction throw if the inflated layout lacks bottom_sheet_list.
            delegate.findViewById<ListView>(R.id.bottom_sheet_list)!!.run {
                adapter = it
                onItemClickListener = AddMaterialItemClickListener(
                        itemClickListener,
                        this@AddMaterialDialog)
            }
        }
    }

    /**
     * Callback for the caller, carrying the tapped row's view and the chosen ImportSource.
     */
    interface OnMaterialItemClickListener {
        fun onMaterialSelected(view: View, source: ImportSource)
    }
}
