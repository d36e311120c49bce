/*
 * Stand-in for the Tencent WeChat SDK's com.tencent.mm.sdk.openapi.WXMediaMessage (not served by
 * any Maven registry): a message with its content object (a WXTextObject here) and a description.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

    public Object mediaObject;
    public String description;
}
