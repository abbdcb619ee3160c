// Stand-in for ShareSDK's OnekeyShareTheme (the stand-in share dialog has one look).
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
    CLASSIC
}
