/*
 * Runs the Alipay SDK payment for one order and hands the raw result back to PaymentManager. The
 * order string comes from orderInfo's orderStr field. payV2 blocks until the Alipay flow returns,
 * and its result map is then posted to host.handler as a Message with what = 1.
 */
package com.evernote.payment;

import android.app.Activity;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

import org.json.JSONObject;

/**
 * 根据订单信息，跳转支付宝进行支付
 */
class AlipayPayRunnable implements Runnable{

    final PaymentManager host;
    final Activity activity;
    final JSONObject orderInfo;  //订单信息

    AlipayPayRunnable(PaymentManager paymentManager, Activity activity1, JSONObject jSONObject){
        host = paymentManager;
        activity = activity1;
        orderInfo = jSONObject;
    }

    @Override
    public void run(){
        PayTask payTask = new PayTask(activity);  //创建一个支付任务
        // optString yields an empty string when orderStr is absent, and that empty string is still
        // passed to the SDK.
        String str = orderInfo.optString("orderStr"); //获取调起支付宝支付需要的订单字符串
        Map<String, String> result = payTask.payV2(str, false);  //sdk支付方法
        Message message = new Message();
        message.what = 1;
        message.obj = result;
        host.handler.sendMessage(message);
    }
}
