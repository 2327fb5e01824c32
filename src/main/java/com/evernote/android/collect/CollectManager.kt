/*
 * Acts as the single hub for image collection. The init block stores the new CollectManager in the
 * companion's instance field. The manager owns lazily built storage, a notifier, a media
 * processor, an image manager seeded from the processor's items, a bitmap cache and settings.
 * Construction registers a job creator, picks a scheduled content-URI job or a manifest receiver
 * by SDK level, starts cleanup on the io scheduler and queues an immediate collect if storage
 * reports no job runs yet. Callers build the manager once with create, then fetch it with
 * getInstance. Notes, errors and analytics go to the job library, the crash reporter and the
 * AccountUtils tracker.
 */
package com.evernote.android.collect

import app.analytics.CollectAnalyticsEvent
import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import io.reactivex.plugins.RxJavaPlugins as ObservableFactory
import com.evernote.android.collect.session.CollectSessionInfo as CollectAppAdapter
import com.evernote.android.bitmap.cache.MemoryCache as BitmapCache
import com.evernote.android.bitmap.cache.CacheManager as BitmapCacheRegistry
import com.evernote.android.collect.image.CollectCacheKey
import com.evernote.android.collect.image.CollectCacheKeyFactory
import com.evernote.android.collect.image.CollectImage
import com.evernote.android.collect.image.CollectImageManager
import com.evernote.android.collect.util.CacheablePathResolver
import com.evernote.android.media.processor.ContentUriResolver
import com.evernote.android.media.processor.MediaProcessor
import com.evernote.android.media.processor.MediaProcessorWorker
import com.evernote.util.AccountUtils
import com.evernote.util.CollectSessionInfoImpl as CollectAppAdapterImpl
import com.evernote.util.CrashReporter
import com.evernote.android.job.util.support.PersistableBundleCompat
import logging3.Timber as AppLog
import app.collect.notification.CollectNotifier
import schedulers.RxSchedulers
import screenshot.filter.ScreenshotUriFilter
import java.util.Objects

class CollectManager(private val context: Context, val adapter: CollectAppAdapter) {

    /**
     * Shared by the notifier, the image manager, the permission flag and the media processor's
     * storage directory, so whichever of these is touched first creates it.
     */
    val storage: CollectStorage by lazy { CollectStorage(context) }
    val uploader: CollectNotifier by lazy { CollectNotifier(context, adapter, storage) }
    val mediaProcessor: MediaProcessor by lazy {
        // One resolver instance is passed to both the processor and its screenshot filter, so both
        // resolve URIs through the same CacheablePathResolver.
        val pathResolver = CacheablePathResolver(ContentUriResolver(context))
        MediaProcessor(context, storage.storageDir,
                pathResolver,
                MediaProcessorWorker,
                screenshotDetector = ScreenshotUriFilter(pathResolver))
    }
    val imageCollection: CollectImageManager by lazy {
        // First access blocks the calling thread until the processor's item list has loaded, then
        // passes that list to the manager together with the processor and storage.
        mediaProcessor.getItemsAsync().blockingGet().run {
            CollectImageManager(context, mediaProcessor, this, storage)
        }
    }
    /**
     * Built by BitmapCacheFactory, which drops any cache the registry already holds under the same
     * id before building this one.
     */
    val bitmapCache: BitmapCache<CollectCacheKey, CollectImage> by lazy(BitmapCacheFactory)
    /** The gallery's settings (first launch, FLE shown, state). */
    val settings: CollectSettings by lazy { CollectSettings(context) }

    /** The application's side of collect (the same object as [adapter]). */
    val sessionInfo: CollectAppAdapter
        get() = adapter

    init {
        // Runs before anything else in the block, so getInstance succeeds from this point on, even
        // while the rest of construction is still running.
        instance = this
        com.evernote.android.job.JobManager.create(context).addJobCreator(CollectJobCreator())

        // From API 24 (N) the content URI job is scheduled and the receiver is disabled. Below it
        // the receiver is enabled instead, so only one of the two mechanisms is active at a time.
        val useContentUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
        if (useContentUri) {
            CollectImageUriJob.schedule(context)
        }
        val component = ComponentName(context, CollectImageUriReceiver::class.java)
        with(context.packageManager) {
            // DONT_KILL_APP lets the running process keep going while the receiver's enabled state
            // changes.
            setComponentEnabledSetting(component, if (useContentUri) PackageManager.COMPONENT_ENABLED_STATE_DISABLED else PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)
        }

        // Cleanup runs on an io thread as a fire-and-forget Completable, so construction does not
        // wait for it.
        io.reactivex.Completable.fromAction(CleanUpJobScheduler.INSTANCE).subscribeOn(RxSchedulers.io()).subscribe()

        // A run count of zero means the collect job has never run, so a collect with no particular
        // URIs is queued at once.
        if (storage.getJobRunCount() == 0) {
            enqueueCollect(CollectType.IMMEDIATELY, emptyList<Uri>())
        }

        if (AppLog.isLoggable(3, null)) {
            AppLog.log(3, null, null, "Create manager")
        }
    }

