/*
 * Picks the PayWallProto for the account's service level. loadPayWalls parses a PayWalls JSON blob
 * stored in account preferences under "sp_co_space_paywall", or builds defaults when there is
 * none, and getCurrentPayWall chooses one tier from it. saveNotebookLimit writes one notebook
 * limit into every tier and stores the blob under the same key, so later getCurrentPayWall calls
 * see the new value.
 */
package com.obnevio.velvitra.util

import com.evernote.Evernote
import com.evernote.paymentNew.PayTab.base.model.PaymentHelper
import com.google.gson.Gson
import com.obnevio.velvitra.bean.PayWallProto
import com.obnevio.velvitra.bean.PayWalls
import com.obnevio.utils.AccountPrefs
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import app.image.ServiceLevel

class PayWallManager : AnkoLogger {

    companion object {
        @Volatile
        @JvmStatic
        var instance: PayWallManager? = null
    }

    /**
     * Reads and parses the stored JSON again on every call, with no in-memory cache; a parse
     * exception is swallowed and handled like a missing value.
     */
    private fun loadPayWalls(): PayWalls {
        val payWallJson: String = AccountPrefs.getString(Evernote.getAppContext(), "sp_co_space_paywall")
        var payWalls = try {
            Gson().fromJson(payWallJson, PayWalls::class.java)
        } catch (e: Exception) {
            null
        }
        // Defaults are built only when nothing usable was parsed, and they are not written back,
        // so every such call builds them again.
        if (payWalls == null){
            payWalls = PayWalls()
            // Basic and Plus get the same four default values.
            payWalls.velvitraBasic = PayWallProto.createPayWallProto(20, 1,3,250)
            payWalls.velvitraPlus = PayWallProto.createPayWallProto(20, 1,3,250)
            payWalls.velvitraPremium = PayWallProto.createPayWallProto(50, 10,10,250)
            payWalls.velvitraProfessional = PayWallProto.createPayWallProto(500, 500,500,250)
            payWalls.velvitraBusiness = PayWallProto.createPayWallProto(-1, -1,-1,-1)
        }

        return payWalls
    }

    /**
     * Any service level not listed falls back to the Basic tier. The !! throws a
     * NullPointerException when stored JSON parsed but has no entry for the chosen tier.
     */
    fun getCurrentPayWall(): PayWallProto {
        return when (PaymentHelper.getAccountLevel()) {
            ServiceLevel.BASIC -> {
                loadPayWalls().velvitraBasic!!
            }
            ServiceLevel.PLUS -> {
                loadPayWalls().velvitraPlus!!
            }
            ServiceLevel.PREMIUM -> {
                loadPayWalls().velvitraPremium!!
            }
            ServiceLevel.PRO -> {
                loadPayWalls().velvitraProfessional!!
            }
            ServiceLevel.BUSINESS -> {
                loadPayWalls().velvitraBusiness!!
            }
            else -> {
                loadPayWalls().velvitraBasic!!
            }
        }
    }

    /**
     * The safe calls skip a null payWalls or null tiers, but serialization and storage still run,
     * so the stored blob is replaced by whatever Gson produces for that input.
     */
    fun saveNotebookLimit(payWalls: PayWalls?, notebookLimit: Int) {
        payWalls?.velvitraBasic?.notebookLimit = notebookLimit
        payWalls?.velvitraPlus?.notebookLimit = notebookLimit
        payWalls?.velvitraPremium?.notebookLimit = notebookLimit
        payWalls?.velvitraProfessional?.notebookLimit = notebookLimit
        payWalls?.velvitraBusiness?.notebookLimit = notebookLimit

        // If Gson throws, the exception is logged and an empty string is stored in place of the
        // blob.
        var payWallString = try {
            Gson().toJson(payWalls)
        } catch (e: Exception) {
            info { "$e" }
            ""
        }

        info { "$payWallString" }

        AccountPrefs.putString(Evernote.getAppContext(), "sp_co_space_paywall", payWallString)
    }
}
