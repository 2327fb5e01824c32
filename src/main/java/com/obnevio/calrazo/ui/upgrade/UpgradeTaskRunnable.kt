/*
 * For kind 0, unzips the File in target into the fragment's pending-unzip location, records that
 * location as the fragment's unzipped file, and then signals that it is done; other kinds do
 * nothing. It runs on whichever thread runs the Runnable.
 */
package com.obnevio.calrazo.ui.upgrade

import com.obnevio.utils.ZipUtils
import java.io.File

class UpgradeTaskRunnable(private val target: Any, private val target1: Any, private val kind: Int) : Runnable
{
    override fun run() {
        when (kind) {
            0 -> {
                val unzipFile = target as File
                val fragment = target1 as CalraZoUpgradeCenterFragment
                ZipUtils.unzip(unzipFile, CalraZoUpgradeCenterFragment.getWaitUnzipFile(fragment))
                // The location is recorded only after unzip returns, so unzipDone runs once the
                // files and the recorded path are both in place.
                CalraZoUpgradeCenterFragment.setUnZipFile(fragment, CalraZoUpgradeCenterFragment.getWaitUnzipFile(fragment))
                CalraZoUpgradeCenterFragment.unzipDone(fragment)
            }
        }
    }

}
