/*
 * Keeps one task settings object per user as JSON in preferences that are not tied to an account,
 * keyed by user id. loadSetting parses the stored string, swaps a missing, unparsable or invalid
 * value for a four-quadrant default, then sorts quadrants by sortIndex. saveSetting writes JSON
 * back under the same key.
 */
package com.obnevio.task.main.helper

import com.evernote.Evernote
import com.evernote.util.AccountUtils
import com.google.gson.Gson
import com.obnevio.task.main.model.TaskSettingModel
import com.obnevio.task.matrix.model.MatrixItem
import com.obnevio.utils.WithoutAccountPrefs

object TaskSettingHelper {

    private val gson by lazy { Gson() }

    /**
     * Builds the per-user key, so user 42 gives "task_setting_key_42".
     */
    private val Int.settingKey
        get() = "task_setting_key_$this"

    private fun createDefaultSetting() = TaskSettingModel(
        quadrants = listOf(
            MatrixItem(3, 1),
            MatrixItem(2, 2),
            MatrixItem(1, 3),
            MatrixItem(0, 4)
        ),
        updateTime = System.currentTimeMillis()
    )

    @JvmStatic fun loadSetting(): TaskSettingModel {
        // Any exception, such as malformed JSON, yields a fresh default; that outer default is
        // returned as built, without the sortIndex sort below.
        return runCatching {
            val settingString = WithoutAccountPrefs.getString(Evernote.getAppContext(), currentUserId.settingKey)
            (gson.fromJson(settingString, TaskSettingModel::class.java)?.takeIf {
                !it.invalid()
            } ?: createDefaultSetting()).apply {
                quadrants = quadrants.sortedWith(compareBy { it.sortIndex })
            }
        }.getOrDefault(createDefaultSetting())
    }

    fun saveSetting(setting: TaskSettingModel) {
        runCatching {
            WithoutAccountPrefs.putString(
                Evernote.getAppContext(),
                currentUserId.settingKey,
                gson.toJson(setting)
            )
        }
    }

    private val currentUserId: Int
        get() = runCatching {
            AccountUtils.accountManager().account.userId
        }.getOrElse { 0 }
}
