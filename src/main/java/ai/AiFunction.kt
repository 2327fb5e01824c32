/*
 * Maps each AI feature constant to the string value carried in its value property.
 */
package ai

enum class AiFunction(val value: String) {

    YXBJ_AI_WRITING("AI_YXBJ_Writing"),
    YXBJ_AI_LIST("AI_YXBJ_List"),
    YXBJ_AI_OUTLINE("AI_YXBJ_Outline"),
    YXBJ_AI_CHATPDF("AI_YXBJ_chatPDF"),
    YXBJ_AI_TIDY_UP("AI_YXBJ_tidyUp"),
    AI_Talk_To_My_Note("AI_Talk_To_My_Note")
}
