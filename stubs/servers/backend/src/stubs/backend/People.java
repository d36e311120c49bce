// Stand-in for the backend's people search: nearby users, search by name or criteria, look-ups by user name and e-mail.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubs.backend.Store.*;

import java.util.*;

import static stubs.backend.Backend.*;

/**
 * Each user's privacy settings decide what others see: search hides the user from nearby and
 * search results, the accept permissions give canSendMessage/canSendGift/canTrade, showLastActiveTime
 * gives lastActiveTime -1, showPhoto gives showProfileGallery, birthdayAnnouncement gives
 * birthDayTimeStamp -1. "Connected" means the two share an XMPP roster subscription "both".
 */
class People {

    /** Each privacy setting's name here, in userSettings/update, in UserSettingsResponse and in the app's UserProfile. */
    static final String[][] SETTINGS = {
            {"showPhoto", "showPhotoIdPermission", "showPhotoPermissionId", "showPhotoPermission"},
            {"showLastActiveTime", "showLastActiveTimePermission", "showLastActiveTimePermissionId", "showLastActiveTimePermission"},
            {"acceptMessage", "acceptMessagesPermission", "acceptMessagePermissionId", "acceptMessagePermission"},
            {"acceptGift", "acceptGiftPermission", "acceptGiftPermissionId", "acceptGiftPermission"},
            {"acceptTrade", "acceptTradePermission", "acceptTradePemissionId", "acceptTradePermission"},
            {"search", "searchPermission", "searchPermissionId", "searchPermission"},
            {"birthdayAnnouncement", "birthdayAnnouncePermission", "birthdayAnnouncementPermissionId", "birthdayAnnouncementPermission"}};
    static final String[] PERMISSION_NAMES = {"Everyone", "Connected", "Nobody"};
    static final String[] WALLET_STATUSES = {"Inactive", "Pending Activation Level 1", "Active Level 1",
            "Pending Activation Level 2", "Active Level 2", "Blocked"};
    static final double NEARBY_METRES = 100000;
    static final double CITY_METRES = 50000;
    static final int PAGE_SIZE = 20;

    static JsonObject nearby(JsonObject r) {
        User viewer = auth(r);
        Set<String> contacts = contacts(viewer);
        boolean connectedOnly = bool(r, "connected");
        List<Long> genders = ids(r, "genderArr");
        List<User> found = new ArrayList<>();
        for (User u : store.users.values()) {
            if (findable(u, viewer, contacts) && viewer.hasLocation && u.hasLocation && distance(viewer, u) <= NEARBY_METRES
                    && (!connectedOnly || contacts.contains(u.userName))
                    && (genders.isEmpty() || genders.contains(u.genderId))) {
                found.add(u);
            }
        }
        found.sort(Comparator.comparingDouble(u -> distance(viewer, u)));
        return users(page(found, (long) num(r, "pageNumber")), viewer, contacts, false);
    }

    /** Guests send only latitude, longitude and page; only users visible to everyone are listed. */
    static JsonObject nearbyGuest(JsonObject r) {
        User guest = new User();
        seen(guest, r);
        if (!guest.hasLocation) {
            return code(INCOMPLETE, "Location is required");
        }
        List<User> found = new ArrayList<>();
        for (User u : store.users.values()) {
            if (findable(u, null, null) && u.hasLocation && distance(guest, u) <= NEARBY_METRES) {
                found.add(u);
            }
        }
        found.sort(Comparator.comparingDouble(u -> distance(guest, u)));
        return users(page(found, (long) num(r, "pageNumber")), guest, null, false);
    }

    /** A keyword matches profile or user names; otherwise age, gender, days active and city filter. */
    static JsonObject search(JsonObject r) {
        User viewer = auth(r);
        Set<String> contacts = contacts(viewer);
        String keyword = str(r, "keyword");
        int startAge = (int) num(r, "startAge"), endAge = (int) num(r, "endAge"), days = (int) num(r, "daysActive");
        List<Long> genders = ids(r, "gender");
        User city = new User();
        city.hasLocation = num(r, "cityLatitude") != 0 || num(r, "cityLongitude") != 0;
        city.latitude = num(r, "cityLatitude");
        city.longitude = num(r, "cityLongitude");
        List<User> found = new ArrayList<>();
        for (User u : store.users.values()) {
            if (!findable(u, viewer, contacts)) {
                continue;
            }
            if (!empty(keyword)) {
                String k = keyword.trim().toLowerCase();
                if (!u.profileName.toLowerCase().contains(k) && !u.userName.contains(k)) {
                    continue;
                }
            } else {
                int age = age(u.birthDay);
                if ((startAge > 0 && age < startAge) || (endAge > 0 && age > endAge)
                        || (!genders.isEmpty() && !genders.contains(u.genderId))
                        || (days > 0 && u.lastActive < System.currentTimeMillis() - days * 86400000L)) {
                    continue;
                }
            }
            if (city.hasLocation && (!u.hasLocation || distance(city, u) > CITY_METRES)) {
                continue;
            }
            found.add(u);
        }
        found.sort(Comparator.comparing(u -> u.profileName.toLowerCase()));
        return users(page(found, (long) num(r, "pageNumber")), viewer, contacts, false);
    }

