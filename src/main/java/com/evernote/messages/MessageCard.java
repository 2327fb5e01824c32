package com.evernote.messages;

import android.content.Context;
import android.util.Pair;

import com.evernote.client.Account2;
import com.evernote.ui.helper.DisplayUtils;
import com.obnevio.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The messages that MessageManager schedules: cards shown in card holders (CardType), system
 * notifications (NotificationType) and dialogs (CardShowContext). Each one keeps its state, show
 * count and time in MessageManager's preferences under its own keys, and names the class that
 * decides when it shows and supplies its content; that class is made once through its public
 * no-argument constructor and shared.
 */
public class MessageCard {

    /**
     * Notifications that may be shown while the app runs in the background, in the order they
     * are tried.
     */
    public static final NotificationType[] BACKGROUND_NOTIFICATIONS = {
            NotificationType.OFFLINE_NOTEBOOK_UPSELL_REMINDER,
            NotificationType.SUBSCRIPTION_REMINDER,
            NotificationType.EMAIL_CONFIRMATION,
            NotificationType.NEVER_REGISTERED,
            NotificationType.DAY_7_REENGAGEMENT,
            NotificationType.PLUS_EXPIRING,
            NotificationType.PREMIUM_EXPIRING,
            NotificationType.PRO_EXPIRING,
            NotificationType.PLUS_EXPIRED,
            NotificationType.PREMIUM_EXPIRED,
            NotificationType.PRO_EXPIRED
    };

    private static final Map<String, Object> producers = new HashMap<>();

    /**
     * Returns the shared instance of the named producer class, or null when no class is named.
     */
    static synchronized Object getProducer(String className) throws Exception {
        if (className == null) {
            return null;
        }
        Object producer = producers.get(className);
        if (producer == null) {
            producer = Class.forName(className).getConstructor().newInstance();
            producers.put(className, producer);
        }
        return producer;
    }

    /**
     * Throws if a named producer class can't be loaded or is not of the expected type.
     */
    static void verifyProducer(String className, Class<?> type) throws ClassNotFoundException {
        if (className != null && !type.isAssignableFrom(Class.forName(className))) {
            throw new ClassCastException(className + " is not a " + type.getName());
        }
    }

    /**
     * A message whose state MessageManager keeps.
     */
    public interface CardKey {
        String getId();

        String getStatePref();

        String getCountPref();

        String getTimePref();

        CardState getStartState();
    }

    /**
     * The stored state of a message. The preference value of a state is its ordinal.
     */
    public enum CardState {
        NOT_SHOWN,
        SHOWN,
        DISMISSED,
        USER_DISMISSED,
        DISMISSED_FOREVER,
        FORCE_SHOWN,
        DELAYED,
        ACTION_TAKEN,
        BLOCKED,
        COMPLETE,
        SHOWING,
        TRANSITION,
        ACCEPTED,
        CLOSED;

        public int getPrefValue() {
            return ordinal();
        }

        /**
         * An unknown value gives NOT_SHOWN.
         */
        public static CardState getStateFromInt(int value) {
            CardState[] states = values();
            return value >= 0 && value < states.length ? states[value] : NOT_SHOWN;
        }
    }

    /**
     * How a card is drawn: one of BaseMessageCard's layouts, a card stack, or a view of the
     * producer's own.
     */
    public enum DisplayType {
        SMALL,
        LARGE_CENTERED,
        LARGE_BOTTOM_ALIGNED,
        STACK,
        CUSTOM
    }

    private static final int SCHEDULE = 1;
    private static final int FEATURE_DISCOVERY = 2;
    private static final int ON_NOTIFICATION = 4;

    private static final long DAY = 24 * 60 * 60 * 1000L;

    private static final String ACCOUNT = "com.evernote.messages.AccountMessages";
    private static final String EDUCATIONAL = "com.evernote.help.EducationalCards";
    private static final String WELCOME = "com.evernote.help.WelcomeCards";
    private static final String INSPIRATIONAL = "com.evernote.messages.InspirationalCards";
    private static final String HVA = "com.evernote.messages.HvaCards";
    private static final String NEVER = "com.evernote.messages.NeverAutomaticallyShowCardProducer";

