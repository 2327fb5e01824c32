/*
 * Generates a list of random wave samples for one attachment away from the main thread and passes
 * it to the callback. loadWaveData wraps generateWaveSamples in an RxJava Single that runs on the
 * io scheduler and delivers on the Android main thread to a SwitchConsumer2 built with this
 * loader. deliverWaveData hands a list to the callback's insertAttachment along with the
 * attachment.
 */
package com.obnevio.note.composer.richtext.editor

import com.evernote.note.composer.Attachment
import com.evernote.task.ui.presenter.SwitchConsumer2
import logging3.Timber as Logger
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlin.random.Random

class WaveDataLoader(
    private val attachment: Attachment,
    private val callback: EventContext,
    private val sampleCount: Int
) {

    private val maxValue = 10

    private fun generateWaveSamples(emitter: io.reactivex.SingleEmitter<List<Double>>) {
        val count = sampleCount
        val data: MutableList<Double> = ArrayList<Double>()
        // The range is inclusive, so a sampleCount of 4 yields five samples.
        for (i in 0..count) {
            val df = DecimalFormat("#.0", DecimalFormatSymbols(Locale.US))
            val value: Double = df.format(
                Random.nextInt(maxValue) * 1.0 / maxValue - 0.5
            ).toDouble()
            if (Logger.isLoggable(3, null)) {
                Logger.log(
                    3, null, null,
                    StringBuilder("[SCAN_PEN] - ").append("wave value = $value").toString()
                )
            }
            data.add(value)
        }
        emitter.onSuccess(data)
    }

    fun deliverWaveData(waveData: List<Double>) {
        // Passes an empty hash; the receiver reads the hash from attachment.
        callback.insertAttachment("", attachment, waveData)
    }

    fun loadWaveData() {
        if (Logger.isLoggable(3, null)) {
            val builder = StringBuilder("[SCAN_PEN] - ")
            Logger.log(
                3, null, null,
                builder.append(
                    StringBuilder("zqt attachment loadWaveData....count = "),
                ).append(sampleCount).toString()
            )
        }
        io.reactivex.plugins.RxJavaPlugins.onAssembly(io.reactivex.internal.operators.single.SingleCreate(io.reactivex.SingleOnSubscribe<List<Double>> { emitter ->
            generateWaveSamples(emitter)
        })).subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(
                SwitchConsumer2(this, 13), io.reactivex.internal.functions.Functions.ON_ERROR_MISSING
            )
    }
}
