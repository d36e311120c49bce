/*
 * Stand-in for Google Play services' com.google.android.gms.gcm.GoogleCloudMessaging (play-services-gcm
 * is not served by any Maven registry). register() asks the GCM stand-in server named by the system
 * property "gcm.url" for a registration token: it POSTs the form fields "sender" and "app" and reads
 * back a body "token=<registration id>" or "Error=<reason>". Without "gcm.url" there is no service
 * and register() fails with SERVICE_NOT_AVAILABLE.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class GoogleCloudMessaging {

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    public String register(String senderId) throws IOException {
        String url = System.getProperty("gcm.url");
        if (url == null) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }

        byte[] form = ("sender=" + URLEncoder.encode(senderId, "UTF-8")
                + "&app=" + URLEncoder.encode(context.getPackageName(), "UTF-8")).getBytes("UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form);
            out.close();

            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("SERVICE_NOT_AVAILABLE");
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String body = reader.readLine();
            reader.close();

            if (body != null && body.startsWith("token=")) {
                return body.substring("token=".length());
            }
            throw new IOException(body != null && body.startsWith("Error=") ? body.substring("Error=".length()) : "SERVICE_NOT_AVAILABLE");
        } finally {
            connection.disconnect();
        }
    }
}
