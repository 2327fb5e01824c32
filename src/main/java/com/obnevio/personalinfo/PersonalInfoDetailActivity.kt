/*
 * Shows one personal-information item: its purpose and collection scene, optionally its current
 * value, and optionally a usage count over a chosen time range. onCreate first resolves the item
 * from the launching intent. It then fills the content block for that item, using profile fields
 * from UserInfoManager, the account's phone or email (masked by maskPhone and maskEmail) or an
 * asynchronous device load. For items with statistics, PersonalInfoDetailViewModel holds uiState:
 * selectType is called first, and the range row opens TimeRangeBottomSheet. The sheet's choice
 * returns through onRangeSelected to selectRange, and selectedRange limits failure toasts to one
 * for each range.
 */
package com.obnevio.personalinfo

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.evernote.task.ui.activity.PurchaseClickRouter
import com.evernote.ui.BetterFragmentActivity
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.util.AccountUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.discoveryinxiang.util.UserInfoManager
import kotlinx.coroutines.launch

class PersonalInfoDetailActivity : BetterFragmentActivity(), TimeRangeBottomSheet.RangeSelectionListener {

    private lateinit var item: PersonalInfoItem
    private lateinit var viewModel: PersonalInfoDetailViewModel
    lateinit var contentView: TextView
    private lateinit var avatarView: AvatarImageView
    private lateinit var rangeView: TextView
    private lateinit var countView: TextView
    /**
     * The range whose load failure was last toasted; while null, the next failure is toasted.
     */
    private var selectedRange: TimeRange? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra becomes an empty string, and valueOf throws for that or for any unknown
        // name. In either case the screen finishes and returns before any layout is set.
        item = runCatching {
            PersonalInfoItem.valueOf(intent.getStringExtra(EXTRA_ITEM).orEmpty())
        }.getOrElse {
            finish()
            return
        }
        setContentView(R.layout.activity_personal_info_detail)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.personal_info_detail_title, getString(item.title))
        toolbar.setNavigationOnClickListener(PurchaseClickRouter(this, 2))

        contentView = findViewById(R.id.content)
        avatarView = findViewById(R.id.avatar)
        rangeView = findViewById(R.id.range)
        countView = findViewById(R.id.count)
        findViewById<TextView>(R.id.purpose).setText(item.purpose)
        findViewById<TextView>(R.id.scene).setText(item.scene)

        // Items without content hide both the content block and its divider.
        if (!item.showsContent) {
            findViewById<View>(R.id.content_block).visibility = View.GONE
            findViewById<View>(R.id.content_divider).visibility = View.GONE
        } else {
            val userInfoManager = UserInfoManager.getInstance()
            when (item) {
                PersonalInfoItem.AVATAR,
                PersonalInfoItem.NICKNAME,
                PersonalInfoItem.INTRODUCTION -> {
                    // Shows whatever UserInfoManager already holds, then redraws on each
                    // userInfoLiveData emission. requestPersonalInfo asks for fresh data, which
                    // reaches the screen through that observer.
                    updateContent(userInfoManager)
                    userInfoManager.userInfoLiveData.observe(this) {
                        updateContent(userInfoManager)
                    }
                    userInfoManager.requestPersonalInfo()
                }

                PersonalInfoItem.PHONE -> {
                    // An empty phone number masks to an empty string, so ifBlank shows the
                    // not-bound text instead.
                    contentView.setText(
                        maskPhone(
                            AccountUtils.accountManager()
                                .currentAccount().info().phoneNumber.orEmpty()
                        ).ifBlank { getString(R.string.personal_info_not_bound) }
                    )
                }

                PersonalInfoItem.EMAIL -> {
                    // Placeholder addresses generated for phone-only accounts are not shown
                    val email = AccountUtils.accountManager()
                        .currentAccount().info().email.orEmpty()
                        .takeUnless { it.endsWith("@cellphone.example", ignoreCase = true) }
                    // A filtered placeholder address turns into null and then an empty string, so
                    // it shows as not bound, like a missing address.
                    contentView.setText(
                        maskEmail(email.orEmpty())
                            .ifBlank { getString(R.string.personal_info_not_bound) }
                    )
                }

                PersonalInfoItem.LOGGED_DEVICES -> {
                    // The loading text shows while LoggedDevicesLoader.bind runs in
                    // lifecycleScope, which cancels the coroutine when the activity is destroyed.
                    contentView.text = getString(R.string.personal_info_devices_loading)
                    lifecycleScope.launch {
                        LoggedDevicesLoader.bind(this@PersonalInfoDetailActivity)
                    }
                }

                PersonalInfoItem.ANDROID_ID -> {
                    // The Android ID and OAID items show fixed string resources, not values read
                    // at runtime.
                    contentView.setText(R.string.personal_info_android_id_value)
                }

                PersonalInfoItem.OAID -> {
                    contentView.setText(R.string.personal_info_oaid_value)
                }

                // These items show no value here, although their content block stays visible.
                PersonalInfoItem.BLUETOOTH_MAC,
                PersonalInfoItem.NOTE_CONTENT,
                PersonalInfoItem.LOCATION -> Unit
            }
        }

        // Without statistics, the section label switches to the scene label and the range controls
        // and count are hidden. onCreate then returns before any view model is created or any load
        // starts.
        if (!item.showsStatistics) {
            findViewById<TextView>(R.id.usage_section).setText(R.string.personal_info_scene_label)
            findViewById<View>(R.id.range).visibility = View.GONE
            findViewById<View>(R.id.range_arrow).visibility = View.GONE
            countView.visibility = View.GONE
            return
        }

        findViewById<View>(R.id.range_row).setOnClickListener {
            // Before the first state arrives, the sheet opens on the last 7 days. The current
            // range reaches the sheet as its int value under "selected".
            val selected = viewModel.uiState.value?.range ?: TimeRange.LAST_7_DAYS
            val sheet = TimeRangeBottomSheet()
            sheet.arguments = Bundle().apply { putInt("selected", selected.value) }
            sheet.show(supportFragmentManager, "personal_info_time_range")
        }

        // Assigned after the click listener is set; the listener reads it only when the row is
        // tapped.
        viewModel = ViewModelProvider(this)[PersonalInfoDetailViewModel::class.java]
        viewModel.uiState.observe(this) { state ->
            rangeView.setText(state.range.label)
            // A count shows only for a finished load that has a total. While loading, or when the
            // total is null, the unavailable text shows instead.
            countView.text = if (!state.loading && state.total != null) {
                getString(R.string.personal_info_count_format, state.total)
            } else {
                getString(R.string.personal_info_count_unavailable)
            }
            // Report a failure only once per selected range
            if (state.error && selectedRange != state.range) {
                // Remembering the range stops later states with the same failed range from
                // toasting again: two error states for LAST_7_DAYS give one toast.
                selectedRange = state.range
                ToastUtils.show(R.string.personal_info_count_failed)
            }
        }
        // Every item that shows statistics must carry a statisticsType; a null one throws
        // IllegalArgumentException here.
        viewModel.selectType(requireNotNull(item.statisticsType))
    }

    override fun isPinLockable(): Boolean = true

    override fun onRangeSelected(range: TimeRange) {
        // Clearing the range lets a failure toast again, even when the newly chosen range equals
        // the one that failed before.
        selectedRange = null
        viewModel.selectRange(range)
    }

    private fun updateContent(userInfoManager: UserInfoManager) {
        // The avatar item shows the image view and hides the text view; all other items do the
        // reverse.
        avatarView.visibility = if (item == PersonalInfoItem.AVATAR) View.VISIBLE else View.GONE
        contentView.visibility = if (item == PersonalInfoItem.AVATAR) View.GONE else View.VISIBLE
        when (item) {
            PersonalInfoItem.AVATAR -> {
                // The size is 60 dp converted to pixels, for example 180 px at density 3.0.
                avatarView.loadAvatar(
                    userInfoManager.avatarUrl,
                    (60 * resources.displayMetrics.density).toInt()
                )
            }

            PersonalInfoItem.NICKNAME -> {
                contentView.setText(
                    userInfoManager.nickname
                        .orEmpty()
                        .ifBlank { getString(R.string.personal_info_not_set) }
                )
            }

            PersonalInfoItem.INTRODUCTION -> {
                contentView.setText(
                    userInfoManager.introduction
                        .orEmpty()
                        .ifBlank { getString(R.string.personal_info_not_set) }
                )
            }

            else -> Unit
        }
    }

    /** Keeps the first 3 and last 4 digits; short numbers are fully masked. */
    private fun maskPhone(phone: String): String {
        // Trimmed "12345678901" (11 characters) becomes "123****8901", and "1234567" becomes
        // "*******". Blank input returns an empty string, so callers can fall back to the
        // not-bound text.
        val trimmed = phone.trim()
        if (trimmed.isEmpty()) return ""
        return if (trimmed.length <= 7) {
            "*".repeat(trimmed.length)
        } else {
            trimmed.take(3) + "****" + trimmed.takeLast(4)
        }
    }

    /** Keeps up to 3 characters of the local part and the whole domain. */
    private fun maskEmail(email: String): String {
        val trimmed = email.trim()
        val at = trimmed.indexOf('@')
        // The "@" must be neither first nor last. "abcdef@host" gives "abc****@host" and "ab@host"
        // gives "ab****@host", while "@host" and "abc@" are masked whole, for example "****" for
        // "abc@".
        return if (at > 0 && at != trimmed.lastIndex) {
            trimmed.substring(0, at).take(3) + "****" + trimmed.substring(at)
        } else if (trimmed.isNotEmpty()) {
            "*".repeat(trimmed.length)
        } else {
            ""
        }
    }

    companion object {
        /**
         * Intent key for the PersonalInfoItem enum name.
         */
        const val EXTRA_ITEM = "personal_info_item"

        /** The range row's click: opens the time range sheet on the current range (the last 7 days before the first state). */
        @JvmStatic
        fun onRangeRowClick(activity: PersonalInfoDetailActivity, view: View) {
            // Same steps as the range row's click listener in onCreate. Reading viewModel here
            // requires onCreate to have reached the statistics setup.
            val selected = activity.viewModel.uiState.value?.range ?: TimeRange.LAST_7_DAYS
            val sheet = TimeRangeBottomSheet()
            sheet.arguments = Bundle().apply { putInt("selected", selected.value) }
            sheet.show(activity.supportFragmentManager, "personal_info_time_range")
        }
    }
}
