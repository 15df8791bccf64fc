/*
 * Holds the signed payment fields that WXPay copies one for one into a PayReq.
 */
package com.ixsario.hlzm.wxapi;

/**
 * 类描述：微信支付
 */
public class WxPayEntity {
    public String appid;
    public String noncestr;
    public String prepayid;
    public String sign;
    public String timestamp;
    public String partnerid;
}
