/*
 * Runs in the background to give InsertLatexDialog its math template cache. It reads a JSON cache
 * from the template directory. If that cache parses and every listed template image already exists
 * there, it is bound on the UI thread. Otherwise loading passes to the shared LatexJsonLoader, and
 * whatever it loads is bound.
 */
package com.obnevio.peltelio.views

import com.evernote.util.AccountUtils
import com.obnevio.peltelio.latex.LatexJsonLoader
import com.obnevio.peltelio.latex.LatexUtil
import com.obnevio.peltelio.latex.bean.LatexCache
import java.io.File
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class MathLatexCacheLoader(private val dialog: InsertLatexDialog) : Function1<AnkoAsyncContext<InsertLatexDialog>, Unit> {

    override operator fun invoke(asyncContext: AnkoAsyncContext<InsertLatexDialog>) {

        val cacheFilePath = try {
            latexDirPath() + "/mobile_math_latexs.json"
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
        val cacheFile = File(cacheFilePath)
        val localCache = if (cacheFile.exists()) {
            LatexUtil.parseLatexCache(cacheFile)
        } else {
            null
        }
        // Each image path is the directory path joined directly to the entry's image value. A
        // single missing file sends the whole load to LatexJsonLoader.
        if (localCache != null && localCache.listAll().filter {
                    val imagePath = latexDirPath() + it.image
                    !File(imagePath).exists()
                }.isEmpty()) {
            // 本地数据不为空且已缓存的模板图片都有
            asyncContext.uiThread {
                dialog.bindCache(localCache)
            }
        } else {
            // 本地模板为空或者有未下载的模板文件，走urlloader流程
            val loader = LatexJsonLoader.getInstance()
            loader.setListener(object : LatexJsonLoader.LoadListener{
                override fun onLoaded(latexCache: LatexCache) {
                    dialog.bindCache(latexCache)
                }

                // Errors are ignored, so the dialog gets no cache in that case.
                override fun onError() {
                }
            })
            loader.loadLatexCache()
        }
    }

    /** Directory of the math latex templates, created when missing; empty if it cannot be resolved. */
    private fun latexDirPath(): String = try {
        val dirPath = AccountUtils.file().getRootPath() + "/mobile_math_latexs"
        val dir = File(dirPath)
        if (!dir.isDirectory) {
            dir.mkdirs()
        }
        dirPath
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
}
