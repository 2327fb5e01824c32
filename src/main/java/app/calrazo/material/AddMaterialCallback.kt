/*
 * Reports how a material import ended: the saved Material, or an error message.
 */
package app.calrazo.material

import com.obnevio.library.bean.Material

interface AddMaterialCallback {
    fun onSuccess(result: Material)
    fun onError(message: String?)
}
