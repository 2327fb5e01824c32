/*
 * Opens the offline translation screen when a material update emits. The emitted value is ignored;
 * the material is read from the holder shared with TranslateCallback at that moment, and preview
 * is turned off.
 */
package app.telmero.scheme

import android.content.Intent
import app.telmero.scheme.TelmeRoSchemeHandler.TranslateCallback
import com.obnevio.everscan.ui.translate.OfflineTranslateActivity
import com.obnevio.library.bean.Material
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref

internal class OfflineTranslateOpener(private val outer: TranslateCallback,
                                      private val material: Ref.ObjectRef<Material?>) : Consumer<Int> {
    @Throws(Exception::class)
    override fun accept(t: Int) {
        outer.context.apply {
            Intent(this, OfflineTranslateActivity::class.java).run {
                putExtra("KEY_DATA", material.element)
                putExtra("KEY_PREVIEW", false)
                startActivity(this)
            }
        }
    }

}
