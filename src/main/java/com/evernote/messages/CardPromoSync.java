/*
 * Reconciles locally stored card show counts and last-shown times with the promotion status held
 * by the service, at most once every 24 hours. One call fetches remote status for the showable
 * cards and walks every CardType. For each card it either reports the local surplus upward or
 * pulls the local count up to the server's, and it advances the local time when the remote time is
 * clearly newer. It then sends the queued shows in one batch and stamps the sync time; the method
 * is synchronized on the class, so concurrent calls run one after another.
 */
package com.evernote.messages;

import com.evernote.AppPreferences;
import com.evernote.client.Account2;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.AccountUtils;
import logging2.Logger2;
import app.marketing.PromotionManager;
import app.userclient.Promotion;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CardPromoSync {
    protected static final Logger2 LOGGER = Logger2.forTag(CardPromoSync.class.getSimpleName());
    /**
     * Read once when the class loads; when false, the per-card LOCAL and REMOTE lines and the
     * decision info lines are not logged.
     */
    private static final boolean debugLogging = AccountUtils.features().isEnabled();

    public static synchronized void syncCardPromotions(Account2 account2) {
        // A value of -1 means no sync has been recorded yet, so the 24-hour gate is skipped.
        // Example: a last sync 23 hours 59 minutes ago converts to 23 hours and returns early.
        long lastSynced = AppPreferences.getLongFromFile("CardPromoSaveStateFile", "CardPromoTimeLastSynced", -1);
        if (lastSynced != -1) {
            long hoursSinceSync = TimeUnit.HOURS.convert((System.currentTimeMillis() + 0) - lastSynced, TimeUnit.MILLISECONDS);
            if (hoursSinceSync < 24) {
                LOGGER.debug("syncCardPromotionStatus - it has not been 24 hours since last sync; skipping sync", null);
                return;
            }
        }
        // Checked after the time gate, so a call that returns early does not require a background
        // thread.
        DisplayUtils.assertNotMainThread();
        LinkedList linkedList = new LinkedList();
        for (MessageCard.CardKey cardKey : MessageCard.CardType.getShowableCards(account2)) {
            linkedList.add(cardKey.getId());
        }
        List<Promotion> list = null;
        // A failed fetch leaves the list null, so the map stays empty and the method returns
        // before writing the timestamp, and the next call retries instead of waiting 24 hours.
        try {
            list = PromotionManager.getPromotionStatusSync(account2, linkedList);
        } catch (Exception e) {
            LOGGER.error("getCardPromotionStatusSynchronous - exception thrown: ", e);
        }
        // Indexes remote promotions by id so each CardType can look up its own status; a repeated
        // id keeps the last promotion in the list.
        HashMap hashMap = new HashMap();
        if (list != null && !list.isEmpty()) {
            for (Promotion promotion : list) {
                hashMap.put(promotion.getPromotionId(), promotion);
            }
        }
        if (hashMap.isEmpty()) {
            LOGGER.debug("syncCardPromotionStatus - remoteCardPromoStatusMap is empty; skipping sync", null);
            return;
        }
        boolean logDetails = debugLogging;
        CardShowReporter reporter = CardShowReporter.create();
        MessageManager messageManager = MessageManager.getInstance();
        for (MessageCard.CardType cardType : MessageCard.CardType.values()) {
            Promotion remotePromotion = (Promotion) hashMap.get(cardType.getId());
            if (remotePromotion == null) {
                LOGGER.debug("syncCardPromotionStatus - no promotion status for id = " + cardType.getId(), null);
            } else {
                if (logDetails) {
                    Logger2 localLogger = LOGGER;
                    StringBuilder localInfo = new StringBuilder();
                    localInfo.append("syncCardPromotionStatus - LOCAL - id = ");
                    localInfo.append(cardType.getId());
                    localInfo.append("; showCount = ");
                    localInfo.append(messageManager.getMessageCount(cardType));
                    localInfo.append("; timeLastShown = ");
                    localInfo.append(messageManager.getMessageTime(cardType));
                    localLogger.info(localInfo.toString(), null);
                    Logger2 remoteLogger = LOGGER;
                    StringBuilder remoteInfo = new StringBuilder();
                    remoteInfo.append("syncCardPromotionStatus - REMOTE - id = ");
                    remoteInfo.append(remotePromotion.getPromotionId());
                    remoteInfo.append("; showCount = ");
                    remoteInfo.append(remotePromotion.getShownCount());
                    remoteInfo.append("; timeLastShown = ");
                    remoteInfo.append(remotePromotion.getTimeLastShown());
                    remoteLogger.info(remoteInfo.toString(), null);
                }
                int shownCount = remotePromotion.getShownCount();
                int messageCount = messageManager.getMessageCount(cardType);
                // Equal counts need nothing, a higher local count is reported to the service, and
                // a higher remote count overwrites the local one.
                if (shownCount == messageCount) {
                    if (logDetails) {
                        LOGGER.info("syncCardPromotionStatus - card count state is in sync for id = " + cardType.getId(), null);
                    }
                } else if (shownCount < messageCount) {
                    int showDelta = CardShowReporter.computeShowDelta(messageCount, shownCount);
                    if (logDetails) {
                        LOGGER.info("syncCardPromotionStatus - going to report " + showDelta + " of " + (messageCount - shownCount) + " shows to service for id = " + cardType.getId(), null);
                    }
                    reporter.recordShown(cardType.getId(), cardType.getCountPref(), showDelta);
                    // Local counts above 1000 are cut to the server count plus the capped delta.
                    // Example: local 1500 and remote 10 give a delta of 100 and a stored count of
                    // 110; local 50 and remote 10 give a delta of 40 and keep 50.
                    int correctedCount = messageCount > 1000 ? shownCount + showDelta : messageCount;
                    if (correctedCount != messageCount) {
                        LOGGER.warn("syncCardPromotionStatus - correcting abnormal local show count for id = " + cardType.getId() + " from " + messageCount + " to " + correctedCount, null);
                        messageManager.setMessageCount(cardType, correctedCount);
                    }
                } else {
                    if (logDetails) {
                        LOGGER.info("syncCardPromotionStatus - updating local card shown count for id = " + cardType.getId() + " to count = " + shownCount, null);
                    }
                    messageManager.setMessageCount(cardType, shownCount);
                }
                // Times are reconciled only for cards shown at least once locally, after the count
                // adjustment above.
                if (messageManager.getMessageCount(cardType) > 0) {
                    long messageTime = messageManager.getMessageTime(cardType);
                    long timeLastShown = remotePromotion.getTimeLastShown();
                    if (timeLastShown < messageTime) {
                        if (logDetails) {
                            LOGGER.info("syncCardPromotionStatus - remote time last shown is earlier than local time last shown = " + cardType.getId(), null);
                        }
                    } else if (((timeLastShown - messageTime) / 1000) / 60 > 30) {
                        if (logDetails) {
                            LOGGER.info("syncCardPromotionStatus - advancing time for card shown on card with id = " + cardType.getId(), null);
                        }
                        messageManager.setMessageTime(cardType, timeLastShown);
                    }
                }
            }
        }
        // Each card id appears once per show to report, at most 100 times per card, so the service
        // gets a single batched call.
        List<String> pendingPromotionIds = reporter.getPendingPromotionIds();
        if (!pendingPromotionIds.isEmpty()) {
            LOGGER.debug("syncCardPromotionStatus - reporting promotions shown with list of size = " + pendingPromotionIds.size(), null);
            PromotionManager.promotionsShownSync(account2, pendingPromotionIds);
        }
        // Written only after a non-empty remote status was processed, which starts the next
        // 24-hour window.
        AppPreferences.writeLongToFile("CardPromoSaveStateFile", "CardPromoTimeLastSynced", System.currentTimeMillis());
    }
}
