/*
 * Renders a WorkInfo as its tags joined with commas, for log lines.
 */
package com.obnevio.localreminder.handler

import androidx.work.WorkInfo

internal object WorkInfoTagFormatter : (WorkInfo) -> CharSequence {
    override fun invoke(workInfo: WorkInfo): CharSequence {
        return workInfo.tags.joinToString()
    }
}
