/*
 * Stand-in for the Tencent WeChat SDK's com.tencent.mm.sdk.openapi.SendMessageToWX (not served by
 * any Maven registry): the request that sends a message to a WeChat chat or to the Moments timeline.
 */
package com.tencent.mm.sdk.openapi;

public final class SendMessageToWX {

    private SendMessageToWX() {
    }

    public static class Req {

        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
