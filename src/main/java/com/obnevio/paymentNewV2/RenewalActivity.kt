/*
 * Shows the user's recurring subscriptions and lets them stop auto-renewal. On create it finds the
 * views, wires the clicks and runs loadAllMembershipData. That method starts two loaders: one
 * reads the main account's premium status and SKU features, the other queries the AI membership
 * autorenew API. Once both have called back, it builds one card per returned MembershipData.
 * Tapping a card stores that membership in currentMembership and switches to a detail view. The
 * cancel control there confirms through a dialog, calls the endpoint matching the membership's
 * category and payment method, then reloads. The view switches toggle four containers (list,
 * detail, empty, loading), and every Rx request is kept in a CompositeDisposable that onDestroy
 * disposes.
 */
package com.obnevio.paymentNewV2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.evernote.client.AccountInfo2
import com.evernote.ui.EvernoteActivity
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.paymentNewV2.api.ApiServiceHolder
import com.obnevio.paymentNewV2.api.CancelMembershipAutorenewRequest
import com.obnevio.paymentNewV2.api.GetSkuFeatureRequest
import com.obnevio.paymentNewV2.api.GetUserAutorenewRequest
import com.obnevio.paymentNewV2.api.MemberType2
import com.obnevio.paymentNewV2.api.SchedulerTransformer
import com.obnevio.paymentNewV2.api.SkuFeatureData
import com.obnevio.paymentNewV2.api.AliPayAndroidUnsignReply
import com.obnevio.paymentNewV2.api.AutorenewStatus
import com.obnevio.paymentNewV2.api.CancelMembershipAutorenewReply
import com.obnevio.paymentNewV2.api.GetActiveProductVoReply
import com.obnevio.paymentNewV2.api.GetSkuFeatureReply
import com.obnevio.paymentNewV2.api.GetUserAutorenewInfoData
import com.obnevio.paymentNewV2.api.GetUserAutorenewReply
import com.obnevio.paymentNewV2.api.ProductWrapVo
import com.obnevio.paymentNewV2.api.WxPayAndroidUnsignReply
import io.reactivex.ObservableTransformer
import io.reactivex.disposables.CompositeDisposable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging3.Timber as Logger
import app.image.PremiumStatus

/**
 * Lists recurring memberships and manages them; the main and AI memberships are fetched separately
 * but shown in one card list.
 */
class RenewalActivity : EvernoteActivity() {
    
    /**
     * All view fields are lateinit and filled by initViews, so any method touching them must run
     * after onCreate has called initViews.
     */
    private lateinit var backButton: ImageView
    /**
     * Holds the card list; shown when at least one membership loaded.
     */
    private lateinit var renewalInfoScroll: ScrollView
    /**
     * Holds the single-membership detail view filled by showAutoRenewalManagement.
     */
    private lateinit var autoRenewalScroll: ScrollView
    /**
     * Shown instead of the list when both loaders return no membership.
     */
    private lateinit var noRenewalLayout: LinearLayout
    /**
     * Toggled by showLoading; shown while requests are in flight.
     */
    private lateinit var loadingLayout: LinearLayout
    /**
     * Cards are inflated into this container and removed again on every reload.
     */
    private lateinit var subscriptionCardsContainer: LinearLayout
    
    // Auto renewal view
    private lateinit var autoServiceNameView: TextView
    private lateinit var autoSubscriptionTypeView: TextView
    private lateinit var autoExpiryDateView: TextView
    private lateinit var nextPaymentDateView: TextView
    /**
     * Its label, clickability and colour are reset for each membership opened, and its click
     * listener cancels whatever currentMembership holds.
     */
    private lateinit var cancelRenewalView: TextView
    
