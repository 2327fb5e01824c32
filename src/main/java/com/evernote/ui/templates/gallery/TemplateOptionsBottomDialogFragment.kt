/*
 * Shows template options in a bottom sheet and reports the chosen one to the parent fragment.
 * onCreate reads the correlation id and option array from the arguments. onViewCreated attaches a
 * RecyclerView with a lazily built adapter, and onStart opens the sheet fully expanded. Tapping a
 * row forwards the option together with the correlation id, then closes the sheet.
 */
package com.evernote.ui.templates.gallery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.ce.binding.OptionsPopupOption
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.obnevio.R

class TemplateOptionsBottomDialogFragment : BottomSheetDialogFragment() {

    private lateinit var correlationId: String
    private lateinit var options: Array<OptionsPopupOption>

    // Subviews already looked up, keyed by id
    val views = mutableMapOf<Int, View>()

    /**
     * Built on first access, which happens in onViewCreated, after onCreate has set options and
     * correlationId. Touching it earlier would throw on the uninitialised lateinit fields.
     */
    private val adapter by lazy {
        TemplateOptionsBottomSheetAdapter(options) { template ->
            (parentFragment as? OptionsPopupListener)?.onOptionSelected(correlationId, template)
            // The sheet is dismissed even if the parent does not implement OptionsPopupListener.
            dismiss()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing arguments bundle, correlation id or options array throws here.
        correlationId = arguments!!.getString("SI_CORRELATION_ID_KEY")!!
        options = arguments!!.getParcelableArray("SI_OPTIONS_KEY") as Array<OptionsPopupOption>
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            inflater.inflate(R.layout.template_options_layout, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears cached subviews so a recreated view is looked up afresh rather than reusing views
        // from the destroyed one.
        views.clear()
    }

    override fun onStart() {
        super.onStart()

        (view?.parent as? View)?.let { parentView ->
            val defaultBehaviour = BottomSheetBehavior.from(parentView)
            // The sheet opens at full height. The callback below then treats hiding or collapsing
            // as closing the dialog.
            defaultBehaviour.state = BottomSheetBehavior.STATE_EXPANDED
            defaultBehaviour.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    when (newState) {
                        BottomSheetBehavior.STATE_HIDDEN -> dismiss()
                        BottomSheetBehavior.STATE_COLLAPSED -> dismiss()
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {}
            })
        }
    }

    /**
     * The list is fetched through the views cache, which is filled on first use. The cast throws
     * if the id is missing.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ((views[R.id.option_item_scroll_view] ?: this.view?.findViewById<View>(R.id.option_item_scroll_view)?.also { views[R.id.option_item_scroll_view] = it }) as RecyclerView).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context)
            adapter = this@TemplateOptionsBottomDialogFragment.adapter
        }
    }
}
