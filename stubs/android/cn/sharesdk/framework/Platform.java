// Stand-in for ShareSDK's Platform: the share target handed to PlatformActionListener. Here the
// only target is the system share chooser.
package cn.sharesdk.framework;

public class Platform {
}
