package com.evernote.android.collect.gallery

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.analytics.CollectAnalyticsEvent
import com.evernote.android.bitmap.BitmapHelper
import com.evernote.android.collect.CollectBaseActivity
import com.evernote.android.collect.CollectSettings
import com.evernote.android.collect.image.CollectImage
import com.evernote.android.collect.image.CollectImageSession
import com.evernote.android.collect.session.CollectSessionInfo
import com.evernote.android.media.processor.MediaProcessorDecision
import com.google.android.material.snackbar.Snackbar
import com.obnevio.R
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import logging3.Timber as Logger

/**
 * The Collect gallery: the collected images still to review, one per page; each is saved to a note
 * or ignored (an ignore can be undone). The first visit opens with the FLE, and once nothing is left
 * to review the empty state says what was done.
 */
class CollectGalleryActivity : CollectBaseActivity() {

    /** Builds the intent that opens the gallery; source names the entry point for the analytics. */
    class IntentBuilder(private val context: Context, private val source: String) {
        private var imageId = NO_IMAGE

        /** Opens the gallery at this image (when it is still to be reviewed). */
        fun withImageId(imageId: Int): IntentBuilder {
            this.imageId = imageId
            return this
        }

        fun createIntent(): Intent = Intent(context, CollectGalleryActivity::class.java)
            .putExtra(EXTRA_SOURCE, source)
            .putExtra(EXTRA_IMAGE_ID, imageId)

        fun getIntent(): Intent = createIntent()

        fun build(): Intent = createIntent()
    }

    private val images = ArrayList<CollectImage>()
    private val undoImages = ArrayList<CollectImage>()
    private val disposables = CompositeDisposable()
    private val pagerAdapter = ImagePagerAdapter()
    private lateinit var viewPager: ViewPager
    private var savedCount = 0
    private var decidedCount = 0
    private var galleryShown = false

    /** The entry point the gallery was opened from. */
    var source: String = SOURCE_UNKNOWN
        private set

    val imageCount: Int
        get() = images.size

    val currentPosition: Int
        get() = if (images.isEmpty()) 0 else viewPager.currentItem.coerceIn(0, images.size - 1)

    /** Nothing is left to review. */
    val isEmptyState: Boolean
        get() = images.isEmpty()

    /** How many ignored images the undo brings back (kept while the gallery lives). */
    val undoCount: Int
        get() = undoImages.size

    val sessionInfo: CollectSessionInfo
        get() = component.sessionInfo