    /**
     * Cards. Priority 5 wins over every other card; a higher priority wins otherwise. A delay of
     * -1 never offers a dismissed card again.
     */
    public enum CardType implements CardKey {
        QUOTA_REACHED_BASIC(ACCOUNT, DisplayType.LARGE_CENTERED, 4, 3, 7 * DAY, SCHEDULE, R.string.card_quota_reached_title, 0, 0),
        QUOTA_REACHED_PLUS(ACCOUNT, DisplayType.LARGE_CENTERED, 4, 3, 7 * DAY, SCHEDULE, R.string.card_quota_reached_title, 0, 0),
        NEAR_QUOTA_BASIC(ACCOUNT, DisplayType.LARGE_CENTERED, 3, 3, 7 * DAY, SCHEDULE, R.string.card_near_quota_title, 0, 0),
        NEAR_QUOTA_PLUS(ACCOUNT, DisplayType.LARGE_CENTERED, 3, 3, 7 * DAY, SCHEDULE, R.string.card_near_quota_title, 0, 0),
        NEAR_QUOTA_PREMIUM(ACCOUNT, DisplayType.LARGE_CENTERED, 3, 3, 7 * DAY, SCHEDULE, R.string.card_near_quota_title, 0, 0),
        PRO_ABOUT_TO_EXPIRE(ACCOUNT, DisplayType.LARGE_CENTERED, 4, 3, 3 * DAY, SCHEDULE, R.string.card_about_to_expire_title, R.string.card_about_to_expire_body, 0),
        PRO_EXPIRED(ACCOUNT, DisplayType.LARGE_CENTERED, 4, 3, 3 * DAY, SCHEDULE, R.string.card_expired_title, R.string.card_expired_body, 0),
        PLUS_ABOUT_TO_EXPIRE(ACCOUNT, DisplayType.LARGE_CENTERED, 4, 3, 3 * DAY, SCHEDULE, R.string.card_about_to_expire_title, R.string.card_about_to_expire_body, 0),
        PLUS_EXPIRED(ACCOUNT, DisplayType.LARGE_CENTERED, 4, 3, 3 * DAY, SCHEDULE, R.string.card_expired_title, R.string.card_expired_body, 0),
        PREMIUM_ABOUT_TO_EXPIRE(ACCOUNT, DisplayType.LARGE_CENTERED, 4, 3, 3 * DAY, SCHEDULE, R.string.card_about_to_expire_title, R.string.card_about_to_expire_body, 0),
        PREMIUM_EXPIRED(ACCOUNT, DisplayType.LARGE_CENTERED, 4, 3, 3 * DAY, SCHEDULE, R.string.card_expired_title, R.string.card_expired_body, 0),
        SET_PASSWORD(ACCOUNT, DisplayType.LARGE_CENTERED, 5, 1, -1, SCHEDULE, R.string.card_set_password_title, R.string.card_set_password_body, 0),
        ACTIVATE_BUNDLE_DEAL(ACCOUNT, DisplayType.LARGE_CENTERED, 4, 3, 3 * DAY, SCHEDULE, 0, 0, 0),
        TUTORIAL_PIN_LOCK(ACCOUNT, DisplayType.SMALL, 2, 2, 14 * DAY, SCHEDULE | FEATURE_DISCOVERY, R.string.card_pin_lock_title, R.string.card_pin_lock_body, 0),
        QUICK_NOTE_NOTIFICATION_CARD(ACCOUNT, DisplayType.SMALL, 2, 1, -1, SCHEDULE | FEATURE_DISCOVERY, R.string.card_quick_note_notification_title, R.string.card_quick_note_notification_body, 0),
        SHARE_NOTEBOOK(ACCOUNT, DisplayType.SMALL, 1, 1, -1, 0, R.string.card_share_notebook_title, R.string.card_share_notebook_body, 0),
        SHARE_NOTEBOOK_INVITE(ACCOUNT, DisplayType.SMALL, 1, 1, -1, 0, R.string.card_share_notebook_invite_title, R.string.card_share_notebook_invite_body, 0),
        SHARE_BUSINESS_NOTEBOOK(ACCOUNT, DisplayType.SMALL, 1, 1, -1, 0, R.string.card_share_business_notebook_title, R.string.card_share_business_notebook_body, 0),
        PUBLISH_BUSINESS_NOTEBOOK(ACCOUNT, DisplayType.SMALL, 1, 1, -1, 0, R.string.card_publish_business_notebook_title, R.string.card_publish_business_notebook_body, 0),

