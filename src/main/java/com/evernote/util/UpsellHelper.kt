package com.evernote.util

import com.evernote.client.Account2
import com.evernote.messages.MessageCard
import com.evernote.messages.MessageManager
import logging2.Logger2

/** Upsell promotions that are offered again later. */
object UpsellHelper {

    private val LOG = Logger2.forTag("UpsellHelper")

    /**
     * The desktop education follow-up: old builds re-offered it with an alarm
     * (UpsellUtil$DesktopEducationCardFollowup, cancelled by AppUpgrader); it is now the
     * DESKTOP_EDUCATION_STACKED_1 card, which MessageManager schedules itself once it is not shown.
     */
    object PromoHelper {

        /**
         * Offers the desktop education card of an active account again: its state goes back to
         * NOT_SHOWN, unless the user finished it (COMPLETE, ACTION_TAKEN) or turned it off for good.
         */
        @JvmStatic
        fun schedule(account: Account2?) {
            if (account == null || !account.isActive) {
                return
            }
            val card = MessageCard.CardType.DESKTOP_EDUCATION_STACKED_1
            val manager = MessageManager.getInstance()
            when (manager.getMessageState(card)) {
                MessageCard.CardState.COMPLETE,
                MessageCard.CardState.ACTION_TAKEN,
                MessageCard.CardState.DISMISSED_FOREVER -> LOG.info("PromoHelper.schedule(): card already done", null)
                else -> {
                    manager.setMessageState(card, MessageCard.CardState.NOT_SHOWN, false)
                    LOG.info("PromoHelper.schedule(): desktop education card offered again", null)
                }
            }
        }
    }
}
