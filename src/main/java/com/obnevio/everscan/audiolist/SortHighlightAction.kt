/*
 * Refreshes the sort menu so the option matching the model's current sort order is highlighted and
 * the other one is reset. Each SortOrder is paired with its label and check icon, both found in
 * the view held by viewRef. viewRef must be set before invoke, or the !! throws.
 */
package com.obnevio.everscan.audiolist

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.obnevio.R
import kotlin.jvm.internal.Ref

internal class SortHighlightAction(private val fragment: AudioListFragment,
                                   private val viewRef: Ref.ObjectRef<View?>) : () -> Unit {
    override fun invoke() {
        hashMapOf(AudioModel.SortOrder.ASC to Pair<TextView, ImageView>(
                viewRef.element!!.findViewById(R.id.asc_text),
                viewRef.element!!.findViewById<ImageView>(R.id.asc_select)),
                AudioModel.SortOrder.DESC to Pair<TextView, ImageView>(
                        viewRef.element!!.findViewById(R.id.desc_text),
                        viewRef.element!!.findViewById<ImageView>(R.id.desc_select))
        ).forEach {
            // A null model or sort value matches neither key, so both options are reset and the
            // sort header keeps its old text.
            if (it.key == fragment.audioModel?.sortLiveData?.value) {
                // The literal is a Long above Int.MAX_VALUE. toInt keeps its low 32 bits, giving
                // the negative ARGB Int that setTextColor takes.
                it.value.first.setTextColor(0xFF00B548.toInt())
                it.value.second.visibility = View.VISIBLE
                val sort = viewRef.element!!.findViewById<TextView>(R.id.sort)
                // Copies the selected option's label into the sort header.
                sort.text = it.value.first.text
            } else {
                it.value.first.setTextColor(0xFF666666.toInt())
                it.value.second.visibility = View.GONE
            }
        }
    }
}