        BUSINESS_CARD(EDUCATIONAL, DisplayType.SMALL, 1, 2, 14 * DAY, SCHEDULE | FEATURE_DISCOVERY, R.string.card_business_card_title, R.string.card_business_card_body, 0),
        CONTEXT_INTRO(EDUCATIONAL, DisplayType.SMALL, 1, 2, 14 * DAY, SCHEDULE | FEATURE_DISCOVERY, R.string.card_context_intro_title, R.string.card_context_intro_body, 0),
        CONTEXT_INTRO_JP(EDUCATIONAL, DisplayType.SMALL, 1, 2, 14 * DAY, SCHEDULE | FEATURE_DISCOVERY, R.string.card_context_intro_title, R.string.card_context_intro_body, 0),
        EMAIL_TO_EVERNOTE(EDUCATIONAL, DisplayType.SMALL, 1, 2, 14 * DAY, SCHEDULE | FEATURE_DISCOVERY, R.string.card_email_to_app_title, R.string.card_email_to_app_body, 0),
        OFFLINE_NOTEBOOK_UPSELL(EDUCATIONAL, DisplayType.LARGE_CENTERED, 3, 2, 14 * DAY, SCHEDULE, R.string.card_offline_notebook_upsell_title, R.string.card_offline_notebook_upsell_body, 0),
        OFFLINE_NOTEBOOK_UPSELL_OFFLINE_VER(EDUCATIONAL, DisplayType.LARGE_CENTERED, 3, 2, 14 * DAY, SCHEDULE, R.string.card_offline_notebook_upsell_title, R.string.card_offline_notebook_upsell_offline_body, 0),
        OFFLINE_NOTEBOOK_UPSELL_REMINDER(EDUCATIONAL, DisplayType.LARGE_CENTERED, 3, 2, 14 * DAY, SCHEDULE | ON_NOTIFICATION, R.string.card_offline_notebook_upsell_title, R.string.card_offline_notebook_upsell_reminder_body, 0),
        PIN_LOCK_FINGERPRINT(EDUCATIONAL, DisplayType.SMALL, 1, 2, 14 * DAY, SCHEDULE | FEATURE_DISCOVERY, R.string.card_pin_lock_fingerprint_title, R.string.card_pin_lock_fingerprint_body, 0),
        SHARE_NB(EDUCATIONAL, DisplayType.SMALL, 1, 2, 14 * DAY, SCHEDULE | FEATURE_DISCOVERY, R.string.card_share_nb_title, R.string.card_share_nb_body, 0),
        WIDGET(EDUCATIONAL, DisplayType.SMALL, 1, 2, 14 * DAY, SCHEDULE | FEATURE_DISCOVERY, R.string.card_widget_title, R.string.card_widget_body, 0),
        TUTORIAL_WEB_CLIPPER(NEVER, DisplayType.SMALL, 1, 1, -1, FEATURE_DISCOVERY, R.string.card_web_clipper_title, R.string.card_web_clipper_body, 0),

        WELCOME_INTRO_CARD(WELCOME, DisplayType.LARGE_CENTERED, 5, 1, -1, 0, R.string.card_welcome_intro_title, R.string.card_welcome_intro_body, 0),
        WELCOME_CAMERA(WELCOME, DisplayType.LARGE_CENTERED, 2, 1, -1, ON_NOTIFICATION, R.string.card_welcome_camera_title, R.string.card_welcome_camera_body, 0),
        WELCOME_CLIPPER(WELCOME, DisplayType.LARGE_CENTERED, 2, 1, -1, SCHEDULE, R.string.card_welcome_clipper_title, R.string.card_welcome_clipper_body, 0),
        WELCOME_USE_NOTEBOOKS(WELCOME, DisplayType.LARGE_CENTERED, 2, 1, -1, SCHEDULE, R.string.card_welcome_use_notebooks_title, R.string.card_welcome_use_notebooks_body, 0),
        WELCOME_WIDGET(WELCOME, DisplayType.LARGE_CENTERED, 2, 1, -1, SCHEDULE, R.string.card_welcome_widget_title, R.string.card_welcome_widget_body, 0),

