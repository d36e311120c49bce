// Stand-in for the backend's account service: registration, login, passwords, e-mail, profile, settings, push tokens.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import stubs.backend.Store.*;

import static stubs.backend.Backend.*;

/**
 * Login and registration answer like the app's LoginResponse: the token, whose first 24
 * characters are the XMPP password, stays the same across logins and changes only when a forced
 * password change is completed (the app logs in again right after that one).
 */
class Accounts {

    static final String[] GENDERS = {"Male", "Female", "Transgender"};
    static final String[] STATUSES = {"Active", "Inactive", "Soft Locked", "Hard Locked", "Blocked", "Disabled",
            "Force Change Password"};
    static final String PASSWORD_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";

    static JsonObject register(JsonObject r) {
        String email = str(r, "email"), password = str(r, "password");
        if (empty(email) || empty(password)) {
            return code(INCOMPLETE, "E-mail and password are required");
        }
        if (store.byEmail(email) != null) {
            return code(EMAIL_EXISTS, "E-mail already registered");
        }
        User u = newUser(email.trim());
        u.password = password;
        u.deviceUid = str(r, "deviceUid");
        seen(u, r);
        sendVerification(u);
        return loginAnswer(OK, u);
    }

    /**
     * fbLogin=true carries the Facebook token in accessToken and the Facebook e-mail in email:
     * the account with that e-mail is logged in (and linked), or made when there is none.
     */
    static JsonObject login(JsonObject r) {
        String email = str(r, "email");
        if (empty(email)) {
            return code(INCOMPLETE, "E-mail is required");
        }
        User u = store.byEmail(email);
        if (bool(r, "fbLogin")) {
            if (empty(str(r, "accessToken"))) {
                return code(FB_FAILED, "No Facebook token");
            }
            if (u == null) {
                u = newUser(email.trim());
                u.status = "Active";      // Facebook has confirmed the address
            }
        } else if (u != null && u.password == null) {
            return code(REGISTERED_FB, "Registered with Facebook");
        } else if (u == null || !u.password.equals(str(r, "password"))) {
            return code(AUTH_FAILED, "Unknown e-mail or wrong password");
        }
        if ("Blocked".equals(u.status) || "Disabled".equals(u.status)) {
            return code(BLOCKED, "Account is " + u.status);
        }
        u.deviceUid = str(r, "deviceUid");
        seen(u, r);
        if (u.forceChange) {
            JsonObject o = code(FORCE_CHANGE, "Password must be changed");
            o.addProperty("userName", u.userName);
            o.addProperty("email", u.email);
            o.addProperty("accessToken", u.accessToken);
            return o;
        }
        return loginAnswer(OK, u);
    }

    /** Sets a temporary password, mailed to the user; the next login with it must change it. */
    static JsonObject forgotPassword(JsonObject r) {
        String email = str(r, "email");
        User u = empty(email) ? null : store.byEmail(email);
        if (u == null) {
            return code(INVALID_USER, "Unknown e-mail");
        }
        u.password = randomString(8, PASSWORD_CHARS) + randomString(1, "23456789");
        u.forceChange = true;
        mail(u.email, "Your temporary password", "Temporary password: " + u.password);
        return code(OK);
    }

    static JsonObject updatePassword(JsonObject r) {
        User u = auth(r);
        String newPassword = str(r, "newPassword");
        if (empty(newPassword)) {
            return code(INCOMPLETE, "New password is required");
        }
        if (u.password == null) {
            return code(REGISTERED_FB, "Registered with Facebook");
        }
        if (!u.password.equals(str(r, "oldPassword"))) {
            return code(AUTH_FAILED, "Wrong current password");
        }
        u.password = newPassword;
        if (u.forceChange) {
            u.forceChange = false;
            u.accessToken = token();
            provisionXmpp(u);
        }
        return code(OK);
    }

    static JsonObject updateEmail(JsonObject r) {
        User u = auth(r);
        String newEmail = str(r, "newEmail");
        if (empty(newEmail) || !newEmail.contains("@")) {
            return code(INCOMPLETE, "A new e-mail is required");
        }
        User other = store.byEmail(newEmail);
        if (other != null && other != u) {
            return code(EMAIL_EXISTS, "E-mail already registered");
        }
        u.email = newEmail.trim();
        sendVerification(u);
        return code(OK);
    }

    /** Mails a new confirmation link to the requesting user while the e-mail is unconfirmed. */
    static JsonObject resendActivation(JsonObject r) {
        User u = auth(r);
        if ("Inactive".equals(u.status)) {
            sendVerification(u);
        }
        return code(OK);
    }

    /** The link mailed at registration: GET .../user/activate?code=... */
    static JsonObject activate(JsonObject r) {
        String code = str(r, "code");
        User u = empty(code) ? null : store.find(x -> code.equals(x.verifyCode));
        if (u == null) {
            return code(INVALID_USER, "Unknown activation code");
        }
        if ("Inactive".equals(u.status)) {
            u.status = "Active";
        }
        return code(OK, "E-mail " + u.email + " confirmed");
    }

    /** The app calls this only when the user picked a profile photo, so it also marks the photo. */
    static JsonObject createProfile(JsonObject r) {
        User u = auth(r);
        if (empty(str(r, "profileName"))) {
            return code(INCOMPLETE, "Profile name is required");
        }
        u.profileName = str(r, "profileName");
        u.aboutMe = str(r, "aboutMe") == null ? "" : str(r, "aboutMe");
        u.city = str(r, "city");
        u.birthDay = (long) num(r, "birthDayTimeStamp");
        JsonObject gender = obj(r, "genderId");
        u.genderId = gender == null ? 0 : (long) num(gender, "id");
        u.hasProfile = true;
        u.hasPic = true;
        return code(OK);
    }

