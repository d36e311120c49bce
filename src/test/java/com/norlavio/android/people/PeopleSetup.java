package com.norlavio.android.people;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norlavio.android.Accounts;
import com.norlavio.android.AppDriver;
import com.norlavio.android.R;
import com.norlavio.android.Session;
import com.norlavio.android.main.MainActivity;
import com.norlavio.android.messaging.conversation.MessagingConversationActivity;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.models.api.BaseUser;
import com.norlavio.android.people.details.DisplayProfileActivity;
import com.norlavio.android.utils.AppLocationManager;
import com.norlavio.android.utils.data.UserProfileProvider;
import com.norlavio.android.utils.xmpp.ContactProvider;
import com.norlavio.android.utils.xmpp.ConversationProvider;
import com.norlavio.android.utils.xmpp.ConversationsProvider;

import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

/**
 * People and places for the people and location tests: accounts with a profile and a location on
 * the local backend, the device's position, and the app logged in from its start.
 */
public class PeopleSetup {

    private static final Random RANDOM = new Random();

    /** A spot far from every other test's users (nearby search reaches 100 km). */
    public static double[] somewhere() {
        return new double[]{-50 + RANDOM.nextInt(100) + RANDOM.nextDouble(), -170 + RANDOM.nextInt(340) + RANDOM.nextDouble()};
    }

    /** An account with a profile (gender 1 Male, 2 Female, 3 Transgender; born this day) last seen at the spot. */
    public static Accounts person(String name, int genderId, int age, double[] at) throws IOException {
        Accounts account = Accounts.register("ppl");
        JsonObject body = Accounts.identity(account);
        body.addProperty("profileName", name);
        body.addProperty("city", "Somewhere");
        body.addProperty("aboutMe", "I am " + name);
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -age);
        body.addProperty("birthDayTimeStamp", birthday.getTimeInMillis());
        JsonObject gender = new JsonObject();
        gender.addProperty("id", genderId);
        gender.addProperty("name", new String[]{"Male", "Female", "Transgender"}[genderId - 1]);
        body.add("genderId", gender);
        Accounts.post("userProfile/create", body);
        if (at != null) {
            JsonObject seen = Accounts.identity(account);
            seen.addProperty("latitude", at[0]);
            seen.addProperty("longitude", at[1]);
            Accounts.post("userProfile/updateUserLogs", seen);
        }
        return account;
    }

    /** Makes the two contacts through clients of their own that accept every subscription; returns the friend's, still connected. */
    public static XMPPTCPConnection befriended(Accounts me, Accounts friend) throws Exception {
        XMPPTCPConnection friends = Accounts.xmpp(friend, "other", Roster.SubscriptionMode.accept_all);
        Accounts.befriend(Accounts.xmpp(me, "other", Roster.SubscriptionMode.accept_all), friends).disconnect();
        return friends;
    }

    /** Sets one privacy setting (its userSettings/update name, e.g. "searchPermission") to 1 Everyone, 2 Connected or 3 Nobody. */
    public static void allow(Accounts account, String setting, int permission) throws IOException {
        JsonObject body = Accounts.identity(account);
        JsonObject value = new JsonObject();
        value.addProperty("id", permission);
        value.addProperty("name", new String[]{"Everyone", "Connected", "Nobody"}[permission - 1]);
        body.add(setting, value);
        Accounts.post("userSettings/update", body);
    }

    /**
     * A device of its own for each test: the app's background work of an earlier test finished, no
     * position, and the earlier user's session gone with the process (Session.endProcess; the
     * profile is emptied first, so the closed connection is not logged in again) together with
     * the contacts and conversations logging out clears.
     */
    public static void freshDevice() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 200 && pool.getActiveCount() > 0; i++) {
            Thread.sleep(50);
        }
        deviceAt(null);
        AppLocationManager.getInstance().setLocation(null);
        UserProfileProvider.getInstance().setUserProfile(new UserProfile());
        Session.endProcess();
        ContactProvider.getInstance().clearValues();
        ConversationsProvider.getInstance().setConversationsList(RuntimeEnvironment.getApplication(), new ArrayList<>());
        ConversationProvider.getInstance().setConversationList(new ArrayList<>());
    }

    /** Puts the device at the spot (the location stand-in's position); null for no position. */
    public static void deviceAt(double[] at) {
        if (at == null) {
            System.clearProperty("location.latitude");
            System.clearProperty("location.longitude");
        } else {
            System.setProperty("location.latitude", String.valueOf(at[0]));
            System.setProperty("location.longitude", String.valueOf(at[1]));
        }
    }

    /** The visible text under the view, a line each. */
    public static String text(View view) {
        StringBuilder b = new StringBuilder();
        collect(view, b);
        return b.toString();
    }

    private static void collect(View view, StringBuilder b) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            b.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), b);
            }
        }
    }

    /** Logs in, opens People and its tab (0 Connected, 2 Search). */
    public static MainActivity peopleTab(AppDriver app, Accounts me, int tab) throws Exception {
        MainActivity main = Session.logIn(app, me);
        main.findViewById(R.id.buttonPeople).performClick();
        app.run(500);
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
        app.run(500);
        return main;
    }

    /** Logs in, opens People's Connected page, the connection's profile and its Message button. */
    public static MessagingConversationActivity openChat(AppDriver app, Accounts me, String profileName) throws Exception {
        MainActivity main = peopleTab(app, me, 0);
        ListView list = (ListView) main.findViewById(R.id.contactsListView);
        app.runUntil(() -> list.getAdapter().getCount() == 1
                && ((BaseUser) list.getAdapter().getItem(0)).getProfileName().equals(profileName), 15000);
        app.runUntil(Session::xmppLoggedIn, 10000);
        shadowOf(list).performItemClick(0);
        app.until(DisplayProfileActivity.class, 10000).findViewById(R.id.buttonSendMsg).performClick();
        return app.until(MessagingConversationActivity.class, 5000);
    }
}
