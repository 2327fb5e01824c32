/*
 * Lists the known sub-apps, each with a source key, the package and activity to launch, a
 * display-name resource, and whether it can go back to a sub-app.
 */
package com.obnevio.subapp.model

import androidx.annotation.Keep
import com.obnevio.R

@Keep
@Suppress("unused")
enum class SubAppInfo(
    val source: String,
    val packageName: String? = null,
    val targetActivity: String? = null,
    val appNameRes: Int,
    val canBackSubApp: Boolean
) {
    /**
     * This is the only entry whose canBackSubApp is false.
     */
    YX_BJ("obnevio", "com.obnevio", "com.evernote.ui.HomeActivity", R.string.app_name, false),
    EVER_TASK(
        "evertask",
        "com.obnevio.evertask",
        "com.evernote.ui.HomeActivity",
        R.string.subapp_name_evertask,
        true
    ),
    VOICE_NOTE(
        "voicenote",
        "com.obnevio.voicenote",
        "com.evernote.ui.HomeActivity",
        R.string.subapp_name_voicenote,
        true
    ),
    GALAXY(
        "galaxy",
        "com.everhub.galaxy",
        "com.evernote.ui.HomeActivity",
        R.string.subapp_name_galaxy,
        true
    )
}
