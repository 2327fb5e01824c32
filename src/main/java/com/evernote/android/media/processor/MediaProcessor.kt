/*
 * Turns content URIs into stored items: each URI is read, downscaled if large and analysed by
 * PageCam. For documents, the original and processed images are written into imageDir and recorded
 * through the lazily built storage pipeline. Public methods return Rx streams that do storage work
 * on the scheduler from schedulerProvider and deliver results on the IO scheduler. processUris
 * handles one URI at a time and emits a ProgressUpdate after each, while observeProgress
 * reprocesses URIs stored earlier with addUris. An item's image files are found by filtering
 * imageDir, so pruneIncompleteItems and getImageFile depend on the names createItem writes.
 */
package com.evernote.android.media.processor

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import imaging.BitmapUtils as DataLossReportConverters
import com.evernote.android.multishotcamera.util.pdf.PdfHelper
import com.evernote.android.pagecam.FlipMode
import com.evernote.android.pagecam.PageAnalysis
import com.evernote.android.pagecam.PageCam
import com.evernote.android.pagecam.PageCamMode
import com.evernote.android.pagecam.PageCamSource
import com.evernote.android.pagecam.PageType
import imaging.ExifReader
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import logging3.Timber as Logger
import java.io.File
import java.io.IOException
import java.security.MessageDigest

/**
 * Constructing an instance creates imageDir when it is missing and throws IOException if that
 * fails; the default screenshotDetector marks no URI as a screenshot.
 */
