/*
 * Error details that Gson writes under the keys errorCode and errorMsg, so the property name
 * errorMessage never reaches the script.
 */
package ce.bridge

import com.google.gson.annotations.SerializedName

data class ApplyTemplatesFinishedErrorInfo(
        @SerializedName("errorCode")
        private val errorCode: Int? = null,
        @SerializedName("errorMsg")
        private val errorMessage: String?
)
