/*
 * Lists the pages of one favorite as thumbnails drawn from pen dot data, where a tap opens the
 * page and a long press shows a delete button. updateData swaps in the page list and the callback.
 * onBindViewHolder resets the recycled row, wires its listeners, and then gets dot data from the
 * page cache, the bean itself, a local dots file or a network request. The cache, bean and file
 * paths all end in bindDrawView, which draws into a fresh DrawView and attaches it only if the row
 * still shows the same page guid. checkedViews tracks the visible delete buttons so that one tap
 * can hide them all.
 */
package com.obnevio.ralverix.view.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.evernote.Evernote
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.ralverix.activity.RalveRixContentRealTimeActivity
import com.obnevio.ralverix.bean.FavoriteInfo
import com.obnevio.ralverix.bean.FavoritePageBean
import com.obnevio.ralverix.notebook.DrawView
import com.obnevio.ralverix.notebook.paper.util.ConvertMode
import com.obnevio.ralverix.notebook.paper.util.PaperInfoCache
import com.obnevio.ralverix.util.FavoriteActions
import com.obnevio.ralverix.util.FavoriteFileStore
import com.obnevio.ralverix.util.PageCacheManager
import com.obnevio.ralverix.util.drawPageWithCache
import com.obnevio.ralverix.util.PenDotSession
import com.obnevio.ralverix.util.ScreenRotation
import logging3.Timber as Logger
import interceptor.AppEventBusHolder
import org.json.JSONObject

