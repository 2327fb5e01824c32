/*
 * Group view holder that wraps the given view and exposes it.
 */
package com.evernote.ui

import android.view.View
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder

class FooterGroupViewHolder(val view: View) : GroupViewHolder(view)
