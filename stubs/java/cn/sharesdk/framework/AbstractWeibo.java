// Stand-in for the ShareSDK sign-in/share library (not served by any registry): only what this app uses.
package cn.sharesdk.framework;

/** A sign-in platform; the app only names the type in WeiboActionListener callbacks. */
public abstract class AbstractWeibo {
}