    /** The body is the app's whole UserProfile: profile fields, permission names and the photo path. */
    static JsonObject updateProfile(JsonObject r) {
        User u = auth(r);
        if (!empty(str(r, "profileName"))) {
            u.profileName = str(r, "profileName");
            u.hasProfile = true;
        }
        if (str(r, "aboutMe") != null) {
            u.aboutMe = str(r, "aboutMe");
        }
        if (str(r, "city") != null) {
            u.city = str(r, "city");
        }
        if (r.has("birthDayTimeStamp")) {
            u.birthDay = (long) num(r, "birthDayTimeStamp");
        }
        for (int i = 0; i < GENDERS.length; i++) {
            if (GENDERS[i].equals(str(r, "gender"))) {
                u.genderId = i + 1;
            }
        }
        for (String[] setting : People.SETTINGS) {
            for (int i = 0; i < People.PERMISSION_NAMES.length; i++) {
                if (People.PERMISSION_NAMES[i].equals(str(r, setting[3]))) {
                    u.perms.put(setting[0], (long) i + 1);
                }
            }
        }
        if (!empty(str(r, "profilePicPath"))) {
            u.hasPic = true;
        }
        return code(OK);
    }

    /** Account deletion from My Account: the account is blocked and no longer found. */
    static JsonObject block(JsonObject r) {
        User u = auth(r);
        u.status = "Blocked";
        u.pushToken = null;
        return code(OK);
    }

    /** Each permission is an {id,name} object, id 1..3; any other id fails the whole update with 1031. */
    static JsonObject updateSettings(JsonObject r) {
        User u = auth(r);
        for (String[] setting : People.SETTINGS) {
            JsonObject p = obj(r, setting[1]);
            if (r.has(setting[1]) && (p == null || num(p, "id") < 1 || num(p, "id") > 3)) {
                return code(SETTINGS_FAILED, "Invalid value for " + setting[1]);
            }
        }
        for (String[] setting : People.SETTINGS) {
            JsonObject p = obj(r, setting[1]);
            if (p != null) {
                u.perms.put(setting[0], (long) num(p, "id"));
            }
        }
        JsonObject answer = settings(u);
        answer.addProperty("responseCode", OK);
        return answer;
    }

    static JsonObject registerPushToken(JsonObject r) {
        User u = auth(r);
        u.pushToken = empty(str(r, "pushToken")) ? null : str(r, "pushToken");
        u.pushServer = str(r, "pushServer");
        log("push token of " + u.userName + ": " + u.pushServer + " " + u.pushToken);
        return code(OK);
    }

    // ---- shared ----

    static User newUser(String email) {
        User u = new User();
        u.email = email;
        String base = email.split("@")[0].toLowerCase().replaceAll("[^a-z0-9]", "");
        base = base.isEmpty() ? "user" : base.substring(0, Math.min(12, base.length()));
        do {
            u.userName = base + (1000 + RANDOM.nextInt(9000));
        } while (store.users.containsKey(u.userName));
        u.accessToken = token();
        u.seed = randomString(16, PASSWORD_CHARS);
        u.lastActive = System.currentTimeMillis();
        store.users.put(u.userName, u);
        provisionXmpp(u);
        return u;
    }

    static void sendVerification(User u) {
        u.verifyCode = randomString(24, PASSWORD_CHARS);
        mail(u.email, "Confirm your e-mail", "Open http://127.0.0.1:" + env("BACKEND_PORT", "7443")
                + "/cheersuserservice/user/activate?code=" + u.verifyCode);
    }

    /** The LoginResponse/RegisterResponse body; the inner profile code is 1052 or 1056 when those are missing. */
    static JsonObject loginAnswer(String code, User u) {
        JsonObject o = code(code);
        o.addProperty("userName", u.userName);
        o.addProperty("email", u.email);
        o.addProperty("accessToken", u.accessToken);

        JsonObject p = code(!u.hasProfile ? NO_PROFILE : !u.hasPic ? NO_PIC : OK);
        p.addProperty("seed", u.seed);
        if (u.hasProfile) {
            p.addProperty("profileName", u.profileName);
            p.addProperty("aboutMe", u.aboutMe);
            p.addProperty("city", u.city);
            p.addProperty("birthDayTimeStamp", u.birthDay);
            if (u.genderId > 0) {
                p.add("genderId", ro(u.genderId, GENDERS[(int) u.genderId - 1]));
            }
        }
        p.add("statusId", status(u));
        p.add("genderArray", lookup(GENDERS));
        p.add("statusArray", lookup(STATUSES));
        p.add("privacyPermissionArray", lookup(People.PERMISSION_NAMES));
        o.add("userProfileResponse", p);

        JsonObject s = settings(u);
        s.addProperty("responseCode", OK);
        o.add("userSettingsResponse", s);
        return o;
    }

    /** UserSettingsResponse fields (note the app's spelling acceptTradePemissionId). */
    static JsonObject settings(User u) {
        JsonObject s = new JsonObject();
        for (String[] setting : People.SETTINGS) {
            long id = u.perms.get(setting[0]);
            s.add(setting[2], ro(id, People.PERMISSION_NAMES[(int) id - 1]));
        }
        s.add("privacyPermissionArray", lookup(People.PERMISSION_NAMES));
        return s;
    }

    static JsonObject status(User u) {
        String name = u.forceChange ? "Force Change Password" : u.status;
        for (int i = 0; i < STATUSES.length; i++) {
            if (STATUSES[i].equals(name)) {
                return ro(i + 1, name);
            }
        }
        return ro(0, name);
    }

    static JsonArray lookup(String[] names) {
        JsonArray a = new JsonArray();
        for (int i = 0; i < names.length; i++) {
            a.add(ro(i + 1, names[i]));
        }
        return a;
    }
}
