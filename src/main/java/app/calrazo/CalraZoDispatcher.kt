/*
 * Routes incoming byte packets to handlers. A packet is a marker byte, then a cmd byte, a src byte
 * and an optional payload. If a registered BaseReceiver has a type equal to cmd, the first such
 * receiver gets the payload synchronously on the caller's thread. Otherwise the payload goes, on a
 * single-thread scheduler, to the owner's method annotated with CalraZoAnnotation for that cmd.
 * That method is found by reflection and cached by cmd. The cache and the receiver list are shared
 * by every owner passed in.
 */
package app.calrazo

import app.codec.bytes.ByteCodec
import app.calrazo.receive.BaseReceiver
import com.obnevio.calrazo.annotation.CalraZoAnnotation
import com.obnevio.calrazo.viewmodel.CalraZoViewModel
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.lang.reflect.Method
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.Executors
import logging3.Timber as Logger

object CalraZoDispatcher {
    /**
     * The cache is keyed by cmd alone, not by owner class. A method found on one owner's class is
     * reused for later owners until clearMethodCache is called.
     */
    private val methodCache: HashMap<Byte, Method> by lazy { HashMap<Byte, Method>() }
    /**
     * Receivers are checked in the order they were added, and only the first whose type matches
     * cmd receives the packet.
     */
    private val interceptors = ArrayList<BaseReceiver>()

    /**
     * A single-thread executor, so annotated dispatches run one at a time in the order packets
     * arrive.
     */
    private val scheduler: Scheduler =
        Schedulers.from(Executors.newSingleThreadExecutor())

    /**
     * On a cache hit the cached method is invoked directly. On a miss the owner's class is
     * scanned, and every match is invoked and cached.
     */
    private fun dispatchEvent(
        owner: CalraZoViewModel.ResponseActionEventOwner,
        cmd: Byte,
        data: ByteArray?
    ) {
        try {
            methodCache[cmd].also {
                if (it != null) {
                    it.invoke(owner, data)
                }else{
                    // declaredMethods lists only the owner's own class, so annotated methods
                    // inherited from a superclass are not found.
                    val methods = owner::class.java.declaredMethods
                    // An empty array only logs here. The loop below then does nothing and the
                    // not-found warning follows.
                    if(methods.isNullOrEmpty()){
                        if (Logger.isLoggable(4, null)) {
                            Logger.log(4, null, null, "[EVER_PIN] - ")
                        }
                    }
                    var isFound = false
                    for (method in methods) {
                        // Setting accessible lets private annotated methods be invoked.
                        method.isAccessible = true
                        // methods without the annotation are skipped
                        val annotation: CalraZoAnnotation? = method.getAnnotation(CalraZoAnnotation::class.java)
                        // The loop does not stop at the first match. If two methods share a cmd,
                        // both run on the first miss, the cache keeps the later one, and only that
                        // one runs afterwards.
                        if (annotation?.cmd == cmd) {
                            // The handler must accept a single ByteArray? argument. Any other
                            // signature throws, and the exception is caught and logged below.
                            method.invoke(owner, data)
                            methodCache[cmd] = method
                            isFound = true
                        }
                    }
                    if (!isFound) {
                        if (Logger.isLoggable(5, null)) {
                            Logger.log(5, null, null,
                                "[EVER_PIN] - " + "not find target method,please check CalraZoViewModel.ResponseActionEventOwner is define method and add Annotation cmd is ${ByteCodec.toHexString(cmd)}")
                        }
                    }
                }
            }
        } catch (e: Exception) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "[EVER_PIN] - " + "dispatch event error:" + e)
            }
        }
    }

    fun addInterceptor(interceptor: BaseReceiver): CalraZoDispatcher {
        this.interceptors.add(interceptor)
        return this
    }

    fun clearMethodCache() {
        methodCache.clear()
    }

    fun clearInterceptors() {
        interceptors.clear()
    }

    fun onReceiveData(dataActionEventOwner: CalraZoViewModel.ResponseActionEventOwner, data: ByteArray?) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[EVER_PIN] - parseReceiveData ")
        }
        if (data == null) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "[EVER_PIN] - not receive data!")
            }
            return
        }
        // Fewer than three bytes cannot hold the marker, cmd and src bytes, so the packet is
        // dropped.
        if (data.size < 3) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[EVER_PIN] - invalidate  data!")
            }
            return
        } else {
            val msgId = data[0]
            // the first byte 0xA0 marks an CalraZo command
            if (msgId != (-96).toByte()) {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "[EVER_PIN] - not ever_pin command!")
                }
                return
            }
            val cmd = data[1]
            val src = data[2]
            // The payload is everything after the third byte. For bytes A0 05 01 10 20, cmd is 05,
            // src is 01 and the payload is 10 20. A packet of exactly three bytes gives a null
            // payload.
            val secData = if (data.size > 3) {
                data.copyOfRange(3, data.size)
            } else {
                if (Logger.isLoggable(5, null)) {
                    Logger.log(5, null, null, "[EVER_PIN] - receive not response logic data")
                }
                null
            }
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null,
                    "[EVER_PIN] - " + "pid:${ByteCodec.toHexString(msgId)}" +
                            " cmd: ${
                                ByteCodec.toHexString(cmd)
                            }")
            }
            var isInterceptor = false
            // A matching receiver consumes the packet on the caller's thread, and annotated
            // dispatch is skipped for it.
            for (interceptor in interceptors) {
                if (interceptor.type == cmd) {
                    interceptor.onReceive(secData)
                    isInterceptor = true
                    break
                }
            }
            if (!isInterceptor) {
                // The dispatch is subscribed on the single-thread scheduler. Results go to
                // SuccessLogger and errors to ErrorLogger.
                Single.create(DispatchSubscriber(dataActionEventOwner, cmd, secData))
                    .subscribeOn(scheduler)
                    .subscribe(SuccessLogger, ErrorLogger)
            }
        }
    }

    private class DispatchSubscriber(
        private val owner: CalraZoViewModel.ResponseActionEventOwner,
        private val cmd: Byte,
        private val data: ByteArray?
    ) : SingleOnSubscribe<Boolean> {
        override fun subscribe(it: SingleEmitter<Boolean>) {
            dispatchEvent(owner,cmd,data)
            // onSuccess(true) is called even when dispatchEvent logged a failure, because
            // dispatchEvent never throws.
            it.onSuccess(true)
        }
    }

    private object SuccessLogger : Consumer<Boolean> {
        override fun accept(result: Boolean) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[EVER_PIN] - " + "issue request result: success=$result")
            }
        }
    }

    private object ErrorLogger : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[EVER_PIN] - " + "issue request failed. $e")
            }
        }
    }

}
