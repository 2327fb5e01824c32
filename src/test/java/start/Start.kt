package start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The host's start: Robolectric creates the application from the manifest and launches the launcher activity, or the
 * activity named by -Dactivity=<class> with the extras of -Dextras=key=value;key:int=1;key:long=2;key:boolean=true,
 * then writes what the window shows to target/start/<Activity>.png and the view tree (ids, classes, texts) to
 * target/start/<Activity>.txt. Run: mvn -B test -Dtest=Start [-Dactivity=...] [-Dextras=...]
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
class Start {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val name = System.getProperty("activity").orEmpty()
        val intent = if (name.isEmpty()) {
            app.packageManager.getLaunchIntentForPackage(app.packageName) ?: error("the manifest names no launcher activity")
        } else {
            Intent(Intent.ACTION_MAIN).setClassName(app, name)
        }
        System.getProperty("extras").orEmpty().split(';').filter { it.contains('=') }.forEach { pair ->
            val (key, value) = pair.split('=', limit = 2)
            when (key.substringAfter(':', "")) {
                "int" -> intent.putExtra(key.substringBefore(':'), value.toInt())
                "long" -> intent.putExtra(key.substringBefore(':'), value.toLong())
                "boolean" -> intent.putExtra(key.substringBefore(':'), value.toBoolean())
                else -> intent.putExtra(key, value)
            }
        }
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<out Activity>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val root = activity.window.decorView
        val out = File("target/start").apply { mkdirs() }
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File(out, "${type.simpleName}.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        File(out, "${type.simpleName}.txt").writeText(buildString { describe(root, 0) })
        println("start: ${type.name} shown; see target/start/${type.simpleName}.png and .txt")
    }

    private fun StringBuilder.describe(view: View, depth: Int) {
        if (view.visibility != View.VISIBLE) return
        append("  ".repeat(depth)).append(view.javaClass.name)
        if (view.id != View.NO_ID) {
            append(" #").append(runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault(view.id.toString()))
        }
        if (view is TextView && view.text.isNotEmpty()) append(" \"").append(view.text).append('"')
        append('\n')
        if (view is ViewGroup) for (i in 0 until view.childCount) describe(view.getChildAt(i), depth + 1)
    }
}
