/*
 * On bind, this header icon hands the tv_red_dot text view to the task-count binding, passing that
 * same view as both arguments.
 */
package com.obnevio.home.view.headericon

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.obnevio.R
import com.obnevio.task.builtin.bindTaskCountViews

class RedDotIcon : HeaderIcon() {
    fun bindRedDot(view: View){

        bindTaskCountViews(view.findViewById<AppCompatTextView>(R.id.tv_red_dot), view.findViewById<AppCompatTextView>(R.id.tv_red_dot))
    }

    override fun bindData(view: View, data: Any?) {
        bindRedDot(view)
    }


}
