/*
 * Single-method callback that receives the chosen MaterialWrapper.
 */
package app.callback2

import com.obnevio.honorCollect.model.MaterialWrapper

interface MaterialListener {
    fun onMaterialSelected(materialWrapper: MaterialWrapper)
}
