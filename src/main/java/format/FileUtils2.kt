package format

/**
 * The syntax of a saved search's query (SavedSearch.format): the search grammar that users type,
 * or the service's s-expression form.
 */
enum class FileUtils2 {
    USER,
    SEXP
}
