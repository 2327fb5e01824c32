/*
 * Holds one tag row's view, exposes it as ViewProvider.view, and writes a tag string into its
 * R.id.text TextView.
 */
package com.obnevio.everscan.ui.translate

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R
import views.ViewProvider

class TranslateTagHolder(private val root: View) : RecyclerView.ViewHolder(root), ViewProvider {

    override val view: View get() {
        return root
    }

    fun setTagText(text: String) {
        root.findViewById<TextView>(R.id.text).text = text
    }
}
