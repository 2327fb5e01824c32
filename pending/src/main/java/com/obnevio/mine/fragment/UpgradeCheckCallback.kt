package com.obnevio.mine.fragment

import com.evernote.util.ToastUtils
import com.evernote.util.UpgradeChecker
import com.obnevio.R

/**
 * Both outcomes refresh the version text and show a toast; only the order differs.
 */
class UpgradeCheckCallback(private val fragment: MineFragment) : UpgradeChecker.UpgradeCallback {
    override fun onUpgradeAvailable() {
        ToastUtils.show(R.string.new_update)
        fragment.updateVersion()

    }

    override fun onUpgradeNotAvailable() {
        fragment.updateVersion()
        ToastUtils.show(R.string.redesign_toast_no_upgrade)

    }


}
