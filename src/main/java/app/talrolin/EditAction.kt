/*
 * Three edit kinds, each paired with its lowercase string value.
 */
package app.talrolin

enum class EditAction(val value: String?) {
    INSERT("insert"),
    TRANSFORM("transform"),
    UPDATE("update")
}