    /**
     * Waits for the processor to clear, then resets storage and empties the bitmap cache, and only
     * starts the image manager's clear without waiting for it. Each step reads a lazy property, so
     * on a fresh manager this first builds all of them, including the blocking item load behind
     * imageCollection.
     */
    fun clear() {
        if (AppLog.isLoggable(3, null)) {
            AppLog.log(3, null, null, "Clear collect manager")
        }
        mediaProcessor.clearAsync().blockingAwait()
        storage.reset()
        bitmapCache.evictAll()
        imageCollection.clear().subscribe()
    }

    fun createNoteFromImage(context: Context?, image: CollectImage, launchIntent: Intent?) {
        // Queues an operation job that creates a note, with the image's content-provider URI as
        // the stream and its title as the title. The account comes from launchIntent, or the
        // default account when getAccountFromIntent returns null.
        val uri = CollectContentProvider.getUri(image)
        val title = image.title
        // The cast throws ClassCastException unless the adapter is the concrete
        // CollectAppAdapterImpl. The same precondition holds in reportError and trackEvent.
        Objects.requireNonNull(adapter as CollectAppAdapterImpl)
        val extras = PersistableBundleCompat()
        extras.putString("EXTRA_ACTION", "com.obnevio.action.CREATE_NEW_NOTE.bg.V2")
        extras.putBoolean("FROM_THIRD_PARTY_APP", false)
        extras.putString("android.intent.extra.TITLE", title)
        extras.putString("android.intent.extra.STREAM", uri.toString())
        val accountManager = AccountUtils.accountManager()
        val intentAccountManager = AccountUtils.accountManager()
        val account = intentAccountManager.getAccountFromIntent(launchIntent)
        accountManager.putAccountExtra(extras, account ?: intentAccountManager.getDefaultAccount())
        val request = com.evernote.android.job.JobRequest.Builder("ENOperationJob")
        request.setExtras(extras)
        // startNow makes the job eligible to run right away rather than waiting for a delay
        // window.
        request.startNow()
        request.build().schedule()
    }

    fun reportError(e: Throwable) {
        Objects.requireNonNull(adapter as CollectAppAdapterImpl)
        CrashReporter.reportException(e)
    }

    /**
     * Also called by UnblockCollectJob. IMMEDIATELY with an empty list asks for a collect that is
     * not tied to particular URIs.
     */
    internal fun enqueueCollect(type: CollectType, list: List<Uri>) {
        CollectImagesJob.scheduleCollect(type, list)
    }

    fun trackEvent(event: CollectAnalyticsEvent) {
        Objects.requireNonNull(adapter as CollectAppAdapterImpl)
        if (event.dataWareHouseEvent) {
            AccountUtils.tracker().trackEvent(event.category, event.action, event.label)
        } else {
            AccountUtils.tracker().trackEvent(event.category, event.action, event.label)
        }
    }

    fun onStoragePermissionResult(result: String) {
        // "denied" and "approved" are tracked every time. "not_required" is tracked only until the
        // flag is set, so two "not_required" calls send one event, and "approved" followed by
        // "not_required" sends only the approval. Any other string throws IllegalStateException.
        when (result) {
            "denied", "approved" -> {
                trackEvent(CollectAnalyticsEvent(action = "storage_access", label = result))
                storage.isStoragePermissionTracked = true
            }
            "not_required" -> {
                if (!storage.isStoragePermissionTracked) {
                    trackEvent(CollectAnalyticsEvent(action = "storage_access", label = result))
                    storage.isStoragePermissionTracked = true
                }
            }
            else -> {
                throw IllegalStateException("Not implemented")
            }
        }
    }

    companion object {

        /**
         * create passes only the application context into the manager. Volatile lets getInstance
         * read the field outside the lock.
         */
        @SuppressLint("StaticFieldLeak")
        @Volatile
        internal var instance: CollectManager? = null

        @JvmStatic
        @Synchronized
        fun create(context: Context): CollectManager {
            val manager = instance
            if (manager == null) {
                val application = context.applicationContext
                val adapterForNewManager = if (application is CollectAppAdapter.Provider) {
                    application.createCollectSessionInfo()
                } else {
                    throw IllegalStateException("Application class must implement the CollectAppAdapter interface")
                }
                return CollectManager(application, adapterForNewManager)
            }
            return manager
        }

        @JvmStatic
        fun getInstance(): CollectManager {
            if (instance == null) {
                synchronized(CollectManager::class.java) {
                    if (instance == null) {
                        throw IllegalStateException("Call create() first")
                    }
                }
            }
            return instance!!
        }
    }

    /**
     * Used as the lazy initializer. It removes whatever cache the registry holds under this id,
     * then registers a fresh builder with the collect key factory, so each new manager starts with
     * an empty cache.
     */
    private object BitmapCacheFactory : () -> BitmapCache<CollectCacheKey, CollectImage> {
        override fun invoke(): BitmapCache<CollectCacheKey, CollectImage> {
            val cacheBuilder = BitmapCacheRegistry.getInstance().run {
                remove(8294)
                newBuilder(8294, CollectCacheKeyFactory())
            }
            return cacheBuilder.run {
                setEvictOnLow(true)
                setKeepAlive(false)
                build()
            }
        }
    }
}
