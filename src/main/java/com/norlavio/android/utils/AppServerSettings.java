/*
 * Holds the selected backend environment in one private instance and maps it to a messaging host,
 * a web-service host and a storage bucket name. serverType starts as production, and for
 * production all three getters return an empty string. A click listener handed out for a TextView
 * switches between test and development and updates that view's label and colour. The getters read
 * the current type on each call, so values fetched before a toggle do not change afterwards.
 */
package com.norlavio.android.utils;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.norlavio.android.R;

/**
 * Class that provides the different URLs of the servers we will be using.
 *
 */
public class AppServerSettings {
    private static final AppServerSettings instance = new AppServerSettings();
    /**
     * Environment codes stored in serverType; any other value falls to each getter's default
     * branch, which returns development values.
     */
    public static final int SERVER_PRODUCTION = 0;
    public static final int SERVER_TEST = 1;
    public static final int SERVER_DEVELOPMENT = 2;
    private static final String WS_HOST_DEVELOPMENT = "dev-api.server.example";
    private static final String IM_HOST_DEVELOPMENT = "dev-im.server.example";
    private static final String WS_HOST_TEST = "test-ws-lb.server.example";
    private static final String IM_HOST_TEST = "test-im-lb.server.example";
    private static final String COMMON_BUCKET_NAME_TEST = "test.bucket.example";
    private static final String COMMON_BUCKET_NAME_DEVELOPMENT = "dev.bucket.example";
    /**
     * Only the shared listener below changes this field; nothing shown sets it back to production.
     */
    private int serverType = SERVER_PRODUCTION;

    /**
     * One listener is shared by every caller of getOnServerTypeClickListener. The clicked view
     * must be a TextView, or the cast throws. From production a click changes nothing, because
     * only test and development are handled. Test is shown in green and development in white.
     */
    private static View.OnClickListener onServerTypeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView textView = (TextView) v;

            if (instance.serverType == SERVER_DEVELOPMENT) {
                instance.serverType = SERVER_TEST;
                textView.setText(textView.getResources().getString(R.string.server_test));
                textView.setTextColor(Color.GREEN);
            } else if (instance.serverType == SERVER_TEST) {
                instance.serverType = SERVER_DEVELOPMENT;
                textView.setText(textView.getResources().getString(R.string.server_development));
                textView.setTextColor(Color.WHITE);

            }

        }
    };

    private AppServerSettings() {

    }

    public static String getImHost() {
        String imHost = "";

        switch (instance.serverType) {
            case SERVER_PRODUCTION:
                break;
            case SERVER_TEST:
                imHost = IM_HOST_TEST;
                break;
            case SERVER_DEVELOPMENT:
                imHost = IM_HOST_DEVELOPMENT;
                break;
            default:
                imHost = IM_HOST_DEVELOPMENT;
                break;
        }
        return imHost;
    }


    public static View.OnClickListener getOnServerTypeClickListener() {
        return onServerTypeClickListener;
    }

    /**
     * The test and development branches return a full URL with a scheme (and a port for
     * development) instead of the bare host constants.
     */
    public static String getWsHost() {
        String wsHost = "";

        switch (instance.serverType) {
            case SERVER_PRODUCTION:
                break;
            case SERVER_TEST:
                wsHost = "http://test-ws-lb.server.example";
                break;
            case SERVER_DEVELOPMENT:
                wsHost = "https://dev-api.server.example:7443";
                break;
            default:
                wsHost = WS_HOST_DEVELOPMENT;
                break;
        }

        return wsHost;
    }

    public static int getServerType() {
        return instance.serverType;
    }

    public static String getCommonBucketName() {
        String commonBucketName = "";

        switch (instance.serverType) {
            case SERVER_PRODUCTION:
                break;
            case SERVER_TEST:
                commonBucketName = "test.bucket.example";
                break;
            case SERVER_DEVELOPMENT:
                commonBucketName = "dev.bucket.example";
                break;
            default:
                commonBucketName = COMMON_BUCKET_NAME_DEVELOPMENT;
                break;
        }
        return commonBucketName;

    }

}
