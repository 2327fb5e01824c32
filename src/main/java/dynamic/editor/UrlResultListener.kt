/*
 * A callback interface with one method that receives a resolved URL.
 */
package dynamic.editor

interface UrlResultListener {
    fun onUrlResolved(url: String)
}
