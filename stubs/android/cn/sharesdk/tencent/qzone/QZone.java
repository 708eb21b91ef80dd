// Stand-in for ShareSDK (cn.sharesdk): names the QZone share platform.
package cn.sharesdk.tencent.qzone;

public class QZone {

    public static final String NAME = "QZone";
}
