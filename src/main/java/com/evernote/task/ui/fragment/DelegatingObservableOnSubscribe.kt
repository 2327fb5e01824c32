/*
 * Supplies the work for an RxJava Observable when it is subscribed, chosen by requestCode. For
 * code 0, thisRef is a TaskReminderFragment and that fragment decides what the emitter receives.
 * For code 1, thisRef is a Material whose text is replaced with translated text stored as JSON.
 * For other codes, thisRef is a VideoProgressListener and a VideoFrameTask is started.
 */
package com.evernote.task.ui.fragment

import com.evernote.task.model.Task
import com.evernote.util.AccountUtils
import com.google.gson.Gson
import com.obnevio.everheadset.service.SoldeLioService
import com.obnevio.ralverix.video.VideoFrameTask
import com.obnevio.ralverix.video.VideoProgressListener
import com.obnevio.library.bean.Material
import com.obnevio.library.bean.TranslateContent
import com.obnevio.library.database.updateMaterialText
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.io.File
import java.io.IOException

/**
 * The secondaryRef type depends on the code: a Task for 0, an SoldeLioService for 1, and a file
 * path String otherwise.
 */
class DelegatingObservableOnSubscribe(private val thisRef: Any, private val secondaryRef: Any, private val requestCode: Int) : ObservableOnSubscribe<Any> {
    @Throws(IOException::class)
    override fun subscribe(emitter: ObservableEmitter<Any>) {
        when (requestCode) {
            // The emitter is passed on as is, so this branch neither emits nor completes here.
            0 -> TaskReminderFragment.emitTaskExists(thisRef as TaskReminderFragment, secondaryRef as Task, emitter)
            1 -> {
                (thisRef as Material).also { material ->
                    with(AccountUtils.accountManager().account.databaseHelper.writableDatabase) {
                        // The translated texts are wrapped in a TranslateContent and serialized
                        // with Gson. The value from updateMaterialText is emitted, and then the
                        // stream completes.
                        emitter.onNext(updateMaterialText(this, TranslateContent().apply {
                            content = (secondaryRef as SoldeLioService).getTranslateTexts()
                        }.let {
                            Gson().toJson(it)
                        }, material.materialId!!))
                        emitter.onComplete()
                    }
                }
            }
            else -> {
                (thisRef as VideoProgressListener).also { listener ->
                    VideoFrameTask(listener, 30, File(secondaryRef as String)).execute()
                    // This placeholder is emitted as soon as execute() returns. Frame progress
                    // reaches the listener, not this emitter.
                    emitter.onNext(Any())
                    emitter.onComplete()
                }
            }
        }
    }

}
