/*
 * Helpers for mind map notes that build an ENML note body, pick and store the editor mode (MIND or
 * OUTLINE) for a key, check outline permission and write logs. resolveMode and saveMode share the
 * file-level forceOutline flag, which only setForceOutline changes. Both use the modeKey store,
 * which saveMode writes and resolveMode reads as a fallback. resolveMode first checks an
 * account-scoped preference that nothing here writes.
 */
package com.obnevio.mindmap

import android.content.Context
import account.AccountType
import com.evernote.Evernote
import com.evernote.client.Account2
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.abtest.ABTestId
import com.obnevio.abtest.PlanType
import com.obnevio.utils.AccountPrefs
import com.obnevio.utils.WithoutAccountPrefs
import logging3.Timber as Logger
import pricing.permission.PermissionFlag
import com.obnevio.mindmap.MindMapMode2 as MindMapMode

/**
 * While true, resolveMode returns OUTLINE for any non-null account and also saves that choice
 * through saveMode.
 */
private var forceOutline: Boolean = false

/**
 * trimIndent drops the blank first and last lines and the shared indentation, so the XML
 * declaration starts the result; the content sits in a hidden center element.
 */
fun wrapInEnml(content: String): String {
    return """ 
             <?xml version="1.0" encoding="UTF-8" standalone="no"?>
             <!DOCTYPE en-note SYSTEM 'http://xml.evernote.com/pub/enml2.dtd'>
             <en-note>
                <center style='display:none;'>$content</center>
             </en-note>
            """.trimIndent()
}

/**
 * The body is a single root node with id 1, named with the localized untitled label for outline or
 * mind map.
 */
fun buildUntitledNote(outline: Boolean): String {
    val name = Evernote.getAppContext().getString(
        if (outline) {
            R.string.untitled_outline
        } else {
            R.string.untitled_mindmap
        }
    )
    return wrapInEnml(
        """
        {"id":"1","name":"$name"}
    """.trimIndent()
    )
}

/**
 * A null account returns MIND without saving. Otherwise the order is: forced outline, the
 * account-scoped saved int, the modeKey fallback, then the permission default. -1 means nothing is
 * stored, 0 means MIND and any other value means OUTLINE; for example, no scoped value and a
 * fallback of 0 gives MIND.
 */
fun resolveMode(context: Context, account: Account2?, key: String?): MindMapMode {
    if (account == null) {
        return MindMapMode.MIND
    }
    if (forceOutline) {
        return MindMapMode.OUTLINE.also {
            saveMode(context, account, key, it)
        }
    }

    if (key != null && hasOutlinePermission()) {
        val savedMode = AccountPrefs.getInt(
            context,
            "MindMapModeKey_$key",
            -1
        )

        if (savedMode == -1) {
            // For account id 42 and key abc, this reads "42_MindMapModeKey_abc", the value
            // saveMode writes.
            val fallbackValue = WithoutAccountPrefs.getInt(context, modeKey(key), -1)
            return if (fallbackValue != -1) {
                if (fallbackValue == 0) {
                    MindMapMode.MIND
                } else {
                    MindMapMode.OUTLINE
                }
            } else if (hasOutlinePermission()) {
                MindMapMode.OUTLINE
            } else {
                MindMapMode.MIND
            }
        } else {
            return if (savedMode == 0) {
                MindMapMode.MIND
            } else {
                MindMapMode.OUTLINE
            }
        }

    } else {
        return if (hasOutlinePermission()) {
            MindMapMode.OUTLINE
        } else {
            MindMapMode.MIND
        }
    }
}

fun isMindMapEntranceTest(): Boolean {
    return ABTestId.MINDMAP_ENTRANCE_TEST_ID.planType == PlanType.PLAN_B
}

fun hasOutlinePermission(): Boolean {
    val outlineFlag = PermissionFlag.PERMISSION_OUTLINE
    val accountType = AccountUtils.accountManager().account.accountType

    // userFlag always has the outline bit, so the masked check is true for every account type; the
    // export and notebook bits added for PRO and PREMIUM do not change the result.
    var userFlag = 0
    userFlag = userFlag or PermissionFlag.PERMISSION_OUTLINE.value
    if (accountType == AccountType.PRO || accountType == AccountType.PREMIUM) {
        userFlag = userFlag or PermissionFlag.PERMISSION_EXPORT_IMG.value
        userFlag = userFlag or PermissionFlag.PERMISSION_NOTEBOOK_DIR.value
    }
    return (userFlag and outlineFlag.value) == outlineFlag.value
}

/**
 * In offline mode nothing is logged, even at info level.
 */
fun logMindMap(msg: String) {
    if (!Evernote.isOfflineMode()) {
        // priority 4 is the info level
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "yx_bluetoothmind map log :$msg")
        }
    }
}

/**
 * Uses the account manager's current account, not the Account2 passed to resolveMode or saveMode.
 */
private fun modeKey(key: String): String {
    return AccountUtils.accountManager().account.info().accountId.toString() + "_MindMapModeKey_$key"
}

fun setForceOutline(value: Boolean) {
    forceOutline = value
}

/**
 * A null account or key saves nothing. OUTLINE is stored only when hasOutlinePermission passes,
 * and any other mode is always stored as mode.value.
 */
fun saveMode(context: Context, account: Account2?, key: String?, mode: MindMapMode) {
    if (account == null || key == null) {
        return
    } else if (hasOutlinePermission() || mode != MindMapMode.OUTLINE) {
        WithoutAccountPrefs.putInt(context, modeKey(key), mode.value)
    }
}