    /**
     * Set only when a membership's detail view opens; the cancel click does nothing while it is
     * still null.
     */
    private var currentMembership: MembershipData? = null
    /**
     * Every request's subscription is added here, so dispose in onDestroy stops pending callbacks
     * from touching views after the activity is gone; RxJava also disposes anything added after
     * that point at once.
     */
    private val disposables = CompositeDisposable()
    // Locale-aware date formatter (Chinese uses yyyy年MM月dd日, English uses MMM dd, yyyy)
    private val dateFormat = Locale.getDefault().let { locale ->
        if (locale.language == "zh") SimpleDateFormat("yyyy年MM月dd日", locale)
        else SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH)
    }
    /**
     * Shared by both loader callbacks; its order follows the order in which those callbacks fire,
     * not a fixed main-then-AI order.
     */
    private val membershipDataList = mutableListOf<MembershipData>()
    
    /**
     * The steps run in this order because listeners need the views from initViews, and loading
     * needs both the views and the listeners in place.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "RenewalActivity: RenewalActivity onCreate")
        setContentView(R.layout.activity_renewal)
        
        initViews()
        initClickListeners()
        loadAllMembershipData()
    }
    
    /**
     * Pending requests are disposed here, so their success or error callbacks never run after
     * destruction.
     */
    override fun onDestroy() {
        if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "RenewalActivity: RenewalActivity onDestroy")
        super.onDestroy()
        disposables.dispose()
    }
    
    /**
     * The ids must exist in activity_renewal; this only looks views up and changes no visibility.
     */
    private fun initViews() {
        if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "RenewalActivity: initViews start")
        backButton = findViewById(R.id.iv_back)
        renewalInfoScroll = findViewById(R.id.sv_renewal_info)
        autoRenewalScroll = findViewById(R.id.sv_auto_renewal)
        noRenewalLayout = findViewById(R.id.ll_no_renewal)
        loadingLayout = findViewById(R.id.ll_loading)
        subscriptionCardsContainer = findViewById(R.id.ll_subscription_cards_container)
        
        // Auto renewal view
        autoServiceNameView = findViewById(R.id.tv_auto_service_name)
        autoSubscriptionTypeView = findViewById(R.id.tv_auto_subscription_type)
        autoExpiryDateView = findViewById(R.id.tv_auto_expiry_date)
        nextPaymentDateView = findViewById(R.id.tv_next_payment_date)
        cancelRenewalView = findViewById(R.id.tv_cancel_renewal)
        if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "RenewalActivity: initViews completed")
    }
    
    /**
     * Back simply finishes the activity; the cancel path is guarded by the dialog below.
     */
    private fun initClickListeners() {
        if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "RenewalActivity: initClickListeners start")
        backButton.setOnClickListener {
            finish()
        }
        
        // The selected membership is captured when the click happens, so the dialog cancels the
        // card that was opened last.
        cancelRenewalView.setOnClickListener {
            if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "RenewalActivity: Cancel renewal button clicked")
            currentMembership?.let { membership ->
                if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "RenewalActivity: showCancelRenewalDialog for: ${membership.category}")
                // The positive slot carries the cancel label and only dismisses. The confirm label
                // sits on the negative slot, and only that one calls cancelMembershipRenewal.
                AlertDialog.Builder(this)
                    .setTitle(getString(R.string.renew_close_title))
                    .setMessage(getString(R.string.renew_close_desc))
                    .setPositiveButton(getString(R.string.cancel)) { dialog, _ ->
                        dialog.dismiss()
                    }
                    .setNegativeButton(getString(R.string.confirm)) { _, _ ->
                        if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "RenewalActivity: User confirmed cancel renewal")
                        cancelMembershipRenewal(membership)
                    }
                    .show()
            }
        }
        if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "RenewalActivity: initClickListeners completed")
    }
    
    /**
     * Called on create and again after every cancel attempt. It hides all content behind the
     * loader, empties the list, and waits for both loaders before rebuilding the screen.
     */
    private fun loadAllMembershipData() {
        if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "RenewalActivity: loadAllMembershipData start")
        showLoading(true)
        // Clearing first keeps a reload from showing the previous run's memberships next to the
        // new ones.
        membershipDataList.clear()
        
        // Use a counter to track when all async operations are complete
        var completedOperations = 0
        // Each loader below calls its callback once on every path shown, whether it finds a
        // membership, finds none or fails, so the count reaches 2 exactly when both are done.
        val totalOperations = 2 // Evernote membership + AI membership
        
        // Runs once per loader callback and renders only on the last one. For example, the first
        // callback leaves the count at 1 and returns; the second makes it 2 and builds the screen.
        fun checkAndDisplay() {
            completedOperations++
            if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "RenewalActivity: checkLoadComplete: $completedOperations/$totalOperations, membershipDataList.size=${membershipDataList.size}")
            if (completedOperations >= totalOperations) {
                showLoading(false)
                if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "RenewalActivity: displayMembershipCards start, count: ${membershipDataList.size}")
                // Old cards are removed before new ones are added, otherwise a reload would stack
                // duplicates.
                subscriptionCardsContainer.removeAllViews()
                
                // An empty list, meaning both loaders returned null, switches to the no-renewal
                // view instead of an empty card list.
                if (membershipDataList.isEmpty()) {
                    if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "RenewalActivity: showNoRenewalMessage: switching to no renewal view")
                    renewalInfoScroll.visibility = View.GONE
                    autoRenewalScroll.visibility = View.GONE
                    noRenewalLayout.visibility = View.VISIBLE
                    loadingLayout.visibility = View.GONE
                } else {
                    for (membership in membershipDataList) {
                        val inflater = LayoutInflater.from(this)
                        // Passing the container with attachToRoot false gives the card the
                        // container's layout params; the card is added explicitly further down.
                        val cardView = inflater.inflate(
                            R.layout.item_membership_card,
                            subscriptionCardsContainer,
                            false
                        )
                        
                        val serviceNameView: TextView = cardView.findViewById(R.id.tv_service_name)
                        val subscriptionTypeView: TextView = cardView.findViewById(R.id.tv_subscription_type)
                        val expiryDateView: TextView = cardView.findViewById(R.id.tv_expiry_date)
                        
                        serviceNameView.setText(membership.serviceName)
                        subscriptionTypeView.setText(membership.subscriptionType)
                        // Date(long) reads milliseconds since the epoch, so expiryDate must be in
                        // milliseconds. A zero or negative value skips this, leaving the expiry
                        // text as the layout inflated it.
                        if (membership.expiryDate > 0) {
                            val expiryDateString = dateFormat.format(Date(membership.expiryDate))
                            // The label and date are joined with a full-width colon, using the
                            // locale pattern of dateFormat.
                            expiryDateView.setText(getString(R.string.renew_valid_time) + "：" + expiryDateString)
                        }
                        
                        // Set click listener
                        cardView.setOnClickListener {
                            if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "RenewalActivity: Membership card clicked: ${membership.category}")
                            showAutoRenewalManagement(membership)
                        }
                        
                        subscriptionCardsContainer.addView(cardView)
                    }
                    
                    if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "RenewalActivity: showRenewalInfo: switching to renewal info view")
                    renewalInfoScroll.visibility = View.VISIBLE
                    autoRenewalScroll.visibility = View.GONE
                    noRenewalLayout.visibility = View.GONE
                    loadingLayout.visibility = View.GONE
                }
            }
        }
        
        // Load Evernote membership data
        loadEvernoteMembershipData { membership ->
            if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "RenewalActivity: Evernote membership callback: ${membership != null}")
            membership?.let {
                if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "RenewalActivity: Adding Evernote membership: ${it.serviceName}")
                membershipDataList.add(it)
            }
            checkAndDisplay()
        }
        
        // Load AI membership data
        loadAiMembershipData { membership ->
            if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "RenewalActivity: AI membership callback: ${membership != null}")
            membership?.let {
                if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "RenewalActivity: Adding AI membership: ${it.serviceName}")
                membershipDataList.add(it)
            }
            checkAndDisplay()
        }
    }
    
    /**
     * Produces a MAIN membership only when the account is premium-active and recurring. The
     * display name and period come from a SKU feature request, and any exception thrown while
     * reading the account yields null.
     */
    private fun loadEvernoteMembershipData(callback: (MembershipData?) -> Unit) {
        if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "RenewalActivity: loadEvernoteMembershipData start")
        try {
            val account = AccountUtils.accountManager().account
            val info = account.info()
            
            // Check if user has active renewal for Evernote service
            val premiumOrderStatus = info.userPremiumStatus
            if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "RenewalActivity: hasActiveEvernoteRenewal check: premiumOrderStatus=$premiumOrderStatus")
            val isAutoRenewing = info.isPremiumRecurringActive
            // Both conditions must hold. An account with the active premium status but recurring
            // turned off gets no card.
            val hasActiveRenewal = premiumOrderStatus == PremiumStatus.ACTIVE.value && isAutoRenewing
            if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "RenewalActivity: hasActiveEvernoteRenewal: $hasActiveRenewal")
            
            if (hasActiveRenewal) {
                // Get current user's SKU code and get subscription info accordingly
                val skuCode = getCurrentUserSkuCode(info)
                if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "RenewalActivity: Current user SKU code: $skuCode")
                // This callback runs when the request completes, outside the surrounding try, so
                // the catch below does not cover it.
                getSkuFeatureInfo(skuCode) { skuData ->
                    if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "RenewalActivity: Evernote MembershipData created: serviceName=${skuData?.period}")
                    // A null skuData still yields a card, just with an empty service name and
                    // subscription type.
                    val membershipData = MembershipData(
                        serviceName = skuData?.serviceLevel ?: "",
                        subscriptionType = skuData?.period ?: "",
                        expiryDate = info.premiumExpiration,
                        nextPaymentDate = info.premiumExpiration,
                        category = MembershipData.Category.MAIN,
                        isActive = true,
                        isRecurring = true,
                        paymentMethod = info.payMethod ?: ""
                    )
                    callback(membershipData)
                }
            } else {
                if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "RenewalActivity: No Evernote renewal found")
                callback(null)
            }
        } catch (e: Exception) {
            if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "RenewalActivity: loadEvernoteMembershipData exception: ${e.message}")
            callback(null)
        }
    }
    
    /**
     * Asks the autorenew API about the AI_VIP member type. It yields an AI membership only for a
     * successful reply whose status is RECURRING, and then only after the product details request
     * also completes.
     */
    private fun loadAiMembershipData(callback: (MembershipData?) -> Unit) {
        if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "RenewalActivity: loadAiMembershipData start")
        // A missing auth token becomes an empty string, and the request is still sent.
        val authToken = AccountUtils.accountManager().account.authToken.orEmpty()
        val disposable = ApiServiceHolder.service.getUserAutorenew(
            authToken,
            GetUserAutorenewRequest(MemberType2.AI_VIP.value)
        )
            .compose(SchedulerTransformer as ObservableTransformer<GetUserAutorenewReply, GetUserAutorenewReply>)
            .subscribe(
                { reply ->
                    if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "RenewalActivity: AI autorenew API success: resultCode=${reply.code}")
                    val autorenewData = reply.data
                    // A code of 200 marks success here (the SKU and unsign replies use resultCode 1). Any other
                    // code, or missing data, is treated as having no AI membership.
                    if (reply.code == 200 && autorenewData != null) {
                        if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "RenewalActivity: AI MembershipData created: status=${autorenewData.status}, orderNumber=${autorenewData.orderNumber}")
                        // Any status other than RECURRING means no AI card at all.
                        if (autorenewData.status == AutorenewStatus.RECURRING.value) {
                            // Get active order
                            val activeOrder: GetUserAutorenewInfoData? = autorenewData
                            if (activeOrder != null) {
                                if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "RenewalActivity: AI active order found: orderNo=${activeOrder.orderNumber}, status=${activeOrder.status}")
                                
                                // Get detailed subscription information using skuCode
                                val skuCode = activeOrder.productCode
                                getProductDetails(authToken, skuCode) { skuFeatureData ->
                                    val membershipData = MembershipData(
                                        serviceName = getString(R.string.ai_service_name),
                                        subscriptionType = skuFeatureData?.productAttributes?.valueUnit ?: getString(R.string.ai_service_name),
                                        expiryDate = activeOrder.npd.toLongOrNull() ?: 0L,
                                        nextPaymentDate = activeOrder.nextChargeData.toLongOrNull() ?: 0L,
                                        category = MembershipData.Category.AI,
                                        isActive = true,
                                        isRecurring = true,
                                        paymentMethod = MembershipData.Category.AI.name,
                                        orderNumber = activeOrder.orderNumber,
                                        payType = activeOrder.payType
                                    )
                                    // The card is built whether or not product details were found.
                                    // Without them, the subscription type falls back to the AI
                                    // service name string.
                                    callback(membershipData)
                                }
                            } else {
                                if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "RenewalActivity: No active AI order found")
                                callback(null)
                            }
                        } else {
                            if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "RenewalActivity: AI membership has no renewal")
                            callback(null)
                        }
                    } else {
                        if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "RenewalActivity: AI autorenew API failed or no data")
                        callback(null)
                    }
                },
                { throwable ->
                    if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "RenewalActivity: AI autorenew API error: ${throwable.message}")
                    callback(null)
                }
            )
        // Kept so that onDestroy can stop the request and its nested callbacks.
        disposables.add(disposable)
    }
    
    /**
     * Get current user's SKU code with underscores replaced by hyphens
     */
    private fun getCurrentUserSkuCode(accountInfo: AccountInfo2): String {
        val originalSkuCode = accountInfo.currentSku
        val convertedSkuCode = originalSkuCode.replace("_", "-")
        if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "RenewalActivity: getCurrentUserSkuCode: original=${accountInfo.currentSku}, converted=${convertedSkuCode}")
        return convertedSkuCode
    }
    
    /**
     * Get SKU feature information from API
     */
    private fun getSkuFeatureInfo(skuCode: String, callback: (SkuFeatureData?) -> Unit) {
        if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "RenewalActivity: getSkuFeatureInfo API call start for skuCode: $skuCode")
        val authToken = AccountUtils.accountManager().account.authToken.orEmpty()
        val disposable = ApiServiceHolder.service.getSkuFeature(
            authToken,
            GetSkuFeatureRequest(skuCode)
        )
            .compose(SchedulerTransformer as ObservableTransformer<GetSkuFeatureReply, GetSkuFeatureReply>)
            .subscribe(
                { reply ->
                    if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "RenewalActivity: getSkuFeatureInfo API success: resultCode=${reply.resultCode}")
                    // The success marker here is the integer 1, unlike the AI autorenew reply,
                    // which uses 200.
                    if (reply.resultCode == 1) {
                        if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "RenewalActivity: SKU feature data retrieved successfully")
                        callback(reply.data)
                    } else {
                        if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "RenewalActivity: getSkuFeatureInfo API failed with resultCode: ${reply.resultCode}")
                        callback(null)
                    }
                },
                { throwable ->
                    if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "RenewalActivity: getSkuFeatureInfo API error: ${throwable.message}")
                    callback(null)
                }
            )
        disposables.add(disposable)
    }
    
    /**
     * Get product information from API
     */
    private fun getProductDetails(authToken: String, productCode: String, callback: (ProductWrapVo?) -> Unit) {
        if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "RenewalActivity: getProductDetails start for productCode: $productCode")
        val disposable = ApiServiceHolder.service.getActiveProductVo(authToken, productCode)
            .compose(SchedulerTransformer as ObservableTransformer<GetActiveProductVoReply, GetActiveProductVoReply>)
            .subscribe(
                { reply ->
                    callback(if (reply.code == "SUCCESS") reply.product else null)
                },
                { throwable ->
                    callback(null)
                }
            )
        disposables.add(disposable)
    }
    
    /**
     * Show the auto renewal management view for the given membership
     */
    private fun showAutoRenewalManagement(membership: MembershipData) {
        if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "RenewalActivity: showAutoRenewalManagement for: ${membership.category}")
        currentMembership = membership
        autoServiceNameView.setText(membership.serviceName)
        autoSubscriptionTypeView.setText(membership.subscriptionType)
        // A non-positive date clears this view's text, and the next-payment line below follows
        // the same rule.
        if (membership.expiryDate > 0) {
            val expiryDateString = dateFormat.format(Date(membership.expiryDate))
            autoExpiryDateView.setText(getString(R.string.renew_valid_time) + "：" + expiryDateString)
        } else {
            autoExpiryDateView.setText("")
        }
        if (membership.nextPaymentDate > 0) {
            val nextPaymentDateString = dateFormat.format(Date(membership.nextPaymentDate))
            nextPaymentDateView.setText(getString(R.string.renew_next_pay_time) + "：" + nextPaymentDateString)
        } else {
            nextPaymentDateView.setText("")
        }
        // The button's label and whether it reacts to taps both come from the membership;
        // non-cancellable memberships get the neutral text colour instead of red.
        cancelRenewalView.setText(membership.getCancelButtonText())
        cancelRenewalView.isClickable = membership.isCancellable()
        if (membership.isCancellable()) {
            cancelRenewalView.setTextColor(resources.getColor(R.color.recording_red))
        } else {
            cancelRenewalView.setTextColor(resources.getColor(R.color.expunge_user_primary_text_color))
        }
        
        if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "RenewalActivity: showAutoRenewal: switching to auto renewal view")
        // The list is hidden while the detail view shows; nothing here returns to the list, which
        // happens only through a reload.
        renewalInfoScroll.visibility = View.GONE
        autoRenewalScroll.visibility = View.VISIBLE
        noRenewalLayout.visibility = View.GONE
        loadingLayout.visibility = View.GONE
    }
    
    /**
     * Cancel membership renewal
     */
    private fun cancelMembershipRenewal(membership: MembershipData) {
        if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "RenewalActivity: cancelMembershipRenewal start for: ${membership.category}")
        // Showing the loader hides the detail view, so every branch below must restore a view
        // itself once it finishes.
        showLoading(true)
        
        when (membership.category) {
            MembershipData.Category.MAIN -> {
                val paymentMethod = membership.paymentMethod
                if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "RenewalActivity: cancelEvernoteRenewal for service: $paymentMethod")
                // For Evernote subscriptions, use payment method to determine cancel API
                val account = AccountUtils.accountManager().account
                val authToken = account.authToken.orEmpty()
                
                // The match is exact and case-sensitive, so any other spelling reaches the else
                // branch and sends no request.
                when (paymentMethod) {
                    "ALIPAY_R" -> {
                        // Cancel Alipay recurring payment
                        if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "RenewalActivity: Calling cancel AliPay recurring API")
                        val disposable = ApiServiceHolder.service.unsignAliPay(authToken)
                            .compose(SchedulerTransformer as ObservableTransformer<AliPayAndroidUnsignReply, AliPayAndroidUnsignReply>)
                            .subscribe(
                                { reply ->
                                    if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "RenewalActivity: cancelAliPayRenewal API success: resultCode=${reply.resultCode}")
                                    // The loader is hidden first, though the reload that follows
                                    // shows it again straight away.
                                    showLoading(false)
                                    if (reply.resultCode == 1) {
                                        if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "RenewalActivity: AliPay cancel successful, reloading data")
                                        // On success the reload is posted through
                                        // refreshAndReload; on a failed code the list is reloaded
                                        // directly and no message is shown. Both paths rebuild the
                                        // list and leave the detail view.
                                        refreshAndReload() // Reload data to update UI
                                    } else {
                                        if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "RenewalActivity: AliPay cancel failed, reloading data")
                                        loadAllMembershipData()
                                    }
                                },
                                { throwable ->
                                    if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "RenewalActivity: cancelAliPayRenewal API error: ${throwable.message}")
                                    showLoading(false)
                                    // showLoading(false) only hides the loader, so the detail view
                                    // has to be made visible again here before the error toast
                                    // appears.
                                    autoRenewalScroll.visibility = View.VISIBLE
                                    // A throwable without a message produces a toast with empty
                                    // text.
                                    showErrorMessage(throwable.message ?: "")
                                }
                            )
                        disposables.add(disposable)
                    }
                    "WXPAY_R" -> {
                        // Cancel WeChat Pay recurring payment
                        if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "RenewalActivity: Calling cancel WxPay recurring API")
                        // Follows the same success, failure and error handling as the Alipay
                        // branch, with resultCode 1 as success.
                        val disposable = ApiServiceHolder.service.unsignWxPay(authToken)
                            .compose(SchedulerTransformer as ObservableTransformer<WxPayAndroidUnsignReply, WxPayAndroidUnsignReply>)
                            .subscribe(
                                { reply ->
                                    if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "RenewalActivity: cancelWxPayRenewal API success: resultCode=${reply.resultCode}")
                                    showLoading(false)
                                    if (reply.resultCode == 1) {
                                        if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "RenewalActivity: WxPay cancel successful, reloading data")
                                        // Reload data to update UI
                                        refreshAndReload()
                                    } else {
                                        if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "RenewalActivity: WxPay cancel failed, reloading data")
                                        loadAllMembershipData()
                                    }
                                },
                                { throwable ->
                                    if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "RenewalActivity: cancelWxPayRenewal API error: ${throwable.message}")
                                    showLoading(false)
                                    // Re-shown for the same reason as in the Alipay error path.
                                    autoRenewalScroll.visibility = View.VISIBLE
                                    showErrorMessage(throwable.message ?: "")
                                }
                            )
                        disposables.add(disposable)
                    }
                    else -> {
                        // Handle other payment methods or default case
                        if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "RenewalActivity: Unsupported payment method for cancel: $paymentMethod")
                        // No request is sent for any other payment method; the loader is hidden
                        // and the detail view shown again.
                        showLoading(false)
                        autoRenewalScroll.visibility = View.VISIBLE
                    }
                }
            }
            MembershipData.Category.AI -> {
                // This is the order number stored by the AI loader, and it tells the server which
                // subscription to stop.
                val orderNumber = membership.orderNumber
                if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "RenewalActivity: cancelAiMemberRenewal for orderNumber: $orderNumber")
                // For AI membership, use membership cancel API
                val account = AccountUtils.accountManager().account
                val authToken = account.authToken.orEmpty()
                // The request pairs the AI_VIP member type with the order number, mirroring the
                // autorenew query.
                val disposable = ApiServiceHolder.service.cancelMembershipAutorenew(
                    authToken,
                    CancelMembershipAutorenewRequest(MemberType2.AI_VIP.value, orderNumber)
                )
                    .compose(SchedulerTransformer as ObservableTransformer<CancelMembershipAutorenewReply, CancelMembershipAutorenewReply>)
                    .subscribe(
                        { reply ->
                            if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "RenewalActivity: cancelAiMemberRenewal API success: resultCode=${reply.code}")
                            showLoading(false)
                            // As in the AI loader, a code of 200 is the success marker.
                            if (reply.code == 200) {
                                if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "RenewalActivity: AI member cancel successful, reloading data")
                                // Reload data to update UI
                                refreshAndReload()
                            } else {
                                if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "RenewalActivity: AI member cancel failed, reloading data")
                                loadAllMembershipData()
                            }
                        },
                        { throwable ->
                            if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "RenewalActivity: cancelAiMemberRenewal API error: ${throwable.message}")
                            showLoading(false)
                            // Without this the screen would be blank after an error, since hiding
                            // the loader restores no other view.
                            autoRenewalScroll.visibility = View.VISIBLE
                            showErrorMessage(throwable.message ?: "")
                        }
                    )
                disposables.add(disposable)
            }
        }
    }
    
    /**
     * Reload membership data in a background coroutine
     */
    fun refreshAndReload() {
        if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "RenewalActivity: refreshAndReload start")
        CoroutineScope(Dispatchers.IO).launch {
            withContext(Dispatchers.Main) {
                loadAllMembershipData()
            }
        }
    }
    
    /**
     * Show an error message as a long toast
     */
    fun showErrorMessage(message: String) {
        if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "RenewalActivity: showErrorMessage: $message")
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }
    
    /**
     * Show loading state
     */
    fun showLoading(show: Boolean) {
        if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "RenewalActivity: showLoading: $show")
        loadingLayout.visibility = if (show) View.VISIBLE else View.GONE
        if (show) {
            renewalInfoScroll.visibility = View.GONE
            autoRenewalScroll.visibility = View.GONE
            noRenewalLayout.visibility = View.GONE
        }
    }


    /**
     * Both helpers take the activity explicitly and reach its private members, which a companion
     * may do. They touch lateinit views, so they must run only after onCreate.
     */
    companion object {
        /** The cancel-renewal click: forwarded to tv_cancel_renewal, so its own listener asks to cancel. */
        @JvmStatic
        fun onCancelRenewalClicked(activity: RenewalActivity, view: android.view.View) = activity.cancelRenewalView.performClick()

        /** A membership card's click: opens its auto-renewal management, as the card's own listener does. */
        @JvmStatic
        fun onMembershipCardClicked(activity: RenewalActivity, membership: MembershipData, view: android.view.View?) {
            // Logs the same message as the card listener, so the log does not show which path
            // handled the click.
            if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "RenewalActivity: Membership card clicked: ${membership.category}")
            activity.showAutoRenewalManagement(membership)
        }
    }
}