    /** Answers for any existing account, whatever its search setting: the app needs it for every contact. */
    static JsonObject byUserName(JsonObject r) {
        User viewer = auth(r);
        String name = str(r, "userName");
        User u = name == null ? null : store.users.get(name.split("@")[0].toLowerCase());
        if (u == null || "Blocked".equals(u.status)) {
            return code(INVALID_USER, "No such user");
        }
        return ok("user", baseUser(u, viewer, contacts(viewer), false));
    }

    static JsonObject byEmail(JsonObject r) {
        User viewer = auth(r);
        Set<String> contacts = contacts(viewer);
        List<User> found = new ArrayList<>();
        JsonElement emails = r.get("userEmails");
        if (emails != null && emails.isJsonArray()) {
            for (JsonElement e : emails.getAsJsonArray()) {
                User u = store.byEmail(e.getAsString());
                if (u != null && !found.contains(u) && findable(u, viewer, contacts)) {
                    found.add(u);
                }
            }
        }
        return users(found, viewer, contacts, true);
    }

    // ---- shared ----

    static boolean allows(User u, String permission, Set<String> contacts) {
        long id = u.perms.get(permission);
        return id == 1 || (id == 2 && contacts != null && contacts.contains(u.userName));
    }

    static boolean findable(User u, User viewer, Set<String> contacts) {
        return u != viewer && u.hasProfile && !"Blocked".equals(u.status) && !"Disabled".equals(u.status)
                && allows(u, "search", contacts);
    }

    static <T> List<T> page(List<T> all, long pageNumber) {
        int from = (int) Math.max(0, (Math.max(1, pageNumber) - 1) * PAGE_SIZE);
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    static JsonObject users(List<User> list, User viewer, Set<String> contacts, boolean withEmail) {
        JsonArray users = new JsonArray();
        for (User u : list) {
            users.add(baseUser(u, viewer, contacts, withEmail));
        }
        return ok("users", users);
    }

    /** The BaseUser the app reads: genderId, statusId and lastActiveTimeText are never null. */
    static JsonObject baseUser(User u, User viewer, Set<String> contacts, boolean withEmail) {
        boolean connected = contacts != null && contacts.contains(u.userName);
        boolean walletBlocked = "Blocked".equals(u.wallet.status);
        JsonObject b = new JsonObject();
        b.addProperty("userName", u.userName);
        b.addProperty("profileName", u.profileName == null ? u.userName : u.profileName);
        if (withEmail) {
            b.addProperty("email", u.email);
        }
        b.addProperty("city", u.city);
        b.addProperty("aboutMe", u.aboutMe);
        b.addProperty("distance", viewer != null && viewer.hasLocation && u.hasLocation ? Math.round(distance(viewer, u)) : -1);
        b.addProperty("birthDayTimeStamp", allows(u, "birthdayAnnouncement", contacts) ? u.birthDay : -1);
        boolean showActive = allows(u, "showLastActiveTime", contacts);
        long ago = System.currentTimeMillis() - u.lastActive;
        b.addProperty("lastActiveTime", showActive ? u.lastActive : -1);
        b.addProperty("lastActiveTimeText", showActive ? agoText(ago) : "");
        b.add("genderId", u.genderId > 0 ? ro(u.genderId, Accounts.GENDERS[(int) u.genderId - 1]) : ro(0, ""));
        b.add("statusId", Accounts.status(u));
        b.add("walletStatusId", walletStatus(u));
        b.addProperty("canSendMessage", allows(u, "acceptMessage", contacts));
        b.addProperty("canSendGift", allows(u, "acceptGift", contacts) && !walletBlocked);
        b.addProperty("canTrade", allows(u, "acceptTrade", contacts) && !walletBlocked);
        b.addProperty("connected", connected);
        b.addProperty("showProfileGallery", allows(u, "showPhoto", contacts));
        b.addProperty("online", showActive && ago < 5 * 60000L);
        return b;
    }

    /** The wallet status as {id,name}; a pending activation turns active once its review time has passed. */
    static JsonObject walletStatus(User u) {
        Wallet w = u.wallet;
        if (w.status.startsWith("Pending") && System.currentTimeMillis() >= w.reviewAt) {
            w.status = w.status.replace("Pending Activation", "Active");
        }
        for (int i = 0; i < WALLET_STATUSES.length; i++) {
            if (WALLET_STATUSES[i].equals(w.status)) {
                return ro(i + 1, w.status);
            }
        }
        return ro(0, w.status);
    }

    /** "" for under a minute (the app shows "Active"), else "5 minutes ago" and so on. */
    static String agoText(long ms) {
        long minutes = ms / 60000;
        if (minutes < 1) {
            return "";
        }
        long n = minutes < 60 ? minutes : minutes < 1440 ? minutes / 60 : minutes / 1440;
        String unit = minutes < 60 ? "minute" : minutes < 1440 ? "hour" : "day";
        return n + " " + unit + (n == 1 ? "" : "s") + " ago";
    }

    static int age(long birthDay) {
        if (birthDay <= 0) {
            return -1;
        }
        Calendar birth = Calendar.getInstance(), now = Calendar.getInstance();
        birth.setTimeInMillis(birthDay);
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        return now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR) ? age - 1 : age;
    }

    /** Great-circle distance in metres between two users' last known locations. */
    static double distance(User a, User b) {
        double dLat = Math.toRadians(b.latitude - a.latitude), dLon = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude))
                * Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
