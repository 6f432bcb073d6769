/*
 * Agent base class whose hooks for role creation, server entry, level-up, game entry, privacy
 * consent, exit dialog, update check, review and customer service all do nothing by default. Its
 * channel id and channel tag getters return empty strings. Subclasses override only the hooks
 * their platform needs.
 */
package com.dallania.sdkbridge.report;

import com.dallania.sdkbridge.AndroidAgent;

/**
 * 有一些特殊的方法，不是调用 SDK，需要被单独出来
 */
public abstract class BaseSpecialAgent extends AndroidAgent
{
    public void callCreateRole()
    {

    }

    public void callEnterServer()
    {

    }

    public void callRoleLevelUp()
    {

    }

    public void callEnterGame()
    {

    }

    public void callPrivacyAgree()
    {

    }


    //获取channelId
    public String callGetChannelId()
    {
        return "";
    }

    //获取标签
    public String callGetChannelTag()
    {
        return "";
    }

    public void callShowExitDialog()
    {

    }


    public void callCheckUpdate()
    {

    }

    /**
     * 点击评价
     */
    public void callReview()
    {

    }

    /**
     * 客服
     * @param info
     */
    public void callCustomerService(String info) {
    }


}
