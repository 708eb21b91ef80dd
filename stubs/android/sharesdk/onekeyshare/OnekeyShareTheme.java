// Stand-in for ShareSDK's onekeyshare module: look of the share page.
package sharesdk.onekeyshare;

public enum OnekeyShareTheme {
    CLASSIC
}
