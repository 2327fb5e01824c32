/*
 * Shows the audio list's sort menu as a popup and keeps the chosen order in
 * host.audioModel.sortLiveData. getShowSortWindow inflates the menu and marks the current order
 * through updateSortViews. It sizes the popup to fill the space from the filter group down to the
 * bottom bar and wires the four order rows. Each row handler sends a tracker event, writes its
 * order into sortLiveData, repaints the rows and dismisses the popup.
 */
package com.obnevio.everscan.audiolist

import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.evernote.android.multishotcamera.util.ViewUtil
import com.obnevio.R
import com.obnevio.ai.talk.ClickDispatcher
import com.obnevio.everscan.EverScanTracker
import app.util5.getWindowManager

object AudioSortPopup {

    /**
     * The popup is placed at the filter group's window position. anchorView only supplies the
     * context and the parent passed to showAtLocation. canSelectTrue decides whether the two pin
     * rows are shown.
     */
    @JvmStatic
    fun getShowSortWindow(host: AudioListFragment, anchorView: View, canSelectTrue: Boolean) {
        val sortView = LayoutInflater.from(anchorView.context).inflate(R.layout.audio_list_sort, null)
        updateSortViews(sortView,host)
        // This receives the filter group's x and y in window coordinates, which become the popup's
        // top-left corner.
        val location = IntArray(2)
        (host.requireView().findViewById<View>(R.id.filter_group) as LinearLayout).getLocationInWindow(location)

        // This stays 0 when the real and usable display metrics match, so then nothing is taken
        // off the height.
        var bottomBarHeight = 0
        val windowManager = getWindowManager(anchorView.context)
        val d = windowManager.defaultDisplay
        val realDisplayMetrics = DisplayMetrics()
        d.getRealMetrics(realDisplayMetrics)
        val realHeight = realDisplayMetrics.heightPixels
        val realWidth = realDisplayMetrics.widthPixels
        val displayMetrics = DisplayMetrics()
        d.getMetrics(displayMetrics)
        val displayHeight = displayMetrics.heightPixels
        val displayWidth = displayMetrics.widthPixels

        // the usable area is smaller than the real screen when a bottom bar is shown
        if (realWidth - displayWidth > 0 || realHeight - displayHeight > 0) {
            bottomBarHeight = ViewUtil.getNavBarHeight(anchorView.context, true)
        }
        // Example: the decor view is 2340 pixels tall, the filter group sits at y 300, and the bar
        // is 130 pixels. The popup is then 2340 - 300 - 130 = 1910 pixels tall. max turns a
        // negative result into 0.
        val rect = host.requireActivity().window.decorView
        // the popup fills the space between the filter group and the bottom bar
        val popupDisplayHeight = Math.max( rect.height- location[1] - bottomBarHeight, 0)
        if (logging3.Timber.isLoggable(4, null)) {
            logging3.Timber.log(4, null, null,
                "${rect.height}  -   ${ViewUtil.getNavBarHeight(anchorView.context, true)} - $popupDisplayHeight")
        }
        // The popup spans the full width and uses the height computed above.
        val popupWindow = PopupWindow(sortView, ViewGroup.LayoutParams.MATCH_PARENT, popupDisplayHeight)
        popupWindow.showAtLocation(anchorView, Gravity.TOP, location[0], location[1])
        val shadow: View = sortView.findViewById(R.id.shadow)
        shadow.setOnClickListener(ClickDispatcher(popupWindow, 5))
        val descLayout: LinearLayout = sortView.findViewById(R.id.desc_layout)
        descLayout.setOnClickListener { onSortDescClick(host, popupWindow, sortView, it) }
        val ascLayout: LinearLayout = sortView.findViewById(R.id.asc_layout)
        ascLayout.setOnClickListener { onSortAscClick(host, popupWindow, sortView, it) }
        // The values 0 and 8 are View.VISIBLE and View.GONE, so the pin rows appear only when
        // canSelectTrue is true.
        if (canSelectTrue) {
            sortView.findViewById<LinearLayout>(R.id.base_layout).visibility = 0
            sortView.findViewById<LinearLayout>(R.id.pro_layout).visibility = 0
        }
        else {
            sortView.findViewById<LinearLayout>(R.id.base_layout).visibility = 8
            sortView.findViewById<LinearLayout>(R.id.pro_layout).visibility = 8
        }
        // Listeners are attached even when the rows are gone, but a gone row cannot be tapped.
        sortView.findViewById<LinearLayout>(R.id.base_layout).setOnClickListener { onSortBasicProClick(host, popupWindow, sortView, it) }
        sortView.findViewById<LinearLayout>(R.id.pro_layout).setOnClickListener { onSortProBasicClick(host, popupWindow, sortView, it) }
    }

