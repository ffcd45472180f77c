// Stand-in for ShareSDK's share component (not served): its look.
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
    CLASSIC
}
