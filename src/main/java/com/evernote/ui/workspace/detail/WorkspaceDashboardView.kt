/*
 * Marks the dashboard view as an MVI view whose UI events are untyped.
 */
package com.evernote.ui.workspace.detail

import com.evernote.ui.MviView

interface WorkspaceDashboardView : MviView<Any>
