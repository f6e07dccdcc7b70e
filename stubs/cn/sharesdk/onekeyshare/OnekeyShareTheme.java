// Stand-in for the ShareSDK one-key-share kit's OnekeyShareTheme (cn.sharesdk.onekeyshare).
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
    CLASSIC,
    SKYBLUE
}
