/*
 * Shows an upgrade paywall for cooperation spaces to accounts below premium, and a toast to
 * premium accounts instead. startPayWall is the entry point: it checks the account level, then
 * either starts this activity with only a paywall type in the intent or picks a toast. onCreate
 * resolves the paywall info from the intent and reads the winning group of the space-number A/B
 * test, then picks one of two layouts. On the plan-B space-count path it binds a benefits list and
 * a cancel button; on every other path it binds the common logo, title and upgrade button from the
 * paywall info. onClick then opens the feature dialog, starts the tier carousel with the info's
 * offer code, or closes.
 */
package com.evernote.ui.cooperation.paywall

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteActivity
import com.evernote.ui.NewTierCarouselActivity
import com.evernote.util.AccountUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.abtest.ABTestId
import com.obnevio.abtest.AbTest
import com.obnevio.abtest.PlanType
import com.obnevio.paywall.dialog.ABTestFeatureDialog
import com.obnevio.paywall.model.FeatureInfo
import app.sync.SyncUtils
import app.image.ServiceLevel
import java.util.ArrayList
import java.util.HashMap

class CooperationSpacePaywallActivity : EvernoteActivity(), View.OnClickListener {

    /**
     * These views are bound in onCreate only on the path that uses them, so any of them may stay
     * null for the life of the activity.
     */
    private var baseView: View? = null
    private var cancelView: ImageView? = null
    private var upgradeDesView: View? = null
    private var benefitsView: View? = null
    private var logoView: ImageView? = null
    private var titleView: TextView? = null
    private var subtitleView: TextView? = null
    private var upgradeButton: View? = null
    private var upgradeBtnTitleView: TextView? = null

    /**
     * Null until onCreate resolves it; onCreate finishes when it stays null, which is what the
     * later !! uses rely on.
     */
    private var payWallInfo: VelviTraPaywallInfo? = null
    /**
     * Holds six entries only after the plan-B space-count path in onCreate; it stays null on every
     * other path.
     */
    private var features: ArrayList<FeatureInfo>? = null
    /**
     * Keeps this default when the intent carries pay_wall_key instead of pay_wall_type, so such a
     * paywall is tracked and laid out as a space-count paywall.
     */
    private var payWallType: PayWallType? = PayWallType.PAY_WALL_TYPE_SPACE_COUNT
    private var isPlanA = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        payWallInfo = when {
            // pay_wall_key is checked first, so an intent holding both extras uses the stored info
            // and ignores the type.
            intent.hasExtra("pay_wall_key") ->
                intent.getSerializableExtra("pay_wall_key") as VelviTraPaywallInfo?
            intent.hasExtra("pay_wall_type") -> {
                payWallType =
                    intent.getSerializableExtra("pay_wall_type") as PayWallType?
                VelviTraPaywallInfo.getVelviTraPaywallInfoByType(payWallType)
            }
            else -> null
        }

        val testMap =
            AbTest.getWinGroupAttributes(ABTestId.SPACE_NUMBER_PAYWALL_TEST_ID)
        // Falls back to PLAN_A when there is no group or no plan matches it
        val planType = testMap?.let {
            // The group name is matched to each PlanType's plan ignoring letter case, so a group
            // differing only in case still selects that plan.
            val planTypeName = testMap["group"]
            PlanType.values().find { it.plan.equals(planTypeName, ignoreCase = true) }
        } ?: PlanType.PLAN_A

        isPlanA = planType === PlanType.PLAN_A

        // The shared-space paywall always uses the plan-A layout whatever the test group; a non-A
        // group with any other type gets the B-test layout.
        if (isPlanA || payWallType === PayWallType.PAY_WALL_TYPE_SHARED_SPACE_COUNT) {
            setContentView(R.layout.cooperation_space_paywall_layout)
        } else {
            setContentView(R.layout.cooperation_space_b_test_paywall_layout)
        }

        // finish() does not return from onCreate, so return explicitly.
        if (payWallInfo == null) {
            finish()
            return
        }

