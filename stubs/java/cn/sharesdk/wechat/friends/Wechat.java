/* Stand-in for ShareSDK's WeChat platform (WeChat sign-in service): its name. */
package cn.sharesdk.wechat.friends;

public class Wechat {

    public static final String NAME = "Wechat";
}
