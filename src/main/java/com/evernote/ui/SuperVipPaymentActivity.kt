/*
 * Shows the super VIP feature page: a tier tab tinted with the color of the requested tier, a list
 * of features and a purchase button. The start index from the intent picks the tab color, falling
 * back to the first color when it is out of range. A MultiTypeAdapter maps each feature item class
 * to its own binder and renders the list from buildFeatureList. When payment info is passed and
 * the account was bought through iTunes, the purchase button is disabled and shows a tip instead.
 */
package com.evernote.ui

import android.graphics.Color
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.evernote.adapter.SuperVipFeatureBean
import com.evernote.adapter.SuperVipFeatureItemBinder
import com.evernote.adapter.SuperVipFeatureTitleBinder
import com.evernote.adapter.TitleBean
import com.evernote.client.tracker.Tracker
import com.evernote.database.dao.buildFeatureList
import com.evernote.tiers.TierFeatures
import com.evernote.ui.new_tier.PaymentInfoModel
import com.obnevio.R
import kotlinx.android.synthetic.main.activity_super_vip_payment.*
import me.drakeet.multitype.MultiTypeAdapter

class SuperVipPaymentActivity : EvernoteFragmentActivity() {

    /**
     * Copies the array, so nothing done here changes the shared TierFeatures colors.
     */
    private val tierColors = TierFeatures.tierColorResIds.clone()

    companion object {
        const val DEFAULT_START_INDEX = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_super_vip_payment)
        Tracker.trackEvent("payment", "show_master_detail", "android", null)

        // A missing extra gives DEFAULT_START_INDEX.
        val gravity = intent.getIntExtra("extra_start_in", DEFAULT_START_INDEX)
        val drawableToTint = DrawableCompat.wrap(resources.getDrawable(R.drawable.ic_bg_tier_tab, null))
        // Any index outside the color array falls back to the first color: with three colors, an
        // extra of 3 or -1 gives index 0.
        val indexInPager = if (gravity < 0 || gravity >= tierColors.size) DEFAULT_START_INDEX else gravity
        drawableToTint.setTint(ContextCompat.getColor(this, tierColors[indexInPager]))
        tab_tier.background = drawableToTint

        // Tapping the tier tab closes the page, the same as the back icon.
        tab_tier.setOnClickListener {
            finish()
        }

        iv_back.setOnClickListener {
            finish()
        }

        tv_purchase_super_vip.setOnClickListener {
            // "#jump=super_vip_land": the payment screen opened on its super VIP tab.
            startActivity(com.evernote.payment.NewPaymentFromWebActivity.createIntent(this, null, null, null, null, null, true, false))
        }

        // Each item class from buildFeatureList needs a binder registered here for the list to
        // render it.
        val adapter = MultiTypeAdapter().apply {
            register(TitleBean::class.java, SuperVipFeatureTitleBinder())
            register(SuperVipFeatureBean::class.java, SuperVipFeatureItemBinder())
            register(com.evernote.adapter.SuperVipLotteryWrapper::class.java, com.evernote.adapter.SuperVipLotteryFeatureListBinder())
            register(tier.SuperVipAiWrapper::class.java, com.evernote.adapter.SuperVipAIFeatureListBinder())
        }

        rv_super_vip_feature.layoutManager = LinearLayoutManager(this)
        adapter.items = buildFeatureList()
        rv_super_vip_feature.adapter = adapter

        // Without this extra the purchase button keeps the look and the enabled state given in the
        // layout.
        val paymentInfoModel = intent.getParcelableExtra<PaymentInfoModel?>("extra_pay_info")
        paymentInfoModel?.let {
            // An iOS or Mac iTunes purchase disables the button, shows a smaller grey tip naming
            // that platform, and uses the disabled background.
            if (it.isFromITunesIOS() || it.isFromITunesMAC()) {
                tv_purchase_super_vip.isEnabled = false
                tv_purchase_super_vip.text = getString(R.string.itunes_tip, getString(if (it.isFromITunesIOS()) R.string.itunes_ios else R.string.itunes_mac))
                tv_purchase_super_vip.setBackgroundResource(R.drawable.bg_unable_upgrade)
                tv_purchase_super_vip.setTextColor(ContextCompat.getColor(this, R.color.yxcommon_day_8affffff))
                tv_purchase_super_vip.textSize = 11F
            } else {
                tv_purchase_super_vip.isEnabled = true
                tv_purchase_super_vip.text = getString(R.string.upgrade_to_master)
                tv_purchase_super_vip.setBackgroundResource(R.drawable.bg_upgrade_super_vip)
                tv_purchase_super_vip.setTextColor(Color.parseColor("#F9D8A7"))
                tv_purchase_super_vip.textSize = 18F
            }
        }
    }

    /**
     * Returns false, so this page is not pin lockable.
     */
    override fun isPinLockable(): Boolean {
        return false
    }
}
