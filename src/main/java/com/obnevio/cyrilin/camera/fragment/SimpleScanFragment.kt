/*
 * Shows a barcode-scanning overlay above a camera preview owned by the host activity, and decodes
 * preview frames. Frames reach SimpleSwapHandler's decode handler through a PreviewCallback, and
 * that callback is attached only while the preview runs. A decoded result detaches the callback
 * and is posted as a ScanResultEvent on the event bus. A ResultHandleEvent sent back then either
 * finishes the activity or re-attaches the callback so scanning resumes. Touch input maps a single
 * tap to focus and two fingers to zoom. onCreateView must set binding before onViewCreated wires
 * the views, and onDestroyView undoes the bus, lifecycle and frame-callback registrations.
 */
package com.obnevio.cyrilin.camera.fragment

import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import com.evernote.android.camera.CameraHolder
import com.evernote.android.camera.CameraLifecycleListener as CameraListener
import com.evernote.android.camera.ui.AutoFitTextureView
import com.evernote.android.camera.ui.BaseCameraActivity
import com.evernote.android.camera.ui.CameraAdapter
import com.evernote.android.multishotcamera.ZoomController
import com.evernote.android.multishotcamera.magic.zxing.decode.SimpleDecodeFormatManager
import com.evernote.android.multishotcamera.magic.zxing.decode.SimpleSwapHandler
import com.evernote.android.multishotcamera.magic.zxing.interfaces.ISwapResultListener
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.obnevio.R
import com.obnevio.databinding.LayoutFragmentSimpleScanBinding
import com.obnevio.cyrilin.camera.event.ResultHandleEvent
import com.obnevio.cyrilin.camera.event.ScanResultEvent
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.rxbus.RxBus as EventBus
import logging3.Timber as Logger
import com.evernote.android.multishotcamera.magic.zxing.decode.SimplePreviewCallback as PreviewCallback
import java.nio.charset.StandardCharsets

open class SimpleScanFragment : Fragment() {

    /**
     * Emptied in onDestroyView.
     */
    val views: MutableMap<Int, View> = mutableMapOf()

    val logTag = "SimpleScanFragment"

    /**
     * The supplier object itself is the lazy initializer, so the first access calls
     * CameraHolder.getInstance().
     */
    protected val cameraHolder: CameraHolder by lazy(CameraHolderSupplier)
    /**
     * The hint's bottom margin is the screen height divided by this value, e.g. 1920 px gives 240
     * px.
     */
    private val bottomMarginDivisor = 8

    private val zoomController by lazy {
        ZoomController(activity)
    }
    /**
     * The host must be a BaseCameraActivity, or this cast throws on first use; the same holds for
     * textureView.
     */
    private val cameraAdapter: CameraAdapter by lazy {
        (activity as BaseCameraActivity).getCameraAdapter()
    }

    private val textureView: AutoFitTextureView by lazy {
        (activity as BaseCameraActivity).getTextureView()
    }

    /**
     * Lazy so that gestureListener, declared below, is already initialized when the detector is
     * built.
     */
    private val gestureDetector by lazy {
        GestureDetector(activity, gestureListener)
    }

