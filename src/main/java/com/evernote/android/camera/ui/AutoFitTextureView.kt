/*
 * Extends TextureView so it can release hardware resources through hidden framework methods
 * reached by reflection, and can optionally watch display rotation on a polling background thread.
 * Each hidden call goes findMethod, then invokeMethod, and any failure goes to handleThrowable,
 * where it is logged and swallowed. Whether the rotation thread runs depends on two flags, the
 * listen setting and the attached state, and the synchronized start and stop methods guard the
 * shared thread field.
 */
package com.evernote.android.camera.ui

import android.content.Context
import android.os.Build
import android.os.SystemClock
import android.util.AttributeSet
import android.view.TextureView
import android.view.View
import cameralog.CameraLog
import com.evernote.android.camera.CameraHolder as PostRunnable
import device.DeviceUtil
import logging3.Timber as Logger
import java.lang.reflect.Method
import java.util.Locale

open class AutoFitTextureView : TextureView {

    constructor(context: Context) : this(context, null) {
        `constructor`(context, null, 0, 0)
    }

    constructor(context: Context, atts: AttributeSet?) : super(context, atts) {
        `constructor`(context, atts, 0, 0)
    }

    constructor(context: Context, atts: AttributeSet?, defStyle: Int) : super(context, atts, defStyle) {
        `constructor`(context, atts, defStyle, 0)
    }

    constructor(context: Context, atts: AttributeSet?, defStyle: Int, defStyleRes: Int) : super(context, atts, defStyle, defStyleRes) {
        `constructor`(context, atts, defStyle, defStyleRes)
    }

    private var mOrientationListenerThread: OrientationThread? = null

    private var mAttachedToWindow: Boolean = false
    private var mListenForOrientationChange: Boolean = false

    /**
     * Shared init hook called by every constructor after the superclass constructor returns. A
     * subclass override runs before that subclass's own property initializers. Here it only marks
     * the texture content as opaque.
     */
    protected open fun `constructor`(context: Context, atts: AttributeSet?, defStyle: Int, defStyleRes: Int) {
        isOpaque = true
    }

    override fun destroyHardwareResources() {
        CameraLog.log("destroyHardwareResources() " + this.javaClass)

        callSuperDestroyHardwareResources()

        // API 25 and later take a single destroyHardwareLayer call; lower levels run
        // destroySurface, invalidateParentCaches and invalidate, in that order.
        if (Build.VERSION.SDK_INT >= 25) {
            findAndCallMethod(TextureView::class.java, "destroyHardwareLayer")
        } else {
            findAndCallMethod(TextureView::class.java, "destroySurface")
            findAndCallMethod(View::class.java, "invalidateParentCaches")
            invalidate()
        }
    }

    fun isListenForOrientationChange(): Boolean {
        return mListenForOrientationChange
    }

    /**
     * The flag is stored first so a later onAttachedToWindow can see it. The thread starts now
     * only if the view is already attached, while turning the flag off stops any thread whether
     * attached or not.
     */
    fun setListenForOrientationChange(listenForOrientationChange: Boolean) {
        mListenForOrientationChange = listenForOrientationChange
        if (mListenForOrientationChange && mAttachedToWindow) {
            startOrientationListenerThread()
        } else if (!mListenForOrientationChange) {
            stopOrientationListenerThread()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        mAttachedToWindow = true

        if (mListenForOrientationChange) {
            startOrientationListenerThread()
        }
    }

    override fun onDetachedFromWindow() {
        stopOrientationListenerThread()
        mAttachedToWindow = false

        super.onDetachedFromWindow()
    }

    @Synchronized
    private fun startOrientationListenerThread() {
        // A new thread is built only when none exists or the old one was told to stop.
        // OrientationThread starts itself in its init block, so constructing it is enough.
        if (mOrientationListenerThread == null || !mOrientationListenerThread!!.running) {
            mOrientationListenerThread = OrientationThread(context)
        }
    }

    @Synchronized
    private fun stopOrientationListenerThread() {
        // This only clears the running flag: the thread finishes its current sleep and exits by
        // itself. The field is dropped so the next start creates a fresh thread.
        mOrientationListenerThread?.stopListening()
        mOrientationListenerThread = null
    }

    private class OrientationThread(context: Context) : Thread() {
        @Volatile
        var running = true
        private val appContext: Context

        private var lastOrientation = 0

        fun stopListening() {
            this.running = false
        }

        init {
            appContext = context.applicationContext
            start()
        }

        override fun run() {
            while (running) {
                val orientation = DeviceUtil.getDisplayRotation(appContext)

                if (lastOrientation != orientation) {
                    // This fires only when the reading changed but keeps the same remainder modulo
                    // 180. For example, 0 to 180 fires (both leave 0), while 90 to 180 (90 against
                    // 0) only updates lastOrientation.
                    if (orientation % 180 == lastOrientation % 180) { // rot by 180 has no visible change
                        PostRunnable.getInstance().onRotatedBy180()
                    }

                    lastOrientation = orientation
                }

                // The loop polls every 15 ms. Because running is volatile, stopListening from
                // another thread is seen at the next loop check.
                SystemClock.sleep(15L)
            }
        }
    }

    companion object {

        /**
         * handleThrowable sets this and nothing clears it, so only the first handled failure gets
         * a delayed report.
         */
        private var sendThread: ReportThread? = null

        private class ReportThread(private val throwable: Throwable, private val reportClass: Class<*>) : Thread() {

            override fun run() {
                // reports the failure after a delay
                SystemClock.sleep(5000L)
                CameraLog.logThrowable(throwable, "From class %s", reportClass)
            }
        }
    }

    // Hidden framework methods are reached by reflection.

    private fun callSuperDestroyHardwareResources() {
        findAndCallMethod(View::class.java, "resetDisplayList")
    }

    private fun findAndCallDestroyLayerWithBoolean() {
        val handles = findMethod(TextureView::class.java, "destroyLayer", java.lang.Boolean.TYPE)
        invokeMethod(handles, true)
    }

    private fun findAndCallMethod(c: Class<*>, methodName: String) {
        invokeMethod(findMethod(c, methodName))
    }

    private fun findMethod(c: Class<*>?, methodName: String, vararg argTypes: Class<*>): Method? {
        return try {
            // getDeclaredMethod finds only methods declared on c itself, not inherited ones. A
            // null c throws inside the try and is handled like any other failure, returning null.
            val m = c!!.getDeclaredMethod(methodName, *argTypes)
            if (!m.isAccessible) {
                m.isAccessible = true
            }
            m
        } catch (e: Throwable) {
            handleThrowable(e)
            null
        }

    }

    private fun handleThrowable(e: Throwable) {
        // Runtime exceptions go to Logger at level 5 when that level is loggable; other throwables
        // go straight to CameraLog. javaClass is the runtime class, which may be a subclass.
        if (e is RuntimeException) {
            if (Logger.isLoggable(5, null)) {
                Logger.log(5, null, e, String.format(Locale.US, "From class %s", javaClass))
            }
        } else {
            CameraLog.logThrowable(e, "From class %s", javaClass)
        }

        if (sendThread == null) {
            val thread = ReportThread(e, javaClass)
            thread.start()
            sendThread = thread
        }
    }

    private fun invokeMethod(m: Method?, vararg params: Any) {
        // A null method means lookup already failed and was handled, so the call is skipped.
        if (m != null) {
            try {
                m.invoke(this, *params)
            } catch (e: Throwable) {
                handleThrowable(e)
            }

        }
    }
}