class RalveRixFavoritePageAdapter(
    ctx: Activity,
    mFavoriteInfo: FavoriteInfo
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val activity: Activity = ctx
    private val favoriteInfo: FavoriteInfo = mFavoriteInfo

    /**
     * Holds the list passed to updateData itself. Reading the local file fills a bean's pages in
     * place, so later binds of that row skip the file read.
     */
    internal var pages: ArrayList<FavoritePageBean>? = null
    internal var callback: ((String) -> Unit)? = null

    /**
     * Holds the delete buttons currently shown. The list is created on the first long press, so
     * clearing before then does nothing.
     */
    private var checkedViews: ArrayList<ImageView>? = null

    fun getPages(): ArrayList<FavoritePageBean>? {
        return pages
    }

    override fun getItemCount(): Int {
        return pages?.size ?: 0
    }

    /**
     * Hides each tracked button and forgets it. Any row tap calls this before opening a page.
     */
    fun clearDeleteSelection() {
        checkedViews?.forEach { it.visibility = View.GONE }
        checkedViews?.clear()
    }

    fun updateData(data: ArrayList<FavoritePageBean>?, callback: ((String) -> Unit)?) {
        this.pages = data
        this.callback = callback

        notifyDataSetChanged()
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as RalveRixFavoritePageViewHolder
        val pageList = pages ?: return
        val data: FavoritePageBean = pageList[position]

        // Holders are recycled, so the delete button starts hidden and is dropped from
        // checkedViews. This keeps the list to buttons shown for their current rows.
        viewHolder.deleteButton.visibility = View.GONE
        checkedViews?.remove(viewHolder.deleteButton)
        // The listener captures this bind's bean, button and position.
        viewHolder.deleteButton.setOnClickListener(PageDeleteClickListener(data,viewHolder.deleteButton,this,position))
        viewHolder.itemView.setOnLongClickListener(FavoritePageLongClickListener(viewHolder, this, data))
        viewHolder.itemView.setOnClickListener {
            this.clearDeleteSelection()

            val context: Context? = it.context
            val pageNumber = data.oriPageNumber
            val pageId = data.pageGuid
            val favoriteGuid = data.favoriteGuid
            val type = data.type
            val favoriteInfo = this.favoriteInfo

            // The shared isLaunching flag is set just before startActivity, so further taps open
            // nothing while it stays true. The tracking call below still runs on every tap.
            if (!RalveRixContentRealTimeActivity.isLaunching) {
                // A null context or an empty package name skips the launch without setting the
                // flag.
                if (context != null && context.packageName != null && !TextUtils.isEmpty(
                        context.packageName
                    )
                ) {
                    RalveRixContentRealTimeActivity.isLaunching = true
                    val intent = Intent()
                    intent.setClass(
                        context,
                        RalveRixContentRealTimeActivity::class.java
                    )
                    // dotPageId carries the original page number, page_guid carries the page's own
                    // guid, and the favorite guid goes as noteBookGuid.
                    intent.putExtra("position", position)
                    intent.putExtra("noteBookGuid", favoriteGuid)
                    intent.putExtra("dotPageId", pageNumber)
                    intent.putExtra("nbType", type)
                    intent.putExtra("page_guid", pageId)
                    intent.putExtra("isFavoritePage", true)
                    intent.putExtra("favoriteData", favoriteInfo)

                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "RALVERIX::: start relatime activity pageId::$pageNumber favoritePageGuid::$pageId  favoriteGuid::$favoriteGuid")
                    }
                    context.startActivity(intent)
                }
            }
            FavoriteActions.trackFavoriteList("page_click", data.favoriteGuid)
        }

        viewHolder.drawView.apply {

            // The progress text stays visible until bindDrawView attaches the drawn page.
            if (this.tvProgress.visibility != View.VISIBLE) {
                this.tvProgress.visibility = View.VISIBLE
            }

            // Clears the page drawn for whichever bean this recycled row showed last.
            this.drawOfflineContainer.removeAllViews()
            this.renderPage(
                data.type,
                ConvertMode.NOTEBOOK_LIST,
                position,
                data.oriPageNumber
            )

            // A new DrawView is made on each bind. It and the container are both tagged with the
            // page guid, so bindDrawView can tell whether the row was rebound to another page
            // before drawing finished.
            val drawView = DrawView(holder.itemView.context)
            drawView.resetScreen(data.type, ConvertMode.NOTEBOOK_LIST)
            drawView.tag = data.pageGuid
            this.drawOfflineContainer.tag = data.pageGuid
            holder.itemView.tag = position
            //如果已经有cache了， 直接用
            if (PageCacheManager.hasFavoriteCache(data.favoriteGuid, data.pageGuid)) {
                bindDrawView(drawView, viewHolder, data)
            }
            //如果data 自带点阵数据， 画一下
            else {
                // Empty dots mean neither the cache nor the bean can draw, so the local file is
                // tried before the network.
                if (data.pages.isEmpty()) {
                    //先去本地找
                    if (FavoriteFileStore.hasDots(data.favoriteGuid, data.pageGuid)) {
                        // The callback stores the read dots on the bean before drawing, so the
                        // next bind uses them directly.
                        FavoriteFileStore.readPageDots(
                            data.favoriteGuid,
                            data.pageGuid
                        ) { pageBean ->
                            data.pages = pageBean
                            bindDrawView(drawView, viewHolder, data)
                        }
                    } else {
                        // async fetch page data call back
                        val page = FavoritePageDataCallback(data, this@RalveRixFavoritePageAdapter, viewHolder, drawView);

                        val favoriteGuid = data.favoriteGuid
                        val favoritePageGuid = data.pageGuid
                        var auth = ""
                        // When offline, this reports failure with code 404 and an empty message
                        // and sends nothing.
                        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
                            page.onFailure(404, "")
                        } else {
                            val body = JSONObject()
                            body.put("favoriteGuid", favoriteGuid)
                            body.put("page", favoritePageGuid)
                            val request = AppEventBusHolder.getInstance().newRequest()
                            // The network is checked again before the account is read. If the
                            // account lookup throws, the service URL is empty.
                            val serviceUrl = if (!DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
                                try {
                                    AccountUtils.defaultAccount().info().serviceUrl()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    ""
                                }
                            } else {
                                ""
                            }
                            request.url("$serviceUrl/third/pen/getFavoritePageData")
                            if (!DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
                                try {
                                    // The token works the same way: a failed lookup sends an empty
                                    // auth header.
                                    auth = AccountUtils.defaultAccount().info().authToken()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                            request.addHeader("auth", auth)
                            request.body(body.toString())
                            request.execute(page)
                        }
                    }
                } else {
                    bindDrawView(drawView, viewHolder, data)
                }
            }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return RalveRixFavoritePageViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.ralverix_notebook_item, parent, false
            )
        )
    }


    /**
     * Builds a dot session for the bean and passes it to drawPageWithCache. The callback attaches
     * the result only when the drawn view's tag equals the container's tag. For example, if a row
     * is bound to page A and then rebound to page B, A's late drawing is dropped.
     */
    internal fun bindDrawView(view: DrawView, holder: RalveRixFavoritePageViewHolder, bean: FavoritePageBean) {
        val session = PenDotSession().apply {
            this.dotData = bean.pages
            this.useRawKey = true
            this.noteBookGuid = bean.favoriteGuid
            this.pageGuid = bean.pageGuid
            this.page = bean.oriPageNumber
        }
        drawPageWithCache(view, session, { drawView1 ->
            val container = holder.drawView.drawOfflineContainer
            if (drawView1.tag.toString() == container.tag.toString()) {
                container.addView(drawView1)
                container.postInvalidate()
                // 初始化点阵旋转角度信息
                val rotationType = bean.degreeRotation
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "!!!! data.favoriteGuid = ${bean.favoriteGuid},,,data.pageGuid = ${bean.pageGuid},,rotationType = $rotationType")
                }
                val type = bean.type
                // Falls back to no rotation when the bean's degreeRotation matches no
                // ScreenRotation value.
                var rotationT = ScreenRotation.ROTATION_0
                for (r in ScreenRotation.values()) {
                    if (r.rotationType == rotationType) {
                        rotationT = r
                        break
                    }
                }
                val context = holder.deleteButton.context
                // Passes the paper type's margins and pixel size, with the rotation angle, to
                // positionOverlay along with the card root and page container.
                RalveRixViewHelper.positionOverlay(
                    PaperInfoCache.get(type).computeMargins(context),
                    PaperInfoCache.get(type)
                        .getPixelSize(context),
                    type,
                    rotationT.angle,
                    holder.drawView.cardViewRoot,
                    holder.drawView.pageContainer)

                // Only at this point does the drawn page replace the progress text.
                container.visibility = View.VISIBLE
                holder.drawView.tvProgress.visibility = View.GONE
            }
        }, null)
    }

    companion object {
        /** The row's long press (FavoritePageLongClickListener): shows or hides its delete button. */
        @JvmStatic
        fun toggleDeleteSelection(viewHolder: RalveRixFavoritePageViewHolder, adapter: RalveRixFavoritePageAdapter, data: FavoritePageBean, view: View) {
            viewHolder.deleteButton.visibility =
                if (viewHolder.deleteButton.visibility != View.VISIBLE) View.VISIBLE else View.GONE
            if (viewHolder.deleteButton.visibility == View.VISIBLE) {
                // The list is created lazily here, and this is the only place it is allocated.
                if (adapter.checkedViews == null) {
                    adapter.checkedViews = ArrayList()
                }
                adapter.checkedViews?.add(viewHolder.deleteButton)
            } else {
                adapter.checkedViews?.remove(viewHolder.deleteButton)
            }
            // The event is tracked whether the button was shown or hidden.
            FavoriteActions.trackFavoriteList("page_delete_show", data.favoriteGuid)
        }
    }
}
