/*
 * Base for payment agents: Unity enters through callPay, and pay asks the subclass's isPayable
 * whether to run doPay or onUnPayable. The send* methods report outcomes to Unity through
 * sendMessage, each under its own message name. Each payload is "orderId;productId", with
 * ";orderInfo" appended only when orderInfo is non-null, so "A1", "gem" and "x" give "A1;gem;x"
 * and a null orderInfo gives "A1;gem". currentOrder and currentProductId are static, so all agent
 * instances share one current order, which this class only reads through its getters.
 */
package com.dallania.sdkbridge.pay;

import android.util.Log;

import com.dallania.sdkbridge.AndroidAgent;

/**
 * 支付的代理类，抽象类需要自己实现
 */
public abstract class BasePayAgent extends AndroidAgent
{
    //支持支付列表的 id
    public static int GOOGLE_PLAY   = 1;
    public static int ALIPAY        = 2;
    public static int E_BANK         = 3;
    public static int TENCENT        = 4;
    public static int CHINA_MOBILE   = 5;
    public static int CHINA_UNICOM   = 6;
    public static int CHINA_TELECOM  = 7;
    public static int PAYPAL         = 8;

    /**
     * Both start empty and are shared by every instance; getCurrentOrder and getCurrentProductId
     * return them as they are.
     */
    public static String currentOrder = "";
    public static String currentProductId = "";

    //unity调用SDK充值逻辑
    public void callPay(final String orderId, final String productId, final String productName, final String priceCent, final String orderInfo)
    {
        // Only forwards to pay, so a subclass can override the Unity entry point and the
        // check-and-dispatch step separately.
        pay(orderId, productId, productName, priceCent, orderInfo);
    }


    //确定是否支付
    public void pay(final String orderId, final String productId, final String productName, final String priceCent, final String orderInfo)
    {
        //判断是否可以支付
        if(isPayable(productId))
        {
            // isPayable is the only gate, and when it returns false doPay is never reached for
            // that call.
            doPay(orderId, productId, productName, priceCent, orderInfo);
        }
        else {
            // Receives only the product id, so any order-level failure report has to come from the
            // subclass.
            onUnPayable(productId);
        }
    }

    //确认支付成功后，调用unity的方法
    public void sendPaySuccess(final String orderId, String productId, String orderInfo)
    {
        String parm = orderId+ ";" +productId;
        if(orderInfo != null)
        {
            parm = parm + ";" + orderInfo;
        }
        Log.i("Unity","sendPaySuccess : " + parm);
        sendMessage("recvPaySuccess", parm);
    }

    //支付失败后，调用
    public void sendPayFail(final String orderId, final String productId, String orderInfo)
    {
        String parm = orderId+ ";" +productId;
        if(orderInfo != null)
        {
            parm = parm + ";" + orderInfo;
        }
        Log.i("Unity","sendPayFail: " + parm);
        sendMessage("recvPayFail", parm);
    }

    //取消后，调用
    public void sendPayCancel(final String orderId, final String productId, String orderInfo)
    {
        String parm = orderId+ ";" +productId;
        if(orderInfo != null)
        {
            parm = parm + ";" + orderInfo;
        }
        Log.i("Unity","sendPayCancel: " + parm);
        sendMessage("recvPayCancel", parm);
    }

    //未知错误
    public void sendPayUnknown(final String orderId, final String productId, String orderInfo)
    {
        String parm = orderId+ ";" +productId;
        if(orderInfo != null)
        {
            parm = parm + ";" + orderInfo;
        }
        Log.i("Unity","sendPayUnknown: " + parm);
        sendMessage("recvPayUnknown", parm);
    }

    //支付恢复
    public void sendRestoreOrder(String orderId, String productId, String orderInfo)
    {
        String parm = orderId+ ";" +productId;
        if(orderInfo != null)
        {
            parm = parm + ";" + orderInfo;
        }
        // Unlike the other send methods, this one sends its payload without logging it.
        sendMessage("recvRestoreOrder", parm);
    }

    /**
     * Empty here, so no confirmation happens unless a subclass overrides it.
     */
    public void callConfirmPaySuccess(final String orderId)
    {
        //确认支付成功

    }

    public void sendInitProductInfos()
    {
        //初始化商品系信息
        String parm = "";
        Log.i("sendInitProductInfos", parm);
        // Always sends an empty payload, so Unity receives only the signal.
        sendMessage("recvInitProductInfos", parm);
    }

    public void sendProductInfoSuccess(String iapinfos)
    {
        //请求商品信息
        Log.i("sendProductInfoSuccess", iapinfos);
        // The product info string is passed to Unity unchanged, in whatever format the subclass
        // built it.
        sendMessage("recvProductInfoSuccess", iapinfos);
    }
    public void sendProductInfoFail(String reason)
    {
        //请求商品信息
        Log.i("sendProductInfoFail", reason);
        sendMessage("recvProductInfoFail", reason);
    }

    /**
     * Empty here, so product info reaches Unity only if a subclass requests it and then calls
     * sendProductInfoSuccess or sendProductInfoFail.
     */
    public void callRequestProductInfo(String productType, String productIdMixJson)
    {
        //请求商品信息

    }

    //是否可以支付
    public abstract boolean isPayable(String productId);

    /**
     * Receives callPay's arguments unchanged, and priceCent stays a string, so any numeric
     * conversion is left to the subclass.
     */
    public abstract void doPay(final String orderId, final String productId, final String productName, final String priceCent, final String orderInfo);

    public abstract void onUnPayable(String productId);

    public String getCurrentOrder()
    {
        return BasePayAgent.currentOrder;
    }

    public String getCurrentProductId()
    {
        return BasePayAgent.currentProductId;
    }
}
