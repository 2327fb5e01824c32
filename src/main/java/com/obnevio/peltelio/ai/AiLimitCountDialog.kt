/*
 * Shows the AI usage counts in a bottom sheet: used, remaining and limit. The data comes from the
 * assistant view model, which is shared with the hosting activity. onViewCreated starts collecting
 * the model's event flow in the fragment's lifecycle scope and then asks the model for the count.
 * Only LimitCountEvent is handled; other events are ignored. A null payload shows dashes.
 * Otherwise the text depends on whether commercial mode is on, whether the limit is -10000 and
 * whether the account is below premium.
 */
package com.obnevio.peltelio.ai

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.image.ServiceLevel
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.ai.commercial.AiPaywallRemindManager
import com.obnevio.peltelio.ai.viewmodel.AiAssistantViewModel
import com.obnevio.peltelio.ai.viewmodel.LimitCountEvent
import kotlinx.coroutines.launch
import logging3.Timber as Logger
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class AiLimitCountDialog : AiBaseTipDialog() {

    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    private val viewModel by sharedViewModel<AiAssistantViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.ai_limit_dialog, container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // lifecycleScope runs on the main immediate dispatcher, so this collector is already
        // subscribed when requestLimitCount is called below. Collection ends when the fragment's
        // lifecycle is destroyed.
        lifecycleScope.launch {
            viewModel.events.collect { event ->
                when (event) {
                    is LimitCountEvent -> {
                        if (Logger.isLoggable(4, null)) {
                            Logger.log(4, null, null, "receive AILimitCountEvent!")
                        }
                        val payload = event.limitCount
                        // With no payload, all three count fields show "-" instead of numbers.
                        if (payload == null) {
                            view.findViewById<TextView>(R.id.ai_used_count)?.text = "-"
                            view.findViewById<TextView>(R.id.ai_rest_count)?.text = "-"
                            view.findViewById<TextView>(R.id.ai_day_limit_count)?.text = "-"
                        } else {
                            //提示信息字段
                            view.findViewById<TextView>(R.id.ai_used_count)?.text = "${payload.counter}${getString(R.string.yx_limit_text_unit)}"
                            // The used count above always carries the daily unit. The tip text and
                            // the formatting of the other two fields depend on commercial mode.
                            if (AiPaywallRemindManager.isCommercialEnabled()) {
                                view.findViewById<TextView>(R.id.ai_limit_count_tip)?.setText(R.string.ai_limit_count_tip_commercial)
                                // A limit of exactly -10000 makes both the remaining and limit
                                // fields show the yx_un_limit_text string rather than numbers.
                                if (payload.limit == -10000) {
                                    view.findViewById<TextView>(R.id.ai_rest_count)?.setText(R.string.yx_un_limit_text)
                                    view.findViewById<TextView>(R.id.ai_day_limit_count)?.setText(R.string.yx_un_limit_text)
                                } else {
                                    // Accounts whose service level value is below PREMIUM get the
                                    // per-day unit, and the rest get the monthly unit. For
                                    // example, limit 20 shows as "20" followed by that unit
                                    // string.
                                    val serviceLevel = AccountUtils.accountManager().account.info().serviceLevel
                                    if(serviceLevel.value < ServiceLevel.PREMIUM.value){
                                        view.findViewById<TextView>(R.id.ai_day_limit_count)?.text = "${payload.limit}${getString(R.string.yx_limit_text_unit)}"
                                        view.findViewById<TextView>(R.id.ai_rest_count)?.text =
                                            "${payload.restTimes()}${getString(R.string.yx_limit_text_unit)}"
                                    }else{
                                        view.findViewById<TextView>(R.id.ai_day_limit_count)?.text = "${payload.limit}${getString(R.string.yx_limit_text_month_unit)}"
                                        view.findViewById<TextView>(R.id.ai_rest_count)?.text =
                                            "${payload.restTimes()}${getString(R.string.yx_limit_text_month_unit)}"
                                    }

                                }
                            } else {
                                // Outside commercial mode the remaining and limit numbers have no
                                // unit, while the used count keeps its unit.
                                view.findViewById<TextView>(R.id.ai_limit_count_tip)?.setText(R.string.ai_limit_count_tip)
                                view.findViewById<TextView>(R.id.ai_rest_count)?.text =
                                    payload.restTimes().toString()
                                view.findViewById<TextView>(R.id.ai_day_limit_count)?.text = payload.limit.toString()
                            }
                        }
                    }

                    else -> {
                    }
                }
            }
        }

        viewModel.requestLimitCount()
        view.findViewById<View>(R.id.ai_limit_dialog_close).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Clears this class's own map. The base class's map is not cleared, since super is not called.
     */
    override fun clearViewCache() {
        viewCache.clear()
    }
}
