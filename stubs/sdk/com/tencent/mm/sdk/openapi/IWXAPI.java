/*
 * Stand-in for the Tencent WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPI (the old openapi package
 * is not served by any Maven registry).
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

    boolean registerApp(String appId);

    void unregisterApp();

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    int getWXAppSupportAPI();

    boolean sendReq(SendMessageToWX.Req req);
}
