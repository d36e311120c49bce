/*
 * Stand-in for the Tencent WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory (not served by any
 * Maven registry). WeChat counts as installed only when the system property "wechat.installed" is
 * "true". A request sent after registerApp is handed to WeChat as an ACTION_SEND Intent (package
 * com.tencent.mm) with the message text, the scene and the transaction as extras.
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IntentWXAPI(context);
    }

    private static class IntentWXAPI implements IWXAPI {

        // The version of the send API this stand-in speaks.
        private static final int SUPPORTED_API = 1;

        private final Context context;
        private String registeredAppId;

        IntentWXAPI(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            if (!isWXAppInstalled()) {
                return false;
            }
            registeredAppId = appId;
            return true;
        }

        @Override
        public void unregisterApp() {
            registeredAppId = null;
        }

        @Override
        public boolean isWXAppInstalled() {
            return Boolean.parseBoolean(System.getProperty("wechat.installed"));
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return isWXAppInstalled();
        }

        @Override
        public int getWXAppSupportAPI() {
            return isWXAppInstalled() ? SUPPORTED_API : 0;
        }

        @Override
        public boolean sendReq(SendMessageToWX.Req req) {
            if (registeredAppId == null) {
                return false;
            }
            String text = req.message.mediaObject instanceof WXTextObject
                    ? ((WXTextObject) req.message.mediaObject).text : req.message.description;

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.setPackage("com.tencent.mm");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.putExtra("wechat.appId", registeredAppId);
            intent.putExtra("wechat.scene", req.scene);
            intent.putExtra("wechat.transaction", req.transaction);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        }
    }
}
