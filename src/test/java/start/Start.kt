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
import java.time.Duration

/**
 * The host's start: Robolectric creates the application from the manifest and launches the launcher activity, or the
 * activity named by -Dactivity=<class> with the extras of -Dextras=key=value;key:int=1;key:long=2;key:boolean=true,
 * follows, as Android would, each screen that the shown one starts until one stays, then writes what its window shows
 * to target/start/<Activity>.png and the view tree (ids, classes, texts) to
 * target/start/<Activity>.txt. Run: mvn -B test -Dtest=Start [-Dactivity=...] [-Dextras=...]
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
class Start {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // -Dservice=standin (the notes service's stand-in, started here on a free port) or -Dservice=<its url>: the
        // service override that the test settings' "Override service URL" row writes, written before the launch
        System.getProperty("service")?.let { service ->
            val url = if (service == "standin") servicestandin.NotesServiceStandIn.start(0).url else service
            val index = if (com.evernote.ui.helper.BootstrapManager.getInstance().isChinaProfile) 0
            else com.evernote.client.BootstrapConfig.EVERNOTE_PROFILE_INDEX
            com.evernote.ui.TestPreferenceActivity.writeConfig(index, com.evernote.ui.TestPreferenceActivity.getProxyFile(app),
                "{\n\"china\":\"$url\",\n\"intl\":\"$url\"\n\n}")
            println("start: service $url")
        }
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
        // As Android would, the screen that the shown one starts comes up in its place, until one stays.
        var activity: Activity? = null
        var next: Intent? = intent
        for (step in 0 until 10) {
            val started = next ?: break
            val component = started.component ?: started.resolveActivity(app.packageManager) ?: break
            @Suppress("UNCHECKED_CAST")
            val shown = Robolectric.buildActivity(Class.forName(component.className) as Class<out Activity>, started).setup().get()
            println("start: ${component.className} opened")
            activity = shown
            next = startedBy(shown)
        }
        val type = activity!!.javaClass

        val root = activity.window.decorView
        val out = File("target/start").apply { mkdirs() }
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File(out, "${type.simpleName}.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        File(out, "${type.simpleName}.txt").writeText(buildString { describe(root, 0) })
        println("start: ${type.name} shown; see target/start/${type.simpleName}.png and .txt")
    }

    /** Runs the main looper, its clock going on, until the screen starts another or ten seconds have passed. */
    private fun startedBy(activity: Activity): Intent? {
        repeat(50) {
            Thread.sleep(50) // work on other threads (the database, the network) hands its results to the main looper
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            shadowOf(activity).nextStartedActivity?.let { return it }
        }
        return null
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
