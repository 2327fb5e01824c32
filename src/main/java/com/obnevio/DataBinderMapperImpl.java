/*
 * Resolves data binding objects for the layouts listed here: given a layout resource id and its
 * inflated root view, it picks the matching binding class and constructs it. Three static tables
 * back this. layoutBindingIds turns a layout id into a position from 1 to 101, and that position
 * drives the switch in getDataBinder. LayoutTagLookup turns a root tag string back into a layout
 * id for getLayoutId, and BrNameLookup turns a binding variable id into its name. The two nested
 * holders load only on first use, while layoutBindingIds fills when the outer class initializes.
 * collectDependencies hands the runtime three further mappers for layouts and ids this class does
 * not answer.
 */
package com.obnevio;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obnevio.databinding.ActivityAiAssistantWebBindingImpl;
import com.obnevio.databinding.ActivityEverHeadphoneSettingBindingImpl;
import com.obnevio.databinding.ActivityEvereeccardLiveTranscribeBindingImpl;
import com.obnevio.databinding.ActivityEverhubAllChannelBindingImpl;
import com.obnevio.databinding.ActivityEverreccardAiSummaryTemplateBindingImpl;
import com.obnevio.databinding.ActivityEverreccardCommonWordsBindingImpl;
import com.obnevio.databinding.ActivityEverreccardDeviceBindingImpl;
import com.obnevio.databinding.ActivityEverreccardHomeBindingImpl;
import com.obnevio.databinding.ActivityEverreccardScanBindingImpl;
import com.obnevio.databinding.ActivityExpungeUserBindingImpl;
import com.obnevio.databinding.ActivityNoteReviewBindingImpl;
import com.obnevio.databinding.ActivityNoteReviewSettingBindingImpl;
import com.obnevio.databinding.ActivityRecordingReviewBindingImpl;
import com.obnevio.databinding.ActivityTaskListEditorBindingImpl;
import com.obnevio.databinding.ActivityVerifyExpungeUserBindingImpl;
import com.obnevio.databinding.ActivityVoiceOfflineModelBindingImpl;
import com.obnevio.databinding.AiAssistantFragmentBindingImpl;
import com.obnevio.databinding.DialogAiPaywallBindingImpl;
import com.obnevio.databinding.DialogAppClipperBindingImpl;
import com.obnevio.databinding.DialogConfirmExpungeUserBindingImpl;
import com.obnevio.databinding.DialogCyriLinSwitchBindingImpl;
import com.obnevio.databinding.DialogEverreccardConnectErrorBindingImpl;
import com.obnevio.databinding.DialogEverreccardConnectSuccessBindingImpl;
import com.obnevio.databinding.DialogEverreccardGuideBindingImpl;
import com.obnevio.databinding.DialogEverreccardScanResultBindingImpl;
import com.obnevio.databinding.DialogEverreccardScanTimeoutBindingImpl;
import com.obnevio.databinding.DialogEverreccardSelectDeviceBindingImpl;
import com.obnevio.databinding.DialogEverreccardUploadAudioBindingImpl;
import com.obnevio.databinding.DialogExpungeUserConfirmBalanceBindingImpl;
import com.obnevio.databinding.DialogLanguageSelectBindingImpl;
import com.obnevio.databinding.DialogMeetingNoteTimeWarningBindingImpl;
import com.obnevio.databinding.DialogMentionListLayoutBindingImpl;
import com.obnevio.databinding.DialogNameSpeakerBindingImpl;
import com.obnevio.databinding.DialogNoteReviewCatalogBindingImpl;
import com.obnevio.databinding.DialogNoteReviewNotificationDialogBindingImpl;
import com.obnevio.databinding.DialogNoteReviewQrCodeBindingImpl;
import com.obnevio.databinding.DialogNoteReviewSetPickerBindingImpl;
import com.obnevio.databinding.DialogRecordingNotePaywallBindingImpl;
import com.obnevio.databinding.EverhubChannelBindingImpl;
import com.obnevio.databinding.EverhubChannelItemLayoutBindingImpl;
import com.obnevio.databinding.EverhubHomepageBindingImpl;
import com.obnevio.databinding.CyrilinShareContentBindingImpl;
import com.obnevio.databinding.FragmentEverhubSearchAuthorBindingImpl;
import com.obnevio.databinding.FragmentEverhubSearchResultBindingImpl;
import com.obnevio.databinding.FragmentNoteReviewBindingImpl;
import com.obnevio.databinding.FragmentNoteReviewCompleteBindingImpl;
import com.obnevio.databinding.FragmentSelectQrcodeBindingImpl;
import com.obnevio.databinding.FragmentSelectSignatureBindingImpl;
import com.obnevio.databinding.ItemAiSummaryTemplateBindingImpl;
import com.obnevio.databinding.ItemCalendarNoteBindingImpl;
import com.obnevio.databinding.ItemDialogNrCatelogBindingImpl;
import com.obnevio.databinding.ItemEverhubSearchAuthorBindingImpl;
import com.obnevio.databinding.ItemEverreccardGuidePageBindingImpl;
import com.obnevio.databinding.ItemEverreccardScanDeviceBindingImpl;
import com.obnevio.databinding.ItemEverreccardScanLoadingBindingImpl;
import com.obnevio.databinding.ItemLanguageSelectBindingImpl;
import com.obnevio.databinding.ItemLibraryFilterSortBindingImpl;
import com.obnevio.databinding.ItemTaskListColorBindingImpl;
import com.obnevio.databinding.ItemVoiceOfflineModelBindingImpl;
import com.obnevio.databinding.LayoutActivityStartAiPreviewBindingImpl;
import com.obnevio.databinding.LayoutCyrilinBookItemCreateBindingImpl;
import com.obnevio.databinding.LayoutCyrilinBookItemViewBindingImpl;
import com.obnevio.databinding.LayoutCyrilinExcerptItemNewBindingImpl;
import com.obnevio.databinding.LayoutCyrilinExcerptItemViewBindingImpl;
import com.obnevio.databinding.LayoutCyrilinExcerptRemoveItemViewBindingImpl;
import com.obnevio.databinding.LayoutCyrilinExcerptSearchItemViewBindingImpl;
import com.obnevio.databinding.LayoutCyrilinExcerptSyncItemViewBindingImpl;
import com.obnevio.databinding.LayoutCyrilinFooterViewBindingImpl;
import com.obnevio.databinding.LayoutCyrilinGuideItemViewBindingImpl;
import com.obnevio.databinding.LayoutFragmentCyrilinBookSearchBindingImpl;
import com.obnevio.databinding.LayoutFragmentCyrilinEntranceExcerptNewBindingImpl;
import com.obnevio.databinding.LayoutFragmentCyrilinExcerptEditBindingImpl;
import com.obnevio.databinding.LayoutFragmentCyrilinExcerptListBindingImpl;
import com.obnevio.databinding.LayoutFragmentCyrilinExcerptRemoveBindingImpl;
import com.obnevio.databinding.LayoutFragmentCyrilinExcerptSearchBindingImpl;
import com.obnevio.databinding.LayoutFragmentCyrilinExcerptSyncBindingImpl;
import com.obnevio.databinding.LayoutFragmentCyrilinHomeBindingImpl;
import com.obnevio.databinding.LayoutFragmentCyrilinNewExcerptSimplyBindingImpl;
import com.obnevio.databinding.LayoutFragmentGuideCyrilinBindingImpl;
import com.obnevio.databinding.LayoutFragmentImageCropBindingImpl;
import com.obnevio.databinding.LayoutFragmentSimpleScanBindingImpl;
import com.obnevio.databinding.LayoutGuideAiPreviewEndBindingImpl;
import com.obnevio.databinding.LayoutGuideMobileBindAiPreviewBindingImpl;
import com.obnevio.databinding.LayoutGuideOccupationAiPreviewBindingImpl;
import com.obnevio.databinding.LayoutGuideStartAiPreviewBindingImpl;
import com.obnevio.databinding.LayoutHeaderCyriLinBindingImpl;
import com.obnevio.databinding.LayoutMnEditorMenuDialogBindingImpl;
import com.obnevio.databinding.LayoutNoteReviewBottomBarBindingImpl;
import com.obnevio.databinding.LayoutNoteReviewCeBindingImpl;
import com.obnevio.databinding.LayoutSimpleTextItemViewBindingImpl;
import com.obnevio.databinding.LibraryFragmentContainerBindingImpl;
import com.obnevio.databinding.LibraryFragmentSuggestBindingImpl;
import com.obnevio.databinding.LibraryThirdPartyDetailBindingImpl;
import com.obnevio.databinding.LongImageFooterBindingImpl;
import com.obnevio.databinding.MindmapPaywallDialogBindingImpl;
import com.obnevio.databinding.MindmapWelfareLayoutBindingImpl;
import com.obnevio.databinding.PopupHomePromoBindingImpl;
import com.obnevio.databinding.SmartPenNewNotebookMultityBindingImpl;
import com.obnevio.databinding.SmartPenNotebookBindingImpl;
import com.obnevio.databinding.SmartPenNotebookMultiBindingImpl;
import com.obnevio.databinding.SmartPenNotebookSelectBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Each layout appears in three places that have to agree: a tag entry in LayoutTagLookup, a
 * position in layoutBindingIds, and a case in getDataBinder that checks the same tag text and
 * builds the binding class. Adding or removing a layout means editing all three. If the position
 * is missing, getDataBinder returns null. If the tag text differs by one character, the case
 * throws IllegalArgumentException. Every field is static and the class holds no instance state, so
 * all instances behave identically.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Keyed by R.layout id, with values that are dense positions 1 to 101 in the order the binding
     * cases are written. SparseIntArray.get returns 0 for a missing key, and no position here is
     * 0, so 0 reliably means the layout is not one of this mapper's. The initial capacity of 101
     * matches the 101 puts in the static block, so the backing arrays are sized for every entry
     * before filling starts.
     */
    private static final SparseIntArray layoutBindingIds = new SparseIntArray(101);

    /**
     * Holder class whose static block runs only when convertBrIdToString first reads brIdNames, so
     * the names are not built when the outer mapper loads. The language runs class initialization
     * under a lock, so concurrent first calls all see the table fully filled.
     */
    private static class BrNameLookup {
        /**
         * Maps a binding variable id to its name. There are seven entries with ids 0 through 6, so
         * the capacity of 7 fits them exactly. The ids are dense, and each id appears once.
         */
        static final SparseArray<String> brIdNames = new SparseArray<>(7);

        static {
            // Id 0 is the "_all" name, which the data binding library uses to signal a change to
            // every property at once. A real variable therefore never takes id 0.
            brIdNames.put(0, "_all");
            brIdNames.put(1, "container");
            brIdNames.put(2, "isEdit");
            brIdNames.put(3, "isMyChannel");
            brIdNames.put(4, "nrm");
            brIdNames.put(5, "viewModel");
            // "viewModel" and "vm" have separate ids 5 and 6. convertBrIdToString(5) and
            // convertBrIdToString(6) return different names; they are two distinct variable ids
            // and not aliases of each other.
            brIdNames.put(6, "vm");
        }
    }

    /**
     * Holder for the reverse lookup used by getLayoutId, loaded lazily on first use in the same
     * way as BrNameLookup. Each key is the exact root tag text that the matching case in
     * getDataBinder compares against. A key here and the literal in that case must therefore be
     * identical, or the two methods will disagree about the same view.
     */
    private static class LayoutTagLookup {
        /**
         * HashMap rounds the requested 101 up to a table of 128 slots, with a threshold of 96 at
         * the default load factor. The 101 puts below therefore trigger one resize during class
         * initialization, and no later resize happens because nothing else is ever put.
         */
        static final HashMap<String, Integer> tagToLayoutId = new HashMap<>(101);

        static {
            // Keys follow the pattern "layout/" + layout name + "_0", and each value is the
            // R.layout constant of that same name, boxed with Integer.valueOf. Example: a root
            // tagged "layout/activity_ai_assistant_web_0" makes getLayoutId return
            // R.layout.activity_ai_assistant_web, which layoutBindingIds then maps to position 1.
            tagToLayoutId.put("layout/activity_ai_assistant_web_0", Integer.valueOf(R.layout.activity_ai_assistant_web));
            tagToLayoutId.put("layout/activity_ever_headphone_setting_0", Integer.valueOf(R.layout.activity_ever_headphone_setting));
            tagToLayoutId.put("layout/activity_evereeccard_live_transcribe_0", Integer.valueOf(R.layout.activity_evereeccard_live_transcribe));
            tagToLayoutId.put("layout/activity_everhub_all_channel_0", Integer.valueOf(R.layout.activity_everhub_all_channel));
            tagToLayoutId.put("layout/activity_everreccard_ai_summary_template_0", Integer.valueOf(R.layout.activity_everreccard_ai_summary_template));
            tagToLayoutId.put("layout/activity_everreccard_common_words_0", Integer.valueOf(R.layout.activity_everreccard_common_words));
            tagToLayoutId.put("layout/activity_everreccard_device_0", Integer.valueOf(R.layout.activity_everreccard_device));
            tagToLayoutId.put("layout/activity_everreccard_home_0", Integer.valueOf(R.layout.activity_everreccard_home));
            tagToLayoutId.put("layout/activity_everreccard_scan_0", Integer.valueOf(R.layout.activity_everreccard_scan));
            tagToLayoutId.put("layout/activity_expunge_user_0", Integer.valueOf(R.layout.activity_expunge_user));
            tagToLayoutId.put("layout/activity_note_review_0", Integer.valueOf(R.layout.activity_note_review));
            tagToLayoutId.put("layout/activity_note_review_setting_0", Integer.valueOf(R.layout.activity_note_review_setting));
            tagToLayoutId.put("layout/activity_recording_review_0", Integer.valueOf(R.layout.activity_recording_review));
            tagToLayoutId.put("layout/activity_task_list_editor_0", Integer.valueOf(R.layout.activity_task_list_editor));
            tagToLayoutId.put("layout/activity_verify_expunge_user_0", Integer.valueOf(R.layout.activity_verify_expunge_user));
            tagToLayoutId.put("layout/activity_voice_offline_model_0", Integer.valueOf(R.layout.activity_voice_offline_model));
            tagToLayoutId.put("layout/ai_assistant_fragment_0", Integer.valueOf(R.layout.ai_assistant_fragment));
            tagToLayoutId.put("layout/dialog_ai_paywall_0", Integer.valueOf(R.layout.dialog_ai_paywall));
            tagToLayoutId.put("layout/dialog_app_clipper_0", Integer.valueOf(R.layout.dialog_app_clipper));
            tagToLayoutId.put("layout/dialog_confirm_expunge_user_0", Integer.valueOf(R.layout.dialog_confirm_expunge_user));
            // The tag and layout here use the name dialog_ever_marker_switch, while getDataBinder
            // builds DialogCyriLinSwitchBindingImpl for position 21. Only the position ties these
            // together. Renaming either side therefore needs the tag key, the position entry and
            // the case literal changed as a set.
            tagToLayoutId.put("layout/dialog_ever_marker_switch_0", Integer.valueOf(R.layout.dialog_ever_marker_switch));
            tagToLayoutId.put("layout/dialog_everreccard_connect_error_0", Integer.valueOf(R.layout.dialog_everreccard_connect_error));
            tagToLayoutId.put("layout/dialog_everreccard_connect_success_0", Integer.valueOf(R.layout.dialog_everreccard_connect_success));
            tagToLayoutId.put("layout/dialog_everreccard_guide_0", Integer.valueOf(R.layout.dialog_everreccard_guide));
            tagToLayoutId.put("layout/dialog_everreccard_scan_result_0", Integer.valueOf(R.layout.dialog_everreccard_scan_result));
            tagToLayoutId.put("layout/dialog_everreccard_scan_timeout_0", Integer.valueOf(R.layout.dialog_everreccard_scan_timeout));
            tagToLayoutId.put("layout/dialog_everreccard_select_device_0", Integer.valueOf(R.layout.dialog_everreccard_select_device));
            tagToLayoutId.put("layout/dialog_everreccard_upload_audio_0", Integer.valueOf(R.layout.dialog_everreccard_upload_audio));
            tagToLayoutId.put("layout/dialog_expunge_user_confirm_balance_0", Integer.valueOf(R.layout.dialog_expunge_user_confirm_balance));
            tagToLayoutId.put("layout/dialog_language_select_0", Integer.valueOf(R.layout.dialog_language_select));
            tagToLayoutId.put("layout/dialog_meeting_note_time_warning_0", Integer.valueOf(R.layout.dialog_meeting_note_time_warning));
            tagToLayoutId.put("layout/dialog_mention_list_layout_0", Integer.valueOf(R.layout.dialog_mention_list_layout));
            tagToLayoutId.put("layout/dialog_name_speaker_0", Integer.valueOf(R.layout.dialog_name_speaker));
            tagToLayoutId.put("layout/dialog_note_review_catalog_0", Integer.valueOf(R.layout.dialog_note_review_catalog));
            tagToLayoutId.put("layout/dialog_note_review_notification_dialog_0", Integer.valueOf(R.layout.dialog_note_review_notification_dialog));
            tagToLayoutId.put("layout/dialog_note_review_qr_code_0", Integer.valueOf(R.layout.dialog_note_review_qr_code));
            tagToLayoutId.put("layout/dialog_note_review_set_picker_0", Integer.valueOf(R.layout.dialog_note_review_set_picker));
            tagToLayoutId.put("layout/dialog_recording_note_paywall_0", Integer.valueOf(R.layout.dialog_recording_note_paywall));
            tagToLayoutId.put("layout/everhub_channel_0", Integer.valueOf(R.layout.everhub_channel));
            tagToLayoutId.put("layout/everhub_channel_item_layout_0", Integer.valueOf(R.layout.everhub_channel_item_layout));
            tagToLayoutId.put("layout/everhub_homepage_0", Integer.valueOf(R.layout.everhub_homepage));
            // cyrilin_share_content is listed among the everhub and fragment names. Its position,
            // 42, comes from that place in the list order and not from its name. Positions are
            // read off the list, so moving an entry in one table without the others breaks the
            // correspondence.
            tagToLayoutId.put("layout/cyrilin_share_content_0", Integer.valueOf(R.layout.cyrilin_share_content));
            tagToLayoutId.put("layout/fragment_everhub_search_author_0", Integer.valueOf(R.layout.fragment_everhub_search_author));
            tagToLayoutId.put("layout/fragment_everhub_search_result_0", Integer.valueOf(R.layout.fragment_everhub_search_result));
            tagToLayoutId.put("layout/fragment_note_review_0", Integer.valueOf(R.layout.fragment_note_review));
            tagToLayoutId.put("layout/fragment_note_review_complete_0", Integer.valueOf(R.layout.fragment_note_review_complete));
            tagToLayoutId.put("layout/fragment_select_qrcode_0", Integer.valueOf(R.layout.fragment_select_qrcode));
            tagToLayoutId.put("layout/fragment_select_signature_0", Integer.valueOf(R.layout.fragment_select_signature));
            tagToLayoutId.put("layout/item_ai_summary_template_0", Integer.valueOf(R.layout.item_ai_summary_template));
            tagToLayoutId.put("layout/item_calendar_note_0", Integer.valueOf(R.layout.item_calendar_note));
            tagToLayoutId.put("layout/item_dialog_nr_catelog_0", Integer.valueOf(R.layout.item_dialog_nr_catelog));
            tagToLayoutId.put("layout/item_everhub_search_author_0", Integer.valueOf(R.layout.item_everhub_search_author));
            tagToLayoutId.put("layout/item_everreccard_guide_page_0", Integer.valueOf(R.layout.item_everreccard_guide_page));
            tagToLayoutId.put("layout/item_everreccard_scan_device_0", Integer.valueOf(R.layout.item_everreccard_scan_device));
            tagToLayoutId.put("layout/item_everreccard_scan_loading_0", Integer.valueOf(R.layout.item_everreccard_scan_loading));
            tagToLayoutId.put("layout/item_language_select_0", Integer.valueOf(R.layout.item_language_select));
            tagToLayoutId.put("layout/item_library_filter_sort_0", Integer.valueOf(R.layout.item_library_filter_sort));
            tagToLayoutId.put("layout/item_task_list_color_0", Integer.valueOf(R.layout.item_task_list_color));
            tagToLayoutId.put("layout/item_voice_offline_model_0", Integer.valueOf(R.layout.item_voice_offline_model));
            tagToLayoutId.put("layout/layout_activity_start_ai_preview_0", Integer.valueOf(R.layout.layout_activity_start_ai_preview));
            tagToLayoutId.put("layout/layout_cyrilin_book_item_create_0", Integer.valueOf(R.layout.layout_cyrilin_book_item_create));
            tagToLayoutId.put("layout/layout_cyrilin_book_item_view_0", Integer.valueOf(R.layout.layout_cyrilin_book_item_view));
            tagToLayoutId.put("layout/layout_cyrilin_excerpt_item_new_0", Integer.valueOf(R.layout.layout_cyrilin_excerpt_item_new));
            tagToLayoutId.put("layout/layout_cyrilin_excerpt_item_view_0", Integer.valueOf(R.layout.layout_cyrilin_excerpt_item_view));
            tagToLayoutId.put("layout/layout_cyrilin_excerpt_remove_item_view_0", Integer.valueOf(R.layout.layout_cyrilin_excerpt_remove_item_view));
            tagToLayoutId.put("layout/layout_cyrilin_excerpt_search_item_view_0", Integer.valueOf(R.layout.layout_cyrilin_excerpt_search_item_view));
            tagToLayoutId.put("layout/layout_cyrilin_excerpt_sync_item_view_0", Integer.valueOf(R.layout.layout_cyrilin_excerpt_sync_item_view));
            tagToLayoutId.put("layout/layout_cyrilin_footer_view_0", Integer.valueOf(R.layout.layout_cyrilin_footer_view));
            tagToLayoutId.put("layout/layout_cyrilin_guide_item_view_0", Integer.valueOf(R.layout.layout_cyrilin_guide_item_view));
            tagToLayoutId.put("layout/layout_fragment_cyrilin_book_search_0", Integer.valueOf(R.layout.layout_fragment_cyrilin_book_search));
            tagToLayoutId.put("layout/layout_fragment_cyrilin_entrance_excerpt_new_0", Integer.valueOf(R.layout.layout_fragment_cyrilin_entrance_excerpt_new));
            tagToLayoutId.put("layout/layout_fragment_cyrilin_excerpt_edit_0", Integer.valueOf(R.layout.layout_fragment_cyrilin_excerpt_edit));
            tagToLayoutId.put("layout/layout_fragment_cyrilin_excerpt_list_0", Integer.valueOf(R.layout.layout_fragment_cyrilin_excerpt_list));
            tagToLayoutId.put("layout/layout_fragment_cyrilin_excerpt_remove_0", Integer.valueOf(R.layout.layout_fragment_cyrilin_excerpt_remove));
            tagToLayoutId.put("layout/layout_fragment_cyrilin_excerpt_search_0", Integer.valueOf(R.layout.layout_fragment_cyrilin_excerpt_search));
            tagToLayoutId.put("layout/layout_fragment_cyrilin_excerpt_sync_0", Integer.valueOf(R.layout.layout_fragment_cyrilin_excerpt_sync));
            tagToLayoutId.put("layout/layout_fragment_cyrilin_home_0", Integer.valueOf(R.layout.layout_fragment_cyrilin_home));
            tagToLayoutId.put("layout/layout_fragment_cyrilin_new_excerpt_simply_0", Integer.valueOf(R.layout.layout_fragment_cyrilin_new_excerpt_simply));
            tagToLayoutId.put("layout/layout_fragment_guide_cyrilin_0", Integer.valueOf(R.layout.layout_fragment_guide_cyrilin));
            tagToLayoutId.put("layout/layout_fragment_image_crop_0", Integer.valueOf(R.layout.layout_fragment_image_crop));
            tagToLayoutId.put("layout/layout_fragment_simple_scan_0", Integer.valueOf(R.layout.layout_fragment_simple_scan));
            tagToLayoutId.put("layout/layout_guide_ai_preview_end_0", Integer.valueOf(R.layout.layout_guide_ai_preview_end));
            tagToLayoutId.put("layout/layout_guide_mobile_bind_ai_preview_0", Integer.valueOf(R.layout.layout_guide_mobile_bind_ai_preview));
            tagToLayoutId.put("layout/layout_guide_occupation_ai_preview_0", Integer.valueOf(R.layout.layout_guide_occupation_ai_preview));
            tagToLayoutId.put("layout/layout_guide_start_ai_preview_0", Integer.valueOf(R.layout.layout_guide_start_ai_preview));
            // As at position 21, the layout name layout_header_ever_marker pairs with a binding
            // class named LayoutHeaderCyriLinBindingImpl. The pairing is made only through
            // position 86.
            tagToLayoutId.put("layout/layout_header_ever_marker_0", Integer.valueOf(R.layout.layout_header_ever_marker));
            tagToLayoutId.put("layout/layout_mn_editor_menu_dialog_0", Integer.valueOf(R.layout.layout_mn_editor_menu_dialog));
            tagToLayoutId.put("layout/layout_note_review_bottom_bar_0", Integer.valueOf(R.layout.layout_note_review_bottom_bar));
            tagToLayoutId.put("layout/layout_note_review_ce_0", Integer.valueOf(R.layout.layout_note_review_ce));
            tagToLayoutId.put("layout/layout_simple_text_item_view_0", Integer.valueOf(R.layout.layout_simple_text_item_view));
            tagToLayoutId.put("layout/library_fragment_container_0", Integer.valueOf(R.layout.library_fragment_container));
            tagToLayoutId.put("layout/library_fragment_suggest_0", Integer.valueOf(R.layout.library_fragment_suggest));
            tagToLayoutId.put("layout/library_third_party_detail_0", Integer.valueOf(R.layout.library_third_party_detail));
            tagToLayoutId.put("layout/long_image_footer_0", Integer.valueOf(R.layout.long_image_footer));
            tagToLayoutId.put("layout/mindmap_paywall_dialog_0", Integer.valueOf(R.layout.mindmap_paywall_dialog));
            tagToLayoutId.put("layout/mindmap_welfare_layout_0", Integer.valueOf(R.layout.mindmap_welfare_layout));
            tagToLayoutId.put("layout/popup_home_promo_0", Integer.valueOf(R.layout.popup_home_promo));
            tagToLayoutId.put("layout/smart_pen_new_notebook_multity_0", Integer.valueOf(R.layout.smart_pen_new_notebook_multity));
            tagToLayoutId.put("layout/smart_pen_notebook_0", Integer.valueOf(R.layout.smart_pen_notebook));
            tagToLayoutId.put("layout/smart_pen_notebook_multi_0", Integer.valueOf(R.layout.smart_pen_notebook_multi));
            // This is the 101st key and matches the last position in layoutBindingIds. getLayoutId
            // returns 0 for anything outside these 101 strings.
            tagToLayoutId.put("layout/smart_pen_notebook_select_0", Integer.valueOf(R.layout.smart_pen_notebook_select));
        }
    }

    static {
        // Positions are 1-based and follow the list order, and getDataBinder depends on that order
        // because (position - 1) / 50 selects the branch. Positions 1 to 50 land in the first
        // switch, 51 to 100 in the second, and 101 alone in the last branch. A new layout given
        // position 102 would compute group 2 and reach that last branch, which returns null for
        // any position other than 101.
        layoutBindingIds.put(R.layout.activity_ai_assistant_web, 1);
        layoutBindingIds.put(R.layout.activity_ever_headphone_setting, 2);
        layoutBindingIds.put(R.layout.activity_evereeccard_live_transcribe, 3);
        layoutBindingIds.put(R.layout.activity_everhub_all_channel, 4);
        layoutBindingIds.put(R.layout.activity_everreccard_ai_summary_template, 5);
        layoutBindingIds.put(R.layout.activity_everreccard_common_words, 6);
        layoutBindingIds.put(R.layout.activity_everreccard_device, 7);
        layoutBindingIds.put(R.layout.activity_everreccard_home, 8);
        layoutBindingIds.put(R.layout.activity_everreccard_scan, 9);
        layoutBindingIds.put(R.layout.activity_expunge_user, 10);
        layoutBindingIds.put(R.layout.activity_note_review, 11);
        layoutBindingIds.put(R.layout.activity_note_review_setting, 12);
        layoutBindingIds.put(R.layout.activity_recording_review, 13);
        layoutBindingIds.put(R.layout.activity_task_list_editor, 14);
        layoutBindingIds.put(R.layout.activity_verify_expunge_user, 15);
        layoutBindingIds.put(R.layout.activity_voice_offline_model, 16);
        layoutBindingIds.put(R.layout.ai_assistant_fragment, 17);
        layoutBindingIds.put(R.layout.dialog_ai_paywall, 18);
        layoutBindingIds.put(R.layout.dialog_app_clipper, 19);
        layoutBindingIds.put(R.layout.dialog_confirm_expunge_user, 20);
        // Position 21 belongs to the dialog_ever_marker_switch layout. The case with the same
        // number checks that layout's tag and constructs DialogCyriLinSwitchBindingImpl.
        layoutBindingIds.put(R.layout.dialog_ever_marker_switch, 21);
        layoutBindingIds.put(R.layout.dialog_everreccard_connect_error, 22);
        layoutBindingIds.put(R.layout.dialog_everreccard_connect_success, 23);
        layoutBindingIds.put(R.layout.dialog_everreccard_guide, 24);
        layoutBindingIds.put(R.layout.dialog_everreccard_scan_result, 25);
        layoutBindingIds.put(R.layout.dialog_everreccard_scan_timeout, 26);
        layoutBindingIds.put(R.layout.dialog_everreccard_select_device, 27);
        layoutBindingIds.put(R.layout.dialog_everreccard_upload_audio, 28);
        layoutBindingIds.put(R.layout.dialog_expunge_user_confirm_balance, 29);
        layoutBindingIds.put(R.layout.dialog_language_select, 30);
        layoutBindingIds.put(R.layout.dialog_meeting_note_time_warning, 31);
        layoutBindingIds.put(R.layout.dialog_mention_list_layout, 32);
        layoutBindingIds.put(R.layout.dialog_name_speaker, 33);
        layoutBindingIds.put(R.layout.dialog_note_review_catalog, 34);
        layoutBindingIds.put(R.layout.dialog_note_review_notification_dialog, 35);
        layoutBindingIds.put(R.layout.dialog_note_review_qr_code, 36);
        layoutBindingIds.put(R.layout.dialog_note_review_set_picker, 37);
        layoutBindingIds.put(R.layout.dialog_recording_note_paywall, 38);
        layoutBindingIds.put(R.layout.everhub_channel, 39);
        layoutBindingIds.put(R.layout.everhub_channel_item_layout, 40);
        layoutBindingIds.put(R.layout.everhub_homepage, 41);
        // Position 42 sits inside the first group: (42 - 1) / 50 = 0. getDataBinder therefore
        // finds cyrilin_share_content in the first switch, next to the everhub cases.
        layoutBindingIds.put(R.layout.cyrilin_share_content, 42);
        layoutBindingIds.put(R.layout.fragment_everhub_search_author, 43);
        layoutBindingIds.put(R.layout.fragment_everhub_search_result, 44);
        layoutBindingIds.put(R.layout.fragment_note_review, 45);
        layoutBindingIds.put(R.layout.fragment_note_review_complete, 46);
        layoutBindingIds.put(R.layout.fragment_select_qrcode, 47);
        layoutBindingIds.put(R.layout.fragment_select_signature, 48);
        layoutBindingIds.put(R.layout.item_ai_summary_template, 49);
        layoutBindingIds.put(R.layout.item_calendar_note, 50);
        layoutBindingIds.put(R.layout.item_dialog_nr_catelog, 51);
        layoutBindingIds.put(R.layout.item_everhub_search_author, 52);
        layoutBindingIds.put(R.layout.item_everreccard_guide_page, 53);
        layoutBindingIds.put(R.layout.item_everreccard_scan_device, 54);
        layoutBindingIds.put(R.layout.item_everreccard_scan_loading, 55);
        layoutBindingIds.put(R.layout.item_language_select, 56);
        layoutBindingIds.put(R.layout.item_library_filter_sort, 57);
        layoutBindingIds.put(R.layout.item_task_list_color, 58);
        layoutBindingIds.put(R.layout.item_voice_offline_model, 59);
        layoutBindingIds.put(R.layout.layout_activity_start_ai_preview, 60);
        layoutBindingIds.put(R.layout.layout_cyrilin_book_item_create, 61);
        layoutBindingIds.put(R.layout.layout_cyrilin_book_item_view, 62);
        layoutBindingIds.put(R.layout.layout_cyrilin_excerpt_item_new, 63);
        layoutBindingIds.put(R.layout.layout_cyrilin_excerpt_item_view, 64);
        layoutBindingIds.put(R.layout.layout_cyrilin_excerpt_remove_item_view, 65);
        layoutBindingIds.put(R.layout.layout_cyrilin_excerpt_search_item_view, 66);
        layoutBindingIds.put(R.layout.layout_cyrilin_excerpt_sync_item_view, 67);
        layoutBindingIds.put(R.layout.layout_cyrilin_footer_view, 68);
        layoutBindingIds.put(R.layout.layout_cyrilin_guide_item_view, 69);
        layoutBindingIds.put(R.layout.layout_fragment_cyrilin_book_search, 70);
        layoutBindingIds.put(R.layout.layout_fragment_cyrilin_entrance_excerpt_new, 71);
        layoutBindingIds.put(R.layout.layout_fragment_cyrilin_excerpt_edit, 72);
        layoutBindingIds.put(R.layout.layout_fragment_cyrilin_excerpt_list, 73);
        layoutBindingIds.put(R.layout.layout_fragment_cyrilin_excerpt_remove, 74);
        layoutBindingIds.put(R.layout.layout_fragment_cyrilin_excerpt_search, 75);
        layoutBindingIds.put(R.layout.layout_fragment_cyrilin_excerpt_sync, 76);
        layoutBindingIds.put(R.layout.layout_fragment_cyrilin_home, 77);
        layoutBindingIds.put(R.layout.layout_fragment_cyrilin_new_excerpt_simply, 78);
        layoutBindingIds.put(R.layout.layout_fragment_guide_cyrilin, 79);
        layoutBindingIds.put(R.layout.layout_fragment_image_crop, 80);
        layoutBindingIds.put(R.layout.layout_fragment_simple_scan, 81);
        layoutBindingIds.put(R.layout.layout_guide_ai_preview_end, 82);
        layoutBindingIds.put(R.layout.layout_guide_mobile_bind_ai_preview, 83);
        layoutBindingIds.put(R.layout.layout_guide_occupation_ai_preview, 84);
        layoutBindingIds.put(R.layout.layout_guide_start_ai_preview, 85);
        // Position 86 falls in the second group: (86 - 1) / 50 = 1. Its case sits in the second
        // switch.
        layoutBindingIds.put(R.layout.layout_header_ever_marker, 86);
        layoutBindingIds.put(R.layout.layout_mn_editor_menu_dialog, 87);
        layoutBindingIds.put(R.layout.layout_note_review_bottom_bar, 88);
        layoutBindingIds.put(R.layout.layout_note_review_ce, 89);
        layoutBindingIds.put(R.layout.layout_simple_text_item_view, 90);
        layoutBindingIds.put(R.layout.library_fragment_container, 91);
        layoutBindingIds.put(R.layout.library_fragment_suggest, 92);
        layoutBindingIds.put(R.layout.library_third_party_detail, 93);
        layoutBindingIds.put(R.layout.long_image_footer, 94);
        layoutBindingIds.put(R.layout.mindmap_paywall_dialog, 95);
        layoutBindingIds.put(R.layout.mindmap_welfare_layout, 96);
        layoutBindingIds.put(R.layout.popup_home_promo, 97);
        layoutBindingIds.put(R.layout.smart_pen_new_notebook_multity, 98);
        layoutBindingIds.put(R.layout.smart_pen_notebook, 99);
        layoutBindingIds.put(R.layout.smart_pen_notebook_multi, 100);
        // Position 101 is the only entry whose group is 2: (101 - 1) / 50 = 2. getDataBinder
        // handles it with a single comparison instead of a switch.
        layoutBindingIds.put(R.layout.smart_pen_notebook_select, 101);
    }

    /**
     * Returns three further mappers: the library's base adapter mapper, and the mappers in the
     * ai.chat and bindmobile subpackages. The data binding runtime merges the mappers it collects.
     * Layouts and variable ids that this class answers with null or 0 can then still be resolved
     * by one of these.
     */
    @Override // androidx.databinding.DataBinderMapper
    public List<DataBinderMapper> collectDependencies() {
        // A fresh list and fresh mapper instances are created on every call, and nothing is cached
        // here. The capacity of 3 matches the three adds that follow.
        ArrayList arrayList = new ArrayList(3);
        // The base adapters mapper is added first, ahead of the two subpackage mappers. The order
        // in which the list is built is the order in which the mappers appear to the runtime.
        arrayList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        arrayList.add(new com.obnevio.ai.chat.DataBinderMapperImpl());
        arrayList.add(new com.obnevio.bindmobile.DataBinderMapperImpl());
        return arrayList;
    }

    /**
     * Answers the runtime's request for the name of a binding variable id, reading from
     * BrNameLookup. The first call is what loads that holder class.
     */
    @Override // androidx.databinding.DataBinderMapper
    public String convertBrIdToString(int i) {
        // SparseArray.get returns null for a missing key. For example, convertBrIdToString(4)
        // gives "nrm", while convertBrIdToString(7) or any negative id gives null rather than
        // throwing.
        return BrNameLookup.brIdNames.get(i);
    }

    /**
     * Builds the binding for a single inflated root, where i is an R.layout id. The id is first
     * turned into a position. The root view's tag is then checked against the one tag expected for
     * that position, and finally the binding class is constructed with the given component and
     * view. Outcomes: null if the layout is not one of the 101 here; RuntimeException if the root
     * has no tag; IllegalArgumentException if the tag is present but different; otherwise a new
     * binding object on every call.
     */
    @Override // androidx.databinding.DataBinderMapper
    public ViewDataBinding getDataBinder(DataBindingComponent dataBindingComponent, View view, int i) {
        // Example: R.layout.item_calendar_note yields 50, and R.layout.smart_pen_notebook_select
        // yields 101. A layout from another module yields 0, the SparseIntArray default for a
        // missing key.
        int layoutIndex = layoutBindingIds.get(i);
        // Returning null here, before the tag is read, lets the merged runtime try the dependency
        // mappers for layouts that belong elsewhere. A view with no tag is treated as an error
        // only once the layout is known to be handled here.
        if (layoutIndex <= 0) {
            return null;
        }
        // The tag is read once and reused for every comparison below. Each case compares it with
        // String.equals called on the literal. A tag that is not a String, or a String that
        // differs in case or suffix, therefore fails the check instead of matching.
        Object tag = view.getTag();
        // A null tag skips all dispatch and goes straight to the RuntimeException at the end.
        // Because this check comes after the position lookup, an untagged view of an unknown
        // layout still returns null.
        if (tag != null) {
            // Layouts are dispatched in groups of 50
            int group = (layoutIndex - 1) / 50;
            // Worked numbers: position 1 gives 0 / 50 = 0 and position 50 gives 49 / 50 = 0, so
            // both are handled here. Position 51 gives 50 / 50 = 1 and goes to the next branch.
            // Integer division truncates, so each group spans exactly 50 positions.
            if (group == 0) {
                // Every case has the same shape. It compares the tag with the expected
                // "layout/<name>_0" text. If the tag differs, it throws IllegalArgumentException
                // naming the layout and quoting the received tag. Otherwise it constructs the
                // matching binding. No case falls through, because each one ends in either a
                // return or a throw.
                switch (layoutIndex) {
                    // Position 1 comes from R.layout.activity_ai_assistant_web. A root tagged
                    // exactly "layout/activity_ai_assistant_web_0" produces an
                    // ActivityAiAssistantWebBindingImpl; any other tag on that layout throws.
                    case 1:
                        if (!"layout/activity_ai_assistant_web_0".equals(tag)) {
                            // String concatenation calls the tag's toString, so the message shows
                            // what the view actually carried. Nothing in this method catches the
                            // exception, so it reaches the caller instead of falling back to a
                            // null result.
                            throw new IllegalArgumentException("The tag for activity_ai_assistant_web is invalid. Received: " + tag);
                        }
                        // The DataBindingComponent is passed through unchanged and is not checked
                        // here. A new binding instance is constructed on each call, and no binding
                        // is reused between calls.
                        return new ActivityAiAssistantWebBindingImpl(dataBindingComponent, view);
                    case 2:
                        if (!"layout/activity_ever_headphone_setting_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for activity_ever_headphone_setting is invalid. Received: " + tag);
                        }
                        return new ActivityEverHeadphoneSettingBindingImpl(dataBindingComponent, view);
                    case 3:
                        if (!"layout/activity_evereeccard_live_transcribe_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for activity_evereeccard_live_transcribe is invalid. Received: " + tag);
                        }
                        return new ActivityEvereeccardLiveTranscribeBindingImpl(dataBindingComponent, view);
                    case 4:
                        if (!"layout/activity_everhub_all_channel_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for activity_everhub_all_channel is invalid. Received: " + tag);
                        }
                        return new ActivityEverhubAllChannelBindingImpl(dataBindingComponent, view);
                    case 5:
                        if (!"layout/activity_everreccard_ai_summary_template_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for activity_everreccard_ai_summary_template is invalid. Received: " + tag);
                        }
                        return new ActivityEverreccardAiSummaryTemplateBindingImpl(dataBindingComponent, view);
                    case 6:
                        if (!"layout/activity_everreccard_common_words_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for activity_everreccard_common_words is invalid. Received: " + tag);
                        }
                        return new ActivityEverreccardCommonWordsBindingImpl(dataBindingComponent, view);
                    case 7:
                        if (!"layout/activity_everreccard_device_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for activity_everreccard_device is invalid. Received: " + tag);
                        }
                        return new ActivityEverreccardDeviceBindingImpl(dataBindingComponent, view);
                    case 8:
                        if (!"layout/activity_everreccard_home_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for activity_everreccard_home is invalid. Received: " + tag);
                        }
                        return new ActivityEverreccardHomeBindingImpl(dataBindingComponent, view);
                    case 9:
                        if (!"layout/activity_everreccard_scan_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for activity_everreccard_scan is invalid. Received: " + tag);
                        }
                        return new ActivityEverreccardScanBindingImpl(dataBindingComponent, view);
                    case 10:
                        if (!"layout/activity_expunge_user_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for activity_expunge_user is invalid. Received: " + tag);
                        }
                        return new ActivityExpungeUserBindingImpl(dataBindingComponent, view);
                    case 11:
                        if (!"layout/activity_note_review_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for activity_note_review is invalid. Received: " + tag);
                        }
                        return new ActivityNoteReviewBindingImpl(dataBindingComponent, view);
                    case 12:
                        if (!"layout/activity_note_review_setting_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for activity_note_review_setting is invalid. Received: " + tag);
                        }
                        return new ActivityNoteReviewSettingBindingImpl(dataBindingComponent, view);
                    case 13:
                        if (!"layout/activity_recording_review_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for activity_recording_review is invalid. Received: " + tag);
                        }
                        return new ActivityRecordingReviewBindingImpl(dataBindingComponent, view);
                    case 14:
                        if (!"layout/activity_task_list_editor_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for activity_task_list_editor is invalid. Received: " + tag);
                        }
                        return new ActivityTaskListEditorBindingImpl(dataBindingComponent, view);
                    case 15:
                        if (!"layout/activity_verify_expunge_user_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for activity_verify_expunge_user is invalid. Received: " + tag);
                        }
                        return new ActivityVerifyExpungeUserBindingImpl(dataBindingComponent, view);
                    case 16:
                        if (!"layout/activity_voice_offline_model_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for activity_voice_offline_model is invalid. Received: " + tag);
                        }
                        return new ActivityVoiceOfflineModelBindingImpl(dataBindingComponent, view);
                    case 17:
                        if (!"layout/ai_assistant_fragment_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for ai_assistant_fragment is invalid. Received: " + tag);
                        }
                        return new AiAssistantFragmentBindingImpl(dataBindingComponent, view);
                    case 18:
                        if (!"layout/dialog_ai_paywall_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for dialog_ai_paywall is invalid. Received: " + tag);
                        }
                        return new DialogAiPaywallBindingImpl(dataBindingComponent, view);
                    case 19:
                        if (!"layout/dialog_app_clipper_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for dialog_app_clipper is invalid. Received: " + tag);
                        }
                        return new DialogAppClipperBindingImpl(dataBindingComponent, view);
                    case 20:
                        if (!"layout/dialog_confirm_expunge_user_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for dialog_confirm_expunge_user is invalid. Received: " + tag);
                        }
                        return new DialogConfirmExpungeUserBindingImpl(dataBindingComponent, view);
                    case 21:
                        if (!"layout/dialog_ever_marker_switch_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for dialog_ever_marker_switch is invalid. Received: " + tag);
                        }
                        // Position 21 constructs DialogCyriLinSwitchBindingImpl after matching the
                        // dialog_ever_marker_switch tag. The binding class name and the layout
                        // name differ, and the case number is the only link between them.
                        return new DialogCyriLinSwitchBindingImpl(dataBindingComponent, view);
                    case 22:
                        if (!"layout/dialog_everreccard_connect_error_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for dialog_everreccard_connect_error is invalid. Received: " + tag);
                        }
                        return new DialogEverreccardConnectErrorBindingImpl(dataBindingComponent, view);
                    case 23:
                        if (!"layout/dialog_everreccard_connect_success_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for dialog_everreccard_connect_success is invalid. Received: " + tag);
                        }
                        return new DialogEverreccardConnectSuccessBindingImpl(dataBindingComponent, view);
                    case 24:
                        if (!"layout/dialog_everreccard_guide_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for dialog_everreccard_guide is invalid. Received: " + tag);
                        }
                        return new DialogEverreccardGuideBindingImpl(dataBindingComponent, view);
                    case 25:
                        if (!"layout/dialog_everreccard_scan_result_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for dialog_everreccard_scan_result is invalid. Received: " + tag);
                        }
                        return new DialogEverreccardScanResultBindingImpl(dataBindingComponent, view);
                    case 26:
                        if (!"layout/dialog_everreccard_scan_timeout_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for dialog_everreccard_scan_timeout is invalid. Received: " + tag);
                        }
                        return new DialogEverreccardScanTimeoutBindingImpl(dataBindingComponent, view);
                    case 27:
                        if (!"layout/dialog_everreccard_select_device_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for dialog_everreccard_select_device is invalid. Received: " + tag);
                        }
                        return new DialogEverreccardSelectDeviceBindingImpl(dataBindingComponent, view);
                    case 28:
                        if (!"layout/dialog_everreccard_upload_audio_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for dialog_everreccard_upload_audio is invalid. Received: " + tag);
                        }
                        return new DialogEverreccardUploadAudioBindingImpl(dataBindingComponent, view);
                    case 29:
                        if (!"layout/dialog_expunge_user_confirm_balance_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for dialog_expunge_user_confirm_balance is invalid. Received: " + tag);
                        }
                        return new DialogExpungeUserConfirmBalanceBindingImpl(dataBindingComponent, view);
                    case 30:
                        if (!"layout/dialog_language_select_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for dialog_language_select is invalid. Received: " + tag);
                        }
                        return new DialogLanguageSelectBindingImpl(dataBindingComponent, view);
                    case 31:
                        if (!"layout/dialog_meeting_note_time_warning_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for dialog_meeting_note_time_warning is invalid. Received: " + tag);
                        }
                        return new DialogMeetingNoteTimeWarningBindingImpl(dataBindingComponent, view);
                    case 32:
                        if (!"layout/dialog_mention_list_layout_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for dialog_mention_list_layout is invalid. Received: " + tag);
                        }
                        return new DialogMentionListLayoutBindingImpl(dataBindingComponent, view);
                    case 33:
                        if (!"layout/dialog_name_speaker_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for dialog_name_speaker is invalid. Received: " + tag);
                        }
                        return new DialogNameSpeakerBindingImpl(dataBindingComponent, view);
                    case 34:
                        if (!"layout/dialog_note_review_catalog_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for dialog_note_review_catalog is invalid. Received: " + tag);
                        }
                        return new DialogNoteReviewCatalogBindingImpl(dataBindingComponent, view);
                    case 35:
                        if (!"layout/dialog_note_review_notification_dialog_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for dialog_note_review_notification_dialog is invalid. Received: " + tag);
                        }
                        return new DialogNoteReviewNotificationDialogBindingImpl(dataBindingComponent, view);
                    case 36:
                        if (!"layout/dialog_note_review_qr_code_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for dialog_note_review_qr_code is invalid. Received: " + tag);
                        }
                        return new DialogNoteReviewQrCodeBindingImpl(dataBindingComponent, view);
                    case 37:
                        if (!"layout/dialog_note_review_set_picker_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for dialog_note_review_set_picker is invalid. Received: " + tag);
                        }
                        return new DialogNoteReviewSetPickerBindingImpl(dataBindingComponent, view);
                    case 38:
                        if (!"layout/dialog_recording_note_paywall_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for dialog_recording_note_paywall is invalid. Received: " + tag);
                        }
                        return new DialogRecordingNotePaywallBindingImpl(dataBindingComponent, view);
                    case 39:
                        if (!"layout/everhub_channel_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for everhub_channel is invalid. Received: " + tag);
                        }
                        return new EverhubChannelBindingImpl(dataBindingComponent, view);
                    case 40:
                        if (!"layout/everhub_channel_item_layout_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for everhub_channel_item_layout is invalid. Received: " + tag);
                        }
                        return new EverhubChannelItemLayoutBindingImpl(dataBindingComponent, view);
                    case 41:
                        if (!"layout/everhub_homepage_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for everhub_homepage is invalid. Received: " + tag);
                        }
                        return new EverhubHomepageBindingImpl(dataBindingComponent, view);
                    case 42:
                        if (!"layout/cyrilin_share_content_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for cyrilin_share_content is invalid. Received: " + tag);
                        }
                        // The binding for position 42 is constructed in this first switch, even
                        // though its name sorts apart from its neighbours.
                        return new CyrilinShareContentBindingImpl(dataBindingComponent, view);
                    case 43:
                        if (!"layout/fragment_everhub_search_author_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for fragment_everhub_search_author is invalid. Received: " + tag);
                        }
                        return new FragmentEverhubSearchAuthorBindingImpl(dataBindingComponent, view);
                    case 44:
                        if (!"layout/fragment_everhub_search_result_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for fragment_everhub_search_result is invalid. Received: " + tag);
                        }
                        return new FragmentEverhubSearchResultBindingImpl(dataBindingComponent, view);
                    case 45:
                        if (!"layout/fragment_note_review_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for fragment_note_review is invalid. Received: " + tag);
                        }
                        return new FragmentNoteReviewBindingImpl(dataBindingComponent, view);
                    case 46:
                        if (!"layout/fragment_note_review_complete_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for fragment_note_review_complete is invalid. Received: " + tag);
                        }
                        return new FragmentNoteReviewCompleteBindingImpl(dataBindingComponent, view);
                    case 47:
                        if (!"layout/fragment_select_qrcode_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for fragment_select_qrcode is invalid. Received: " + tag);
                        }
                        return new FragmentSelectQrcodeBindingImpl(dataBindingComponent, view);
                    case 48:
                        if (!"layout/fragment_select_signature_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for fragment_select_signature is invalid. Received: " + tag);
                        }
                        return new FragmentSelectSignatureBindingImpl(dataBindingComponent, view);
                    case 49:
                        if (!"layout/item_ai_summary_template_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for item_ai_summary_template is invalid. Received: " + tag);
                        }
                        return new ItemAiSummaryTemplateBindingImpl(dataBindingComponent, view);
                    // Position 50 is the last in the first group: (50 - 1) / 50 = 0. The next
                    // layout, position 51, is handled by the second switch.
                    case 50:
                        if (!"layout/item_calendar_note_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for item_calendar_note is invalid. Received: " + tag);
                        }
                        return new ItemCalendarNoteBindingImpl(dataBindingComponent, view);
                    // Every position from 1 to 50 has a case above. A value reaching this default
                    // would mean a case label was placed in the wrong switch or the group
                    // arithmetic was changed.
                    default:
                        return null;
                }
            } else if (group == 1) {
                // The second group covers positions 51 to 100. A case label placed in the wrong
                // switch is never reached, because the group computed from its position selects
                // the other switch, whose default then returns null.
                switch (layoutIndex) {
                    // Position 51 is the first here: (51 - 1) / 50 = 1. It maps back to
                    // R.layout.item_dialog_nr_catelog through layoutBindingIds.
                    case 51:
                        if (!"layout/item_dialog_nr_catelog_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for item_dialog_nr_catelog is invalid. Received: " + tag);
                        }
                        return new ItemDialogNrCatelogBindingImpl(dataBindingComponent, view);
                    case 52:
                        if (!"layout/item_everhub_search_author_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for item_everhub_search_author is invalid. Received: " + tag);
                        }
                        return new ItemEverhubSearchAuthorBindingImpl(dataBindingComponent, view);
                    case 53:
                        if (!"layout/item_everreccard_guide_page_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for item_everreccard_guide_page is invalid. Received: " + tag);
                        }
                        return new ItemEverreccardGuidePageBindingImpl(dataBindingComponent, view);
                    case 54:
                        if (!"layout/item_everreccard_scan_device_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for item_everreccard_scan_device is invalid. Received: " + tag);
                        }
                        return new ItemEverreccardScanDeviceBindingImpl(dataBindingComponent, view);
                    case 55:
                        if (!"layout/item_everreccard_scan_loading_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for item_everreccard_scan_loading is invalid. Received: " + tag);
                        }
                        return new ItemEverreccardScanLoadingBindingImpl(dataBindingComponent, view);
                    case 56:
                        if (!"layout/item_language_select_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for item_language_select is invalid. Received: " + tag);
                        }
                        return new ItemLanguageSelectBindingImpl(dataBindingComponent, view);
                    case 57:
                        if (!"layout/item_library_filter_sort_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for item_library_filter_sort is invalid. Received: " + tag);
                        }
                        return new ItemLibraryFilterSortBindingImpl(dataBindingComponent, view);
                    case 58:
                        if (!"layout/item_task_list_color_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for item_task_list_color is invalid. Received: " + tag);
                        }
                        return new ItemTaskListColorBindingImpl(dataBindingComponent, view);
                    case 59:
                        if (!"layout/item_voice_offline_model_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for item_voice_offline_model is invalid. Received: " + tag);
                        }
                        return new ItemVoiceOfflineModelBindingImpl(dataBindingComponent, view);
                    case 60:
                        if (!"layout/layout_activity_start_ai_preview_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for layout_activity_start_ai_preview is invalid. Received: " + tag);
                        }
                        return new LayoutActivityStartAiPreviewBindingImpl(dataBindingComponent, view);
                    case 61:
                        if (!"layout/layout_cyrilin_book_item_create_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for layout_cyrilin_book_item_create is invalid. Received: " + tag);
                        }
                        return new LayoutCyrilinBookItemCreateBindingImpl(dataBindingComponent, view);
                    case 62:
                        if (!"layout/layout_cyrilin_book_item_view_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for layout_cyrilin_book_item_view is invalid. Received: " + tag);
                        }
                        return new LayoutCyrilinBookItemViewBindingImpl(dataBindingComponent, view);
                    case 63:
                        if (!"layout/layout_cyrilin_excerpt_item_new_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for layout_cyrilin_excerpt_item_new is invalid. Received: " + tag);
                        }
                        return new LayoutCyrilinExcerptItemNewBindingImpl(dataBindingComponent, view);
                    case 64:
                        if (!"layout/layout_cyrilin_excerpt_item_view_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for layout_cyrilin_excerpt_item_view is invalid. Received: " + tag);
                        }
                        return new LayoutCyrilinExcerptItemViewBindingImpl(dataBindingComponent, view);
                    case 65:
                        if (!"layout/layout_cyrilin_excerpt_remove_item_view_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for layout_cyrilin_excerpt_remove_item_view is invalid. Received: " + tag);
                        }
                        return new LayoutCyrilinExcerptRemoveItemViewBindingImpl(dataBindingComponent, view);
                    case 66:
                        if (!"layout/layout_cyrilin_excerpt_search_item_view_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for layout_cyrilin_excerpt_search_item_view is invalid. Received: " + tag);
                        }
                        return new LayoutCyrilinExcerptSearchItemViewBindingImpl(dataBindingComponent, view);
                    case 67:
                        if (!"layout/layout_cyrilin_excerpt_sync_item_view_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for layout_cyrilin_excerpt_sync_item_view is invalid. Received: " + tag);
                        }
                        return new LayoutCyrilinExcerptSyncItemViewBindingImpl(dataBindingComponent, view);
                    case 68:
                        if (!"layout/layout_cyrilin_footer_view_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for layout_cyrilin_footer_view is invalid. Received: " + tag);
                        }
                        return new LayoutCyrilinFooterViewBindingImpl(dataBindingComponent, view);
                    case 69:
                        if (!"layout/layout_cyrilin_guide_item_view_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for layout_cyrilin_guide_item_view is invalid. Received: " + tag);
                        }
                        return new LayoutCyrilinGuideItemViewBindingImpl(dataBindingComponent, view);
                    case 70:
                        if (!"layout/layout_fragment_cyrilin_book_search_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for layout_fragment_cyrilin_book_search is invalid. Received: " + tag);
                        }
                        return new LayoutFragmentCyrilinBookSearchBindingImpl(dataBindingComponent, view);
                    case 71:
                        if (!"layout/layout_fragment_cyrilin_entrance_excerpt_new_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for layout_fragment_cyrilin_entrance_excerpt_new is invalid. Received: " + tag);
                        }
                        return new LayoutFragmentCyrilinEntranceExcerptNewBindingImpl(dataBindingComponent, view);
                    case 72:
                        if (!"layout/layout_fragment_cyrilin_excerpt_edit_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for layout_fragment_cyrilin_excerpt_edit is invalid. Received: " + tag);
                        }
                        return new LayoutFragmentCyrilinExcerptEditBindingImpl(dataBindingComponent, view);
                    case 73:
                        if (!"layout/layout_fragment_cyrilin_excerpt_list_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for layout_fragment_cyrilin_excerpt_list is invalid. Received: " + tag);
                        }
                        return new LayoutFragmentCyrilinExcerptListBindingImpl(dataBindingComponent, view);
                    case 74:
                        if (!"layout/layout_fragment_cyrilin_excerpt_remove_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for layout_fragment_cyrilin_excerpt_remove is invalid. Received: " + tag);
                        }
                        return new LayoutFragmentCyrilinExcerptRemoveBindingImpl(dataBindingComponent, view);
                    case 75:
                        if (!"layout/layout_fragment_cyrilin_excerpt_search_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for layout_fragment_cyrilin_excerpt_search is invalid. Received: " + tag);
                        }
                        return new LayoutFragmentCyrilinExcerptSearchBindingImpl(dataBindingComponent, view);
                    case 76:
                        if (!"layout/layout_fragment_cyrilin_excerpt_sync_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for layout_fragment_cyrilin_excerpt_sync is invalid. Received: " + tag);
                        }
                        return new LayoutFragmentCyrilinExcerptSyncBindingImpl(dataBindingComponent, view);
                    case 77:
                        if (!"layout/layout_fragment_cyrilin_home_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for layout_fragment_cyrilin_home is invalid. Received: " + tag);
                        }
                        return new LayoutFragmentCyrilinHomeBindingImpl(dataBindingComponent, view);
                    case 78:
                        if (!"layout/layout_fragment_cyrilin_new_excerpt_simply_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for layout_fragment_cyrilin_new_excerpt_simply is invalid. Received: " + tag);
                        }
                        return new LayoutFragmentCyrilinNewExcerptSimplyBindingImpl(dataBindingComponent, view);
                    case 79:
                        if (!"layout/layout_fragment_guide_cyrilin_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for layout_fragment_guide_cyrilin is invalid. Received: " + tag);
                        }
                        return new LayoutFragmentGuideCyrilinBindingImpl(dataBindingComponent, view);
                    case 80:
                        if (!"layout/layout_fragment_image_crop_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for layout_fragment_image_crop is invalid. Received: " + tag);
                        }
                        return new LayoutFragmentImageCropBindingImpl(dataBindingComponent, view);
                    case 81:
                        if (!"layout/layout_fragment_simple_scan_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for layout_fragment_simple_scan is invalid. Received: " + tag);
                        }
                        return new LayoutFragmentSimpleScanBindingImpl(dataBindingComponent, view);
                    case 82:
                        if (!"layout/layout_guide_ai_preview_end_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for layout_guide_ai_preview_end is invalid. Received: " + tag);
                        }
                        return new LayoutGuideAiPreviewEndBindingImpl(dataBindingComponent, view);
                    case 83:
                        if (!"layout/layout_guide_mobile_bind_ai_preview_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for layout_guide_mobile_bind_ai_preview is invalid. Received: " + tag);
                        }
                        return new LayoutGuideMobileBindAiPreviewBindingImpl(dataBindingComponent, view);
                    case 84:
                        if (!"layout/layout_guide_occupation_ai_preview_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for layout_guide_occupation_ai_preview is invalid. Received: " + tag);
                        }
                        return new LayoutGuideOccupationAiPreviewBindingImpl(dataBindingComponent, view);
                    case 85:
                        if (!"layout/layout_guide_start_ai_preview_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for layout_guide_start_ai_preview is invalid. Received: " + tag);
                        }
                        return new LayoutGuideStartAiPreviewBindingImpl(dataBindingComponent, view);
                    case 86:
                        if (!"layout/layout_header_ever_marker_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for layout_header_ever_marker is invalid. Received: " + tag);
                        }
                        // Position 86 matches the layout_header_ever_marker tag but constructs
                        // LayoutHeaderCyriLinBindingImpl. As at position 21, the link between the
                        // two names is carried only by the position number.
                        return new LayoutHeaderCyriLinBindingImpl(dataBindingComponent, view);
                    case 87:
                        if (!"layout/layout_mn_editor_menu_dialog_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for layout_mn_editor_menu_dialog is invalid. Received: " + tag);
                        }
                        return new LayoutMnEditorMenuDialogBindingImpl(dataBindingComponent, view);
                    case 88:
                        if (!"layout/layout_note_review_bottom_bar_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for layout_note_review_bottom_bar is invalid. Received: " + tag);
                        }
                        return new LayoutNoteReviewBottomBarBindingImpl(dataBindingComponent, view);
                    case 89:
                        if (!"layout/layout_note_review_ce_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for layout_note_review_ce is invalid. Received: " + tag);
                        }
                        return new LayoutNoteReviewCeBindingImpl(dataBindingComponent, view);
                    case 90:
                        if (!"layout/layout_simple_text_item_view_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for layout_simple_text_item_view is invalid. Received: " + tag);
                        }
                        return new LayoutSimpleTextItemViewBindingImpl(dataBindingComponent, view);
                    case 91:
                        if (!"layout/library_fragment_container_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for library_fragment_container is invalid. Received: " + tag);
                        }
                        return new LibraryFragmentContainerBindingImpl(dataBindingComponent, view);
                    case 92:
                        if (!"layout/library_fragment_suggest_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for library_fragment_suggest is invalid. Received: " + tag);
                        }
                        return new LibraryFragmentSuggestBindingImpl(dataBindingComponent, view);
                    case 93:
                        if (!"layout/library_third_party_detail_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for library_third_party_detail is invalid. Received: " + tag);
                        }
                        return new LibraryThirdPartyDetailBindingImpl(dataBindingComponent, view);
                    case 94:
                        if (!"layout/long_image_footer_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for long_image_footer is invalid. Received: " + tag);
                        }
                        return new LongImageFooterBindingImpl(dataBindingComponent, view);
                    case 95:
                        if (!"layout/mindmap_paywall_dialog_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for mindmap_paywall_dialog is invalid. Received: " + tag);
                        }
                        return new MindmapPaywallDialogBindingImpl(dataBindingComponent, view);
                    case 96:
                        if (!"layout/mindmap_welfare_layout_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for mindmap_welfare_layout is invalid. Received: " + tag);
                        }
                        return new MindmapWelfareLayoutBindingImpl(dataBindingComponent, view);
                    case 97:
                        if (!"layout/popup_home_promo_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for popup_home_promo is invalid. Received: " + tag);
                        }
                        return new PopupHomePromoBindingImpl(dataBindingComponent, view);
                    case 98:
                        if (!"layout/smart_pen_new_notebook_multity_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for smart_pen_new_notebook_multity is invalid. Received: " + tag);
                        }
                        return new SmartPenNewNotebookMultityBindingImpl(dataBindingComponent, view);
                    case 99:
                        if (!"layout/smart_pen_notebook_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for smart_pen_notebook is invalid. Received: " + tag);
                        }
                        return new SmartPenNotebookBindingImpl(dataBindingComponent, view);
                    // Position 100 closes this group: (100 - 1) / 50 = 1 after truncation.
                    // Position 101 computes 2 and is handled in the final branch.
                    case 100:
                        if (!"layout/smart_pen_notebook_multi_0".equals(tag)) {
                            throw new IllegalArgumentException("The tag for smart_pen_notebook_multi is invalid. Received: " + tag);
                        }
                        return new SmartPenNotebookMultiBindingImpl(dataBindingComponent, view);
                    // Positions 51 to 100 all have cases, so this default returns null only if the
                    // labels and the group arithmetic have drifted apart.
                    default:
                        return null;
                }
            } else if (group != 2) {
                return null;
            } else {
                // Group 2 also covers positions 102 to 150, none of which is assigned. Anything
                // other than 101 therefore returns null here.
                if (layoutIndex != 101) {
                    return null;
                }
                // Same tag check as in the switches, applied to the single layout in the last
                // group.
                if (!"layout/smart_pen_notebook_select_0".equals(tag)) {
                    throw new IllegalArgumentException("The tag for smart_pen_notebook_select is invalid. Received: " + tag);
                }
                // Position 101 produces the only binding built outside a switch. The result comes
                // from R.layout.smart_pen_notebook_select.
                return new SmartPenNotebookSelectBindingImpl(dataBindingComponent, view);
            }
        } else {
            // Reached only when the root has no tag at all for a layout this mapper handles.
            // Unlike the mismatch case, this is a plain RuntimeException, and its message names no
            // layout.
            throw new RuntimeException("view must have a tag");
        }
    }

    /**
     * Reverse of the tag check: given a root tag string, returns its R.layout id, or 0 when the
     * string is null or is not one of the 101 keys. Resource ids are nonzero, so 0 cannot be
     * confused with a real layout id.
     */
    @Override // androidx.databinding.DataBinderMapper
    public int getLayoutId(String str) {
        Integer num;
        // Example: getLayoutId("layout/popup_home_promo_0") returns R.layout.popup_home_promo,
        // while "layout/popup_home_promo" without the suffix returns 0. The assignment inside the
        // condition fetches and tests the boxed value in one step, so the map is read only once.
        if (str == null || (num = LayoutTagLookup.tagToLayoutId.get(str)) == null) {
            return 0;
        }
        // Unboxing cannot throw here, because the null result was already turned into 0 above.
        return num.intValue();
    }

    /**
     * Multi-root variant, taking an array of root views for one inflated layout. None of the 101
     * layouts has a case here, so for every input this method either returns null or throws. It
     * returns null if the array is null or empty, if the layout is not mapped, or if the first
     * view carries a tag. It throws only when a mapped layout arrives with an untagged first view.
     */
    @Override // androidx.databinding.DataBinderMapper
    public ViewDataBinding getDataBinder(DataBindingComponent dataBindingComponent, View[] viewArr, int i) {
        // The conditions short-circuit from left to right, so viewArr[0] is read only once the
        // array is known to be non-empty. Only the first view's tag is examined; the remaining
        // elements are never looked at.
        if (viewArr == null || viewArr.length == 0 || layoutBindingIds.get(i) <= 0 || viewArr[0].getTag() != null) {
            return null;
        }
        // Uses the same message as the single-view method, raised for a mapped layout whose first
        // view has no tag.
        throw new RuntimeException("view must have a tag");
    }
}
