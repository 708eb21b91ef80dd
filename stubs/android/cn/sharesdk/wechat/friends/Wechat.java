// Stand-in for ShareSDK (cn.sharesdk): names the Wechat share platform.
package cn.sharesdk.wechat.friends;

public class Wechat {

    public static final String NAME = "Wechat";
}
