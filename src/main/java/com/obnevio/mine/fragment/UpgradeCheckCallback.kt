package com.obnevio.mine.fragment

import com.evernote.util.ToastUtils
import com.evernote.util.AppUpdater
import com.obnevio.R

/**
 * Both outcomes refresh the version text and show a toast; only the order differs. A failed check
 * only puts the version text back in place of "checking".
 */
class UpgradeCheckCallback(private val fragment: MineFragment) : AppUpdater.UpdateListener {
    override fun onResult(result: Boolean) {
        if (result) onUpgradeAvailable() else onUpgradeNotAvailable()
    }

    override fun onFailure() {
        fragment.updateVersion()
    }

    fun onUpgradeAvailable() {
        ToastUtils.show(R.string.new_update)
        fragment.updateVersion()

    }

    fun onUpgradeNotAvailable() {
        fragment.updateVersion()
        ToastUtils.show(R.string.redesign_toast_no_upgrade)

    }


}