class MediaProcessor(internal val context: Context,
                     private val imageDir : File = context.filesDir.resolve("collect_media_processor"),
                     private val pathResolver: UriNameResolver = ContentUriResolver(context),
                     internal val schedulerProvider: PipelineWorker = MediaProcessorWorker,
                     internal val processorFilter: (Uri, MediaProcessorItem) -> Boolean = AcceptAllPredicate,
                     internal val screenshotDetector: (Uri) -> Boolean = ScreenshotDetectorNone) {

  /**
   * progress is the fraction of the current batch done, so a batch of 4 URIs emits 0.25, 0.5, 0.75
   * and 1.0; the empty-batch update reports didItemsChange as false.
   */
  data class ProgressUpdate(val progress: Float,
                            val items: List<MediaProcessorItem>,
                            val didItemsChange: Boolean)

  /**
   * Built on first use, so the constructor never touches the pipeline; every storage call below
   * goes through this property.
   */
  internal val storage: MediaPipeline by lazy(LazyPipelineSupplier(this))

  init {
    /**
     * mkdirs is tried only when the directory is absent, so an existing directory is not an error.
     */
    if (!imageDir.exists() && !imageDir.mkdirs()) {
      throw IOException("couldn't create storage dir")
    }
  }

  // Drops stored items whose files are not all present
  fun clearAllAsync(): Completable = Completable.fromAction { pruneIncompleteItems(storage) }
      .subscribeOn(scheduler)
      .onErrorComplete()
      .observeOn(ioScheduler)


  /**
   * flatMap with concurrency 1 processes URIs strictly in order, so counter is touched by one map
   * call at a time and progress only rises. A failing URI yields an empty list rather than an
   * error, so the stream still reaches 1.0.
   */
  fun processUris(uris: List<Uri>): Observable<ProgressUpdate> {
    if (Logger.isLoggable(3, null)) {
      val stringBuilder0 = StringBuilder()
      stringBuilder0.append("Start processing uris ")
      stringBuilder0.append(uris.size)
      Logger.logWithoutTag(3, null, null, stringBuilder0.toString())
    }

    if (Logger.isLoggable(3, null)) {
      Logger.logWithoutTag(3, null, null, "Using PageCam version v.5.9.05, revision 501202e2")
    }

    // An empty batch still emits one update at 1.0 with the currently stored items, so subscribers
    // see completion.
    if (uris.isEmpty()) {
      return Observable.fromCallable { ProgressUpdate(1.0f, storage.getItems(), false) }
          .subscribeOn(scheduler)
    }

    // Each call builds a new stream with its own counter, so progress restarts from zero per
    // batch.
    var counter = 0

    val uriCount = uris.size
    return Observable.fromIterable(uris)
        .subscribeOn(scheduler)
        .flatMap({ processUri(it).toObservable() }, 1)
        .map { list ->
          // the items of this uri: the collect service makes an image of the first
          ProgressUpdate((++counter).toFloat() / uriCount, list, list.any { it.isValid() })
        }
        .observeOn(ioScheduler)
  }

  /**
   * processUri removes each URI from storage once it finishes, including after a failure, so this
   * replays only URIs whose processing did not complete.
   */
  fun observeProgress(): Observable<ProgressUpdate> = Single.fromCallable { storage.getUris() }
      .subscribeOn(scheduler)
      .flatMapObservable { uris -> processUris(uris) }


  /**
   * Reads the image behind [uri], runs it through PageCam and stores the original and the
   * processed image as a new item.
   */
  private fun processUri(uri: Uri): Single<List<MediaProcessorItem>> =
      readUriBytes(uri)
          .map { downscale(it) }
          .flatMap { data ->
            PageCam.withInstructor(PageCamMode.AUTO, true) { instructor ->
              try {
                instructor.setImage(data, FlipMode.NOP)

                val currentImage = instructor.analyze()
                if (Logger.isLoggable(3, null)) {
                  val stringBuilder0 = StringBuilder()
                  stringBuilder0.append("Process uri ")
                  stringBuilder0.append(uri)
                  stringBuilder0.append(", type ")
                  stringBuilder0.append(currentImage.getPageType())
                  stringBuilder0.append(", tile ")
                  stringBuilder0.append(currentImage.getDetails().getTile())
                  stringBuilder0.append(", blank page ")
                  stringBuilder0.append(currentImage.getDetails().isBlankPage())
                  Logger.logWithoutTag(3, null, null, stringBuilder0.toString())
                }

                // Photos and blank pages get no processed image
                if (currentImage.getPageType() != PageType.PHOTO && !currentImage.getDetails().isBlankPage()) {
                  // data holds the possibly downscaled bytes, so the stored original is that copy
                  // and not the raw URI content.
                  Triple(currentImage, data, instructor.getImage(PageCamSource.DEFAULT))
                } else {
                  // Null bytes make the later step emit no item, while the URI is still removed
                  // from the queue.
                  Triple<PageAnalysis, ByteArray?, ByteArray?>(currentImage, null, null)
                }
              }
              finally {
                // release sits in finally so the instructor is freed even when setImage or analyze
                // throws.
                instructor.release()
              }
            }
          }
          .observeOn(scheduler)
          .map { (currentImage, originalBytes, newBytes) ->
            if (newBytes != null && PdfHelper.isPdf(newBytes)) {
              if (Logger.isLoggable(3, null)) {
                val stringBuilder0 = StringBuilder()
                stringBuilder0.append("Process uri ")
                stringBuilder0.append(uri)
                stringBuilder0.append(" is PDF")
                Logger.logWithoutTag(3, null, null, stringBuilder0.toString())
              }

              // A PDF from PageCam is converted to PNG before it is stored.
              Triple(currentImage, originalBytes, PdfHelper.pdfToPng(newBytes))
            } else {
              Triple(currentImage, originalBytes, newBytes)
            }
          }
          .map { (currentImage, originalBytes, newBytes) ->
            if (originalBytes != null && newBytes != null) {
              // At most one item is created per URI, and processorFilter may still drop it.
              listOf(createItem(uri, originalBytes, newBytes, currentImage.getPageType().name, screenshotDetector(uri)))
            } else {
              emptyList()
            }
          }
          .flatMapObservable { items -> Observable.fromIterable(items.filter { processorFilter(uri, it) }) }
          .observeOn(scheduler)
          .map { item ->
            // a new id from nextImageId: the item is added, not updated
            storage.addItem(item)
            item
          }
          .onErrorResumeNext { error: Throwable ->
            if (Logger.isLoggable(6, null)) {
              Logger.logWithoutTag(6, null, error, "Process uri $uri failed")
            }
            // An error from any earlier step, including reading or writing files, ends this URI
            // with no items instead of failing the whole batch.
            Observable.empty<MediaProcessorItem>()
          }
          .toList()
          .doOnSuccess { storage.removeUri(uri) }

  /**
   * Passes the item to storage.updateItem; unlike processUri, it writes no image files.
   */
  fun addItemAsync(item: MediaProcessorItem): Completable = Completable.fromAction { storage.updateItem(item) }
      .subscribeOn(scheduler)
      .observeOn(ioScheduler)

  /**
   * Queued URIs are picked up later by observeProgress.
   */
  fun addUris(uris: List<Uri>): Completable = Completable.fromAction { storage.addUris(uris) }
      .subscribeOn(scheduler)
      .observeOn(ioScheduler)


  /**
   * Only clearUris is called, so stored items and files in imageDir are not removed here.
   */
  fun flushStorageAsync(): Completable = Completable.fromAction { storage.clearUris() }
      .subscribeOn(scheduler)
      .observeOn(ioScheduler)


  fun clearAsync(): Completable = Completable.fromAction { storage.clear() }
      .subscribeOn(scheduler)
      .observeOn(ioScheduler)


  /**
   * Read on every access, so each chain uses whatever scheduler the provider returns when the
   * chain is built.
   */
  private val scheduler: Scheduler
    get() = schedulerProvider.getTask()

  internal val ioScheduler: Scheduler
    get() = Schedulers.io()

  fun deleteItem(item: MediaProcessorItem): Completable = Completable.fromAction { storage.removeItem(item) }
      .subscribeOn(scheduler)
      .observeOn(ioScheduler)

  /**
   * An item is kept only when the number of its files in imageDir equals the number of ItemVersion
   * values. With two versions, an item with only its original file is removed. A null listing
   * counts as 0.
   */
  internal fun pruneIncompleteItems(itemsDb : MediaPipeline) {
    itemsDb.getItems().forEach { item ->
      val itemCount = imageDir
          .listFiles(ItemFileFilter(item))?.size ?: 0

      if (itemCount != ItemVersion.values().size) {
        itemsDb.removeItem(item)
      }
    }
  }

  // Scales images that are too large down before they are processed
  private fun downscale(data: ByteArray): ByteArray {
    val helper = ExifReader.from(data)
    // A sample size above 1 selects the re-encode path; otherwise the bytes pass through
    // unchanged.
    return if (helper.calculateSampleSize(2800, 2800, 2800, 2800) > 1) {
      val bitmap = helper.getBitmap(1400, 1400, 2800, 2800, null, Bitmap.Config.ARGB_8888)
      // JPEG is requested here, so a downscaled original gets the extension ExifReader reports for
      // these re-encoded bytes.
      DataLossReportConverters.compressBitmap(bitmap, Bitmap.CompressFormat.JPEG, 90)
    }
    else {
      data
    }
  }

  @OptIn(ExperimentalStdlibApi::class) internal fun createItem(uri: Uri, originalBytes: ByteArray, newBytes: ByteArray, pageType: String, isScreenshot: Boolean): MediaProcessorItem {
    // Identical image bytes give the same hash and therefore the same file names, so a second item
    // overwrites the first item's files.
    val hash = MessageDigest.getInstance("MD5").digest(originalBytes).toHexString()

    val file = File(pathResolver.resolveName(uri) ?: "")
    // If the resolved path exists, its text becomes the name prefix; otherwise the hash is used,
    // giving names of the form hash + hash + suffix + extension.
    val fileName = if (file.exists()) {
      file.readText()
    } else hash

    val originalExtension = ExifReader.from(originalBytes).getImageInfo().getFormat().getExtension()
    val newExtension = ExifReader.from(newBytes).getImageInfo().getFormat().getExtension()
    // fileInImageDir rejects names that escape imageDir before anything is written.
    val originalFile = fileInImageDir("$fileName$hash${ItemVersion.ORIGINAL.suffix}$originalExtension")
    originalFile.writeBytes(originalBytes)

    val newFile = fileInImageDir("$fileName$hash${ItemVersion.NEW.suffix}$newExtension")

    newFile.writeBytes(newBytes)

    if (Logger.isLoggable(3, null)) {
      val stringBuilder0 = StringBuilder()
      stringBuilder0.append("Process uri ")
      stringBuilder0.append(uri)
      stringBuilder0.append(" created files new ")
      stringBuilder0.append(newFile.absolutePath)
      stringBuilder0.append(" old ")
      stringBuilder0.append(originalFile.absolutePath)
      Logger.logWithoutTag(3, null, null, stringBuilder0.toString())
    }

    // nextImageId is drawn only after both files are written, so a failed write consumes no id.
    return MediaProcessorItem(storage.nextImageId(), fileName, hash, pageType, isScreenshot)
  }

  private fun fileInImageDir(name: String): File {
    val file = File(imageDir, name)
    val basePath = imageDir.canonicalPath
    // Canonical paths resolve ".." and links, so "../x" is rejected. The appended separator also
    // rejects a sibling directory whose name merely starts with imageDir's name.
    if (!file.canonicalPath.startsWith(basePath + File.separator)) {
      throw IOException("File name leaves storage dir")
    }
    return file
  }

  private fun readUriBytes(uri: Uri): Single<ByteArray> {
    return Single.fromCallable {
      if (Logger.isLoggable(3, null)) {
        val stringBuilder = StringBuilder()
        stringBuilder.append("Process uri ")
        stringBuilder.append(uri)
        Logger.logWithoutTag(3, null, null, stringBuilder.toString())
      }

      // use closes the stream. A null stream becomes IllegalArgumentException, which processUri
      // turns into an empty result.
      context.contentResolver.openInputStream(uri).use {
        if (it != null) {
          return@fromCallable it.readBytes()
        } else {
          throw IllegalArgumentException("Couldn't read uri $uri")
        }
      }
    }
  }

  /**
   * single() throws unless exactly one file matches, and a null listing throws as well.
   */
  fun getImageFile(item: MediaProcessorItem, type: ItemVersion): File =
      imageDir.listFiles(ItemFileFilter2(item, type)).single()

  fun getItemsAsync(): Single<List<MediaProcessorItem>> {
    return Single.fromCallable {
      storage.getItems()
    }.subscribeOn(scheduler)
        .observeOn(ioScheduler)
  }

}
