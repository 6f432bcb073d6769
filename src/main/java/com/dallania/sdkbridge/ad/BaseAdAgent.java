/*
 * Base class for ad bridges in which subclasses implement readiness checks, loading, showing,
 * scenario entry and the personalization switch for ad ids. When their platform reports an ad
 * event, subclasses call the send methods, which forward the ad id unchanged through the inherited
 * sendMessage under names such as recvAdShow and recvAdClose.
 */
package com.dallania.sdkbridge.ad;

import android.util.ArrayMap;

import com.dallania.sdkbridge.AndroidAgent;

/**
 * Ad代理。
 */
public abstract class BaseAdAgent extends AndroidAgent {

    /**
     * Ad type labels for subclasses; nothing in this class reads them.
     */
    public static final String AD_VIDEO = "RewardVideo";

    public static final String AD_INTERSTITIAL = "Interstitial";

    public static final String AD_SPLASH = "Splash";
    public static final String AD_BANNER = "Banner";

    /**
     * A static map shared by every instance and subclass; android.util.ArrayMap is not
     * synchronized, so use from several threads needs outside locking.
     */
    public static ArrayMap<String, String> adMap = new ArrayMap<>();

    /**
     * 检查广告是否可用
     *
     * @param ad_id 广告ID
     * @return true可用
     */
    public abstract boolean callIsAdReady(String ad_id, String extraInfo);

    /**
     * 加载广告
     *
     * @param ad_id 广告ID
     */
    public abstract void callLoadAd(String ad_id, String extraInfo);

    /**
     * 展示广告
     *
     * @param ad_id 广告ID
     */
    public abstract void callShowAd(String ad_id, String extraInfo);

    /**
     * Each send method passes ad_id as the payload, so the receiver can tell which ad an event
     * belongs to.
     */
    public void sendAdShow(String ad_id) {
        sendMessage("recvAdShow", ad_id);
    }

    public void sendAdClose(String ad_id) {
        sendMessage("recvAdClose", ad_id);
    }

    public void sendAdFail(String ad_id) {
        sendMessage("recvAdFail", ad_id);
    }

    public void sendAdClick(String ad_id) {
        sendMessage("recvAdClick", ad_id);
    }

    public void sendAdComplete(String ad_id) {
        sendMessage("recvAdComplete", ad_id);
    }

    /**
     * 请求一次性加载所有广告。
     */
    public abstract void callLoadAllAd(String extraInfo);


    /**
     * Subclasses report that the player entered an ad placement, given its type and id.
     */
    public abstract void callEntryAdScenario(String ad_type, String ad_id);

    public abstract void callSetAdPersonalized(boolean isAdPersonalized);


    // 扩展函数开始
    public void callSyncAdConfigs(String adConfigs) {

    }
    // 扩展函数结束
}
