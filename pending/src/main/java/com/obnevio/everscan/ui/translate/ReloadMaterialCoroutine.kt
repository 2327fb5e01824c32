/*
 * Reloads the fragment's material from the database by its id on the IO dispatcher, stores it back
 * on the fragment and parses its extendData JSON into TranslateContent. Any parse failure becomes
 * an Either.Left and ends the call silently. Non-empty content hides the translate action and
 * pulling bar, then goes to PostRunnable in the fragment's lifecycleScope.
 */
package com.obnevio.everscan.ui.translate

import android.widget.ProgressBar
import androidx.cardview.widget.CardView
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.obnevio.library.database.LoadMaterialById
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obnevio.R
import com.obnevio.library.bean.Material
import com.obnevio.library.bean.TranslateContent
import either.Either
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging3.Timber as Logger

suspend fun ReloadMaterialCoroutine(fragment: CalraZoProOfflineTranslateFragment) {
    // Query the material again by its id, blocking off the main thread
    val material = withContext(Dispatchers.IO) {
        // A null materialId throws here, outside the try below, so the exception leaves this
        // suspend function; an empty result list also throws at the [0] index.
        val mid = fragment.material.materialId!!
        (Observable.create(LoadMaterialById(mid))
            .subscribeOn(Schedulers.io())
            .blockingFirst() as ArrayList<*>)[0] as Material
    }
    fragment.material = material

    val currentMaterial = fragment.material
    // Level 4 logging runs only when enabled, so the message string is built only then.
    if (Logger.isLoggable(4, null)) {
        Logger.log(4, null, null, "[SCAN_PEN] - " + "material:${fragment.material}")
    }
    fragment.material = currentMaterial

    // Parse the translated content stored in the material's extend data
    val content: Either<Throwable, TranslateContent> = try {
        val extendData = currentMaterial.extendData!!
        val translateContent = Gson().fromJson<TranslateContent>(
            extendData,
            object : TypeToken<TranslateContent>() {}.type
        )
        // A null content field throws IllegalStateException, which the catch turns into
        // Either.Left, just as it does for a null extendData or malformed JSON.
        check(translateContent.content != null)
        Either.Right(translateContent)
    } catch (e: Throwable) {
        Either.Left(e)
    }

    when (content) {
        is Either.Right -> {
            content.right.content?.let {
                // Empty content leaves every view untouched.
                if (it.isNotEmpty()) {
                    (fragment.findCachedViewById(R.id.action_translate) as CardView).isVisible=false
                    (fragment.findCachedViewById(R.id.pulling_bar) as ProgressBar).isVisible=false
                    fragment.lifecycleScope.launch {
                        PostRunnable(fragment, content.right)
                    }

                }
            }
        }
        is Either.Left -> Unit
    }
}
