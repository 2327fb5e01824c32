/*
 * Shows one page of the HVA carousel, turns its button taps into events for a presenter, and
 * reacts to the states the presenter sends back. Taps on the action, close or next controls push
 * AcceptEvent, CloseEvent or NextEvent, each carrying the card and page position, into eventRelay,
 * which uiEvents exposes. Between onStart and onStop the fragment subscribes to the presenter's
 * states on the main thread. A transition, or an accepted card that is not the last, slides the
 * shared pager forward. An accept also runs the card's action through CardActions, and closing the
 * first card can open a dialog activity. The cardConsumed flag limits each page to reacting to at
 * most one state.
 */
package com.evernote.messages.card

import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.evernote.AppPrefs
import com.evernote.android.state.State
import com.evernote.messages.MessageCard.CardState
import com.evernote.messages.MessageCard.CardType
import com.evernote.messages.MessageManager
import com.evernote.ui.ObservableFragment
import com.evernote.ui.StandardDialogActivity
import com.evernote.ui.skittles.Skittle
import com.evernote.ui.widget.LeftSwipeViewPager
import com.obnevio.R
import app.component.ComponentResolver
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class HvaCarouselPageFragment : ObservableFragment<HvaCarouselState, HvaCarouselEvent, HvaCarouselPresenter, HvaCarouselView>(),
        HvaCarouselView {

    companion object{
        val DIALOG_ID = 0
    }

    @State var cardConsumed: Boolean = false
    private lateinit var cardActionsUtil: CardActions
    private val eventRelay: com.jakewharton.rxrelay2.PublishRelay<HvaCarouselEvent> = com.jakewharton.rxrelay2.PublishRelay.create()
    /**
     * This is an index into CarouselCards, read from the arguments built by HvaCarouselCard's
     * adapter.
     */
    private var pagerPosition: Int = 0
    private lateinit var mViewPager: LeftSwipeViewPager
    private lateinit var disposable: CompositeDisposable

    @Inject lateinit var lazyPresenter: dagger.Lazy<HvaCarouselPresenter>
    override fun createPresenter(): HvaCarouselPresenter {
        return lazyPresenter.get()
    }

    override fun uiEvents(): io.reactivex.Observable<HvaCarouselEvent> {
        return eventRelay
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so lazyPresenter is set before anything calls
        // createPresenter.
        ComponentResolver.resolve(this, HvaCarouselPageBinderProvider::class.java).binder.bindPage(this)
        super.onCreate(savedInstanceState)
        // The arguments must be present, or the !! throws.
        pagerPosition = arguments!!.getInt("VIEW_PAGER_POSITION")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without a container there is no carousel pager to find, so no view is created.
        if (container == null) {
            return null;
        }
        super.onCreateView(inflater, container, savedInstanceState)
        val layout: View = View.inflate(mActivity, R.layout.hva_carousel_page_fragment, null)
        // The lookup goes through the container because the container passed to a pager page is
        // the pager itself, and findViewById also matches the view it is called on. slidePager
        // later drags this pager.
        this.mViewPager = container.findViewById<LeftSwipeViewPager>(R.id.hva_carousel_view_pager)
        cardActionsUtil = CardActions(activity!!, account)
        val titleView: TextView = layout.findViewById<TextView>(R.id.title)
        val bodyView: TextView = layout.findViewById<TextView>(R.id.body)
        val cardType: CardType = CarouselCards.getCard(pagerPosition)
        titleView.setText(getString(cardType.title))
        bodyView.setText(getString(cardType.body))
        layout.findViewById<ImageView>(R.id.icon).setImageResource(cardType.icon)
        val actionView: TextView = layout.findViewById<TextView>(R.id.action_text)
        actionView.setText(getString(cardType.actionTextId))
        actionView.setOnClickListener { onActionClicked(cardType, it) }
        val closeView: ImageView = layout.findViewById<ImageView>(R.id.close)
        closeView.setOnClickListener { onCloseClicked(cardType, it) }
        val arrowView: ImageView = layout.findViewById<ImageView>(R.id.next_arrow)
        arrowView.setOnClickListener { onNextClicked(cardType, it) }
        val cardCountView: TextView = layout.findViewById<TextView>(R.id.card_count)
        // The counter receives the position and cardCount - 1 as arguments, for example 3 and 4
        // for the fourth of 5 cards. The intro page at position 0 hides it below.
        cardCountView.setText(getString(R.string.card_count, *arrayOf<Any>(pagerPosition, HvaCarouselCard.cardCount - 1)))
        if (pagerPosition == 0) {
            cardCountView.setVisibility(View.INVISIBLE)
        }
        // The first and the last card can be closed, the others only lead to the next card
        if (pagerPosition == 0 || pagerPosition == HvaCarouselCard.cardCount - 1) {
            closeView.setVisibility(View.VISIBLE)
            arrowView.setVisibility(View.INVISIBLE)
        } else {
            closeView.setVisibility(View.INVISIBLE)
            arrowView.setVisibility(View.VISIBLE)
        }
        return layout
    }




    override fun getFragmentName(): String {
        return "HvaCarouselPageFragment"
    }

    override fun getDialogId(): Int {
        return DIALOG_ID
    }


    fun onActionClicked(card: CardType, @Suppress("UNUSED_PARAMETER") view: View) {
        eventRelay.accept(HvaCarouselEvent.AcceptEvent(card, pagerPosition))
    }

    private fun onCloseClicked(card: CardType, @Suppress("UNUSED_PARAMETER") view: View) {
        eventRelay.accept(HvaCarouselEvent.CloseEvent(card, pagerPosition))
    }

    private fun onNextClicked(card: CardType, @Suppress("UNUSED_PARAMETER") view: View) {
        eventRelay.accept(HvaCarouselEvent.NextEvent(card, pagerPosition))
    }

    // Moves the carousel to the next page with an animated fake drag
    private fun slidePager(pager: LeftSwipeViewPager) {
        // The drag covers the pager width minus its left padding. For example, a width of 1080
        // with padding 40 animates from 0 to 1040 over 500 ms.
        val animator: ValueAnimator = ValueAnimator.ofInt(0, pager.getWidth() - pager.getPaddingLeft())
        animator.addListener(FakeDragAnimatorListener(pager))
        animator.setInterpolator(AccelerateDecelerateInterpolator())
        animator.addUpdateListener(FakeDragUpdateListener(pager))
        animator.setDuration(500)
        // ViewPager accepts fake drag steps only between beginFakeDrag and endFakeDrag, so the
        // drag is begun before the animator starts producing values.
        pager.beginFakeDrag()
        animator.start()
    }

    /**
     * Runs the card-specific follow-up. The intro card, and any other type not listed, does
     * nothing.
     */
    private fun handleCardAction(cardType: CardType) {
        when (cardType) {
            CardType.HVA_CAROUSEL_CLIP_CARD -> {
                cardActionsUtil.showWebClipperTutorial()
                // Accepting the clip card also dismisses the intro card immediately and sets it to
                // BLOCKED.
                MessageManager.getInstance().dismissCardNow(account, CardType.HVA_CAROUSEL_INTRO_CARD, true)
                MessageManager.getInstance().setMessageState(CardType.HVA_CAROUSEL_INTRO_CARD, CardState.BLOCKED, false)
            }
            CardType.HVA_CAROUSEL_CAMERA_CARD -> cardActionsUtil.showSkittleTutorial(Skittle.CAMERA, R.string.skittle_tutorial_description_camera)
            CardType.HVA_CAROUSEL_DESKTOP_CARD -> cardActionsUtil.showEmailConfirmation()
            CardType.HVA_CAROUSEL_PHOTOS_LIBRARY_CARD -> cardActionsUtil.showSkittleTutorial(Skittle.ATTACHMENT, R.string.skittle_tutorial_description_library)
            else -> return
        }
    }

    override fun onStart() {
        super.onStart()
        // A new CompositeDisposable is created on each start and disposed in onStop, so states are
        // handled only while the fragment is started.
        disposable = CompositeDisposable()
        // States are observed on the main thread because the handlers touch views and start
        // activities.
        val states: io.reactivex.Observable<HvaCarouselState> = (presenter as HvaCarouselPresenter).getStates().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        disposable.add(states.subscribe({ state: HvaCarouselState ->
            when (state.state) {
                HvaCarouselState.CardState.TRANSITION -> {
                    // Each branch checks cardConsumed first, so this page acts only on the first
                    // qualifying state it sees.
                    if (!cardConsumed) {
                        cardConsumed = true
                        slidePager(mViewPager)
                    }
                }
                // Closing reacts only on the intro page (position 0), and only while
                // reintroduceCardsDuration has no stored value.
                HvaCarouselState.CardState.CLOSED -> if (state.position == 0 && !AppPrefs.reintroduceCardsDuration.exists() && !cardConsumed) {
                    cardConsumed = true
                    val dialogIntent: Intent = Intent(getContext(), StandardDialogActivity::class.java)
                    dialogIntent.addFlags(268435456)
                    dialogIntent.putExtra("MESSAGE_TYPE", 7)
                    getContext()?.startActivity(dialogIntent)
                }
                HvaCarouselState.CardState.ACCEPTED -> if (!cardConsumed) {
                    cardConsumed = true
                    // The last card (position 4 of 5) has no next page, so only its action runs.
                    if (state.position != HvaCarouselCard.cardCount - 1) {
                        slidePager(mViewPager)
                    }
                    handleCardAction(state.card)
                }
                else -> {}
            }
        }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer()))
    }

    override fun onStop() {
        // Ends the state subscription made in onStart, and onStart creates a new one the next
        // time.
        disposable.dispose()
        super.onStop()
    }
}
