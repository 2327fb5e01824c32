/*
 * Holds a course view in a recommend module, with no binding.
 */
package com.obnevio.discoveryinxiang.ui.item

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class RecommendModuleCourseHolder(itemHolder: View) : RecyclerView.ViewHolder(itemHolder)
