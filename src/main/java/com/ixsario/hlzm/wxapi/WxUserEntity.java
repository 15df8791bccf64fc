/*
 * Holds the WeChat profile fields that WXEntryActivity fills in and posts on EventBus.
 */
package com.ixsario.hlzm.wxapi;

/**
 * 类描述：微信授权信息
 */
public class WxUserEntity {

    public String nickname;
    public String openid;
    public String headimgurl;
    public String unionid;
}
