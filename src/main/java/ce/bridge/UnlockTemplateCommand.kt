/*
 * Template id and status, written by Gson under the keys templateId and status.
 */
package ce.bridge

import com.google.gson.annotations.SerializedName

data class UnlockTemplateCommand(
    @SerializedName("templateId") val templateId: Int?,
    @SerializedName("status") val status: String?)
