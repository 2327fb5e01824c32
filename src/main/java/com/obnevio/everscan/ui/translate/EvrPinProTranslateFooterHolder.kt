/*
 * Holds the footer row's view and exposes it through ViewProvider's view property.
 */
package com.obnevio.everscan.ui.translate

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import views.ViewProvider

class EvrPinProTranslateFooterHolder(override val view: View) :
    RecyclerView.ViewHolder(view), ViewProvider
