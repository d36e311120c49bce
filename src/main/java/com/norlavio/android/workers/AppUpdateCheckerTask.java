package com.norlavio.android.workers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.norlavio.android.utils.updatechecker.AppUpdateCheckerListener;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * Asynchronously checks if a new version of the application's APK is available for upgrade in Google Play.
 */
public class AppUpdateCheckerTask extends AsyncTask<Void, Void, Integer> {

    private Context context;
    private AppUpdateCheckerListener appUpdateCheckerListener;
    private String localAppVersion;
    private String storeVersion;

    public AppUpdateCheckerTask(Context context, AppUpdateCheckerListener appUpdateCheckerListener) {
        this.context = context;
        this.appUpdateCheckerListener = appUpdateCheckerListener;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        //0 means same version
        //1 means local version is newer
        //-1 means local version is older
        Integer result = 0;
        String packageName = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();

        try {
            localAppVersion = packageManager.getPackageInfo(packageName, 0).versionName;
            storeVersion = getStoreVersion(packageName);
            result = compareVersions(localAppVersion, storeVersion);
        } catch (PackageManager.NameNotFoundException | IOException | NumberFormatException | OutOfMemoryError e) {}

        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Prompts only when the store version is newer than the installed one.
        if (result < 0) {
            appUpdateCheckerListener.showPrompt(storeVersion);
        }
    }

    private String getStoreVersion(String packageName) throws IOException, OutOfMemoryError {
        // Reads the English Play Store page with a 30 s timeout and takes the own text of the
        // first softwareVersion element. The "play.store.url" setting points at another page server.
        Element versionElement = Jsoup.connect(System.getProperty("play.store.url", "https://play.google.com/store/apps/details") + "?id=" + packageName + "&hl=en")
                .timeout(30000)
                .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                .referrer("http://www.google.com")
                .get()
                .select("div[itemprop=softwareVersion]")
                .first();
        if (versionElement == null) {
            throw new IOException("No software version element found");
        }
        String storeVersion = versionElement.ownText();
        return storeVersion;
    }

    /**
     * Compares part by part as integers: "1.2.10" vs "1.2.9" gives 1, and "1.2" vs "1.2.0" gives
     * -1 because the longer version counts as newer. A part that is not an integer makes
     * Integer.valueOf throw NumberFormatException.
     */
    public Integer compareVersions(String localAppVersion, String storeVersion) {
        String[] localAppSplit = localAppVersion.split("\\.");
        String[] storeSplit = storeVersion.split("\\.");

        //find first non equal element
        int i = 0;

        while(i < localAppSplit.length && i < storeSplit.length && localAppSplit[i].equals(storeSplit[i])) {
            i++;
        }

        //compare first non-equal element
        if (i < localAppSplit.length && i < storeSplit.length) {
            int diff = Integer.valueOf(localAppSplit[i]).compareTo(Integer.valueOf(storeSplit[i]));
            return Integer.signum(diff);
        }

        //if all shared elements are equal, the longer version is the newer one
        return Integer.signum(localAppSplit.length - storeSplit.length);
    }
}
