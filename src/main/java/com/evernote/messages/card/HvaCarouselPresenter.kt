/*
 * Turns carousel UI events into a stream of card states and reacts to them with analytics and
 * intro-card dismissal. Events from the attached view flow into eventRelay, are mapped by type to
 * HvaCarouselState, folded by FinalStateSelector so the first accepted or closed state sticks, and
 * published through stateRelay, which this presenter and getStates callers both observe.
 * attachView must run before detachView, since detachView disposes the subscription attachView
 * creates.
 */
package com.evernote.messages.card

import com.evernote.AppPrefs
import com.evernote.client.Account2
import com.evernote.client.tracker.Tracker as EventTracker
import com.evernote.messages.MessageCard
import com.evernote.messages.MessageManager
import com.evernote.ui.BaseMviPresenter
import io.reactivex.Observable

class HvaCarouselPresenter(
    private val account: Account2,
    private val messageManager: MessageManager,
    private val reintroduceCardsPref: AppPrefs.TimestampPref,
    private val tracker: EventTracker,
) : BaseMviPresenter<HvaCarouselState, HvaCarouselEvent, HvaCarouselView>() {

    /**
     * Replays the latest state to each new subscriber, so callers of getStates that subscribe late
     * still see the current card state.
     */
    private val stateRelay = com.jakewharton.rxrelay2.BehaviorRelay.create<HvaCarouselState>()
    /**
     * Does not replay, so events pushed before onCreate subscribes never reach the state pipeline.
     */
    private val eventRelay = com.jakewharton.rxrelay2.PublishRelay.create<HvaCarouselEvent>()
    /**
     * Holds the view-event subscription for one attach/detach cycle; it is set in attachView and
     * disposed in detachView.
     */
    private lateinit var viewDisposable: io.reactivex.disposables.CompositeDisposable

    private object AcceptMapper : (HvaCarouselEvent.AcceptEvent) -> HvaCarouselState {
        override fun invoke(it: HvaCarouselEvent.AcceptEvent): HvaCarouselState =
            HvaCarouselState(state = HvaCarouselState.CardState.ACCEPTED, card = it.card, position = it.position)
    }

    private object CloseMapper : (HvaCarouselEvent.CloseEvent) -> HvaCarouselState {
        override fun invoke(it: HvaCarouselEvent.CloseEvent): HvaCarouselState =
            HvaCarouselState(state = HvaCarouselState.CardState.CLOSED, card = it.card, position = it.position)
    }

    private object TransitionMapper : (HvaCarouselEvent.NextEvent) -> HvaCarouselState {
        override fun invoke(it: HvaCarouselEvent.NextEvent): HvaCarouselState =
            HvaCarouselState(state = HvaCarouselState.CardState.TRANSITION, card = it.card, position = it.position)
    }

    override fun attachView(view: HvaCarouselView) {
        val carouselView = view as HvaCarouselView
        super.attachView(carouselView)
        viewDisposable = io.reactivex.disposables.CompositeDisposable()
        viewDisposable.add(carouselView.uiEvents().subscribe(eventRelay))
    }

    override fun onCreate() {
        super.onCreate()
        // Only the first accept and the first next event are kept, while every close passes
        // through. After scan, the sequence Next(pos 0), Close(pos 1), Close(pos 2) emits
        // TRANSITION 0, CLOSED 1, then CLOSED 1 again, so a repeated final state reruns its
        // handler below.
        Observable.merge(
            eventRelay
                .ofType(HvaCarouselEvent.AcceptEvent::class.java)
                .take(1L)
                .map(AcceptMapper),
            eventRelay
                .ofType(HvaCarouselEvent.CloseEvent::class.java)
                .map(CloseMapper),
            eventRelay
                .ofType(HvaCarouselEvent.NextEvent::class.java)
                .take(1L)
                .map(TransitionMapper),
        )
            .scan(FinalStateSelector)
            .hide()
            .subscribe(stateRelay)
        stateRelay.subscribe(
            { state: HvaCarouselState ->
                when (state.state) {
                    HvaCarouselState.CardState.ACCEPTED -> tracker.trackEvent(
                        "split_test_action",
                        "DRDNOTE_29043_HvaCarousel",
                        state.card.gaEventTag + "CTA",
                    )
                    HvaCarouselState.CardState.CLOSED -> {
                        // A stored reintroduce timestamp is cleared and the intro card dismissed;
                        // a nonzero position dismisses it again, so a stored pref at position 2
                        // dismisses twice, while position 0 with no pref only tracks.
                        if (reintroduceCardsPref.exists()) {
                            reintroduceCardsPref.remove()
                            dismissIntroCard()
                        }
                        if (state.position != 0) {
                            dismissIntroCard()
                        }
                        tracker.trackEvent(
                            "split_test_action",
                            "DRDNOTE_29043_HvaCarousel",
                            state.card.gaEventTag + "Closed",
                        )
                    }
                    HvaCarouselState.CardState.TRANSITION -> tracker.trackEvent(
                        "split_test_action",
                        "DRDNOTE_29043_HvaCarousel",
                        state.card.gaEventTag + "Next",
                    )
                }
            },
            io.reactivex.internal.functions.Functions.ON_ERROR_MISSING,
            io.reactivex.internal.functions.Functions.EMPTY_ACTION,
            io.reactivex.internal.functions.Functions.emptyConsumer(),
        )
    }

    override fun detachView() {
        viewDisposable.dispose()
        super.detachView()
    }

    /**
     * Dismisses the intro card immediately and marks its message state BLOCKED.
     */
    private fun dismissIntroCard() {
        messageManager.dismissCardNow(account, MessageCard.CardType.HVA_CAROUSEL_INTRO_CARD, true)
        messageManager.setMessageState(MessageCard.CardType.HVA_CAROUSEL_INTRO_CARD, MessageCard.CardState.BLOCKED, false)
    }

    /**
     * Exposes the relay as a plain Observable that emits the latest state on subscribe.
     */
    fun getStates(): Observable<HvaCarouselState> = stateRelay
}
