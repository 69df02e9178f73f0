/*
 * Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK): hands out the stand-in platforms by
 * name. Only WeChat friends is known; the real SDK's registration and network calls are not
 * needed here.
 */
package cn.sharesdk.framework;

import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {

    /**
     * A new platform for name (Wechat.NAME), or null for a platform this stand-in does not know.
     */
    public static Platform getPlatform(String name) {
        if (Wechat.NAME.equals(name)) {
            return new Wechat();
        }
        return null;
    }
}
