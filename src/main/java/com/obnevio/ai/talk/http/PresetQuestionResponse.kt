/*
 * Preset-question response whose helpers sort each question by exact string matches on positions,
 * condition and category.
 */
package com.obnevio.ai.talk.http

import androidx.annotation.Keep

@Keep
data class PresetQuestionResponse(
    val data: PresetQuestionResponse.Data?,
    val status: Status

) {
    /**
     * Only an exact 200 counts; data and presetQuestions can still be null on success.
     */
    fun success(): Boolean {
        return status.code == 200
    }

    @Keep
    data class Data(
        val presetQuestions: List<PresetQuestion>?
    )

    @Keep
    data class PresetQuestion(
        val questionId: String,
        val text: String,
        val positions: List<String>,
        val condition: String,
        val category: String
    ){
        /**
         * The match is case-sensitive, so "input" would not count.
         */
        fun isInput() = positions.contains("INPUT")

        /**
         * Exact comparison, so a question cannot also pass isUsersWithoutNotes.
         */
        fun isUsersWithOrWithoutNotes() = condition == "USERS_WITH_OR_WITHOUT_NOTES"

        fun isUsersWithoutNotes() = condition == "USERS_WITHOUT_NOTES"

        /**
         * Checks category, while isWelcome checks positions, so the two can differ.
         */
        fun isWelcomQuestion() = category == "WELCOME_QUESTION"

        fun isWelcome() = positions.contains("WELCOME")
    }
}
