/*
 * Checks incoming byte frames and routes each one by its command byte, either to a registered
 * CommandListener or to a handler method on CalraZoViewModel.ResponseActionEventOwner that carries
 * a matching CalraZoAnnotation. Listeners take priority. Reflective handlers are looked up once
 * per command and then reused from a cache. The listener list and the method cache live in this
 * singleton, so they are shared by every caller, and clearMethodCache forces the next frame to
 * repeat the lookup.
 */
package com.obnevio.calrazo.helper

import com.obnevio.calrazo.annotation.CalraZoAnnotation
import com.obnevio.calrazo.util.byteToHex
import com.obnevio.calrazo.viewmodel.CalraZoViewModel
import command.CommandListener
import io.reactivex.SingleEmitter
import io.reactivex.internal.operators.single.SingleCreate
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import logging3.Timber as Logger
import java.lang.reflect.Method
import java.util.concurrent.Executors

object CalraZoDispatcher {


    /**
     * for cache target method of command
     *
     */
    private val commandMethodCache: HashMap<Byte, Method> by lazy { HashMap<Byte, Method>() }


    /**
     * Checked in insertion order, so if two listeners report the same cmd, only the one added
     * first receives frames.
     */
    private val listeners: MutableList<CommandListener> = mutableListOf()

    /**
     * Returns the dispatcher so registrations can be chained.
     */
    fun addListener(listener: CommandListener): CalraZoDispatcher {
        listeners.add(listener)
        return this
    }

    fun clearMethodCache() {
        commandMethodCache.clear()
    }

    fun clearListeners() {
        listeners.clear()
    }

    /**
     * A single-thread executor, so reflective handler calls run one at a time, in submission
     * order, away from the thread that calls parseReceiveData.
     */
    private val scheduler =
        Schedulers.from(
            Executors.newSingleThreadExecutor()
        )


    // Log priorities: 3 debug, 4 info, 5 warn, 6 error
    fun parseReceiveData(viewModel: CalraZoViewModel.ResponseActionEventOwner, bs: ByteArray?) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[EVER_PIN] - parseReceiveData ")
        }

        if (bs == null) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "[EVER_PIN] - not receive data!")
            }
            return
        }

        // A frame needs the pid, command and progress bytes. Anything shorter is dropped before
        // its bytes are read.
        if (bs.size < 3) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[EVER_PIN] - invalidate  data!")
            }
            return
        }

        // Only frames whose first byte is 0xA0 are handled.
        val pid = bs[0]
        if (pid != 0xA0.toByte()) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[EVER_PIN] - not ever_pin command!")
            }
            return
        }

        val cmd = bs[1].toByte()
        val progress = bs[2]

        // For example, [0xA0, 0x05, 0x01, 0x10, 0x20] gives cmd 0x05 and logicData [0x10, 0x20]. A
        // three-byte frame passes null to the handler.
        val logicData: ByteArray? = if (bs.size > 3) {
            bs.copyOfRange(3, bs.size)
        } else {
            if (Logger.isLoggable(5, null)) {
                Logger.log(5, null, null, "[EVER_PIN] - receive not response logic data")
            }
            null
        }

        if (Logger.isLoggable(3, null)) {
            val desc = StringBuilder("pid:").append(byteToHex(pid)).append(" cmd: ")
                .append(byteToHex(cmd)).toString()
            Logger.log(3, null, null, "[EVER_PIN] - $desc")
        }

        // A matching listener gets the payload synchronously on the caller's thread, and the
        // reflective path is skipped entirely.
        listeners.find {
            it.cmd() == cmd
        }?.let {
            it.onReceive(logicData)
            return
        }

        // Otherwise dispatch is queued on the single-thread scheduler and this method returns at
        // once.
        RxJavaPlugins.onAssembly(SingleCreate<Boolean> {
            dispatchEvent(viewModel, cmd, logicData, it)
        }).subscribeOn(scheduler).subscribe(
            {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "[EVER_PIN] - issue request result: success=$it")
                }
            },
            {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "[EVER_PIN] - issue request failed. $it")
                }
            }
        )
    }


    private fun dispatchEvent(viewModel: CalraZoViewModel.ResponseActionEventOwner, cmd: Byte, logicData: ByteArray?, it: SingleEmitter<Boolean>) {
        // On a cache hit the handler is invoked without scanning.
        val method = cachedMethods()[cmd]
        try {
            if (method != null) {
                method.invoke(viewModel, logicData)
            } else {
                // look up the handler annotated with this command and cache it
                val clazz = CalraZoViewModel.ResponseActionEventOwner::class.java
                var findTargetMethod = false
                // Only methods declared directly on the owner interface are scanned.
                val methods = clazz.declaredMethods
                if (methods.isNullOrEmpty()) {
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "[EVER_PIN] - ")
                    }
                }
                methods.forEach { methodIml ->
                    methodIml.isAccessible = true
                    val calraZoAnnotation = methodIml.getAnnotation(CalraZoAnnotation::class.java)
                    // Every matching method is invoked and cached. If more than one matches, all
                    // of them run and the cache keeps the last one.
                    if (calraZoAnnotation.cmd == cmd) {
                        methodIml.invoke(viewModel, logicData)
                        commandMethodCache[cmd] = methodIml
                        findTargetMethod = true
                    }
                }
                // Nothing is cached when no method matches, so later frames with this cmd scan
                // again and log again.
                if (!findTargetMethod) {
                    if (Logger.isLoggable(5, null)) {
                        Logger.log(
                            5, null, null, "[EVER_PIN] - not find target method,please check CalraZoViewModel.ResponseActionEventOwner is define method and add Annotation cmd is ${
                                byteToHex(
                                    cmd
                                )
                            }"
                        )
                    }
                }
            }

        } catch (e: Exception) {
            // Exceptions from reflection or from a handler are logged at error priority and not
            // rethrown.
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "[EVER_PIN] - dispatch event error:$e")
            }
        }
    }

    /**
     * Gives dispatchEvent its single access point to the cache.
     */
    private fun cachedMethods(): HashMap<Byte, Method> {
        return commandMethodCache
    }
}
