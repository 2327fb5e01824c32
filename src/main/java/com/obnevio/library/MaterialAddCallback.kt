/*
 * Reports the outcome of adding a material with a toast: an upsell message at the limit, a success
 * tip otherwise.
 */
package com.obnevio.library

import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.library.bean.Material

class MaterialAddCallback : LibraryAddCallback {
    override fun onMaterialLimitReached() {
        ToastUtils.show(R.string.material_reached_message_upsell)
    }

    override fun onMaterialAdded(material: Material) {
        ToastUtils.show(R.string.library_add_success_tips)
    }
}
