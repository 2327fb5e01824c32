/*
 * handle builds an Rx source that looks up each requested font's local material on the io
 * scheduler and sorts it into fill, download and missing groups. subscribeFontsInfo then, on the
 * main thread, sends the fill group to the page, starts a download chain and requests a cloud-font
 * sync. downloadNextFont polls one material per call and recurses through onFontLoaded, collecting
 * finished fonts in the shared fonts list. When the queue runs out, a dialog offers those fonts.
 * The fill step only checks that the page is a PelteLioFragment; chain updates also need it
 * attached.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.obnevio.note.composer.richtext.ce.event.EventHandlerContext as EventContext
import com.evernote.Evernote
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.Font
import com.evernote.android.ce.event.FontsInfo
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.DialogFactory
import com.evernote.util.StringUtils2
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.material.vip.common.bean.CloudFont
import com.obnevio.material.vip.common.bean.MaterialVip
import com.obnevio.material.vip.common.db.MaterialManager
import com.obnevio.material.vip.common.sync.MaterialSyncService
import com.obnevio.peltelio.note.FontSelectClickListener
import com.obnevio.peltelio.note.PelteLioDismissListener2
import com.obnevio.peltelio.note.PelteLioFragment
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import rx.android.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import logging3.Timber as Logger
import material.LimitType
import material.MaterialStatus
import material.MaterialType
import java.util.LinkedList

/**
 * 处理编辑器请求云字体信息的事件：本地已有的字体直接填充给编辑器，缺少字体文件的依次下载，
 * 本地没有素材信息的则触发云字体素材同步。
 */
class GetCloudFontsInfoHandler : CeEventHandler {


    /**
     * Fonts finished in the current chain; a non-empty list lets downloadNextFont push the
     * remaining queue to the page and show the completion dialog.
     */
    internal val fonts = ArrayList<Font>()

    override fun accepts(ceEvent: CeEvent): Boolean {
        return ceEvent is FontsInfo
    }

