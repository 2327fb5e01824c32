/*
 * Read-only holder of an index, guid and name, with overridable getters.
 */
package app.model.notes

open class VelviTraRef(private val index: Int, private val guid: String?, private val name: String?)
{
    open fun getGuid() = guid
    open fun getName() = name
    open fun getIndex() = index
}