    /**
     * Pairs each order with its label and check mark. The current sortLiveData value is painted
     * green with its check shown, and its label is copied into the sort header. All other rows
     * turn grey with the check hidden. If the value matches no key, for example null, every row is
     * grey and the header keeps its old text.
     */
    @JvmStatic
    private fun updateSortViews(sortView: View, host: AudioListFragment) {
        val sortText = java.util.HashMap<AudioModel.SortOrder, Pair<TextView, ImageView>>()
        sortText[AudioModel.SortOrder.ASC]=
            Pair(sortView.findViewById(R.id.asc_text), sortView.findViewById(R.id.asc_select))
        sortText[AudioModel.SortOrder.DESC] =
            Pair(sortView.findViewById(R.id.desc_text), sortView.findViewById(R.id.desc_select))
        sortText[AudioModel.SortOrder.PIN_BASE] =
            Pair(sortView.findViewById(R.id.base_text), sortView.findViewById(R.id.base_select))
        sortText[AudioModel.SortOrder.PIN_PRO] =
                Pair(sortView.findViewById(R.id.pro_text), sortView.findViewById(R.id.pro_select))

       // highlight the selected order and show its label in the sort header
       sortText.entries.forEach{
           if (it.key == host.audioModel.sortLiveData.value) {
               // The colours are ARGB: fully opaque green for the selected row and grey for the
               // others.
               it.value.first.setTextColor(0xff00B548.toInt())
               it.value.second.visibility = View.VISIBLE
               sortView.findViewById<TextView>(R.id.sort).text = it.value.first.text
           }
           else {
               it.value.first.setTextColor(0xff666666.toInt())
               it.value.second.visibility = View.GONE
           }
        }
    }

     /**
      * Every handler follows the same steps: it tracks its event text, sets its order, repaints
      * the rows, then dismisses the popup.
      */
     @JvmStatic
     fun onSortDescClick(host: AudioListFragment, popupWindow: PopupWindow, sortView: View, it: View) {
        val text = "sort_desc_time"
        EverScanTracker.trackAudioList(host, text)
        host.audioModel.sortLiveData.value = AudioModel.SortOrder.DESC
        updateSortViews(sortView, host)
        popupWindow.dismiss()
    }

    /**
     * This handler is wired to pro_layout and sets PIN_PRO.
     */
    @JvmStatic
    fun onSortProBasicClick(host: AudioListFragment, popupWindow: PopupWindow, sortView: View, it: View) {
        val text = "sort_pro_basic"
        EverScanTracker.trackAudioList(host, text)
        host.audioModel.sortLiveData.value = AudioModel.SortOrder.PIN_PRO
        updateSortViews(sortView, host)
        popupWindow.dismiss()
    }

    /**
     * This handler is wired to asc_layout and sets ASC.
     */
    @JvmStatic
    fun onSortAscClick(host: AudioListFragment, popupWindow: PopupWindow, sortView: View, it: View) {
        val text = "sort_asc_time"
        EverScanTracker.trackAudioList(host, text)
        host.audioModel.sortLiveData.value = AudioModel.SortOrder.ASC
        updateSortViews(sortView, host)
        popupWindow.dismiss()
    }

    /**
     * This handler is wired to base_layout and sets PIN_BASE.
     */
    @JvmStatic
    fun onSortBasicProClick(host: AudioListFragment, popupWindow: PopupWindow, sortView: View, it: View) {
        val text = "sort_basic_pro"
        EverScanTracker.trackAudioList(host, text)
        host.audioModel.sortLiveData.value = AudioModel.SortOrder.PIN_BASE
        updateSortViews(sortView, host)
        popupWindow.dismiss()
    }
}