        COLLECT_FLE_CARD(INSPIRATIONAL, DisplayType.LARGE_BOTTOM_ALIGNED, 3, 3, DAY, SCHEDULE, R.string.card_collect_fle_title, R.string.card_collect_fle_body, 0),
        FREE_TRIAL_CARD(INSPIRATIONAL, DisplayType.CUSTOM, 4, 3, 3 * DAY, SCHEDULE, 0, 0, 0),
        HVA_CAROUSEL_INTRO_CARD(INSPIRATIONAL, DisplayType.CUSTOM, 4, 3, DAY, SCHEDULE, R.string.hva_intro_card_title, R.string.hva_intro_card_body, 0),
        INSPIRE_1(INSPIRATIONAL, DisplayType.LARGE_CENTERED, 1, 1, -1, 0, R.string.card_inspire_1_title, R.string.card_inspire_1_subtext, 0),
        INSPIRE_2(INSPIRATIONAL, DisplayType.LARGE_CENTERED, 1, 1, -1, 0, R.string.card_inspire_2_title, R.string.card_inspire_2_subtext, 0),
        INSPIRE_3(INSPIRATIONAL, DisplayType.LARGE_CENTERED, 1, 1, -1, 0, R.string.card_inspire_3_title, R.string.card_inspire_3_subtext, 0),
        NO_COVER_INSPIRE_1(INSPIRATIONAL, DisplayType.SMALL, 1, 1, -1, 0, R.string.card_inspire_1_title, R.string.card_inspire_1_subtext, 0),
        NO_COVER_INSPIRE_2(INSPIRATIONAL, DisplayType.SMALL, 1, 1, -1, 0, R.string.card_inspire_2_title, R.string.card_inspire_2_subtext, 0),
        NO_COVER_INSPIRE_3(INSPIRATIONAL, DisplayType.SMALL, 1, 1, -1, 0, R.string.card_inspire_3_title, R.string.card_inspire_3_subtext, 0),
        HVA_CAROUSEL_PHOTOS_LIBRARY_CARD(NEVER, DisplayType.CUSTOM, 1, 1, -1, 0, R.string.hva_library_card_title, R.string.hva_library_card_body, 0),
        HVA_CAROUSEL_DESKTOP_CARD(NEVER, DisplayType.CUSTOM, 1, 1, -1, 0, R.string.hva_desktop_card_title, R.string.hva_desktop_card_body, 0),
        HVA_CAROUSEL_CAMERA_CARD(NEVER, DisplayType.CUSTOM, 1, 1, -1, 0, R.string.hva_camera_card_title, R.string.hva_camera_card_body, 0),
        HVA_CAROUSEL_CLIP_CARD(NEVER, DisplayType.CUSTOM, 1, 1, -1, 0, R.string.hva_clip_card_title, R.string.hva_clip_card_body, 0),

        HVA_DESKTOP_CARD_EXISTING(HVA, DisplayType.CUSTOM, 2, 2, 7 * DAY, SCHEDULE, 0, 0, 0, "desktop"),
        HVA_CLIP_CARD_EXISTING(HVA, DisplayType.CUSTOM, 2, 2, 7 * DAY, SCHEDULE, 0, 0, 0, "clip"),
        HVA_CAMERA_CARD_EXISTING(HVA, DisplayType.CUSTOM, 2, 2, 7 * DAY, SCHEDULE, 0, 0, 0, "camera"),
        HVA_PHOTOS_LIBRARY_CARD_EXISTING(HVA, DisplayType.CUSTOM, 2, 2, 7 * DAY, SCHEDULE, 0, 0, 0, "library"),
        HVA_DESKTOP_CARD(HVA, DisplayType.CUSTOM, 2, 2, 7 * DAY, SCHEDULE, 0, 0, 0, "desktop"),
        HVA_CLIP_CARD(HVA, DisplayType.CUSTOM, 2, 2, 7 * DAY, SCHEDULE, 0, 0, 0, "clip"),
        HVA_CAMERA_CARD(HVA, DisplayType.CUSTOM, 2, 2, 7 * DAY, SCHEDULE, 0, 0, 0, "camera"),
        HVA_PHOTOS_LIBRARY_CARD(HVA, DisplayType.CUSTOM, 2, 2, 7 * DAY, SCHEDULE, 0, 0, 0, "library"),

