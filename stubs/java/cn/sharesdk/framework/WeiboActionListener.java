// Stand-in for the ShareSDK sign-in/share library (not served by any registry): only what this app uses.
package cn.sharesdk.framework;

import java.util.HashMap;

/** Result of an action on a sign-in platform. */
public interface WeiboActionListener {
    void onComplete(AbstractWeibo weibo, int action, HashMap<String, Object> res);

    void onError(AbstractWeibo weibo, int action, Throwable t);

    void onCancel(AbstractWeibo weibo, int action);
}