    /**
     * A single tap ends any focus-indicator suppression left by a pinch, then focuses at the
     * tapped point.
     */
    private val gestureListener: GestureDetector.OnGestureListener = object : GestureDetector.SimpleOnGestureListener() {

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            focusSuppressed = false
            return autoFocus(e.x, e.y)
        }
    }

    /**
     * Registered with the adapter the first time autoFocus runs, and forwards focus and touch
     * feedback to autoFocusView.
     */
    private val focusCallback = object : CameraAdapter.FocusCallback {

        override fun onFocus(focused: Boolean, secondary: Boolean) {
            // Set after a two-finger release, so the midpoint focus shows no indicator until the
            // next single tap.
            if (focusSuppressed) {
                return
            }

            binding?.autoFocusView?.onFocus(focused)
        }

        override fun onTouch(x: Float, y: Float, viewWidth: Int, viewHeight: Int) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null,
                    "EVER_MARKER: $logTag mFocusTouchCallback onTouch x=$x, y=$y, viewWidth=$viewWidth, viewHeight=$viewHeight")
            }

            if (focusSuppressed) {
                return
            }

            binding?.autoFocusView?.onTouch(x, y)
        }
    }

    /**
     * A null decode result is ignored; failures are only logged, and the frame callback stays
     * attached.
     */
    private val swapResultListener: ISwapResultListener = object : ISwapResultListener {

        override fun onDecoded(result: Result?) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "EVER_MARKER: $logTag decode onDecoded")
            }
            if (null != result) {
                handleDecodeResult(result)
            }
        }

        override fun onFailed(errMsg: String) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "EVER_MARKER: $logTag decode errMsg=$errMsg")
            }
            handleDecodedFailed(errMsg)
        }
    }

    /**
     * Ties frame decoding to the preview lifecycle: attach on start, detach on release, and toggle
     * the scan UI to match.
     */
    private val cameraCallback = object : CameraListener {

        override fun onCameraPreviewStarted() {
            setFrameCallback()
        }

        override fun onCameraPreviewStartedUi() {
            onPreviewStartedUi()
        }

        override fun onCameraPreviewStoppedUi() {
            hideScanUi()
        }

        override fun onCameraReleased() {
            removeFrameCallback()
        }
    }

    /**
     * Set in onCreateView; every use goes through safe calls.
     */
    var binding: LayoutFragmentSimpleScanBinding? = null
        private set
    private var swapHandler: SimpleSwapHandler? = null
    private var previewCallback: PreviewCallback? = null
    /**
     * Ensures focusCallback is added to the adapter at most once per fragment instance.
     */
    private var focusListenerAdded = false

    private var focusSuppressed = false

    /**
     * Touches with two or more pointers drive zoom, and single touches go to the gesture detector;
     * it always returns true, so the container consumes every touch.
     */
    private fun handleTouchEvent(event: MotionEvent): Boolean {
        if (event.pointerCount > 1) {
            // Focus on the midpoint between the two pointers once one of them is lifted
            if (event.actionMasked == MotionEvent.ACTION_POINTER_UP) {
                focusSuppressed = true
                // Uses only pointers 0 and 1, e.g. x values 100 and 300 give a focus x of 200.
                val x: Float = (event.getX(0) + event.getX(1)) / 2f
                val y: Float = (event.getY(0) + event.getY(1)) / 2f
                autoFocus(x, y)
            }
            zoomController.processTouchEvent(event)
        } else {
            gestureDetector.onTouchEvent(event)
        }
        return true
    }

    /**
     * Detaches the frame callback before posting, so no further frames are decoded until a failed
     * ResultHandleEvent re-attaches it.
     */
    private fun handleDecodeResult(result: Result) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null,
                "EVER_MARKER: $logTag checkDecodeResult rawResult=${result.text} ,format=${result.barcodeFormat} ,time=${result.timestamp}")
        }

        removeFrameCallback()
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_MARKER: $logTag handleDecodeResult result=${result.text}")
        }
        EventBus.getDefault().post(ScanResultEvent(result.text))
    }

    private fun autoFocus(x: Float, y: Float): Boolean {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_MARKER: $logTag autoFocus x=$x, y=$y")
        }
        if (!focusListenerAdded) {
            cameraAdapter.addFocusCallback(focusCallback)
            focusListenerAdded = true
        }

        // The view size is passed along with the touch coordinates, so the adapter can relate them
        // to the preview.
        val viewWidth: Int = textureView.width
        val viewHeight: Int = textureView.height
        cameraAdapter.focusAt(x, y, viewWidth, viewHeight)
        return true
    }

    /**
     * Runs when the preview stops and hides the scan animation and hint; onPreviewStartedUi shows
     * them again.
     */
    protected fun hideScanUi() {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_MARKER: $logTag onPreviewStoppedUi")
        }

        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_MARKER: $logTag stopScanUI")
        }

        binding?.simpleSwapView?.visibility = View.GONE
        binding?.tvHintScan?.visibility = View.GONE
    }

    protected fun handleDecodedFailed(s: String) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_MARKER: $logTag handleDecodedFailed errMsg=$s")
        }
    }

    /**
     * Inflated without attaching to the container; binding is stored here so that onViewCreated
     * can read it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        val b = LayoutFragmentSimpleScanBinding.inflate(inflater, container, false).apply {
            binding = this
        }
        return b.root
    }

    override fun onDestroyView() {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_MARKER: $logTag onDestroyView")
        }
        // After the base call, the bus unregistration stops ResultHandleEvents reaching this view.
        // The lifecycle listener is removed so that no preview event re-attaches the callback, and
        // the decode handler is quit only after frames stop being routed to it.
        super.onDestroyView()
        EventBus.getDefault().unregister(this)

        cameraHolder.removeLifecycleListener(cameraCallback)
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_MARKER: $logTag doDestroy")
        }
        removeFrameCallback()
        swapHandler?.quitSynchronously()
        views.clear()
    }

    protected fun onPreviewStartedUi() {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_MARKER: $logTag onPreviewStartedUi")
        }

        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_MARKER: $logTag startScanUI")
        }
        binding?.simpleSwapView?.visibility = View.VISIBLE
        binding?.tvHintScan?.visibility = View.VISIBLE
    }

    /**
     * Success closes the host activity; failure re-attaches the frame callback so that scanning
     * continues.
     */
    @RxBusSubscribe
    @Keep
    fun onResultHandleEvent(resultHandleEvent: ResultHandleEvent) {
        if (resultHandleEvent.handleSuccess) {
            activity?.finish()
        } else {
            setFrameCallback()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val displayMetrics = resources.displayMetrics

        // If the hint's layout params are missing, the swap view's bottom margin falls back to 0.
        val scanHintLayoutParams = (binding?.tvHintScan?.layoutParams as FrameLayout.LayoutParams?)
        scanHintLayoutParams?.bottomMargin = displayMetrics.heightPixels / bottomMarginDivisor
        val simpleSwapViewLayoutParams = (binding?.simpleSwapView?.layoutParams as FrameLayout.LayoutParams?)
        // The swap view sits the amsc_dp30 size above the hint, e.g. 240 px plus that size, and
        // its top margin is set equal to its bottom margin.
        simpleSwapViewLayoutParams?.bottomMargin =
            scanHintLayoutParams?.let {
                it.bottomMargin + resources.getDimensionPixelSize(R.dimen.amsc_dp30)
            } ?: 0
        simpleSwapViewLayoutParams?.let { it.topMargin = it.bottomMargin }

        binding?.ivCancel?.setOnClickListener {
            activity?.finish()
        }
        // Hint text comes from the "extra_hint_scan" argument and is null when absent.
        binding?.tvHintScan?.text = arguments?.getString("extra_hint_scan")

        binding?.simpleSwapView?.setSpeed(25L)
        // Paired with the unregister call in onDestroyView, so registration follows the view
        // lifecycle.
        EventBus.getDefault().register(this)

        binding?.rootContainer?.setOnTouchListener { _, event -> handleTouchEvent(event) }

        // A new preview callback is created for each view, so removeFrameCallback and
        // setFrameCallback do nothing before this point.
        previewCallback = PreviewCallback().apply {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "EVER_MARKER: $logTag initScan mPreviewCallback=$this")
            }
        }

        // Decode formats come from the "extra_scan_formats" argument list.
        val formats: Set<BarcodeFormat>? =
            SimpleDecodeFormatManager.parseDecodeFormats(
                arguments?.getStringArrayList("extra_scan_formats"),
                null
            )
        // Decoded results from frames fed through previewCallback reach swapResultListener, with
        // UTF-8 passed as the charset name.
        swapHandler = SimpleSwapHandler(
            previewCallback,
            swapResultListener,
            formats,
            null,
            StandardCharsets.UTF_8.name()
        )
        // Registered with each view; removed again in onDestroyView.
        cameraHolder.addLifecycleListener(cameraCallback)
        // A preview that kept running while the view was rebuilt sends no new start event.
        if (cameraHolder.isPreviewRunning) {
            setFrameCallback()
        }
    }

    /**
     * First clears the callback's handler and then removes it from the holder; it is called on
     * decode success, camera release and view teardown.
     */
    protected fun removeFrameCallback() {
        val callback = previewCallback
        if (callback == null) {
            return
        }
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_MARKER: $logTag handleRemoveFrameCallback callback=$callback")
        }
        callback.setHandler(null, 0)
        cameraHolder.removeFrameCallback(callback)
    }

    protected fun setFrameCallback() {
        val callback = previewCallback
        if (callback == null) {
            return
        }
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_MARKER: $logTag handleSetFrameCallback callback=$callback")
        }
        // Links the callback to the swap handler's decode handler before attaching it, so that
        // frames have a place to be sent.
        callback.setHandler(swapHandler?.decodeHandler, 1)
        cameraHolder.addFrameCallback(callback)
    }
}
