/*
 * Stand-in for the app's own backend, which can't be had: sign-up and log-in, balance and coin
 * history, referral codes, withdrawals, password and profile changes, pro status, the charity fund
 * and the video and magic box rewards. Users and their coins are kept in memory, one state per
 * server. The routes come from the app itself: each EncodedConstants part is resolved with the
 * app's own AppUtils.decryptDes, and only its path is kept.
 * Replies carry the keys the app reads: status "1" (done) or "0" (refused, with msg), msg, data.
 */
package stubserver;

import app.example.AppUtils;
import app.example.EncodedConstants;

import com.google.gson.Gson;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

public final class AppRoutes implements StubServer.Routes {
    static final String KEY = "com.app.money.bhai.earn.cash";
    /** Rows per history page; the app's lists ask for the next page once they hold 30 rows. */
    static final int PAGE_SIZE = 30;
    /** What ProFragment's confirm dialog says activation charges. */
    static final int PRO_PRICE = 834;
    /** Extra share, in percent, that a pro user gets on each reward. */
    static final int PRO_BONUS_PERCENT = 10;
    static final int REFERRAL_COINS = 100;
    static final int VIDEO_COINS = 10;
    static final int MAGIC_BOX_COINS = 50;
    static final int CHARITY_TASK_COINS = 20;

    private static final byte[][] PARTS = {null,
            EncodedConstants.encodedPart1, EncodedConstants.encodedPart2, EncodedConstants.encodedPart3,
            EncodedConstants.encodedPart4, EncodedConstants.encodedPart5, EncodedConstants.encodedPart6,
            EncodedConstants.encodedPart7, EncodedConstants.encodedPart8, EncodedConstants.encodedPart9,
            EncodedConstants.encodedPart10, EncodedConstants.encodedPart11, EncodedConstants.encodedPart12,
            EncodedConstants.encodedPart13, EncodedConstants.encodedPart14, EncodedConstants.encodedPart15,
            EncodedConstants.encodedPart16, EncodedConstants.encodedPart17, EncodedConstants.encodedPart18};

    private final String[] paths = new String[PARTS.length];

    public AppRoutes() {
        for (int i = 1; i < PARTS.length; i++) {
            paths[i] = URI.create(AppUtils.decryptDes(KEY, new String(PARTS[i]))).getPath();
        }
    }

    @Override
    public void register(StubServer server) {
        Backend backend = new Backend();
        on(server, backend, 1, backend::logIn);
        on(server, backend, 2, backend::signUp);
        on(server, backend, 3, r -> backend.page(r, u -> u.coinHistory));
        on(server, backend, 4, backend::balance);
        on(server, backend, 5, r -> backend.page(r, u -> u.withdrawals));
        on(server, backend, 6, backend::editProfile);
        on(server, backend, 7, backend::applyReferralCode);
        on(server, backend, 8, backend::videoReward);
        on(server, backend, 9, backend::changePassword);
        on(server, backend, 10, backend::withdraw);
        on(server, backend, 11, backend::charityTask);
        on(server, backend, 12, r -> backend.page(r, u -> u.referrals));
        on(server, backend, 13, backend::permissionPing);
        on(server, backend, 14, backend::charityFund);
        on(server, backend, 15, backend::magicBox);
        on(server, backend, 16, backend::forgotPassword);
        on(server, backend, 17, backend::activatePro);
        on(server, backend, 18, backend::proStatus);
    }

    private void on(StubServer server, Backend backend, int part, Function<StubServer.Request, Map<String, Object>> handler) {
        Gson gson = new Gson();
        server.route(paths[part], request -> {
            synchronized (backend) {
                return StubServer.Response.json(gson.toJson(handler.apply(request)));
            }
        });
    }

