// Stand-in for the backend's payment service: wallets, history, KYC, gifts catalogue, trades, payment-page transactions, prepaid card.
package stubs.backend;

import com.google.gson.*;
import stubs.backend.Store.*;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;

import static stubs.backend.Backend.*;

/**
 * A gift is paid by its sender when it is sent (the app never accepts a gift). A paid photo,
 * video, voice or trade offer moves no money when it is made; the recipient accepts it after
 * checking their own balance, and the accept moves the price from the recipient to the offer's
 * sender (senderName). Top-ups and cash-outs go through the payment page: the page server
 * registers each finished transaction here, and the app's payments/topup or payments/cashout
 * call with that transactionId applies it.
 */
class Money {

    static final List<String> KINDS = Arrays.asList("gift", "photo", "video", "voice", "trade");
    static final String[] KYC_FIELDS = {"firstName", "lastName", "address1", "address2", "city", "country", "zipCode",
            "mobileNumber", "phoneNumber", "birthPlace", "nationality", "occupation", "natureOfWork", "employer",
            "maritalStatus", "mothersMaidenName", "governmentIdNumber", "authCode", "regionKey"};

    static JsonObject catalogue;    // gifts.json
    static JsonObject methods;      // payment-methods.json

    static void load(File dir) throws IOException {
        catalogue = read(new File(dir, "gifts.json"));
        methods = read(new File(dir, "payment-methods.json"));
    }

    static JsonObject wallet(JsonObject r) {
        User u = auth(r);
        JsonObject a = code(OK);
        a.addProperty("availableBalance", fmt(u.wallet.balance));
        a.addProperty("amount", fmt(u.wallet.balance));
        a.add("baseCurrency", methods.get("baseCurrency").deepCopy());
        a.add("cheersWalletStatus", People.walletStatus(u));
        a.add("statusId", Accounts.status(u));
        a.add("cheersPhotoTypeArr", methods.get("photoTypes").deepCopy());
        return a;
    }

    /** Newest first, within the request's startDate..endDate, PAGE_SIZE per 1-based pageNumber. */
    static JsonObject history(JsonObject r) {
        User u = auth(r);
        long start = (long) num(r, "startDate");
        long end = num(r, "endDate") > 0 ? (long) num(r, "endDate") : Long.MAX_VALUE;
        List<Txn> list = new ArrayList<>();
        for (int i = u.wallet.txns.size() - 1; i >= 0; i--) {
            Txn t = u.wallet.txns.get(i);
            if (t.time >= start && t.time <= end) {
                list.add(t);
            }
        }
        JsonArray rows = new JsonArray();
        for (Txn t : People.page(list, (long) num(r, "pageNumber"))) {
            JsonObject row = new JsonObject();
            row.add("cheersTransactionStatus", ro(2, "Completed"));
            row.addProperty("runningBalance", t.runningBalance);
            row.addProperty("amount", t.amount);
            JsonObject currency = new JsonObject();
            currency.add("currencyCode", methods.getAsJsonObject("baseCurrency").get("currencyCode"));
            row.add("currency", currency);
            row.addProperty("transactionTime", t.time);
            JsonObject type = new JsonObject();
            type.addProperty(t.sent ? "sentText" : "receivedText", t.text);
            row.add("transactionType", type);
            rows.add(row);
        }
        return ok("cheersTransactions", rows);
    }

    /**
     * Mails the user a statement of the transactions within the request's startDate..endDate (all
     * of them, oldest first, whatever the pageNumber), with the totals in and out.
     */
    static JsonObject statement(JsonObject r) {
        User u = auth(r);
        long start = (long) num(r, "startDate");
        long end = num(r, "endDate") > 0 ? (long) num(r, "endDate") : Long.MAX_VALUE;
        String currency = methods.getAsJsonObject("baseCurrency").get("currencyCode").getAsString();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        StringBuilder text = new StringBuilder();
        double in = 0, out = 0;
        for (Txn t : u.wallet.txns) {
            if (t.time >= start && t.time <= end) {
                text.append(day.format(new Date(t.time))).append("  ").append(t.text).append("  ")
                        .append(t.sent ? "-" : "+").append(fmt(t.amount)).append("  balance ").append(fmt(t.runningBalance)).append('\n');
                in += t.sent ? 0 : t.amount;
                out += t.sent ? t.amount : 0;
            }
        }
        text.append("Received ").append(fmt(in)).append(", sent ").append(fmt(out)).append(", balance ")
                .append(fmt(u.wallet.balance)).append(' ').append(currency);
        mail(u.email, "Your wallet statement", text.toString());
        return code(OK);
    }

