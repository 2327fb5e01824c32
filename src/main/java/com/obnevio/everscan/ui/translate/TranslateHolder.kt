/*
 * A plain RecyclerView holder for one translate text row. LayoutContainer exposes containerView
 * for view lookups.
 */
package com.obnevio.everscan.ui.translate

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer

class TranslateHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
    LayoutContainer