        DESKTOP_EDUCATION_STACKED_1("com.evernote.messages.DesktopEducationStackedCard", DisplayType.STACK, 3, 3, 7 * DAY, SCHEDULE, R.string.desktop_education_stacked_1_title, R.string.desktop_education_stacked_1_body, 0),
        DESKTOP_EDUCATION_SEND_EMAIL(NEVER, DisplayType.SMALL, 1, 1, -1, 0, 0, 0, 0),
        DESKTOP_EDUCATION_DOWNLOAD_LINK(NEVER, DisplayType.SMALL, 1, 1, -1, 0, 0, 0, 0),

        SEARCH_ATTACHMENTS_EDUCATION(NEVER, DisplayType.SMALL, 1, 1, -1, 0, R.string.card_search_attachments_education_title, R.string.card_search_attachments_education_body, 0),
        SEARCH_ATTACHMENTS_UPSELL(NEVER, DisplayType.SMALL, 1, 1, -1, 0, R.string.card_search_attachments_upsell_title, R.string.card_search_attachments_upsell_body, 0),

        RICH_LINKS("com.evernote.messages.RichLinkMessages", DisplayType.SMALL, 1, 2, 14 * DAY, SCHEDULE | FEATURE_DISCOVERY, R.string.card_rich_links_title, R.string.card_rich_links_body, 0),
        OVERALL_RATINGS("com.evernote.messages.OverallRatingsCard", DisplayType.CUSTOM, 2, 1, -1, SCHEDULE, 0, 0, 0),
        PROMOTION_CARD("com.evernote.messages.promo.PromotionCardProducer", DisplayType.CUSTOM, 3, Integer.MAX_VALUE, DAY, SCHEDULE, 0, 0, 0);

        private final String producer;
        private final DisplayType type;
        private final int priority;
        private final int maxCount;
        private final long delay;
        private final int flags;
        private final int title;
        private final int body;
        private final int icon;
        private final String gaEventTag;

        CardType(String producer, DisplayType type, int priority, int maxCount, long delay, int flags, int title, int body, int icon) {
            this(producer, type, priority, maxCount, delay, flags, title, body, icon, null);
        }

        CardType(String producer, DisplayType type, int priority, int maxCount, long delay, int flags, int title, int body, int icon,
                String gaEventTag) {
            this.producer = producer;
            this.type = type;
            this.priority = priority;
            this.maxCount = maxCount;
            this.delay = delay;
            this.flags = flags;
            this.title = title;
            this.body = body;
            this.icon = icon;
            this.gaEventTag = gaEventTag;
        }

        @Override
        public String getId() {
            return name().toLowerCase(Locale.US);
        }

        @Override
        public String getStatePref() {
            return name() + "_state";
        }

        @Override
        public String getCountPref() {
            return name() + "_count";
        }

        @Override
        public String getTimePref() {
            return name() + "_time";
        }

        @Override
        public CardState getStartState() {
            return CardState.NOT_SHOWN;
        }

        /**
         * The label of the action button on the pages of the HVA carousel; 0 for other cards.
         */
        public int getActionTextId() {
            switch (this) {
                case HVA_CAROUSEL_INTRO_CARD:
                    return R.string.hva_intro_card_action;
                case HVA_CAROUSEL_PHOTOS_LIBRARY_CARD:
                    return R.string.hva_library_card_action;
                case HVA_CAROUSEL_DESKTOP_CARD:
                    return R.string.hva_desktop_card_action;
                case HVA_CAROUSEL_CAMERA_CARD:
                    return R.string.hva_camera_card_action;
                case HVA_CAROUSEL_CLIP_CARD:
                    return R.string.hva_clip_card_action;
                default:
                    return 0;
            }
        }

        public String getCardProducerName() {
            return producer;
        }

        public CardProducer getCardProducer() throws Exception {
            return (CardProducer) getProducer(producer);
        }

        public DisplayType getType() {
            return type;
        }

        public int getPriority() {
            return priority;
        }

        public int getMaxCount() {
            return maxCount;
        }

        public long getDelay() {
            return delay;
        }