        // Three branches: plan-B space-count shows the benefits layout and tracks with a
        // properties map, while plan-A space-count and every other type bind the common views and
        // differ only in the tracked event name.
        if (payWallType === PayWallType.PAY_WALL_TYPE_SPACE_COUNT) {
            if (!isPlanA) {
                val properties = HashMap<String, String>()
                SyncUtils.putUserId(properties, "userid")
                Tracker.trackEvent(
                    "SPACE",
                    "Space_Number_Paywall",
                    "ShowPage", null, properties
                )
                upgradeDesView = findViewById(R.id.tv_upgrade_des)
                benefitsView = findViewById(R.id.tv_btn_benefits)
                baseView = findViewById(R.id.base_view)
                cancelView = findViewById(R.id.cancel)
                // These !! hold only if the B-test layout, which is the one set for this branch,
                // contains these ids.
                upgradeDesView!!.setOnClickListener(this)
                cancelView!!.setOnClickListener(this)
                benefitsView!!.setOnClickListener(this)

                // A fresh activity starts with null features, so the list is created here; these
                // six entries are what onClick hands to the benefits dialog.
                if (features == null) {
                    features = ArrayList()
                }
                features!!.add(
                    FeatureInfo(
                        R.drawable.ic_space_equity_dialog_detail_sync,
                        getString(R.string.space_pay_wall_detail_dialog_sync)
                    )
                )
                features!!.add(
                    FeatureInfo(
                        R.drawable.ic_space_equity_dialog_detail_quote,
                        getString(R.string.space_pay_wall_detail_dialog_quote)
                    )
                )
                features!!.add(
                    FeatureInfo(
                        R.drawable.ic_space_equity_dialog_detail_size,
                        getString(R.string.space_pay_wall_detail_dialog_size)
                    )
                )
                features!!.add(
                    FeatureInfo(
                        R.drawable.ic_space_equity_dialog_detail_unlock,
                        getString(R.string.space_pay_wall_detail_dialog_unlock)
                    )
                )
                features!!.add(
                    FeatureInfo(
                        R.drawable.ic_space_equity_dialog_detail_no_limit_node,
                        getString(R.string.space_pay_wall_detail_dialog_no_limit_node)
                    )
                )
                features!!.add(
                    FeatureInfo(
                        R.drawable.ic_space_equity_dialog_detail_task,
                        getString(R.string.space_pay_wall_detail_dialog_task)
                    )
                )
            } else {
                bindPayWallViews()
                Tracker.trackEvent(
                    "SPACE",
                    "Space_Number_Paywall",
                    "ShowPage", null
                )
            }
        } else {
            bindPayWallViews()
            Tracker.trackEvent(
                "SPACE",
                "Space_ShareNumber_Paywall",
                "ShowPage", null
            )
        }
    }

    /**
     * Copies icon, title, subtitle and button text from payWallInfo into the common layout and
     * makes the upgrade button clickable; it is only called after the null check on payWallInfo,
     * which the !! uses depend on.
     */
    private fun bindPayWallViews() {
        logoView = findViewById(R.id.pay_wall_logo)
        titleView = findViewById(R.id.pay_wall_title)
        subtitleView = findViewById(R.id.pay_wall_subtitle)
        upgradeButton = findViewById(R.id.upgrade_btn)
        upgradeBtnTitleView = findViewById(R.id.upgrade_btn_title)

        logoView!!.setImageResource(payWallInfo!!.mPayWallIconRes)
        titleView!!.setText(payWallInfo!!.mTitle)
        subtitleView!!.setText(payWallInfo!!.mSubTitle)
        upgradeBtnTitleView!!.setText(payWallInfo!!.mUpgradeBtnTxt)
        upgradeButton!!.setOnClickListener(this)
    }

    /**
     * Has the single View parameter that Android requires of a handler named by android:onClick in
     * layout XML.
     */
    fun onCloseClick(view: View) {
        finish()
    }

    override fun onClick(v: View?) {
        // v!! expects a view, which holds for the listeners registered in onCreate and
        // bindPayWallViews.
        when (v!!.id) {
            R.id.tv_btn_benefits -> {
                val args = ABTestFeatureDialog.FeatureDialogArgs()
                args.topIconRes = R.drawable.ic_space_equity_dialog_top_bar
                args.title = getString(R.string.space_pay_wall_detail_dialog_title)
                // features and baseView are set on the same plan-B space-count path that makes
                // this button clickable; if the screenshot fails the dialog is shown without a
                // bitmap.
                features?.let {
                    args.features = it
                }
                baseView?.let {
                    val bitmap = loadBitmapFromView(this@CooperationSpacePaywallActivity, it)
                    bitmap?.let {
                        args.bitmap = it
                    }
                }
                ABTestFeatureDialog(args).show(supportFragmentManager, "ABTestFeatureDialog")

            }
            // Both the common upgrade button and the B-layout upgrade text open the PRO tier
            // carousel with the offer code from payWallInfo.
            R.id.upgrade_btn, R.id.tv_upgrade_des -> {
                startActivity(
                    NewTierCarouselActivity.createOpaqueIntent(
                        account,
                        this,
                        true,
                        ServiceLevel.PRO,
                        payWallInfo!!.mOfferCode
                    )
                )
                // Same split as the ShowPage events in onCreate, so clicks are counted under the
                // event name of the paywall that was shown.
                if (payWallType === PayWallType.PAY_WALL_TYPE_SPACE_COUNT) {
                    Tracker.trackEvent(
                        "SPACE",
                        "Space_Number_Paywall",
                        "Click_Upgrade_Account", null
                    )
                } else {
                    Tracker.trackEvent(
                        "SPACE",
                        "Space_ShareNumber_Paywall",
                        "Click_Upgrade_Account", null
                    )
                }
            }
            // Only the B-test layout registers a click listener on the cancel view.
            R.id.cancel -> finish()
        }
    }


    companion object {

        /**
         * Non-premium accounts get this activity with only the type; premium and better accounts
         * get a toast. An extraPayWallToastId of -1 means no explicit toast, so a default is
         * chosen by type: SHARED_SPACE_COUNT with -1 shows
         * co_space_pay_wall_shared_space_toast_for_premium, and a type with no default shows
         * nothing.
         */
        fun startPayWall(
            context: Context, payWallType: PayWallType,
            @StringRes
            extraPayWallToastId: Int
        ) {
            if (!AccountUtils.accountManager().getAccount()
                    .getAccountInfo().isPremiumOrBetter()
            ) {
                val intent = Intent(context, CooperationSpacePaywallActivity::class.java)
                // Only the type is sent, so onCreate builds the info with
                // getVelviTraPaywallInfoByType.
                intent.putExtra("pay_wall_type", payWallType)

                context.startActivity(intent)
            } else {
                var extraToastId = extraPayWallToastId
                if (extraToastId == -1) {
                    extraToastId = if (payWallType === PayWallType.PAY_WALL_TYPE_SPACE_COUNT) {
                        R.string.co_space_pay_wall_space_count_toast_for_premium
                    } else if (payWallType === PayWallType.PAY_WALL_TYPE_SHARED_SPACE_COUNT) {
                        R.string.co_space_pay_wall_shared_space_toast_for_premium
                    } else {
                        -1
                    }
                }

                // A -1 still present here means the type has no default toast, so nothing is
                // shown.
                if (extraToastId == -1) return

                ToastUtils.show(extraToastId)
            }
        }

        /**
         * Captures the current drawing of v for the benefits dialog. RGB_565 has no alpha, so the
         * canvas is filled white first to give transparent parts of the view a white backdrop. A
         * view not yet laid out has a width or height of 0, which Bitmap.createBitmap rejects with
         * an exception; that and any drawing failure are logged and yield null, which onClick
         * treats as no bitmap.
         */
        private fun loadBitmapFromView(activity: CooperationSpacePaywallActivity, v: View): Bitmap? {
            var bitmap: Bitmap? = null
            try {
                bitmap = Bitmap.createBitmap(
                    v.width, v.height,
                    Bitmap.Config.RGB_565
                )
                val c = Canvas(bitmap)
                c.drawColor(Color.WHITE)
                v.draw(c)
            } catch (e: Exception) {
                EvernoteActivity.LOGGER.error("CooperationSpacePaywallActivity loadBitmapFromView ", e)
                bitmap = null
            }

            return bitmap
        }
    }
}
