/*
 * Click handler that passes the clicked view and its material to
 * MyLibraryFragment.showMaterialMoreMenu.
 */
package com.obnevio.library

import android.view.View
import com.obnevio.library.bean.Material

class MaterialViewClickListener(
        private val fragment: MyLibraryFragment,
        private val material: Material
) : View.OnClickListener {

    override fun onClick(view: View) {
        MyLibraryFragment.showMaterialMoreMenu(fragment, view, material)
    }
}