        /**
         * Cards are offered this long after the account was made, at the earliest.
         */
        public long getDelayFromAccountCreation() {
            return isFeatureDiscovery() ? DAY : 0;
        }

        /**
         * Whether the card holder offers this card by itself; the others show only when asked
         * for.
         */
        public boolean shouldSchedule() {
            return (flags & SCHEDULE) != 0;
        }

        public boolean isFeatureDiscovery() {
            return (flags & FEATURE_DISCOVERY) != 0;
        }

        /**
         * Feature discovery cards are the educational ones, left out while tips are off.
         */
        public boolean isEducational() {
            return isFeatureDiscovery();
        }

        public boolean isShownOnNotification() {
            return (flags & ON_NOTIFICATION) != 0;
        }

        public int getTitle() {
            return title;
        }

        public int getBody() {
            return body;
        }

        public int getIcon() {
            return icon;
        }

        public int getBgColor() {
            return 0;
        }

        public String getGaEventTag() {
            return gaEventTag;
        }

        /**
         * Icons are drawn at their own size unless the card names one.
         */
        public Pair<Integer, Integer> getIconWidthHeightPx(Context context) {
            int size = type == DisplayType.SMALL ? DisplayUtils.dpToPx(40) : 0;
            return new Pair<>(size, size);
        }

        /**
         * The cards MessageManager keeps state for and may show to this account: those with a
         * producer.
         */
        public static List<CardType> getShowableCards(Account2 account) {
            List<CardType> cards = new ArrayList<>();
            for (CardType card : values()) {
                if (card.producer != null) {
                    cards.add(card);
                }
            }
            return cards;
        }

        public static void verify() throws ClassNotFoundException {
            for (CardType card : values()) {
                verifyProducer(card.producer, CardProducer.class);
            }
        }
    }

    /**
     * System notifications. Only one that is not a chat or send notification counts as showing at
     * a time.
     */
    public enum NotificationType implements CardKey {
        WELCOME_CAMERA(23, "com.evernote.messages.WelcomeNotificationsUtil", 0),
        DAY_7_REENGAGEMENT(24, "com.evernote.messages.ReengagementUtil", 0),
        PLUS_EXPIRING(25, "com.evernote.messages.promo.ChurnReductionProducer", 0),
        PREMIUM_EXPIRING(26, "com.evernote.messages.promo.ChurnReductionProducer", 0),
        PRO_EXPIRING(27, "com.evernote.messages.promo.ChurnReductionProducer", 0),
        PLUS_EXPIRED(28, "com.evernote.messages.promo.ChurnReductionProducer", 0),
        PREMIUM_EXPIRED(29, "com.evernote.messages.promo.ChurnReductionProducer", 0),
        PRO_EXPIRED(30, "com.evernote.messages.promo.ChurnReductionProducer", 0),
        OFFLINE_NOTEBOOK_UPSELL_REMINDER(31, "com.evernote.messages.OfflineNotebooksUpsellNotificationProducer", 0),
        SUBSCRIPTION_REMINDER(32, "com.evernote.messages.SubscriptionReminderNotificationProducer", 0),
        NEVER_REGISTERED(33, "com.evernote.messages.NeverRegisteredNotificationProducer", 7 * DAY),
        EMAIL_CONFIRMATION(34, "com.evernote.util.EmailConfirmationUtil", 3 * DAY),
        MESSAGE_SEND_PENDING(35, "com.evernote.messaging.MessagePendingNotificationUtil", 0),
        // No handler builds these two yet: showing them fails and is logged.
        MESSAGE_SEND_FAIL(36, null, 0),
        NEW_CHAT_MESSAGE(37, null, 0);

        private final int notificationId;
        private final String producer;
        private final long delay;

        NotificationType(int notificationId, String producer, long delay) {
            this.notificationId = notificationId;
            this.producer = producer;
            this.delay = delay;
        }

        @Override
        public String getId() {
            return name().toLowerCase(Locale.US);
        }

        @Override
        public String getStatePref() {
            return "notification_" + name() + "_state";
        }

        @Override
        public String getCountPref() {
            return "notification_" + name() + "_count";
        }

        @Override
        public String getTimePref() {
            return "notification_" + name() + "_time";
        }

        @Override
        public CardState getStartState() {
            return CardState.NOT_SHOWN;
        }

        public int getNotificationId() {
            return notificationId;
        }

