/*
 * Builds a list of random wave values for an attachment and hands it to an AttachmentListener. The
 * values are generated on the RxJava io scheduler and delivered on the Android main thread through
 * onAttachment with an empty tag. That callback is the only completion signal the task gives.
 */
package app.talrolin

import com.evernote.note.composer.Attachment
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.ArrayList
import java.util.Locale
import kotlin.random.Random
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.functions.Consumer

class WaveLoadTask(
    private val attachment: Attachment,
    private val callback: AttachmentListener,
    private val count: Int) {

    private val sampleSize = 10

    fun loadWaveData(){
        if (logging3.Timber.isLoggable(3, null)) {
            logging3.Timber.log(
                3, null, null,
                "[SCAN_PEN] - " + "xyz attachment loadWaveData....count = $count"
                )
        }
        Single.create(object : SingleOnSubscribe<List<Double>> {
            @Throws(java.lang.Exception::class)
            override fun subscribe(it: SingleEmitter<List<Double>>) {
                it.onSuccess(generateWave(count))
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(Consumer<Any?> {
                callback.onAttachment("", attachment, it as List<Double>)
            }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING)

    }

    fun generateWave(upTo: Int): List<Double> {
        val list = ArrayList<Double>()
        // The range is inclusive, so upTo = 3 yields four values, and a negative upTo yields an
        // empty list.
        for (index in 0..upTo) {
            var s:String? = null
            DecimalFormat("#.0", DecimalFormatSymbols(Locale.US))
                .format(1.0 * Random.nextInt(sampleSize) / sampleSize - 0.5)
                .also { s = it }
            val parseDouble = s!!.toDouble()
            if (logging3.Timber.isLoggable(3, null)) {
                logging3.Timber.log(
                    3, null, null,
                    "[SCAN_PEN] - " + "wave value = $parseDouble"
                    )
            }
            list.add(parseDouble)
        }

        return list
    }


}
