// Stand-in for the backend's database: users, wallets, trades, cards and payment-page transactions, kept in memory.
package stubs.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Everything the backend remembers. Gson writes the whole object to the state file when
 * persistence is on, so it holds plain fields only.
 */
class Store {
    Map<String, User> users = new LinkedHashMap<>();      // by userName
    Map<String, Trade> trades = new HashMap<>();          // by token
    Map<String, Pending> pending = new HashMap<>();       // by transactionId
    long nextId = 1000;

    User byEmail(String email) {
        return find(u -> u.email.equalsIgnoreCase(email));
    }

    User byToken(String token) {
        return find(u -> u.accessToken.equals(token));
    }

    User find(Predicate<User> test) {
        return users.values().stream().filter(test).findFirst().orElse(null);
    }

    /** One account, its profile, privacy settings and wallet. */
    static class User {
        String email;
        String password;            // null for an account made by a Facebook login
        boolean forceChange;        // set by forgotPassword: next login answers 1009
        String userName;
        String accessToken;
        String seed;
        String status = "Inactive"; // Active once the e-mail link is opened
        String verifyCode;
        String deviceUid;

        boolean hasProfile;
        boolean hasPic;
        String profileName;
        String aboutMe = "";
        String city;
        long birthDay = -1;
        long genderId;

        /** Permission ids (1 Everyone, 2 Connected, 3 Nobody) by setting name. */
        Map<String, Long> perms = new LinkedHashMap<>();

        String pushToken;
        String pushServer;
        boolean hasLocation;
        double latitude;
        double longitude;
        long lastActive;

        Wallet wallet = new Wallet();
        JsonObject kyc = new JsonObject();  // KycProfile fields from kyc/update and wallet/processphoto
        JsonObject idDocument;      // wallet/processphoto request
        Card card;

        User() {
            for (String[] setting : People.SETTINGS) {
                perms.put(setting[0], 1L);
            }
        }
    }

    static class Wallet {
        String status = "Inactive";
        long reviewAt;              // when a pending activation becomes active
        double balance;
        List<Txn> txns = new ArrayList<>();
    }

    /** One wallet movement; amount is positive, sent tells the direction. */
    static class Txn {
        long time;
        double amount;
        boolean sent;
        String text;
        double runningBalance;
    }

    /** A gift or a paid attachment offer, found again by its token. */
    static class Trade {
        String token;
        String transactionId;
        String kind;
        String sender;
        String recipient;
        double amount;
        String state;               // "offered" or "completed"
        long time;
    }

    /** The prepaid MasterCard: pending, then awaiting activation, then active. */
    static class Card {
        String state;
        long readyAt;
        String number;
        String activationCode;
        double balance;
        long balanceTime;
    }

    /** A payment-page transaction the page server reported, applied by payments/topup or cashout. */
    static class Pending {
        String transactionId;
        String userName;
        double amount;
        String type;                // "topup", "cashout" or null for either
        boolean applied;
    }
}
