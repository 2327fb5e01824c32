/*
 * Holds the fragment and an optional TranscribeCallback for transcription controllers, and decides
 * whether the current note may be transcribed. canTranscribe passes only for a NewNoteFragment
 * that is attached and has note metadata. A space note needs the OWNER role, and a personal note
 * must be owned by the user. On refusal the callback shows the matching permission tip. Subclasses
 * set the callback first, then call canTranscribe before starting any work.
 */
package com.obnevio.audiotranscribe.controller

import com.evernote.ui.EvernoteFragment
import com.evernote.ui.NewNoteFragment
import com.obnevio.R
import space.SpaceRole
import transcribe.TranscribeCallback

/**
 * 听写功能控制类
 */
abstract class BaseTranscribeController(private val fragment: EvernoteFragment) {
    internal var callback: TranscribeCallback? = null

    /**
     * 获取Fragment
     */
    open fun getFragment(): EvernoteFragment {
        return fragment
    }

    protected fun getCallback(): TranscribeCallback? {
        return callback
    }

    /**
     * 是否有权限听写
     */
    protected open fun canTranscribe(): Boolean {
        if (getFragment() is NewNoteFragment<*>) {
            val noteFragment = getFragment() as NewNoteFragment<*>
            if (noteFragment.isDetached || noteFragment.noteMeta == null) {
                return false
            }

            return if (noteFragment.noteMeta?.isSpaceNote == true) {
                // 空间笔记
                if (noteFragment.getSpaceRole() == SpaceRole.OWNER.role) {
                    true
                } else {
                    callback?.showPermissionTip(getFragment().getString(R.string.only_owner_of_space_can_transcribe))
                    false
                }
            } else {
                // 个人笔记
                if (noteFragment.noteMeta?.isOwnedByUser() == true) {
                    true
                } else {
                    callback?.showPermissionTip(getFragment().getString(R.string.only_owner_of_note_can_transcribe))
                    false
                }
            }
        }
        // Any fragment that is not a NewNoteFragment is refused silently, with no tip shown.
        return false
    }

    protected fun setCallback(callback: TranscribeCallback?) {
        this.callback = callback
    }
}
