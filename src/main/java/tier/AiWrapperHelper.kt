/*
 * Decides per tier whether AI features are shown, using remote config flags, and builds the
 * feature rows and their titles. getFeatures supplies the fixed list of rows. buildFeatureTitle
 * turns a row's title and optional parameter resource into text with the parameter highlighted.
 * isFeatureEnabled stands apart from the other two and reads ConfigManager on every call, so a
 * changed flag is picked up at the next call.
 */
package tier

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.annotation.StringRes
import app.config2.ConfigManager
import com.obnevio.R

object AiWrapperHelper {
    /**
     * Tips 0 through 4 each read their own flag, which defaults to false when unset; any other tip
     * value passes every check and returns true, so tip 7, for example, is always enabled.
     */
    fun isFeatureEnabled(tip: Int): Boolean {
        if (tip == 1) {
            val showValue = ConfigManager.getInstance()
                .getValue("show_ai_features_tier_plus", false) as Boolean

            if (!showValue) return false
        }
        if (tip == 2) {
            val showValue = ConfigManager.getInstance()
                .getValue("show_ai_features_tier_pre", false) as Boolean

            if (!showValue) return false
        }
        if (tip == 3) {
            val showValue = ConfigManager.getInstance()
                .getValue("show_ai_features_tier_pro", false) as Boolean

            if (!showValue) return false
        }
        if (tip == 4) {
            val showValue = ConfigManager.getInstance()
                .getValue("show_ai_features_tier_super", false) as Boolean

            if (!showValue) return false
        }
        if (tip == 0) {
            val showValue = ConfigManager.getInstance()
                .getValue("show_ai_features_tier_basic", false) as Boolean

            if (!showValue) return false
        }
        return true
    }

    /**
     * Formats titleRes with the parameter string as its format argument, then colors the first
     * occurrence of that parameter text in the result; with no parameter or an empty title, the
     * builder carries no span.
     */
    fun buildFeatureTitle(
        context: Context,
        @StringRes titleRes: Int,
        @StringRes titleParamRes: Int?,
    ): SpannableStringBuilder {
        val title = if (titleParamRes == null) {
            context.getString(titleRes)
        } else {
            context.getString(titleRes, context.getString(titleParamRes))
        }

        val sb = SpannableStringBuilder(title)
        if (title.isEmpty()) return sb

        // Rows without a parameter, such as chat and file in getFeatures, end here unstyled.
        titleParamRes ?: return sb

        val paramName = context.getString(titleParamRes)
        val colorSpan = ForegroundColorSpan(Color.parseColor("#7861FF"))

        // Only the first match is colored: if the formatted title were "Get SVIP now" and the
        // parameter "SVIP", startIndex is 4 and endIndex 8. When the formatted title does not
        // contain the parameter text, indexOf gives -1 and no span is set.
        val startIndex = title.indexOf(paramName)
        val endIndex = startIndex + paramName.length

        if (startIndex > -1) {
            sb.setSpan(
                colorSpan,
                startIndex,
                endIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        return sb
    }

    /**
     * Each call builds a fresh list, so changes one caller makes to it do not reach another; the
     * list order follows the order of the adds.
     */
    fun getFeatures(): MutableList<AiWrapperFeature> {
        return mutableListOf<AiWrapperFeature>().apply {
            add(
                AiWrapperFeature(
                    R.drawable.ic_tier_ai_feature_rec,
                    R.string.tier_ai_feature_rec,
                    R.string.tier_ai_feature_rec_svip,
                    R.string.tier_ai_feature_rec_sub,
                )
            )
            add(
                AiWrapperFeature(
                    R.drawable.ic_tier_ai_feature_assist,
                    R.string.tier_ai_feature_assist,
                    R.string.tier_ai_feature_assist_pro_super,
                    R.string.tier_ai_feature_assist_sub_pre,
                )
            )
            add(
                AiWrapperFeature(
                    R.drawable.ic_tier_ai_feature_chat,
                    R.string.tier_ai_feature_chat, null,
                    R.string.tier_ai_feature_chat_sub,
                )
            )
            add(
                AiWrapperFeature(
                    R.drawable.ic_tier_ai_feature_file,
                    R.string.tier_ai_feature_file, null,
                    R.string.tier_ai_feature_file_sub,
                )
            )

            add(
                AiWrapperFeature(
                    R.drawable.ic_tier_ai_feature_mindmap,
                    R.string.tier_ai_feature_mind,
                    R.string.tier_ai_feature_mind_nodes_pro_super,
                    R.string.tier_ai_feature_mind_sub,
                )
            )
            add(
                AiWrapperFeature(
                    R.drawable.ic_tier_ai_feature_outline,
                    R.string.tier_ai_feature_outline,
                    R.string.tier_ai_feature_outline_nodes_pro_super,
                    R.string.tier_ai_feature_outline_sub,
                )
            )
            add(
                AiWrapperFeature(
                    R.drawable.ic_tier_ai_feature_todo,
                    R.string.tier_ai_feature_todo,
                    R.string.tier_ai_feature_todo_count_pro_super,
                    R.string.tier_ai_feature_todo_sub,
                )
            )
            add(
                AiWrapperFeature(
                    R.drawable.ic_tier_ai_feature_task,
                    R.string.tier_ai_feature_task,
                    R.string.tier_ai_feature_task_count_pro_super,
                    R.string.tier_ai_feature_task_sub,
                )
            )
        }
    }
}