    fun getImageSession(position: Int): CollectImageSession = CollectImageSession(imageStorage, images[position])

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.collect_activity_gallery)
        source = intent.getStringExtra(EXTRA_SOURCE) ?: SOURCE_UNKNOWN
        viewPager = findViewById(R.id.collect_view_pager)
        images.addAll(imageStorage.activeImages)
        viewPager.adapter = pagerAdapter
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                updateBottomBar()
            }
        })

        if (savedInstanceState != null) {
            savedCount = savedInstanceState.getInt(STATE_SAVED_COUNT)
            decidedCount = savedInstanceState.getInt(STATE_DECIDED_COUNT)
            galleryShown = savedInstanceState.getBoolean(STATE_GALLERY_SHOWN)
            viewPager.currentItem = savedInstanceState.getInt(STATE_POSITION)
        } else {
            val imageId = intent.getIntExtra(EXTRA_IMAGE_ID, NO_IMAGE)
            val position = images.indexOfFirst { it.imageId == imageId }
            if (position >= 0) {
                viewPager.currentItem = position
            }
            val settings = component.settings
            if (settings.isFirstLaunch && !isEmptyState) {
                settings.state = CollectSettings.STATE_FLE
                viewPager.visibility = View.INVISIBLE
                showFragment(CollectGalleryFleFragment())
            } else {
                showGallery(false, false)
            }
            component.trackEvent(CollectAnalyticsEvent("collect", "gallery_opened",
                CollectAnalyticsEvent.formatEntrySource(source), images.size.toLong()))
        }

        disposables.add(imageStorage.observeChanges()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ change -> onImagesChanged(change.allImages) }, { e -> component.reportError(e) }))
    }

    override fun onStart() {
        super.onStart()
        component.storage.setScreenOpened(true)
    }

    override fun onStop() {
        component.storage.setScreenOpened(false)
        super.onStop()
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(STATE_SAVED_COUNT, savedCount)
        outState.putInt(STATE_DECIDED_COUNT, decidedCount)
        outState.putBoolean(STATE_GALLERY_SHOWN, galleryShown)
        outState.putInt(STATE_POSITION, currentPosition)
    }

    /**
     * Shows the images to review with the bottom bar, or the empty state when there are none.
     * fromFle: the user went on from the FLE.
     */
    fun showGallery(animate: Boolean, fromFle: Boolean) {
        galleryShown = true
        if (fromFle) {
            component.trackEvent(CollectAnalyticsEvent("collect", "landing_screen_accepted",
                CollectAnalyticsEvent.formatEntrySource(source), images.size.toLong()))
        }
        if (isEmptyState) {
            viewPager.visibility = View.INVISIBLE
            val mode = when {
                savedCount > 0 -> EMPTY_SAVED
                decidedCount > 0 -> EMPTY_NOTHING_SAVED
                else -> EMPTY_NO_ACTION
            }
            showFragment(CollectEmptyStateFragment.newInstance(mode, savedCount))
            return
        }
        if (animate) {
            viewPager.alpha = 0f
            viewPager.visibility = View.VISIBLE
            viewPager.animate().alpha(1f).setDuration(250L).start()
        } else {
            viewPager.visibility = View.VISIBLE
        }
        val image = images[currentPosition]
        showFragment(CollectBottomBarFragment.newInstance(image.imageMode, image.isScreenshot))
    }

    /** Saves the image shown: its decision becomes SAVED and a note is made from it. */
    fun onSaveClicked() {
        val image = images.getOrNull(currentPosition) ?: return
        savedCount++
        decidedCount++
        disposables.add(imageStorage.changeDecision(image, MediaProcessorDecision.SAVED)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ component.createNoteFromImage(this, image, intent) }, { e -> component.reportError(e) }))
        component.trackEvent(CollectAnalyticsEvent("gallery", "save",
            CollectAnalyticsEvent.formatEntrySource(source), 1L))
    }

    /** Ignores the image shown: it leaves the review; the undo brings it back. */
    fun onIgnoreClicked() {
        val image = images.getOrNull(currentPosition) ?: return
        decidedCount++
        undoImages.add(image)
        disposables.add(imageStorage.changeDecision(image, MediaProcessorDecision.IGNORED)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ showUndoOptionImage(undoImages.size) }, { e -> component.reportError(e) }))
        component.trackEvent(CollectAnalyticsEvent("gallery", "ignore",
            CollectAnalyticsEvent.formatEntrySource(source), 1L))
    }

    /** Offers to bring back the count images ignored last. */
    fun showUndoOptionImage(count: Int) {
        if (count <= 0) {
            return
        }
        val anchor = (supportFragmentManager.findFragmentById(R.id.collect_fragment_container) as? CollectBottomBarFragment)
            ?.view ?: findViewById<View>(R.id.collect_fragment_container)
        val snackbar = Snackbar.make(anchor, getString(R.string.collect_gallery_ignored, count), Snackbar.LENGTH_LONG)
        snackbar.setAction(R.string.collect_gallery_undo) { undoIgnore() }
        snackbar.addCallback(object : Snackbar.Callback() {
            override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                if (event != DISMISS_EVENT_ACTION && event != DISMISS_EVENT_CONSECUTIVE) {
                    undoImages.clear()
                }
            }
        })
        snackbar.show()
    }

    private fun undoIgnore() {
        val ignored = ArrayList(undoImages)
        undoImages.clear()
        decidedCount = (decidedCount - ignored.size).coerceAtLeast(0)
        disposables.add(imageStorage.changeDecisions(ignored, MediaProcessorDecision.ACTIVE)
            .subscribeOn(Schedulers.io())
            .subscribe({ }, { e -> component.reportError(e) }))
        component.trackEvent(CollectAnalyticsEvent("gallery", "undo",
            CollectAnalyticsEvent.formatEntrySource(source), ignored.size.toLong()))
    }

    private fun onImagesChanged(allImages: List<CollectImage>) {
        val shownId = images.getOrNull(currentPosition)?.imageId
        images.clear()
        images.addAll(allImages)
        pagerAdapter.notifyDataSetChanged()
        val position = images.indexOfFirst { it.imageId == shownId }
        if (position >= 0) {
            viewPager.currentItem = position
        }
        if (!galleryShown) {
            return
        }
        if (isEmptyState) {
            showGallery(false, false)
        } else if (supportFragmentManager.findFragmentById(R.id.collect_fragment_container) !is CollectBottomBarFragment) {
            showGallery(true, false)
        } else {
            updateBottomBar()
        }
    }

    private fun updateBottomBar() {
        val image = images.getOrNull(currentPosition) ?: return
        (supportFragmentManager.findFragmentById(R.id.collect_fragment_container) as? CollectBottomBarFragment)?.apply {
            setImageMode(image.imageMode)
            setScreenshot(image.isScreenshot)
        }
    }

    private fun showFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.collect_fragment_container, fragment)
            .commitAllowingStateLoss()
    }

    /** One page per image, showing the file of the image's mode. */
    private inner class ImagePagerAdapter : PagerAdapter() {

        private val pageLoads = HashMap<View, Disposable>()

        override fun getCount(): Int = images.size

        override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

        // Pages are keyed by image: a page whose image left the list or changed is rebuilt.
        override fun getItemPosition(obj: Any): Int {
            val image = (obj as View).tag as? CollectImage
            val position = images.indexOf(image)
            return if (position >= 0) position else POSITION_NONE
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val image = images[position]
            val imageView = ImageView(container.context)
            imageView.scaleType = ImageView.ScaleType.FIT_CENTER
            imageView.tag = image
            container.addView(imageView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT))
            val width = container.width.takeIf { it > 0 } ?: resources.displayMetrics.widthPixels
            val height = container.height.takeIf { it > 0 } ?: resources.displayMetrics.heightPixels
            val load = Single.fromCallable { decode(image, width, height) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ (bitmap, rotation) ->
                    imageView.rotation = rotation.toFloat()
                    imageView.setImageBitmap(bitmap)
                }, { e ->
                    Logger.log(6, null, e, "Could not load collect image ${image.imageId}")
                })
            pageLoads[imageView] = load
            disposables.add(load)
            return imageView
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
            pageLoads.remove(obj)?.let { disposables.remove(it) }
        }

        private fun decode(image: CollectImage, width: Int, height: Int): Pair<Bitmap, Int> {
            val helper = BitmapHelper.fromFile(image.imageFile)
            val bitmap = helper.decoder.decode(width, height, width * 2, height * 2, null, null)
                ?: throw IllegalStateException("could not decode ${image.imageFile}")
            return bitmap to helper.orientation
        }
    }

    companion object {
        const val EXTRA_SOURCE = "EXTRA_SOURCE"
        const val EXTRA_IMAGE_ID = "EXTRA_IMAGE_ID"

        /** Empty states of [CollectEmptyStateFragment]: nothing was reviewed, images were saved, none was saved. */
        const val EMPTY_NO_ACTION = 1
        const val EMPTY_SAVED = 2
        const val EMPTY_NOTHING_SAVED = 3

        private const val NO_IMAGE = -1
        private const val SOURCE_UNKNOWN = "unknown"
        private const val STATE_SAVED_COUNT = "STATE_SAVED_COUNT"
        private const val STATE_DECIDED_COUNT = "STATE_DECIDED_COUNT"
        private const val STATE_GALLERY_SHOWN = "STATE_GALLERY_SHOWN"
        private const val STATE_POSITION = "STATE_POSITION"
    }
}
