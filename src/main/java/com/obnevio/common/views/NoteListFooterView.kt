/*
 * Inflates view_notelist_footer into this LinearLayout. All three constructors do the same, so a
 * footer built in code or from XML gets the same children attached directly to this view.
 */
package com.obnevio.common.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.obnevio.R
import org.jetbrains.anko.AnkoLogger

class NoteListFooterView : LinearLayout, AnkoLogger {
    constructor(context: Context, attrs: AttributeSet?, r: Int) : super(context, attrs, r) {
        LayoutInflater.from(context).inflate(R.layout.view_notelist_footer, this, true)
    }

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.view_notelist_footer, this, true)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_notelist_footer, this, true)
    }
}
