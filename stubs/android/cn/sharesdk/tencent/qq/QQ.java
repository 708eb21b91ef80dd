// Stand-in for ShareSDK (cn.sharesdk): names the QQ share platform.
package cn.sharesdk.tencent.qq;

public class QQ {

    public static final String NAME = "QQ";
}