    /** The data file's methods, each url being the page server's address (PAGE_SERVER_URL) plus its path. */
    static JsonObject paymentMethods(JsonObject r) {
        User u = auth(r);
        JsonArray list = new JsonArray();
        for (JsonElement e : methods.getAsJsonArray("paymentMethodArr")) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            m.addProperty("url", env("PAGE_SERVER_URL", "http://127.0.0.1:7444") + m.remove("path").getAsString());
            list.add(m);
        }
        JsonObject a = code(OK);
        a.addProperty("vmoneyEmail", u.email);
        a.add("paymentMethodArr", list);
        return a;
    }

    /**
     * Advanced (level 2) activation after the ID photo upload. The app sends no e-mail or token
     * here, so the user is the one whose folder the photokey ("<user>/id/merged.jpg") names.
     */
    static JsonObject processPhoto(JsonObject r) {
        String key = str(r, "photokey");
        User u = empty(key) ? null : store.users.get(key.split("/")[0]);
        if (u == null) {
            return code(INVALID_USER, "Unknown photo owner");
        }
        if ("Blocked".equals(u.wallet.status)) {
            return code(NOT_ALLOWED, "Wallet is blocked");
        }
        u.idDocument = r;
        log("id document " + key + ": " + str(r, "description"));
        String[][] names = {{"nationality", "nationality"}, {"birthplace", "birthPlace"}, {"occupation", "occupation"},
                {"natureOfWork", "natureOfWork"}, {"govIdNumber", "governmentIdNumber"},
                {"motherMaidenName", "mothersMaidenName"}, {"maritalStatus", "maritalStatus"}, {"employer", "employer"}};
        for (String[] n : names) {
            if (str(r, n[0]) != null) {
                u.kyc.addProperty(n[1], str(r, n[0]));
            }
        }
        u.wallet.status = "Pending Activation Level 2";
        u.wallet.reviewAt = System.currentTimeMillis() + reviewMillis;
        return code(OK);
    }

    /** The stored KYC data, or one filled from the user's profile before the first kyc/update. */
    static JsonObject kycGet(JsonObject r) {
        User u = auth(r);
        JsonObject k = new JsonObject();
        for (String f : KYC_FIELDS) {
            k.addProperty(f, "");
        }
        k.addProperty("city", u.city == null ? "" : u.city);
        k.addProperty("birthdayTimeStamp", u.birthDay);
        for (Map.Entry<String, JsonElement> e : u.kyc.entrySet()) {
            k.add(e.getKey(), e.getValue());
        }
        return ok("cheersKycRequirement", k);
    }

    /** Stores the KYC data; an inactive wallet goes to "Pending Activation Level 1". */
    static JsonObject kycUpdate(JsonObject r) {
        User u = auth(r);
        JsonObject k = obj(r, "kycRequirement");
        if (k == null) {
            return code(INCOMPLETE, "kycRequirement is required");
        }
        String mobile = str(k, "mobileNumber");
        for (User other : store.users.values()) {
            if (other != u && !empty(mobile) && mobile.equals(str(other.kyc, "mobileNumber"))) {
                return code(PHONE_USED, "Mobile number already used");
            }
        }
        for (Map.Entry<String, JsonElement> e : k.entrySet()) {
            u.kyc.add(e.getKey(), e.getValue());
        }
        if ("Inactive".equals(u.wallet.status)) {
            u.wallet.status = "Pending Activation Level 1";
            u.wallet.reviewAt = System.currentTimeMillis() + reviewMillis;
        }
        return code(OK);
    }

    static JsonObject giftCategories(JsonObject r) {
        auth(r);
        return ok("cheersGiftCategories", catalogue.get("categories").deepCopy());
    }

    /** Gifts of the requested categories (all when none are named); a local ("LOC") gift only in its countries. */
    static JsonObject gifts(JsonObject r) {
        auth(r);
        List<Long> categories = new ArrayList<>();
        JsonElement requested = r.get("cheersGiftCategories");
        if (requested != null && requested.isJsonArray()) {
            for (JsonElement c : requested.getAsJsonArray()) {
                categories.add((long) num(c.getAsJsonObject(), "categoryId"));
            }
        }
        String country = str(r, "countryCode");
        JsonArray list = new JsonArray();
        for (JsonElement e : catalogue.getAsJsonArray("gifts")) {
            JsonObject g = e.getAsJsonObject();
            boolean inCategory = categories.isEmpty() || categories.contains((long) num(g, "categoryId"));
            boolean inCountry = !"LOC".equals(str(g, "giftType"))
                    || (country != null && g.get("countries").toString().toUpperCase().contains("\"" + country.toUpperCase() + "\""));
            if (inCategory && inCountry) {
                list.add(gift(g));
            }
        }
        return ok("cheersGifts", list);
    }

    static JsonObject giftById(JsonObject r) {
        auth(r);
        for (JsonElement e : catalogue.getAsJsonArray("gifts")) {
            if (e.getAsJsonObject().get("giftId").getAsString().equals(str(r, "giftId"))) {
                return ok("cheersGift", gift(e.getAsJsonObject()));
            }
        }
        return code(INCOMPLETE, "No such gift");
    }

    /** A catalogue entry as the app's CheersGift: its category object instead of categoryId and countries. */
    static JsonObject gift(JsonObject entry) {
        JsonObject g = entry.deepCopy();
        long categoryId = (long) num(g, "categoryId");
        g.remove("categoryId");
        g.remove("countries");
        for (JsonElement c : catalogue.getAsJsonArray("categories")) {
            if ((long) num(c.getAsJsonObject(), "categoryId") == categoryId) {
                g.add("cheersGiftCategory", c.deepCopy());
            }
        }
        return g;
    }

    static JsonObject tradeInit(String kind, JsonObject r) {
        User sender = auth(r);
        if (!KINDS.contains(kind)) {
            return code(TECHNICAL, "Unknown trade kind " + kind);
        }
        String name = str(r, "recipientUserName");
        User recipient = name == null ? null : store.users.get(name.split("@")[0].toLowerCase());
        if (recipient == null || recipient == sender || "Blocked".equals(recipient.status)) {
            return code(INVALID_USER, "No such recipient");
        }
        double amount = round(num(r, "freezeAmount"));
        if (amount <= 0) {
            return code(INCOMPLETE, "freezeAmount must be positive");
        }
        boolean gift = kind.equals("gift");
        if ("Blocked".equals(sender.wallet.status)) {
            return code(SENDER_BLOCKED, "Your wallet is blocked");
        }
        if ("Blocked".equals(recipient.wallet.status)
                || !People.allows(recipient, gift ? "acceptGift" : "acceptTrade", contacts(sender))) {
            return code(RECEIVER_BLOCKED, display(recipient) + " does not accept " + (gift ? "gifts" : "trade offers"));
        }
        if (gift && amount > sender.wallet.balance) {
            return code(INSUFFICIENT, "Insufficient balance");
        }
        Trade t = new Trade();
        t.token = token();
        t.transactionId = String.valueOf(store.nextId++);
        t.kind = kind;
        t.sender = sender.userName;
        t.recipient = recipient.userName;
        t.amount = amount;
        t.time = System.currentTimeMillis();
        t.state = "offered";
        if (gift) {
            post(sender, -amount, "Gift to " + display(recipient));
            post(recipient, amount, "Gift from " + display(sender));
            t.state = "completed";
        }
        store.trades.put(t.token, t);
        JsonObject a = code(OK);
        a.addProperty("tradeAmount", amount);
        a.addProperty("token", t.token);
        a.addProperty("transactionId", t.transactionId);
        return a;
    }

    /** The recipient accepts: authToken is the offer's token, senderName the offer's sender. Repeats answer 1000. */
    static JsonObject tradeAccept(String kind, JsonObject r) {
        User buyer = auth(r);
        String token = str(r, "authToken"), senderName = str(r, "senderName");
        Trade t = token == null ? null : store.trades.get(token);
        if (t == null || !t.kind.equals(kind) || !t.recipient.equals(buyer.userName)
                || senderName == null || !t.sender.equals(senderName.split("@")[0].toLowerCase())) {
            return code(NOT_ALLOWED, "No such offer");
        }
        if (t.state.equals("completed")) {
            return code(OK);
        }
        User seller = store.users.get(t.sender);
        if ("Blocked".equals(buyer.wallet.status)) {
            return code(SENDER_BLOCKED, "Your wallet is blocked");
        }
        if ("Blocked".equals(seller.wallet.status)) {
            return code(RECEIVER_BLOCKED, "The sender's wallet is blocked");
        }
        if (t.amount > buyer.wallet.balance) {
            return code(INSUFFICIENT, "Insufficient balance");
        }
        post(buyer, -t.amount, "Paid " + t.kind + " from " + display(seller));
        post(seller, t.amount, "Paid " + t.kind + " sold to " + display(buyer));
        t.state = "completed";
        return code(OK);
    }

    /** Called by the payment page server: {transactionId, userName or email, amount, type "topup"/"cashout" (optional)}; a cash-out the wallet can't cover is refused. */
    static JsonObject registerTransaction(JsonObject r) {
        String id = str(r, "transactionId");
        User u = str(r, "userName") != null ? store.users.get(str(r, "userName"))
                : str(r, "email") != null ? store.byEmail(str(r, "email")) : null;
        double amount = round(num(r, "amount"));
        if (empty(id) || amount <= 0) {
            return code(INCOMPLETE, "transactionId and a positive amount are required");
        }
        if (u == null) {
            return code(INVALID_USER, "Unknown user");
        }
        if (store.pending.containsKey(id)) {
            return code(NOT_ALLOWED, "Transaction already registered");
        }
        if ("cashout".equals(str(r, "type")) && amount > u.wallet.balance) {
            return code(INSUFFICIENT, "Insufficient balance");
        }
        Pending p = new Pending();
        p.transactionId = id;
        p.userName = u.userName;
        p.amount = amount;
        p.type = str(r, "type");
        store.pending.put(id, p);
        return code(OK);
    }

    /** payments/topup or payments/cashout: the app sends only transactionId and paymentMethodId. */
    static JsonObject applyTransaction(JsonObject r, String type) {
        String id = str(r, "transactionId");
        Pending p = id == null ? null : store.pending.get(id);
        if (p == null || p.applied || (p.type != null && !p.type.equals(type))) {
            return code(NOT_ALLOWED, "Unknown or used transaction");
        }
        User u = store.users.get(p.userName);
        String status = People.walletStatus(u).get("name").getAsString();
        boolean topup = type.equals("topup");
        if (topup ? !status.startsWith("Active") : !status.equals("Active Level 2")) {
            return code(NOT_ALLOWED, "Wallet status " + status);
        }
        if (!topup && p.amount > u.wallet.balance) {
            return code(INSUFFICIENT, "Insufficient balance");
        }
        String method = "payment page";
        for (JsonElement e : methods.getAsJsonArray("paymentMethodArr")) {
            if (e.getAsJsonObject().get("paymentMethodId").getAsString().equals(str(r, "paymentMethodId"))) {
                method = e.getAsJsonObject().get("paymentMethod").getAsString();
            }
        }
        post(u, topup ? p.amount : -p.amount, (topup ? "Top-up via " : "Cash-out via ") + method);
        p.applied = true;
        JsonObject a = code(OK);
        a.addProperty("availableBalance", fmt(u.wallet.balance));
        return a;
    }

    /** Orders the card (the initial fee is taken from the wallet); an existing card answers its state. */
    static JsonObject orderCard(JsonObject r) {
        User u = auth(r);
        if (u.card != null) {
            return card(cardCode(u), u);
        }
        double fee = cardFee("initialFee");
        if (fee > u.wallet.balance) {
            return card(INSUFFICIENT, u);
        }
        if (fee > 0) {
            post(u, -fee, "Prepaid MasterCard fee");
        }
        Card c = new Card();
        c.state = "pending";
        c.readyAt = System.currentTimeMillis() + reviewMillis;
        c.number = "5" + randomString(15, "0123456789");
        c.activationCode = randomString(6, "0123456789");
        c.balanceTime = System.currentTimeMillis();
        u.card = c;
        mail(u.email, "Your prepaid MasterCard", "Card ending " + c.number.substring(12) + ", activation key " + c.activationCode);
        return card(OK, u);
    }

    static JsonObject activateCard(JsonObject r) {
        User u = auth(r);
        String state = cardCode(u);
        if (!state.equals(CARD_AWAITING)) {
            return card(state, u);
        }
        String number = str(r, "cardNumber") == null ? "" : str(r, "cardNumber").replaceAll("[^0-9]", "");
        if (!u.card.activationCode.equals(str(r, "activationKey")) || (!number.isEmpty() && !u.card.number.endsWith(number))) {
            return card(CARD_INVALID_KEY, u);
        }
        u.card.state = "active";
        return card(OK, u);
    }

    /** Moves amount (plus the transaction fee) from the wallet onto the active card. */
    static JsonObject loadCard(JsonObject r) {
        User u = auth(r);
        String state = cardCode(u);
        if (!state.equals(CARD_ACTIVE)) {
            return card(state, u);
        }
        double amount = round(num(r, "amount")), fee = cardFee("transactionFee");
        if (amount <= 0) {
            return card(INCOMPLETE, u);
        }
        if (amount + fee > u.wallet.balance) {
            return card(INSUFFICIENT, u);
        }
        post(u, -(amount + fee), "Load to Prepaid MasterCard");
        u.card.balance = round(u.card.balance + amount);
        u.card.balanceTime = System.currentTimeMillis();
        return card(OK, u);
    }

    /** payments/cashout-mastercard: the card's state code with its details, so the app opens the right screen. */
    static JsonObject cardState(JsonObject r) {
        User u = auth(r);
        return card(cardCode(u), u);
    }

    static String cardCode(User u) {
        if (u.card == null) {
            return NO_CARD;
        }
        if (u.card.state.equals("pending") && System.currentTimeMillis() >= u.card.readyAt) {
            u.card.state = "awaiting";
        }
        return u.card.state.equals("pending") ? CARD_PENDING : u.card.state.equals("awaiting") ? CARD_AWAITING : CARD_ACTIVE;
    }

    /** PaymentMasterCardResponse: the fees from the data file, the card's details when there is one. */
    static JsonObject card(String code, User u) {
        JsonObject info = methods.getAsJsonObject("prepaidCard");
        JsonObject a = code(code);
        a.addProperty("cardName", info.get("cardName").getAsString());
        a.addProperty("initialFee", fmt(cardFee("initialFee")));
        a.addProperty("annualFee", fmt(cardFee("annualFee")));
        a.addProperty("transactionFee", fmt(cardFee("transactionFee")));
        a.addProperty("currency", methods.getAsJsonObject("baseCurrency").get("currencyCode").getAsString());
        a.addProperty("walletBalance", fmt(u.wallet.balance));
        if (u.card != null) {
            a.addProperty("lastFourDigit", u.card.number.substring(12));
            a.addProperty("cardBalance", fmt(u.card.balance));
            a.addProperty("balanceDate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(u.card.balanceTime)));
        }
        return a;
    }

    static double cardFee(String name) {
        return methods.getAsJsonObject("prepaidCard").get(name).getAsDouble();
    }

    /** Adds a wallet movement (negative = sent) and records it with the balance after it. */
    static void post(User u, double delta, String text) {
        u.wallet.balance = round(u.wallet.balance + delta);
        Txn t = new Txn();
        t.time = System.currentTimeMillis();
        t.amount = Math.abs(delta);
        t.sent = delta < 0;
        t.text = text;
        t.runningBalance = u.wallet.balance;
        u.wallet.txns.add(t);
    }

    static String display(User u) {
        return u.profileName == null ? u.userName : u.profileName;
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String fmt(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    static JsonObject read(File f) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
