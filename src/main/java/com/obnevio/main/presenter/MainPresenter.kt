package com.obnevio.main.presenter

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.marketing.PromotionManager
import com.evernote.client.Account2
import com.obnevio.freetrail.controller.BannerEligibilityChecker
import com.obnevio.freetrail.controller.RedDotUpdater
import com.obnevio.freetrail.controller.Redeem7DayProController
import io.reactivex.schedulers.Schedulers
import logging3.Timber as Logger

/**
 * State of the main screen shared by its tabs (one instance per activity): the red dot of the
 * mine tab and the 7-day Pro banner.
 */
class MainPresenter : ViewModel() {

    private val promotionDot = MutableLiveData<Boolean>()
    private val promotionVisible = MutableLiveData<Boolean>()

    fun getPromotionDot(): LiveData<Boolean> = promotionDot

    fun getPromotionVisible(): LiveData<Boolean> = promotionVisible

    /** Shows or hides the 7-day Pro banner now (main thread), e.g. once the offer no longer stands. */
    fun setPromotionVisible(visible: Boolean) {
        promotionVisible.value = visible
    }

    /**
     * Refreshes the account's promotion list in the background, then checks the 7-day Pro offer:
     * the banner shows while the offer stands, the red dot while it stands and the mine tab was
     * not yet clicked.
     */
    fun loadPromotion(account: Account2) {
        Schedulers.io().scheduleDirect {
            try {
                PromotionManager.refreshAndSavePromotionList(account, NoOpPresenterCallback.INSTANCE)
            } catch (e: Exception) {
                Logger.log(6, null, e, "loadPromotion: refresh failed")
            }
            Redeem7DayProController.checkNuxFor7DayFreeTrail2(null, BannerEligibilityChecker(RedDotUpdater { showDot, showBanner ->
                promotionDot.postValue(showDot)
                promotionVisible.postValue(showBanner)
            }))
        }
    }

    /** The promotions were opened: the red dot goes. */
    fun markPromotionsViewed() {
        promotionDot.value = false
    }
}
