/*
 * Shows vocabulary entries as swipeable flashcards in a ViewPager, with previous and next buttons
 * whose look follows the current page. The flag_from extra picks where the list comes from:
 * VocabularyCache, filled by startFromVocabulary, or an info_list of strings that is loaded after
 * a vocabulary sync. The sync path depends on the RxBus registration made in onCreate, which
 * routes a VocabularySyncEvent to syncCompleteRefresh. That method loads on an IO thread and fills
 * the adapter on the main thread. onDestroy unregisters, disposes of any pending load and clears
 * the cache once the activity is finishing.
 */
package com.obnevio.everscan.ui.card

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.annotation.Keep
import androidx.core.view.ViewCompat
import androidx.viewpager.widget.ViewPager

import com.evernote.AppPrefs
import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.AccountUtils
import com.evernote.util.StatusBarUtils
import com.obnevio.R
import com.obnevio.everhub.fragment.RalveRixDataLoader
import com.obnevio.everscan.bean.VocabularyPro
import com.obnevio.everscan.ui.vocabulary.VocabularyCache
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.vocabulary.http.VocabularySyncEvent
import com.obnevio.vocabulary.service.VocabularySyncService

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import rx.android.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import logging3.Timber as Logger
import app.provider.TmpPronunciationDBUtil
import com.obnevio.rxbus.RxBus

class VocabularyCardActivity : EvernoteFragmentActivity() {

    companion object {
        const val DEFAULT_SOURCE_FLAG = 0

        /** The next button's click: moves to the next card (nothing on the last one). */
        @JvmStatic
        fun onNextClicked(activity: VocabularyCardActivity, view: View) {
            val position = activity.viewPager.currentItem
            if (position < activity.adapter.count - 1) {
                activity.viewPager.setCurrentItem(position + 1, true)
                Tracker.trackEvent("EverSCAN", "flashcards", "next", 0L)
            }
        }

        @JvmStatic
        fun startFromVocabulary(
            context: Context,
            vocabularies: java.util.ArrayList<VocabularyPro>?,
            position: Int
        ) {
            // The list travels through VocabularyCache, not the intent. onCreate reads it back and
            // onDestroy clears it once the activity finishes.
            VocabularyCache.vocabularies = java.util.ArrayList(vocabularies!!)
            val intent = Intent().apply {
                setClass(context, VocabularyCardActivity::class.java)
                // The ordinal is sent rather than the enum. onCreate compares it against the same
                // ordinals and falls back to VOCABULARY when the extra is missing.
                putExtra("flag_from", Source.VOCABULARY.ordinal)
                putExtra("position", position)
            }
            context.startActivity(intent)
            Tracker.trackEvent("EverSCAN", "flashcards", "view_flashcard", "list")
        }

        /**
         * VOCABULARY reads the cached list straight away, while IDS waits for a sync and then
         * loads by the info_list extra.
         */
        enum class Source {
            VOCABULARY,
            IDS
        }

        /** What the cardPre button's own listener does: goes back one card, if there is one. */
        @JvmStatic
        fun onPreviousClicked(activity: VocabularyCardActivity, v: View) {
            val position = activity.viewPager.currentItem
            activity.log("pre position = $position")
            if (position != 0) {
                activity.viewPager.setCurrentItem(position - 1, true)
                Tracker.trackEvent("EverSCAN", "flashcards", "previous", 0L)
            }
        }
    }

