// Stand-in for ShareSDK (cn.sharesdk): names the WechatMoments share platform.
package cn.sharesdk.wechat.moments;

public class WechatMoments {

    public static final String NAME = "WechatMoments";
}