    override fun handle(ceEvent: CeEvent, context: EventContext) {
        if (ceEvent is FontsInfo) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "GetCloudFontsInfoHandler_handle set could info event!")
            }
            // Example: fonts A (record and file), B (record, no file) and C (no record) give
            // fillFounts [A], waitDownloadQueue [B] and notExistFonts [C].
            val source = ObservableOnSubscribe<CloudFontContainer> { emitter ->
                val container = CloudFontContainer(arrayListOf(), LinkedList(), arrayListOf())
                // An empty request becomes GetFontException code 1; the onComplete that follows
                // has no effect because the emitter has already terminated.
                if (ceEvent.fonts.isNotEmpty()) {
                    ceEvent.fonts.forEach { font ->
                        val existMaterial = MaterialManager.getMaterialByCode<CloudFont>(
                            MaterialType.CLOUD_FONT,
                            font.fontGuid
                        )
                        if (existMaterial == null) {
                            /// 本地不存在该素材信息
                            container.notExistFonts.add(font)
                        } else {
                            // Rescinded materials join no group, so they are neither filled nor
                            // downloaded; return@forEach moves on to the next font.
                            if (existMaterial.status == MaterialStatus.RESCIND.status) {
                                // 下线素材，不需要填充，也不需要下载
                                return@forEach
                            }
                            // Inside the loop this shadows the handler's EventContext parameter;
                            // it is the application context used for the path lookup.
                            val context = Evernote.getAppContext()
                            val localMaterialPath = MaterialManager.getLocalMaterialPath<CloudFont>(existMaterial, context)
                            if (StringUtils2.isEmpty(localMaterialPath)) {
                                // 本地没有字体文件，需要下载
                                container.waitDownloadQueue.add(existMaterial)
                            } else {
                                // 可以直接填充的字体
                                container.fillFounts.add(toFont(existMaterial, localMaterialPath))
                            }
                        }
                    }
                    emitter.onNext(container)
                } else {
                    emitter.onError(GetFontException(1, "receive ce font info empty!"))
                }
                emitter.onComplete()
            }
            subscribeFontsInfo(source, context)
        }
    }

    private fun subscribeFontsInfo(
        source: ObservableOnSubscribe<CloudFontContainer>,
        context: EventContext
    ) {
        Observable.create(source)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ fontContainer: CloudFontContainer ->
                fonts.clear()
                // One result can trigger all three steps below, since fill, download and sync are
                // separate checks.
                if (fontContainer.fillFounts.isNotEmpty()) {
                    // 发送ce字体填充
                    val fragment = context.fragment
                    if (fragment is PelteLioFragment) {
                        if (Logger.isLoggable(4, null)) {
                            Logger.log(4, null, null, "GetCloudFontsInfoHandler_send font infos to ce")
                        }
                        fragment.fillFonts(fontContainer.fillFounts)
                    } else {
                        if (Logger.isLoggable(6, null)) {
                            Logger.log(6, null, null, "GetCloudFontsInfoHandler_All of cloud font need download!")
                        }
                    }
                }
                // Because fonts is emptied first, the first downloadNextFont call does not push
                // the queue to the page; the list grows only as downloads finish.
                if (fontContainer.waitDownloadQueue.isNotEmpty()) {
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(
                            4, null, null,
                            "GetCloudFontsInfoHandler_${fontContainer.waitDownloadQueue.size} font file need download!"
                        )
                    }
                    fonts.clear()
                    downloadNextFont(fontContainer.waitDownloadQueue, context)
                }
                // Fonts with no local record are not downloaded here; only a sync of cloud-font
                // materials is requested.
                if (fontContainer.notExistFonts.isNotEmpty()) {
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(
                            4, null, null,
                            "GetCloudFontsInfoHandler_${fontContainer.notExistFonts.size} font file not found!"
                        )
                    }
                    // 重新同步云字体素材
                    MaterialSyncService.startSync(MaterialType.CLOUD_FONT)
                }
            }, { error: Throwable ->
                when (error) {
                    is GetFontException -> {
                        // Code 1 is the one raised in handle for an empty font list.
                        if (error.errorCode == 1) {
                            if (Logger.isLoggable(6, null)) {
                                Logger.log(6, null, null, "GetCloudFontsInfoHandler_${error.errorMsg}")
                            }
                        } else {
                            if (Logger.isLoggable(6, null)) {
                                Logger.log(6, null, null, "GetCloudFontsInfoHandler_unknown error!")
                            }
                        }
                    }
                    else -> {
                        if (Logger.isLoggable(6, null)) {
                            Logger.log(6, null, null, "GetCloudFontsInfoHandler_get font info exception:$error")
                        }
                    }
                }

            })
    }

    /**
     * True only for a non-empty map that lacks the VIP key: null or an empty map give false, a map
     * holding only another limit type gives true.
     */
    private fun isLimitedForNonVip(userLimitMap: Map<Int, Int>?): Boolean {
        return if (userLimitMap != null && userLimitMap.isNotEmpty()) {
            userLimitMap.containsKey(LimitType.VIP.type).not()
        } else {
            false
        }
    }

    internal fun toFont(existMaterial: MaterialVip<CloudFont>, localMaterialPath: String): Font {
        return Font(
            existMaterial.materialCode.orEmpty(),
            "file:///$localMaterialPath", existMaterial.title,
            existMaterial.hasPurchase,
            existMaterial.status == MaterialStatus.RESCIND.status,
            isLimitedForNonVip(existMaterial.userLimitMap),
        )
    }

    /**
     * One material per call, with the next call made from onFontLoaded, so downloads run one after
     * another. With no network a toast is shown and the chain stops, leaving the rest of the queue
     * unpolled.
     */
    internal fun downloadNextFont(queue: LinkedList<MaterialVip<CloudFont>>, context: EventContext) {
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            // 网络不可用
            ToastUtils.show(R.string.generic_communications_error)
        } else {
            val fragment = context.fragment
            if (fragment?.isAttachedToActivity == true && fragment is PelteLioFragment && fonts.isNotEmpty()) {
                fragment.setCloudFontMaterials(queue)
            }
            if (queue.isNotEmpty()) {
                val fontMaterial = queue.poll()!!
                // A null font still advances the chain, so an item that yields no font does not
                // stop later ones.
                val onFontLoaded: (Font?) -> Unit = { font ->
                    if (font != null) {
                        fonts.add(font)
                    }
                    downloadNextFont(queue, context)
                }

                if (Logger.isLoggable(6, null)) {
                    Logger.log(6, null, null, "GetCloudFontsInfoHandler_download font file!")
                }
                // The URL stays null if the material has no entity, its package URL is empty, or
                // it is rescinded.
                var downloadUrl: String? = null
                fontMaterial.entity?.let { entity ->
                    downloadUrl = entity.wordFormPackage
                    if (StringUtils2.isEmpty(downloadUrl) || fontMaterial.status == MaterialStatus.RESCIND.status) {
                        downloadUrl = null
                    }
                }
                if (downloadUrl == null) {
                    if (Logger.isLoggable(6, null)) {
                        Logger.log(6, null, null, "GetCloudFontsInfoHandler_download font  url is empty! or RESCIND")
                    }
                    // This recurses synchronously, so the rest of the chain runs before
                    // isDownloading is reset and updateFont reports this material.
                    onFontLoaded(null)
                    fontMaterial.isDownloading = false
                    updateFont(fontMaterial, context)
                } else {
                    val appContext = Evernote.getAppContext()
                    // The entity is non-null here because downloadUrl can only be non-null once
                    // the let block ran; the var written inside that lambda cannot be smart-cast,
                    // so the URL is read again.
                    val downloadUrl = fontMaterial.entity!!.wordFormPackage
                    val saveTo =
                        MaterialManager.getMaterialSavePath(fontMaterial, Evernote.getAppContext())
                    // The download handler receives onFontLoaded, and the chain continues only
                    // when that callback is invoked.
                    MaterialManager.downloadMaterial(
                        appContext,
                        downloadUrl,
                        CloudFontDownloadHandler(
                            fontMaterial,
                            onFontLoaded,
                            this,
                            context,
                            saveTo
                        )
                    )
                }
            } else {
                val currentFragment = context.fragment
                if (currentFragment?.isAttachedToActivity == true && currentFragment is PelteLioFragment && fonts.isNotEmpty()) {
                    // FontSelectClickListener gets a copy of fonts, so a later clear by a new
                    // FontsInfo result does not empty the list the dialog applies.
                    val dialog = DialogFactory.createPaddedEnAlertDialogBuilder(currentFragment.context)
                        .setMessage(R.string.download_font_complete_message)
                        .setPositiveButton(
                            R.string.download_font_apply,
                            FontSelectClickListener(currentFragment, ArrayList(fonts))
                        )
                        .setNegativeButton(
                            R.string.download_font_cancel,
                            PelteLioDismissListener2.INSTANCE
                        )
                        .create()
                    dialog.show()
                    currentFragment.setCloudFontMaterials(queue)
                }
            }
        }
    }


    /**
     * Public entry for pushing one material's state to the page. It does nothing when the fragment
     * is detached or is not a PelteLioFragment.
     */
    fun notifyFontUpdated(fontMaterial: MaterialVip<CloudFont>, context: EventContext) {
        updateFont(fontMaterial, context)
    }

    private fun updateFont(
        fontMaterial: MaterialVip<CloudFont>,
        context: EventContext
    ) {
        val peltelioFragment = context.fragment
        if (peltelioFragment?.isAttachedToActivity == true && peltelioFragment is PelteLioFragment) {
            peltelioFragment.setCloudFontMaterial(fontMaterial)
        }
    }
}
