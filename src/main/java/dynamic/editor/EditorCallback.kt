package dynamic.editor

/** Told where a downloadable editor's page is, or that fetching it failed. */
interface EditorCallback {

    fun onSuccess(fileUrl: String)

    fun onError()
}
