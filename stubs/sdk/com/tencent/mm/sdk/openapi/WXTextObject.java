/*
 * Stand-in for the Tencent WeChat SDK's com.tencent.mm.sdk.openapi.WXTextObject (not served by any
 * Maven registry): plain text as the content of a WXMediaMessage.
 */
package com.tencent.mm.sdk.openapi;

public class WXTextObject {

    public String text;
}
