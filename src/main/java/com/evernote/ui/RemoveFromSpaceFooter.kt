/*
 * Group entry built with empty strings, no child notebooks and a null last argument, which carries
 * the click listener passed to it.
 */
package com.evernote.ui

import android.view.View

class RemoveFromSpaceFooter(val listener: View.OnClickListener) : ExpandableNotebookItem("", "", listOf<NotebookItem>(), null)
