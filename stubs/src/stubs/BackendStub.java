/*
 * Stands in for the app's own backend, which can't be had here: a small HTTP server on 127.0.0.1 serving
 * every call of com.om999.network.ApiService (POST JSON in, {"success","message","data"} out).
 * Users, balances, bank details, deposits, withdraw requests, bids and notifications are kept in memory;
 * games, results, settings, contact details, game rates and inactive mobiles come from the data file
 * (default stubs/data.json), read on each request so an operator can edit it while the server runs.
 * Start: port from STUB_PORT (default 8080), data file from STUB_DATA (system property or environment).
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.*;

public class BackendStub {
    static class User { int id; String name, mobile, password; double balance; JsonObject bank; }

    static class Txn {
        int id; String type, amount, status, note, created_at;
        transient String mobile, gameName, gameType, session, digits; transient double value;
        transient LocalDate day; transient boolean settled;
    }

    static class Note { int id; String title, message, created_at; transient String mobile; transient boolean read; }

    private static final Gson GSON = new Gson();
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private final HttpServer server;
    private final Path dataFile;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Set<String> utrs = new HashSet<>();
    private final List<Txn> txns = new ArrayList<>();
    private final List<Note> notes = new ArrayList<>();
    private JsonObject data;

    private BackendStub(HttpServer server, Path dataFile) { this.server = server; this.dataFile = dataFile; }

    public static BackendStub start(int port, Path dataFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        BackendStub stub = new BackendStub(server, dataFile);
        server.createContext("/", stub::handle);
        server.start();
        return stub;
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    public static void main(String[] args) throws IOException {
        String port = setting("STUB_PORT", "8080"), file = setting("STUB_DATA", "stubs/data.json");
        BackendStub stub = start(Integer.parseInt(port), Paths.get(file));
        System.out.println("Backend stub on http://127.0.0.1:" + stub.port() + "/ with " + file);
    }

    private static String setting(String key, String fallback) {
        String v = System.getProperty(key, System.getenv(key));
        return v == null || v.isEmpty() ? fallback : v;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        JsonObject out;
        try {
            String path = ex.getRequestURI().getPath();
            JsonElement body = GSON.fromJson(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), JsonElement.class);
            data = GSON.fromJson(Files.readString(dataFile), JsonObject.class);
            settle();
            out = call(path.substring(path.lastIndexOf('/') + 1), body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject());
        } catch (Exception e) {
            out = reply(false, "Server error: " + e.getMessage(), null);
        }
        byte[] bytes = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    private JsonObject call(String name, JsonObject in) {
        User u = users.get(s(in, "mobile"));
        switch (name) {
            case "register": {
                if (users.containsKey(s(in, "mobile"))) return reply(false, "Mobile number already registered", null);
                if (s(in, "mobile").isEmpty() || s(in, "password").isEmpty()) return reply(false, "Mobile and password are required", null);
                u = new User();
                u.id = users.size() + 1; u.name = s(in, "name"); u.mobile = s(in, "mobile"); u.password = s(in, "password");
                u.balance = num(s(settings(), "welcome_bonus"));
                if (Double.isNaN(u.balance)) u.balance = 0;
                users.put(u.mobile, u);
                return reply(true, "Registered", userData(u));
            }
            case "check_mobile": {
                JsonObject d = new JsonObject();
                d.addProperty("exists", u != null);
                if (u != null) {
                    d.addProperty("name", u.name);
                    d.addProperty("status", list(data, "inactive").contains(u.mobile) ? "Inactive" : "Active");
                }
                return reply(true, u != null ? "Registered" : "Not registered", d);
            }
            case "login":
                if (u == null || !u.password.equals(s(in, "password"))) return reply(false, "Invalid mobile or password", null);
                return reply(true, "Login successful", userData(u));
            case "change_password":
                u = users.values().stream().filter(x -> String.valueOf(x.id).equals(s(in, "user_id"))).findFirst().orElse(null);
                if (u == null || !u.password.equals(s(in, "current_password"))) return reply(false, "Current password is incorrect", null);
                if (s(in, "new_password").isEmpty()) return reply(false, "New password is required", null);
                u.password = s(in, "new_password");
                return reply(true, "Password changed", null);
            case "games": {
                JsonArray games = new JsonArray();
                for (JsonElement g : arr(data.getAsJsonObject("games"), s(in, "market_type").equals("starline") ? "starline" : "main")) {
                    JsonObject game = g.getAsJsonObject().deepCopy();
                    JsonObject r = result(s(game, "game_name"));
                    if (r != null) game.add("result", r);
                    games.add(game);
                }
                return reply(true, "", wrap("games", games));
            }
            case "results": {
                JsonArray all = arr(data, "results"), some = new JsonArray();
                int limit = (int) (Double.isNaN(num(s(in, "limit"))) ? all.size() : num(s(in, "limit")));
                for (int i = 0; i < all.size() && i < limit; i++) some.add(all.get(i));
                return reply(true, "", wrap("results", some));
            }
            case "settings": return reply(true, "", settings());
            case "contact": return reply(true, "", data.getAsJsonObject("contact"));
            case "withdraw_status": {
                JsonObject d = new JsonObject();
                d.addProperty("is_available", withdrawOpen());
                return reply(true, withdrawOpen() ? "Withdrawals are open" : withdrawHours(), d);
            }
        }
        if (u == null) return name.matches("update_profile|wallet|deposit|bank_details|withdraw|place_bid|used_digits|notification_count|notifications|transactions")
                ? reply(false, "User not found", null) : reply(false, "Unknown call: " + name, null);
        switch (name) {
            case "update_profile":
                if (s(in, "name").isEmpty()) return reply(false, "Name is required", null);
                u.name = s(in, "name");
                return reply(true, "Profile updated", null);
            case "wallet": return reply(true, "", wrap("balance", money(u.balance)));
            case "deposit": {
                double amount = num(s(in, "amount"));
                String utr = s(in, "utr");
                boolean pending = s(in, "status").equals("pending");
                if (!pending && !s(in, "status").equals("success")) return reply(false, "Payment not successful", null);
                if (!(amount > 0) || utr.isEmpty()) return reply(false, "Invalid amount or UTR", null);
                if (!utrs.add(utr)) return reply(false, "This UTR has already been used", null);
                txn(u, "deposit", amount, s(in, "status"), "UTR " + utr + (s(in, "txn_id").isEmpty() ? "" : ", txn " + s(in, "txn_id")));
                if (pending) return reply(true, "Deposit recorded", null);
                u.balance += amount;
                note(u, "Deposit successful", "\u20b9" + money(amount) + " has been added to your wallet.");
                return reply(true, "Deposit successful", null);
            }
            case "bank_details":
                if (s(in, "action").equals("save")) {
                    if (s(in, "account_number").isEmpty() || s(in, "ifsc").isEmpty()) return reply(false, "Account number and IFSC are required", null);
                    u.bank = new JsonObject();
                    for (String k : new String[] {"account_holder", "bank_name", "account_number", "ifsc"}) u.bank.addProperty(k, s(in, k));
                    return reply(true, "Bank details saved", u.bank);
                }
                return reply(true, u.bank == null ? "No bank details saved" : "", u.bank);
            case "withdraw": {
                double amount = num(s(in, "amount"));
                if (!withdrawOpen()) return reply(false, withdrawHours(), null);
                if (!(amount >= num(s(settings(), "min_withdraw")))) return reply(false, "Minimum withdraw amount is \u20b9" + s(settings(), "min_withdraw"), null);
                if (amount > num(s(settings(), "max_withdraw"))) return reply(false, "Maximum withdraw amount is \u20b9" + s(settings(), "max_withdraw"), null);
                if (amount > u.balance) return reply(false, "Insufficient balance", null);
                u.balance -= amount;
                txn(u, "withdraw", amount, "pending", (s(in, "method") + " " + s(in, "payment_details")).trim());
                note(u, "Withdraw request received", "Your withdraw request of \u20b9" + money(amount) + " is pending.");
                return reply(true, "Withdraw request submitted", null);
            }
            case "place_bid": {
                double amount = num(s(in, "amount"));
                JsonObject game = game(s(in, "game_id"), s(in, "game_name"));
                String session = s(in, "session");
                if (game == null) return reply(false, "Game not found", null);
                if (s(in, "digits").isEmpty() || !session.matches("open|close")) return reply(false, "Invalid bid", null);
                if (!(amount >= num(s(settings(), "min_bid")))) return reply(false, "Minimum bid amount is \u20b9" + s(settings(), "min_bid"), null);
                if (amount > num(s(settings(), "max_bid"))) return reply(false, "Maximum bid amount is \u20b9" + s(settings(), "max_bid"), null);
                if (amount > u.balance) return reply(false, "Insufficient balance", null);
                if (!LocalDateTime.now().isBefore(closesAt(game, session))) return reply(false, "Bidding is closed for the " + session + " session", null);
                u.balance -= amount;
                Txn t = txn(u, "bid", amount, "placed", s(game, "game_name") + " " + session + " " + s(in, "digits"));
                t.gameName = s(game, "game_name"); t.gameType = s(in, "game_type"); t.session = session; t.digits = s(in, "digits");
                return reply(true, "Bid placed", wrap("balance", money(u.balance)));
            }
            case "used_digits": {
                Set<String> open = new LinkedHashSet<>(), close = new LinkedHashSet<>();
                for (Txn t : txns)
                    if (t.gameName != null && t.mobile.equals(u.mobile) && t.day.equals(LocalDate.now())
                            && t.gameName.equalsIgnoreCase(s(in, "game_name")) && t.gameType.equals(s(in, "game_type")))
                        (t.session.equals("open") ? open : close).add(t.digits);
                JsonObject d = new JsonObject();
                d.add("open_digits", GSON.toJsonTree(open));
                d.add("close_digits", GSON.toJsonTree(close));
                return reply(true, "", d);
            }
            case "notification_count":
                return reply(true, "", wrap("unread_count", notes.stream().filter(n -> n.mobile.equals(s(in, "mobile")) && !n.read).count()));
            case "notifications": {
                List<Note> mine = new ArrayList<>();
                for (Note n : notes) if (n.mobile.equals(u.mobile)) { mine.add(0, n); n.read = true; }
                return reply(true, "", wrap("notifications", GSON.toJsonTree(mine)));
            }
            case "transactions": {
                List<Txn> mine = new ArrayList<>();
                String type = s(in, "type").isEmpty() ? "all" : s(in, "type");
                for (Txn t : txns) if (t.mobile.equals(u.mobile) && (type.equals("all") || t.type.equals(type))) mine.add(0, t);
                return reply(true, "", wrap("transactions", GSON.toJsonTree(mine)));
            }
        }
        return reply(false, "Unknown call: " + name, null);
    }

    /** Pays out each of today's unsettled bids once its game's result holds the digits the bid needs. */
    private void settle() {
        for (Txn t : new ArrayList<>(txns)) {
            JsonObject r = t.gameName == null || t.settled || !t.day.equals(LocalDate.now()) ? null : result(t.gameName);
            if (r == null) continue;
            String op = s(r, "open_panna"), od = s(r, "open_digit"), cp = s(r, "close_panna"), cd = s(r, "close_digit");
            boolean open = t.session.equals("open");
            List<String> wins;
            switch (t.gameType) {
                case "1": wins = List.of(open ? od : cd); break;
                case "2": wins = List.of(od.isEmpty() || cd.isEmpty() ? "" : od + cd); break;
                case "3": wins = List.of(open ? op : cp); break;
                default: wins = op.isEmpty() || cp.isEmpty() ? List.of("") : List.of(op + "-" + cp, op + "-" + cd, od + "-" + cp);
            }
            if (wins.get(0).isEmpty()) continue;
            t.settled = true;
            if (!wins.contains(t.digits.replace(" ", ""))) continue;
            double rate = num(s(data.getAsJsonObject("rates"), t.gameType));
            User u = users.get(t.mobile);
            if (Double.isNaN(rate)) continue;
            u.balance += t.value * rate;
            txn(u, "winning", t.value * rate, "success", t.gameName + " " + t.session + " " + t.digits);
            note(u, "You won!", "\u20b9" + money(t.value * rate) + " won on " + t.gameName + " (" + t.digits + ").");
        }
    }

    private LocalDateTime closesAt(JsonObject game, String session) {
        LocalTime open = time(s(game, "open_time")), close = time(s(game, "close_time").isEmpty() ? s(game, "open_time") : s(game, "close_time"));
        LocalDate today = LocalDate.now();
        if (session.equals("open")) return today.atTime(open);
        return close.isBefore(open) ? today.plusDays(1).atTime(close) : today.atTime(close);
    }

    private static LocalTime time(String s) {
        s = s.trim().toUpperCase(Locale.ROOT);
        return LocalTime.parse(s, DateTimeFormatter.ofPattern(s.endsWith("M") ? "h:mm a" : "H:mm", Locale.ENGLISH));
    }

    private boolean withdrawOpen() {
        LocalTime now = LocalTime.now().withSecond(0).withNano(0);
        LocalTime from = time(s(settings(), "withdraw_open_time")), to = time(s(settings(), "withdraw_close_time"));
        return from.isAfter(to) ? !now.isBefore(from) || !now.isAfter(to) : !now.isBefore(from) && !now.isAfter(to);
    }

    private String withdrawHours() {
        return "Withdrawals are open from " + s(settings(), "withdraw_open_time") + " to " + s(settings(), "withdraw_close_time");
    }

    private JsonObject game(String id, String name) {
        JsonObject games = data.getAsJsonObject("games");
        for (String market : new String[] {"main", "starline"})
            for (JsonElement g : arr(games, market))
                if (id.isEmpty() ? s(g.getAsJsonObject(), "game_name").equalsIgnoreCase(name) : s(g.getAsJsonObject(), "id").equals(id)) return g.getAsJsonObject();
        return null;
    }

    private JsonObject result(String gameName) {
        for (JsonElement r : arr(data, "results"))
            if (s(r.getAsJsonObject(), "game_name").replace(" ", "").equalsIgnoreCase(gameName.replace(" ", ""))) return r.getAsJsonObject();
        return null;
    }

    private JsonObject settings() { return data.getAsJsonObject("settings"); }

    private Txn txn(User u, String type, double amount, String status, String note) {
        Txn t = new Txn();
        t.id = txns.size() + 1; t.type = type; t.value = amount; t.amount = money(amount); t.status = status; t.note = note;
        t.mobile = u.mobile; t.day = LocalDate.now(); t.created_at = LocalDateTime.now().format(STAMP);
        txns.add(t);
        return t;
    }

    private void note(User u, String title, String message) {
        Note n = new Note();
        n.id = notes.size() + 1; n.title = title; n.message = message; n.mobile = u.mobile; n.created_at = LocalDateTime.now().format(STAMP);
        notes.add(n);
    }

    private static JsonObject userData(User u) {
        JsonObject d = new JsonObject();
        d.addProperty("name", u.name);
        d.addProperty("mobile", u.mobile);
        d.addProperty("user_id", u.id);
        d.addProperty("balance", money(u.balance));
        return d;
    }

    private static JsonObject reply(boolean success, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("message", message);
        if (data != null) o.add("data", data);
        return o;
    }

    private static JsonObject wrap(String key, Object value) {
        JsonObject o = new JsonObject();
        o.add(key, value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
        return o;
    }

    private static JsonArray arr(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static List<String> list(JsonObject o, String key) {
        List<String> l = new ArrayList<>();
        for (JsonElement e : arr(o, key)) l.add(e.getAsString());
        return l;
    }

    private static String s(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString().trim() : "";
    }

    private static double num(String s) {
        try { return Double.parseDouble(s); } catch (NumberFormatException e) { return Double.NaN; }
    }

    private static String money(double v) { return String.format(Locale.US, "%.2f", v); }
}
