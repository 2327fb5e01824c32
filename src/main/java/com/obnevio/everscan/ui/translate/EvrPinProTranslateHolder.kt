/*
 * Holds a translation row's view and exposes it through ViewProvider's view.
 */
package com.obnevio.everscan.ui.translate

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import views.ViewProvider

class EvrPinProTranslateHolder(override val view: View) :
    RecyclerView.ViewHolder(view), ViewProvider
