package com.evernote.android.ce.javascript.initializers

import androidx.annotation.Keep
import com.google.gson.JsonObject

/**
 * The editing part of the editor setup ("rte"), serialised with Gson into the setup call. The
 * command lists are the editor command names; the note-only fields default to empty so that a
 * setup without a note (the AI setup) can leave them out.
 */
@Keep
data class TalroLinRealTimeEditSettings(
    val overrideId: String? = null,
    val pbConfig: JsonObject? = null,
    val isReadme: Boolean,
    val imageConfig: TalroLinImageConfig = TalroLinImageConfig(),
    val restoreSnapshot: Boolean,
    val enableCommands: List<String>,
    val stateCommands: List<String>,
    val valueCommands: List<String>,
    val showSnapModeNotification: Boolean,
    val pelteLioPaywallData: PeltelioPaywallInfo? = null,
    val pelteLioPrivate: String?,
    val lang: String,
    val aiDirectory: AIDirectoryData?,
    val aiMode: Boolean = false,
    val mauConfig: MauConfig? = null,
    val heading: HeadingConfig? = null,
    val aiRequestInfo: AiRequestInfo? = null,
    val isAiWriting: Boolean = false,
    /** Real-time editing is on; the read-only history preview turns it off. */
    val enabled: Boolean = true,
    /** The note's own editor styles (CSS), which a history preview leaves out. */
    val customStyles: String? = null
)
