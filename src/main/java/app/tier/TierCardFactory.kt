/*
 * Builds the tier card model for the signed-in account: a UserCardUi that bundles header
 * resources, an optional CardStack, a RightsForMore footer and a list of benefit cards.
 * getTierCards is the only public function. On every call it reads the default account's info and
 * picks one of five layouts: BASIC (also used for any unmatched level), PLUS, PREMIUM, and two PRO
 * variants chosen by isSuperVip(). Each card is constructed with its image, title and description
 * resources and then configured in an apply block. In that block, applyUpgradeStyle or
 * applyTryStyle fills the button fields, while bgRes, gravity and text are set per card. No state
 * is kept between calls, so every call returns newly built objects.
 */
package app.tier

import app.image.ServiceLevel as UserLevel
import app.rights.BaseUi
import app.rights.CardStack
import app.rights.RightsForImageUi
import app.rights.RightsForListUi
import app.rights.RightsForMore
import app.rights.RightsForTextUi
import app.rights.RightsListItem
import app.rights.UserCardUi
import com.evernote.util.AccountUtils
import com.obnevio.R

/**
 * Holds no fields, so its functions depend only on the account info read in getTierCards and on
 * constant resource IDs.
 */
object TierCardFactory {

    /**
     * Returns the layout for BASIC accounts and for any service level that getTierCards does not
     * match. All six cards use the need_upgrade description strings and get the non-bold upgrade
     * button from applyUpgradeStyle(this, false), so every card in this layout shows a visible
     * upgrade button.
     */
    private fun buildBasicCards() : UserCardUi {
        // The list order here is the order in which the caller receives the cards. listOf<BaseUi>
        // types the mix of RightsForImageUi and RightsForListUi entries as their common base.
        val cardList = listOf<BaseUi>(
            RightsForImageUi(R.drawable.card_multi_device_sync_big, R.string.card_multi_device_sync_title,
                R.string.card_multi_device_sync_desc_need_upgrade).apply {
                // bgRes is set on every card in this file, and no bgRes drawable is used by two
                // layouts. The big image and the strings passed to the constructor, by contrast,
                // are often reused across tiers.
                bgRes = R.drawable.card_multi_device_sync_rights_for_basic
                // text is a plain string key, separate from the textRes button label. Every key
                // assigned in this file is different, and try-style cards never set one, so they
                // keep the value they were constructed with.
                text = "basic_gonme"
                // bgRes and text may be set before or after this call, because applyUpgradeStyle
                // writes only visible, bold, textRes, iconRes, colorRes, drawableRes and textSize.
                applyUpgradeStyle(this, false)
            },
            RightsForImageUi(R.drawable.card_map_outline_big, R.string.card_map_outline_title,
                R.string.card_map_outline_desc_need_upgrade).apply {
                bgRes = R.drawable.card_map_outline_rights_need_upgrade
                text = "basic_outline"
                applyUpgradeStyle(this, false)
            },
            RightsForImageUi(R.drawable.card_template_library_big, R.string.card_template_library_title,
                R.string.card_template_library_desc_need_upgrade).apply {
                bgRes = R.drawable.card_template_library_rights_need_upgrade
                text = "basic_templates"
                applyUpgradeStyle(this, false)
            },
            RightsForListUi(R.drawable.card_super_notes_big,
                R.string.card_super_notes_title_need_upgrade, R.string.card_super_notes_desc,
                buildPelteLioRights()).apply {
                // buildPelteLioRights runs again for each list card that uses it. The BASIC, PLUS
                // and PREMIUM list cards therefore each hold their own newly built item list
                // rather than one shared instance.
                bgRes = R.drawable.card_super_notes_rights_need_upgrade
                text = "basic_peltelio"
                applyUpgradeStyle(this, false)
            },
            RightsForImageUi(R.drawable.card_single_note_size_big_for_basic,
                R.string.card_single_note_size_title_for_basic,
                R.string.card_single_note_size_desc_need_upgrade).apply {
                bgRes = R.drawable.card_single_note_size_rights_need_upgrade
                text = "basic_notecapacity"
                applyUpgradeStyle(this, false)
            },
            RightsForImageUi(R.drawable.card_ocr_big, R.string.card_ocr_title,
                R.string.card_ocr_desc_need_upgrade).apply {
                bgRes = R.drawable.card_ocr_rights_need_upgrade
                text = "basic_ocr"
                applyUpgradeStyle(this, false)
            }
        )
        // BASIC header: user_card_title fills the first and third color slots. The CardStack
        // arguments are the same ones PLUS and PREMIUM pass. The RightsForMore footer gets 0 for
        // its last four integer arguments, where the PLUS, PREMIUM and PRO layouts pass color
        // resources.
        return UserCardUi(R.drawable.card_mine_bg_image_for_basic, UserLevel.BASIC,
            R.drawable.card_account_premium_for_basic,
            R.string.redesign_account_basic, R.color.user_card_title, R.color.user_card_desc,
            R.color.user_card_title,
            CardStack(
                R.drawable.card_outer_upgrade_btn_start_icon_for_basic,
                R.color.yxcommon_day_ffffff, R.color.user_card_upgrade
            ),
            RightsForMore(
                R.color.user_card_bottom_arrow_tint_for_basic,
                "https://www.notes.example/about/tier-free/",
                R.string.card_more_rights_web_title_for_basic,
                0,
                0,
                0,
                0
            ),
            cardList
        )
    }