    static Map<String, Object> reply(String status, String msg) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", status);
        reply.put("msg", msg);
        return reply;
    }

    static Map<String, Object> row(Object... keysAndValues) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) row.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return row;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static final class User {
        String id, name, email, phone, password, loginId, referredBy, magicBoxDay;
        int balance, bonus;
        boolean pro;
        /** Newest first, as the history screens show them. */
        final List<Map<String, Object>> coinHistory = new ArrayList<>();
        final List<Map<String, Object>> withdrawals = new ArrayList<>();
        final List<Map<String, Object>> referrals = new ArrayList<>();
    }

    /** The state of one server: users and the charity fund. */
    static final class Backend {
        final Map<String, User> users = new LinkedHashMap<>();
        int nextId = 10000001;
        int charityFund;
        String charityDay = "";
        final Set<String> charityDoneToday = new HashSet<>();
        final List<Map<String, Object>> charityHistory = new ArrayList<>();

        User byEmail(String email) {
            for (User user : users.values()) {
                if (user.email.equalsIgnoreCase(email == null ? "" : email.trim())) return user;
            }
            return null;
        }

        static Map<String, Object> account(User user) {
            Map<String, Object> reply = reply("1", "Welcome " + user.name);
            reply.put("data", row("user_id", user.id, "name", user.name, "email", user.email,
                    "phone_number", user.phone, "login_id", user.loginId));
            return reply;
        }

        /** Adds coins (negative to take them) and records them in the coin history. */
        static void record(User user, String title, int coins) {
            user.balance += coins;
            user.coinHistory.add(0, row("title", title, "coins", String.valueOf(coins), "created_date", now()));
        }

        /** A reward, with the pro bonus on top while the user is pro. */
        static void reward(User user, String title, int coins) {
            record(user, title, coins);
            if (user.pro) {
                int bonus = coins * PRO_BONUS_PERCENT / 100;
                user.bonus += bonus;
                record(user, "Pro bonus", bonus);
            }
        }

        Map<String, Object> signUp(StubServer.Request r) {
            if (byEmail(r.param("email")) != null) return reply("0", "This email is already registered");
            User user = new User();
            user.id = String.valueOf(nextId++);
            user.name = r.param("name");
            user.email = r.param("email").trim();
            user.phone = r.param("phone_number");
            user.password = r.param("password");
            user.loginId = UUID.randomUUID().toString();
            users.put(user.id, user);
            return account(user);
        }

        Map<String, Object> logIn(StubServer.Request r) {
            User user = byEmail(r.param("email"));
            if (user == null || !user.password.equals(r.param("password"))) return reply("0", "Wrong email or password");
            user.loginId = UUID.randomUUID().toString();
            return account(user);
        }

        Map<String, Object> forgotPassword(StubServer.Request r) {
            User user = byEmail(r.param("email"));
            if (user == null) return reply("0", "No account uses this email");
            return reply("1", "A password reset link has been sent to " + user.email);
        }

        Map<String, Object> editProfile(StubServer.Request r) {
            User user = users.get(r.param("user_id"));
            if (user == null) return reply("0", "Unknown user");
            User owner = byEmail(r.param("email"));
            if (owner != null && owner != user) return reply("0", "This email is already used by another account");
            user.name = r.param("name");
            user.email = r.param("email").trim();
            user.phone = r.param("phone_number");
            Map<String, Object> reply = reply("1", "Profile updated");
            reply.put("data", row("name", user.name, "email", user.email, "phone_number", user.phone));
            return reply;
        }

        Map<String, Object> balance(StubServer.Request r) {
            User user = users.get(r.param("user_id"));
            if (user == null) return reply("0", "Unknown user");
            Map<String, Object> reply = reply("1", "Balance");
            reply.put("balance", user.balance);
            reply.put("kiip", LocalDate.now().toString().equals(user.magicBoxDay) ? 0 : 1);
            return reply;
        }

        /** One page (from 0) of a user's list, newest first; a page past the end is empty. */
        Map<String, Object> page(StubServer.Request r, Function<User, List<Map<String, Object>>> list) {
            User user = users.get(r.param("user_id"));
            if (user == null) return reply("0", "Unknown user");
            int page;
            try {
                page = Integer.parseInt(r.param("page"));
            } catch (NumberFormatException e) {
                page = 0;
            }
            List<Map<String, Object>> rows = list.apply(user);
            int from = Math.min(Math.max(page, 0) * PAGE_SIZE, rows.size());
            Map<String, Object> reply = reply("1", "History");
            reply.put("data", new ArrayList<>(rows.subList(from, Math.min(from + PAGE_SIZE, rows.size()))));
            return reply;
        }

        Map<String, Object> applyReferralCode(StubServer.Request r) {
            User user = users.get(r.param("user_id"));
            if (user == null) return reply("0", "Unknown user");
            if (user.referredBy != null) return reply("0", "You have already used a referral code");
            String code = r.param("referral_code") == null ? "" : r.param("referral_code").trim();
            User referrer = users.get(code);
            if (referrer == null) return reply("0", "This referral code is not valid");
            if (referrer == user) return reply("0", "You can't use your own referral code");
            user.referredBy = referrer.id;
            reward(user, "Referral code bonus", REFERRAL_COINS);
            reward(referrer, "Referral: " + user.name, REFERRAL_COINS);
            referrer.referrals.add(0, row("name", user.name, "email", user.email, "earning", String.valueOf(REFERRAL_COINS)));
            return reply("1", "You and your friend got " + REFERRAL_COINS + " coins");
        }

        Map<String, Object> changePassword(StubServer.Request r) {
            User user = users.get(r.param("user_id"));
            if (user == null) return reply("0", "Unknown user");
            if (!user.password.equals(r.param("current_password"))) return reply("0", "Your current password is wrong");
            user.password = r.param("new_password");
            return reply("1", "Your password has been changed");
        }

        Map<String, Object> withdraw(StubServer.Request r) {
            User user = users.get(r.param("user_id"));
            if (user == null) return reply("0", "Unknown user");
            int coins;
            try {
                coins = Integer.parseInt(r.param("coins"));
            } catch (NumberFormatException e) {
                return reply("0", "Choose an amount to withdraw");
            }
            if (coins <= 0) return reply("0", "Choose an amount to withdraw");
            if (user.balance < coins) return reply("0", "You don't have enough coins for this withdrawal");
            record(user, "Withdraw by " + r.param("method"), -coins);
            user.withdrawals.add(0, row("updated_date", now(), "coins", String.valueOf(coins),
                    "email", r.param("email"), "status", "Pending", "method", r.param("method")));
            return reply("1", "Your withdrawal request has been received");
        }

        Map<String, Object> videoReward(StubServer.Request r) {
            User user = users.get(r.param("user_id"));
            if (user == null) return reply("0", "Unknown user");
            reward(user, "Video reward", VIDEO_COINS);
            return reply("1", "You earned " + VIDEO_COINS + " coins");
        }

        Map<String, Object> magicBox(StubServer.Request r) {
            User user = users.get(r.param("user_id"));
            if (user == null) return reply("0", "Unknown user");
            String today = LocalDate.now().toString();
            if (today.equals(user.magicBoxDay)) return reply("0", "The magic box opens again tomorrow");
            user.magicBoxDay = today;
            reward(user, "Magic box", MAGIC_BOX_COINS);
            return reply("1", "You earned " + MAGIC_BOX_COINS + " coins from the magic box");
        }

        void newCharityDay() {
            String today = LocalDate.now().toString();
            if (!today.equals(charityDay)) {
                charityDay = today;
                charityDoneToday.clear();
            }
        }

        Map<String, Object> charityTask(StubServer.Request r) {
            User user = users.get(r.param("user_id"));
            if (user == null) return reply("0", "Unknown user");
            newCharityDay();
            if (!charityDoneToday.add(user.id)) return reply("0", "You have already done today's task");
            charityFund += CHARITY_TASK_COINS;
            charityHistory.add(0, row("detail", user.name + " completed the charity task",
                    "amount", String.valueOf(CHARITY_TASK_COINS), "created_date", now()));
            return reply("1", "Task completed");
        }

        Map<String, Object> charityFund(StubServer.Request r) {
            User user = users.get(r.param("user_id"));
            if (user == null) return reply("0", "Unknown user");
            newCharityDay();
            Map<String, Object> reply = reply("1", "Charity fund");
            reply.put("data", row("total_fund", String.valueOf(charityFund), "active_user", String.valueOf(charityDoneToday.size()),
                    "is_did_task", charityDoneToday.contains(user.id) ? 1 : 0, "date", charityDay,
                    "cherity_history", charityHistory));
            return reply;
        }

        Map<String, Object> permissionPing(StubServer.Request r) {
            return users.containsKey(r.param("user_id")) ? reply("1", "ok") : reply("0", "Unknown user");
        }

        Map<String, Object> proStatus(StubServer.Request r) {
            User user = users.get(r.param("user_id"));
            if (user == null) return reply("0", "Unknown user");
            Map<String, Object> reply = reply("1", "Pro status");
            reply.put("data", row("is_pro", user.pro ? "1" : "0", "bonus", String.valueOf(user.bonus)));
            return reply;
        }

        /** Charges PRO_PRICE once; a second activation charges nothing and keeps the user pro. */
        Map<String, Object> activatePro(StubServer.Request r) {
            User user = users.get(r.param("user_id"));
            if (user == null) return reply("0", "Unknown user");
            if (user.pro) return reply("1", "Pro is already active");
            if (user.balance < PRO_PRICE) return reply("0", "You need " + PRO_PRICE + " coins to activate pro");
            record(user, "Pro activation", -PRO_PRICE);
            user.pro = true;
            return reply("1", "Pro activated");
        }
    }
}
