/*
 * Lists each kind of personal information on the detail screen. Each item pairs a title with
 * purpose and scene string resources and an optional server-side info type. Items that share a
 * purpose reuse the same strings, as the three profile items do. showsContent leaves out three
 * items by name. showsStatistics depends only on whether statisticsType is set.
 */
package com.obnevio.personalinfo

import androidx.annotation.StringRes
import com.obnevio.R

enum class PersonalInfoItem(
    @StringRes val title: Int,
    val statisticsType: UserInfoType?,
    @StringRes val purpose: Int,
    @StringRes val scene: Int,
) {
    AVATAR(
        R.string.personal_info_avatar, UserInfoType.AVATAR_URL, R.string.personal_info_purpose_profile,
        R.string.personal_info_scene_profile,
    ),
    NICKNAME(
        R.string.personal_info_nickname, UserInfoType.NICK_NAME, R.string.personal_info_purpose_profile,
        R.string.personal_info_scene_profile,
    ),
    INTRODUCTION(
        R.string.personal_info_introduction, UserInfoType.INTRODUCTION, R.string.personal_info_purpose_profile,
        R.string.personal_info_scene_profile,
    ),
    PHONE(
        R.string.personal_info_phone, null, R.string.personal_info_purpose_account,
        R.string.personal_info_scene_account,
    ),
    EMAIL(
        R.string.personal_info_email, null, R.string.personal_info_purpose_account,
        R.string.personal_info_scene_account,
    ),
    LOCATION(
        R.string.personal_info_location, UserInfoType.LOCATION, R.string.personal_info_purpose_location,
        R.string.personal_info_scene_location,
    ),
    NOTE_CONTENT(
        R.string.personal_info_note_content, null, R.string.personal_info_purpose_note,
        R.string.personal_info_scene_note,
    ),
    LOGGED_DEVICES(
        R.string.personal_info_logged_devices, null, R.string.personal_info_purpose_logged_devices,
        R.string.personal_info_scene_logged_devices,
    ),
    /**
     * ANDROID_ID and OAID share the same current-device purpose and scene strings.
     */
    ANDROID_ID(
        R.string.personal_info_android_id, null, R.string.personal_info_purpose_current_device,
        R.string.personal_info_scene_current_device,
    ),
    OAID(
        R.string.personal_info_oaid, null, R.string.personal_info_purpose_current_device,
        R.string.personal_info_scene_current_device,
    ),
    BLUETOOTH_MAC(
        R.string.personal_info_bluetooth_mac, null, R.string.personal_info_purpose_bluetooth,
        R.string.personal_info_scene_bluetooth,
    );

    /**
     * True for eight of the eleven items. It is false for NOTE_CONTENT, LOCATION and
     * BLUETOOTH_MAC, so LOCATION has statistics but no content.
     */
    val showsContent: Boolean
        get() = this != NOTE_CONTENT && this != LOCATION && this != BLUETOOTH_MAC

    // Only items backed by a server-side info type have modification statistics.
    val showsStatistics: Boolean
        get() = statisticsType != null
}