    /**
     * Builds the eight sub-items for the list card that the BASIC, PLUS and PREMIUM layouts share.
     * Size and order come only from this literal: the resource suffixes run one, three, four,
     * five, six, seven, eight and ten, and nothing in this file reorders or filters the result.
     * Adding or moving an item changes it for all three tiers at once.
     */
    private fun buildPelteLioRights() : List<RightsListItem> {
        return listOf(
            RightsListItem(R.drawable.card_super_notes_rights_list_one,
                R.string.card_super_notes_rights_list_one_title,
                R.string.card_super_notes_rights_list_one_desc
            ),
            RightsListItem(R.drawable.card_super_notes_rights_list_three,
                R.string.card_super_notes_rights_list_three_title,
                R.string.card_super_notes_rights_list_three_desc
            ),
            RightsListItem(R.drawable.card_super_notes_rights_list_four,
                R.string.card_super_notes_rights_list_four_title,
                R.string.card_super_notes_rights_list_four_desc
            ),
            RightsListItem(R.drawable.card_super_notes_rights_list_five,
                R.string.card_super_notes_rights_list_five_title,
                R.string.card_super_notes_rights_list_five_desc
            ),
            RightsListItem(R.drawable.card_super_notes_rights_list_six,
                R.string.card_super_notes_rights_list_six_title,
                R.string.card_super_notes_rights_list_six_desc
            ),
            RightsListItem(R.drawable.card_super_notes_rights_list_seven,
                R.string.card_super_notes_rights_list_seven_title,
                R.string.card_super_notes_rights_list_seven_desc
            ),
            RightsListItem(R.drawable.card_super_notes_rights_list_eight,
                R.string.card_super_notes_rights_list_eight_title,
                R.string.card_super_notes_rights_list_eight_desc
            ),
            RightsListItem(R.drawable.card_super_notes_rights_list_ten,
                R.string.card_super_notes_rights_list_ten_title,
                R.string.card_super_notes_rights_list_ten_desc)
        )
    }

    // 升级按钮样式，isSuperVip 时文案为升级超级会员
    private fun applyUpgradeStyle(card: BaseUi, isSuperVip: Boolean) {
        // Makes the button visible and writes every button field; only bold and the label depend
        // on the flag. With false, used by every call in this file except the two list cards in
        // the non-super PRO layout, the result is bold = false with card_upgrade_to_pro. With true
        // it is bold = true with card_upgrade_to_super_vip. The icon, color, start drawable and
        // 16f size are the same in both cases.
        with(card) {
            visible = true
            bold = isSuperVip
            if (isSuperVip) {
                textRes = R.string.card_upgrade_to_super_vip
            } else {
                textRes = R.string.card_upgrade_to_pro
            }
            iconRes = R.drawable.bg_card_rights_upgrade_pro
            colorRes = R.color.payment_pro_text_color
            drawableRes = R.drawable.card_rights_upgrade_btn_start_icon
            textSize = 16f
        }
    }