        public NotificationHandler getNotificationProducer() throws Exception {
            return (NotificationHandler) getProducer(producer);
        }

        /**
         * A shown or dismissed notification is offered again once this long has passed.
         */
        public long getDelay() {
            return delay;
        }

        /**
         * Notifications are posted at once; none waits for a later time.
         */
        public long getPreferredDelayToShowFromCurrentTime() {
            return 0;
        }

        public static NotificationType getNotificationById(int notificationId) {
            for (NotificationType type : values()) {
                if (type.notificationId == notificationId) {
                    return type;
                }
            }
            return null;
        }

        public static void verify() throws ClassNotFoundException {
            for (NotificationType type : values()) {
                verifyProducer(type.producer, NotificationHandler.class);
            }
        }
    }

    /**
     * Dialogs. When nothing asks for one, they are tried in this order and the first that shows
     * stops the scan.
     */
    public enum CardShowContext implements CardKey {
        STORAGE_MIGRATION_DIALOG("com.evernote.messages.StorageMigrationDialogActivity$StorageMigrationProducer", 1, 0, 0),
        EVERNOTE_EMPLOYEE("com.evernote.messages.EvernoteEmployeeDialogProducer", 1, 0, 0),
        CHURN_REDUCTION("com.evernote.messages.promo.ChurnReductionProducer", 3, DAY, 0),
        SUBSCRIPTION_REMINDER_DIALOG("com.evernote.messages.SubscriptionReminderProducer", 2, DAY, 0),
        SPEEDBUMP_PREMIUM("com.evernote.messages.SpeedBumpDialogActivity$SpeedBumpDialogProducer", 3, 7 * DAY, 0),
        QUOTA_UPSELL("com.evernote.messages.UpsellDialogActivity$QuotaUpsellDialogProducer", 3, 7 * DAY, 0),
        SEARCH_UPSELL("com.evernote.messages.UpsellDialogActivity$SearchUpsellDialogProducer", 3, 7 * DAY, 0),
        PROMO_PAGE("com.evernote.messages.PromoCodeProducer", 1, 0, 0),
        FLE_PROMOTION("com.evernote.messages.FLEPromotionDialogActivity$FLEPromotionDialogProducer", 1, 0, 0),
        WC_TUTORIAL_EXISTING("com.evernote.messaging.tutorial.WorkChatTutorial$WorkChatTutorialProducer", 1, 0, 0),
        WORK_CHAT_LOADING("com.evernote.messages.WorkChatLoadingActivity$WorkChatLoadingDialogProducer", Integer.MAX_VALUE, 0, 0),
        TIER_SELECTION_DIALOG("com.evernote.messages.promo.TSDProducer", Integer.MAX_VALUE, DAY, 30 * DAY);

        private final String producer;
        private final int maxCount;
        private final long delay;
        private final long frequency;

        CardShowContext(String producer, int maxCount, long delay, long frequency) {
            this.producer = producer;
            this.maxCount = maxCount;
            this.delay = delay;
            this.frequency = frequency;
        }

        /**
         * What a dialog producer gets when it shows: MessageManager implements it.
         */
        public interface CardShowInfo {
        }

        @Override
        public String getId() {
            return name().toLowerCase(Locale.US);
        }

        @Override
        public String getStatePref() {
            return "dialog_" + name() + "_state";
        }

        @Override
        public String getCountPref() {
            return "dialog_" + name() + "_count";
        }

        @Override
        public String getTimePref() {
            return "dialog_" + name() + "_time";
        }

        @Override
        public CardState getStartState() {
            return CardState.NOT_SHOWN;
        }

        public MessageTrigger getDialogProducer() throws Exception {
            return (MessageTrigger) getProducer(producer);
        }

        public int getMaxCount() {
            return maxCount;
        }

        /**
         * A shown or dismissed dialog is offered again once this long has passed.
         */
        public long getDelay() {
            return delay;
        }

        /**
         * A dismissed dialog last shown longer ago than this is blocked; 0 never blocks.
         */
        public long getFrequency() {
            return frequency;
        }

        public static void verify() throws ClassNotFoundException {
            for (CardShowContext context : values()) {
                verifyProducer(context.producer, MessageTrigger.class);
            }
        }
    }
}