    internal lateinit var adapter: VocabularyCardAdapter
    private lateinit var viewPager: ViewPager
    private lateinit var preButton: TextView
    private lateinit var nextButton: TextView
    /**
     * This is set only on the IDS path. When it is null, syncCompleteRefresh removes the dialog
     * but loads nothing.
     */
    private var infoList: List<String>? = null
    private var refreshDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.yxcommon_day_ffffff))
        setContentView(R.layout.activity_vocabulary_card)
        // This must happen before a sync can finish, or syncCompleteRefresh would miss the event.
        // onDestroy pairs it with unregister.
        RxBus.getDefault().register(this)
        mToolbar = findViewById(R.id.toolbar)
        setSupportActionBar(mToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(true)
        ViewCompat.setElevation(mToolbar, 0f)
        mToolbar.setNavigationIcon(R.drawable.ic_back_green)
        viewPager = findViewById(R.id.vp_vocabulary_card)
        adapter = VocabularyCardAdapter(supportFragmentManager)
        viewPager.adapter = adapter
        preButton = findViewById(R.id.cardPre)
        nextButton = findViewById(R.id.cardNext)
        preButton.setOnClickListener {
            val position = viewPager.currentItem
            log("pre position = $position")
            // On the first card the tap does nothing, and it is not tracked either.
            if (position != 0) {
                viewPager.setCurrentItem(position - 1, true)
                Tracker.trackEvent("EverSCAN", "flashcards", "previous", 0L)
            }
        }
        nextButton.setOnClickListener {
            val position = viewPager.currentItem
            log("position = $position")
            // Moving forward needs a card after this one. For example, with 3 cards position 2 is
            // the last, so 2 < 2 fails and the pager stays put.
            if (position < adapter.count - 1) {
                viewPager.setCurrentItem(position + 1, true)
                Tracker.trackEvent("EverSCAN", "flashcards", "next", 0L)
            }
        }
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(p0: Int) {
                // Swipes and button taps both end up here, which keeps the buttons in step however
                // the page changed.
                updateNavigationButtons(p0)
            }

            override fun onPageScrollStateChanged(p0: Int) {
                // unused
            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
                // unused
            }
        })
        val fromSource = intent.getIntExtra("flag_from", Source.VOCABULARY.ordinal)
        if (fromSource == Source.VOCABULARY.ordinal) {
            val position = intent.getIntExtra("position", 0)
            val vocabularies = VocabularyCache.vocabularies
            // If the cache is empty, the pager stays empty and the buttons keep their layout look.
            if (vocabularies.isNotEmpty()) {
                // toList takes a snapshot, so clearing the cache in onDestroy does not empty the
                // adapter's data.
                adapter.setVocabularies(vocabularies.toList())
                adapter.notifyDataSetChanged()
                // This is called directly because setting the page the pager is already on, such
                // as 0, does not raise onPageSelected.
                updateNavigationButtons(position)
                viewPager.setCurrentItem(position, false)
            }
        } else if (fromSource == Source.IDS.ordinal) {
            infoList = intent.getSerializableExtra("info_list") as MutableList<String>
            // When the flag is 1, the dialog stays up until syncCompleteRefresh removes the same
            // id after the sync event.
            if (AppPrefs.pronunciationCreated.value == 1) {
                betterShowDialog(828)
                VocabularySyncService.startSync()
            } else {
                val personalInfo = AccountUtils.accountManager().currentAccount()
                TmpPronunciationDBUtil(personalInfo).updatePronunciations(
                    VocabularySyncCallback(
                        this
                    )
                )
            }
        }
    }

    override fun onDestroy() {
        RxBus.getDefault().unregister(this)
        // Drops a load still in flight, so its subscriber cannot touch the views of a destroyed
        // activity.
        refreshDisposable?.dispose()
        // The cache is cleared only on a real finish. A recreation, such as a rotation, keeps it
        // so the new instance's onCreate can read the list again.
        if (isFinishing) {
            VocabularyCache.vocabularies.clear()
        }
        super.onDestroy()
    }

    /**
     * With 5 cards, position 0 dims previous to 0.4 and shows next at full; position 4 does the
     * reverse; position 2 shows both at full.
     */
    private fun updateNavigationButtons(position: Int) {
        // Handling zero or one card first means the 0 and count - 1 branches below never describe
        // the same page. Both buttons are dimmed here.
        if (adapter.count <= 1) {
            preButton.background =
                resources.getDrawable(R.drawable.rect_vocabulary_card_button_diabled, null)
            preButton.alpha = 0.4f
            nextButton.background =
                resources.getDrawable(R.drawable.rect_vocabulary_card_button_diabled, null)
            nextButton.alpha = 0.4f
            return
        }
        when (position) {
            0 -> {
                log("onScrollStateChanged pre.....")
                preButton.background =
                    resources.getDrawable(R.drawable.rect_vocabulary_card_button_diabled, null)
                preButton.alpha = 0.4f
                nextButton.background =
                    resources.getDrawable(R.drawable.rect_vocabulary_card_button, null)
                nextButton.alpha = 1.0f
            }
            // This branch value is worked out from the adapter's current count each time the
            // method runs.
            adapter.count - 1 -> {
                log("onScrollStateChanged next.....")
                preButton.background =
                    resources.getDrawable(R.drawable.rect_vocabulary_card_button, null)
                preButton.alpha = 1.0f
                nextButton.background =
                    resources.getDrawable(R.drawable.rect_vocabulary_card_button_diabled, null)
                nextButton.alpha = 0.4f
            }
            else -> {
                log("onScrollStateChanged all.....")
                preButton.background =
                    resources.getDrawable(R.drawable.rect_vocabulary_card_button, null)
                nextButton.background =
                    resources.getDrawable(R.drawable.rect_vocabulary_card_button, null)
                preButton.alpha = 1.0f
                nextButton.alpha = 1.0f
            }
        }
    }

    // Debug-level log with the scan pen prefix
    private fun log(message: String) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[SCAN_PEN] - $message")
        }
    }

    override fun onActionBarHomeIconClicked() {
        log("VocabularyCardActivity onActionBarHomeIconClicked ")
        finish()
    }

    @RxBusSubscribe
    @Keep
    fun syncCompleteRefresh(syncCompleteEvent: VocabularySyncEvent) {
        log("syncCompleteRefresh")
        betterRemoveDialog(828)
        // Inside run, this is the info list, and it is handed to the loader.
        infoList?.run {
            refreshDisposable = Observable.create(RalveRixDataLoader(this, 1))
                .map { it as List<VocabularyPro> }
                .onErrorReturnItem(ArrayList())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // An empty result is ignored. A non-empty one is deduplicated with
                    // distinctByDictionary before it replaces the adapter data.
                    if (it.isNotEmpty()) {
                        if (Logger.isLoggable(4, null)) {
                            Logger.log(
                                4, null, null,
                                "[SCAN_PEN] - " + "getAllActiveDataList size = ".plus(it.size)
                            )
                        }
                        val vocabulariesDistinct =
                            distinctByDictionary(it)
                        adapter.setVocabularies(vocabulariesDistinct.toList())
                        adapter.notifyDataSetChanged()
                        // Jumps back to the first card. The buttons are refreshed directly for the
                        // same reason as in onCreate.
                        updateNavigationButtons(0)
                        viewPager.setCurrentItem(0, false)
                    }
                }
        }
    }

    override fun isPinLockable(): Boolean = false
}