    // 非升级按钮样式，文案由 stringRes 指定
    private fun applyTryStyle(card: BaseUi, stringRes: Int) {
        // Hides the button (visible = false) but still gives it a label, background, color and an
        // 18f text size, compared with 16f in the upgrade style. It does not write bold or
        // drawableRes, so those keep the values the card was constructed with. The caller supplies
        // the label, which in this file is either card_i_know or card_try_it_now.
        with(card) {
            visible = false
            textRes = stringRes
            iconRes = R.drawable.bg_card_rights_try_it_now
            colorRes = R.color.yxcommon_day_ffffff
            textSize = 18f
        }
    }

    /**
     * Returns a layout for the default account's current service level. The level is read on each
     * call and nothing is stored, so a caller only sees a level change by calling again, and each
     * call returns new objects.
     */
    fun getTierCards() : UserCardUi {
        // The info object is fetched once and used both for serviceLevel and, in the PRO branch,
        // for isSuperVip(), so both checks read the same instance.
        val accountInfo = AccountUtils.defaultAccount().info()
        // Worked cases: PLUS returns the PLUS layout. PRO with isSuperVip() true returns the super
        // VIP layout, tagged UserLevel.PRO. Any level other than BASIC, PLUS, PREMIUM or PRO
        // reaches else and gets the same result as BASIC.
        return when(accountInfo.serviceLevel) {
            // The else branch calls the same builder, so an edit to buildBasicCards reaches both
            // paths.
            UserLevel.BASIC -> buildBasicCards()
            UserLevel.PLUS -> {
                // The first four PLUS cards use applyTryStyle with no text key. The last two get a
                // text key and the non-bold upgrade button from applyUpgradeStyle(this, false).
                // Only the outline card uses PLUS-specific title and description strings among
                // those two.
                val cardList = listOf<BaseUi>(
                    RightsForImageUi(R.drawable.card_multi_device_sync_big,
                        R.string.card_multi_device_sync_title,
                        R.string.card_multi_device_sync_desc).apply {
                        bgRes = R.drawable.card_multi_device_sync_rights_for_plus
                        applyTryStyle(this, R.string.card_i_know)
                    },
                    RightsForImageUi(R.drawable.card_single_note_size_big_for_plus,
                        R.string.card_single_note_size_title_for_plus,
                        R.string.card_single_note_size_desc_for_plus).apply {
                        bgRes = R.drawable.card_single_note_size_rights_for_plus
                        applyTryStyle(this, R.string.card_i_know)
                    },
                    RightsForImageUi(R.drawable.card_template_library_big,
                        R.string.card_template_library_title_for_plus,
                        R.string.card_template_library_desc_for_plus).apply {
                        bgRes = R.drawable.card_template_library_rights_for_plus
                        // gravity is set only on some cards, always as a bare number. Neither
                        // applyTryStyle nor applyUpgradeStyle writes gravity, so the value stays
                        // whether it is assigned before or after the style call.
                        gravity = 11
                        applyTryStyle(this, R.string.card_try_it_now)
                    },
                    RightsForImageUi(R.drawable.card_upload_traffic_big,
                        R.string.card_upload_traffic_title_for_plus,
                        R.string.card_upload_traffic_desc_for_plus).apply {
                        bgRes = R.drawable.card_upload_traffic_rights_for_plus
                        applyTryStyle(this, R.string.card_i_know)
                    },
                    RightsForImageUi(R.drawable.card_map_outline_big,
                        R.string.card_map_outline_title_for_plus,
                        R.string.card_map_outline_desc_for_plus).apply {
                        bgRes = R.drawable.card_map_outline_rights_for_plus
                        text = "plus_outline"
                        applyUpgradeStyle(this, false)
                    },
                    RightsForListUi(R.drawable.card_super_notes_big,
                        R.string.card_super_notes_title_need_upgrade, R.string.card_super_notes_desc,
                        buildPelteLioRights()).apply {
                        bgRes = R.drawable.card_super_notes_rights_for_plus
                        text = "plus_peltelio"
                        applyUpgradeStyle(this, false)
                    }
                )
                // PLUS header: uses three PLUS-specific color resources for its color slots and
                // the same CardStack arguments as BASIC and PREMIUM. The footer's last four
                // arguments are yxcommon_day_ffffff twice, then plus_tier_blue twice.
                UserCardUi(R.drawable.card_mine_bg_image_for_plus, UserLevel.PLUS,
                    R.drawable.card_account_premium_for_plus,
                    R.string.redesign_account_plus,
                    R.color.user_card_user_name_for_plus,
                    R.color.user_card_user_use_time_for_plus,
                    R.color.user_card_user_level_for_plus,
                    CardStack(
                        R.drawable.card_outer_upgrade_btn_start_icon_for_basic,
                        R.color.yxcommon_day_ffffff, R.color.user_card_upgrade
                    ),
                    RightsForMore(
                        R.color.user_card_bottom_arrow_tint_for_plus,
                        "https://www.notes.example/about/tier-plus/",
                        R.string.card_more_rights_web_title_for_plus,
                        R.color.yxcommon_day_ffffff,
                        R.color.yxcommon_day_ffffff,
                        R.color.plus_tier_blue,
                        R.color.plus_tier_blue
                    ),
                    cardList
                )
            }
            UserLevel.PREMIUM -> {
                // The PREMIUM list has three try-style cards, then a RightsForTextUi card with its
                // own inline button setup, then the upload card and the shared list card, both
                // with the non-bold upgrade button.
                val cardList = listOf<BaseUi>(
                    RightsForImageUi(R.drawable.card_map_outline_big,
                        R.string.card_map_outline_title,
                        R.string.card_map_outline_desc).apply {
                        bgRes = R.drawable.card_map_outline_rights_for_premium
                        gravity = 12
                        applyTryStyle(this, R.string.card_try_it_now)
                    },
                    RightsForImageUi(R.drawable.card_single_note_size_big_for_premium,
                        R.string.card_single_note_size_title_for_premium,
                        R.string.card_single_note_size_desc_for_premium).apply {
                        bgRes = R.drawable.card_single_note_size_rights_for_premium
                        applyTryStyle(this, R.string.card_i_know)
                    },
                    RightsForImageUi(R.drawable.card_template_library_big,
                        R.string.card_template_library_title_for_premium,
                        R.string.card_template_library_desc_for_premium).apply {
                        bgRes = R.drawable.card_template_library_rights_for_premium
                        gravity = 11
                        applyTryStyle(this, R.string.card_try_it_now)
                    },
                    RightsForTextUi(R.drawable.card_good_thing_big_for_premium,
                        R.string.card_good_thing_title_for_premium, R.string.card_good_thing_desc_for_premium,
                        "https://j.youzan.com/Uu3z80?source=h5").apply {
                        bgRes = R.drawable.card_good_thing_rights_for_premium
                        // Button fields are set inline instead of through applyUpgradeStyle.
                        // Compared with that helper, this card differs in visible = false, textRes
                        // and drawableRes, and calling the helper after these lines would
                        // overwrite all three.
                        visible = false
                        bold = false
                        textRes = R.string.card_upgrade_btn_for_good_thing
                        iconRes = R.drawable.bg_card_rights_upgrade_pro
                        colorRes = R.color.payment_pro_text_color
                        drawableRes = R.drawable.card_rights_upgrade_btn_start_icon_for_good_thing
                        textSize = 16f
                        // gravity = 15 is used by all three RightsForTextUi cards (PREMIUM, super
                        // VIP and PRO), and each of them also uses the good_thing label and start
                        // drawable.
                        gravity = 15
                        text = "pre_peripheralproducts"
                    },
                    RightsForImageUi(R.drawable.card_upload_traffic_big_for_premium,
                        R.string.card_upload_traffic_title_for_premium,
                        R.string.card_upload_traffic_desc_for_premium).apply {
                        bgRes = R.drawable.card_upload_traffic_rights_for_premium
                        text = "pre_upload"
                        applyUpgradeStyle(this, false)
                    },
                    RightsForListUi(R.drawable.card_super_notes_big,
                        R.string.card_super_notes_title_need_upgrade, R.string.card_super_notes_desc,
                        buildPelteLioRights()).apply {
                        bgRes = R.drawable.card_super_notes_rights_for_premium
                        text = "pre_peltelio"
                        applyUpgradeStyle(this, false)
                    }
                )
                // PREMIUM header: follows the PLUS pattern with PREMIUM color resources and the
                // shared CardStack arguments. The footer's last two arguments are
                // redesign_color_green.
                UserCardUi(R.drawable.card_mine_bg_image_for_premium, UserLevel.PREMIUM,
                    R.drawable.card_account_premium_for_premium,
                    R.string.redesign_account_premium,
                    R.color.user_card_user_name_for_premium,
                    R.color.user_card_user_use_time_for_premium,
                    R.color.user_card_user_level_for_premium,
                    CardStack(
                        R.drawable.card_outer_upgrade_btn_start_icon_for_basic,
                        R.color.yxcommon_day_ffffff, R.color.user_card_upgrade
                    ),
                    RightsForMore(
                        R.color.user_card_bottom_arrow_tint_for_premium,
                        "https://www.notes.example/about/tier-premium/",
                        R.string.card_more_rights_web_title_for_premium,
                        R.color.yxcommon_day_ffffff,
                        R.color.yxcommon_day_ffffff,
                        R.color.redesign_color_green,
                        R.color.redesign_color_green
                    ),
                    cardList
                )
            }
            // PRO is the only level whose layout depends on a second check besides serviceLevel.
            UserLevel.PRO -> {
                // Both PRO layouts pass UserLevel.PRO to UserCardUi, so the level field alone
                // cannot tell them apart. They differ in background, account label, CardStack,
                // footer colors and card list.
                val isYearPro = accountInfo.isSuperVip()
                if (isYearPro) {
                    // The super VIP list has five try-style cards plus the RightsForTextUi card,
                    // so none of its six cards calls applyUpgradeStyle and none sets the upgrade
                    // button.
                    val cardList = listOf<BaseUi>(
                        RightsForImageUi(R.drawable.card_multi_device_sync_big,
                            R.string.card_multi_device_sync_title,
                            R.string.card_multi_device_sync_desc).apply {
                            bgRes = R.drawable.card_multi_device_sync_rights_for_super_vip
                            applyTryStyle(this, R.string.card_i_know)
                        },
                        RightsForImageUi(R.drawable.card_map_outline_big,
                            R.string.card_map_outline_title,
                            R.string.card_map_outline_desc).apply {
                            bgRes = R.drawable.card_map_outline_rights_for_super_vip
                            gravity = 12
                            applyTryStyle(this, R.string.card_try_it_now)
                        },
                        RightsForImageUi(R.drawable.card_template_library_big,
                            R.string.card_template_library_title_for_super_vip,
                            R.string.card_template_library_desc_for_super_vip).apply {
                            bgRes = R.drawable.card_template_library_rights_for_super_vip
                            gravity = 11
                            applyTryStyle(this, R.string.card_try_it_now)
                        },
                        RightsForTextUi(R.drawable.card_good_thing_big_for_super_vip,
                            R.string.card_good_thing_title_for_super_vip,
                            R.string.card_good_thing_desc_for_super_vip,
                            "https://j.youzan.com/Tm42c0?source=h5").apply {
                            bgRes = R.drawable.card_good_thing_rights_for_super_vip
                            visible = false
                            bold = false
                            textRes = R.string.card_upgrade_btn_for_good_thing
                            iconRes = R.drawable.bg_card_rights_upgrade_pro
                            colorRes = R.color.payment_pro_text_color
                            drawableRes = R.drawable.card_rights_upgrade_btn_start_icon_for_good_thing
                            textSize = 16f
                            gravity = 15
                            // Apart from the text key, resources and the constructor's string
                            // argument, this button block matches the PREMIUM and PRO text cards
                            // line for line, so keeping the three alike means editing all of them.
                            text = "svip_peripheralproducts"
                        },
                        RightsForImageUi(R.drawable.card_single_note_size_big_for_super_vip,
                            R.string.card_single_note_size_title_for_super_vip,
                            R.string.card_single_note_size_desc_for_super_vip).apply {
                            bgRes = R.drawable.card_single_note_size_rights_for_super_vip
                            applyTryStyle(this, R.string.card_i_know)
                        },
                        RightsForImageUi(R.drawable.card_ocr_big, R.string.card_ocr_title,
                            R.string.card_ocr_desc).apply {
                            bgRes = R.drawable.card_ocr_rights_for_super_vip
                            gravity = 14
                            applyTryStyle(this, R.string.card_try_it_now)
                        }
                    )
                    // The super VIP header is the only layout that passes null for the CardStack
                    // argument. That parameter therefore accepts null, and code reading it has to
                    // handle the null case for this layout.
                    UserCardUi(R.drawable.card_mine_bg_image_for_super_vip, UserLevel.PRO,
                        R.drawable.card_account_premium_for_super_vip,
                        R.string.redesign_account_super_vip,
                        R.color.user_card_color_for_pro,
                        R.color.user_card_user_level_desc_for_super,
                        R.color.user_card_color_for_pro,
                        null,
                        RightsForMore(
                            R.color.user_card_color_for_pro,
                            "https://www.notes.example/about/tier-svip/",
                            R.string.card_more_rights_web_title_for_super_vip,
                            R.color.yxcommon_day_ffffff,
                            R.color.user_card_color_for_pro,
                            R.color.user_card_more_rights_bar_bg_for_super_vip,
                            R.color.user_card_more_rights_bar_bg_for_super_vip
                        ),
                        cardList
                    )
                } else {
                    // Non-super PRO list: three try-style cards, the RightsForTextUi card, then
                    // two list cards with inline item lists. Those two are the only calls with
                    // applyUpgradeStyle(this, true), so they get bold = true and the
                    // card_upgrade_to_super_vip label.
                    val cardList = listOf<BaseUi>(
                        RightsForImageUi(R.drawable.card_multi_device_sync_big,
                            R.string.card_multi_device_sync_title,
                            R.string.card_multi_device_sync_desc).apply {
                            bgRes = R.drawable.card_multi_device_sync_rights_for_pro
                            applyTryStyle(this, R.string.card_i_know)
                        },
                        RightsForImageUi(R.drawable.card_map_outline_big,
                            R.string.card_map_outline_title,
                            R.string.card_map_outline_desc).apply {
                            bgRes = R.drawable.card_map_outline_rights_for_pro
                            gravity = 12
                            applyTryStyle(this, R.string.card_try_it_now)
                        },
                        RightsForImageUi(R.drawable.card_template_library_big,
                            R.string.card_template_library_title_for_pro,
                            R.string.card_template_library_desc_for_pro).apply {
                            bgRes = R.drawable.card_template_library_rights_for_pro
                            gravity = 11
                            applyTryStyle(this, R.string.card_try_it_now)
                        },
                        RightsForTextUi(R.drawable.card_good_thing_big_for_pro,
                            R.string.card_good_thing_title_for_pro,
                            R.string.card_good_thing_desc_for_pro,
                            "https://j.youzan.com/YLM2c0?source=h5").apply {
                            bgRes = R.drawable.card_good_thing_rights_for_pro
                            visible = false
                            bold = false
                            textRes = R.string.card_upgrade_btn_for_good_thing
                            iconRes = R.drawable.bg_card_rights_upgrade_pro
                            colorRes = R.color.payment_pro_text_color
                            drawableRes = R.drawable.card_rights_upgrade_btn_start_icon_for_good_thing
                            textSize = 16f
                            gravity = 15
                            text = "pro_peripheralproducts"
                        },
                        RightsForListUi(R.drawable.card_walnut_ai_big, R.string.card_walnut_ai_title,
                            R.string.card_walnut_ai_desc, listOf(
                                RightsListItem(R.drawable.card_walnut_ai_rights_list_one,
                                    R.string.card_walnut_ai_rights_list_one_title,
                                    R.string.card_walnut_ai_rights_list_one_desc),
                                RightsListItem(R.drawable.card_walnut_ai_rights_list_two,
                                    R.string.card_walnut_ai_rights_list_two_title,
                                    R.string.card_walnut_ai_rights_list_two_desc),
                                RightsListItem(R.drawable.card_walnut_ai_rights_list_three,
                                    R.string.card_walnut_ai_rights_list_three_title,
                                    R.string.card_walnut_ai_rights_list_three_desc),
                                RightsListItem(R.drawable.card_walnut_ai_rights_list_four,
                                    R.string.card_walnut_ai_rights_list_four_title,
                                    R.string.card_walnut_ai_rights_list_four_desc),
                                RightsListItem(R.drawable.card_walnut_ai_rights_list_five,
                                    R.string.card_walnut_ai_rights_list_five_title,
                                    R.string.card_walnut_ai_rights_list_five_desc),
                                RightsListItem(R.drawable.card_walnut_ai_rights_list_six,
                                    R.string.card_walnut_ai_rights_list_six_title,
                                    R.string.card_walnut_ai_rights_list_six_desc),
                                RightsListItem(R.drawable.card_walnut_ai_rights_list_seven,
                                    R.string.card_walnut_ai_rights_list_seven_title,
                                    R.string.card_walnut_ai_rights_list_seven_desc),
                                RightsListItem(R.drawable.card_walnut_ai_rights_list_eight,
                                    R.string.card_walnut_ai_rights_list_eight_title,
                                    R.string.card_walnut_ai_rights_list_eight_desc)

                            )).apply {
                            // These eight items are built inline and used only by this card,
                            // unlike the buildPelteLioRights list shared by the lower tiers.
                            bgRes = R.drawable.card_walnut_ai_rights_for_pro
                            text = "pro_bi-directional_links"
                            applyUpgradeStyle(this, true)
                        },
                        RightsForListUi(R.drawable.card_peanut_resources_big,
                            R.string.card_peanut_resources_title,
                            R.string.card_peanut_resources_desc, listOf(
                                RightsListItem(R.drawable.card_peanut_resources_rights_list_one,
                                    R.string.card_peanut_resources_rights_list_one_title,
                                    R.string.card_peanut_resources_rights_list_one_desc),
                                RightsListItem(R.drawable.card_peanut_resources_rights_list_two,
                                    R.string.card_peanut_resources_rights_list_two_title,
                                    R.string.card_peanut_resources_rights_list_two_desc),
                                RightsListItem(R.drawable.card_peanut_resources_rights_list_three,
                                    R.string.card_peanut_resources_rights_list_three_title,
                                    R.string.card_peanut_resources_rights_list_three_desc),
                                RightsListItem(R.drawable.card_peanut_resources_rights_list_four,
                                    R.string.card_peanut_resources_rights_list_four_title,
                                    R.string.card_peanut_resources_rights_list_four_desc),
                                RightsListItem(R.drawable.card_peanut_resources_rights_list_five,
                                    R.string.card_peanut_resources_rights_list_five_title,
                                    R.string.card_peanut_resources_rights_list_five_desc),
                                RightsListItem(R.drawable.card_peanut_resources_rights_list_six,
                                    R.string.card_peanut_resources_rights_list_six_title,
                                    R.string.card_peanut_resources_rights_list_six_desc)
                            )).apply {
                            // The six items above belong to this card alone. Its text key and bold
                            // super VIP button follow the same pattern as the previous card.
                            bgRes = R.drawable.card_peanut_resources_rights_for_pro
                            text = "pro_sharingtheme"
                            applyUpgradeStyle(this, true)
                        }
                    )
                    // Non-super PRO header: its CardStack uses a PRO-specific icon and colors
                    // instead of the arguments shared by BASIC, PLUS and PREMIUM. The footer uses
                    // user_card_color_for_pro and the PRO bar background color.
                    UserCardUi(R.drawable.card_mine_bg_image_for_pro, UserLevel.PRO,
                        R.drawable.card_account_premium_for_pro,
                        R.string.redesign_account_pro,
                        R.color.user_card_color_for_pro,
                        R.color.user_card_user_level_desc_for_pro,
                        R.color.user_card_color_for_pro,
                        CardStack(
                            R.drawable.card_outer_upgrade_btn_start_icon_for_pro,
                            R.color.color_card_upgrade, R.color.color_card_upgrade_text_pro
                        ),
                        RightsForMore(
                            R.color.user_card_color_for_pro,
                            "https://www.notes.example/about/tier-pro/",
                            R.string.card_more_rights_web_title_for_pro,
                            R.color.yxcommon_day_ffffff,
                            R.color.user_card_color_for_pro,
                            R.color.user_card_more_rights_bar_bg_for_pro,
                            R.color.user_card_more_rights_bar_bg_for_pro
                        ),
                        cardList
                    )
                }
            }
            else -> {
                // Any service level not matched above gets the BASIC layout instead of an
                // exception, so getTierCards returns a UserCardUi for every level it reads.
                buildBasicCards()
            }
        }
    }
}
