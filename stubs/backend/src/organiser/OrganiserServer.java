// Stand-in for the organiser's server, the backend the app signs in to, syncs its data from and uploads to.
// The real server can't be had here; this small HTTP server (JDK com.sun.net.httpserver, 127.0.0.1 only) answers
// the app's calls from the seed data file beside it (stubs/backend/seed.json) and keeps what the app sends.
//
// Protocol (the same one communicator/BackendCommunicatorApi speaks):
//   POST /api/<method>  form fields (application/x-www-form-urlencoded, or multipart/form-data with a "file" part);
//                       every call carries "login" and "password" (only login, add_user and reset_password may
//                       go without); the answer is JSON {"RES":"OK"|"ERROR","MESSAGE":...,...}.
//                       Refused login/password: HTTP 401 with {"RES":"ERROR","MESSAGE":...}.
//   GET  /files/<name>  images (placeholder PNGs), PDFs and files uploaded with add_meet_ext (whose full address
//                       the answers give as "file" and "filepath").
//   GET  /ticket/<visitor code>-<exposition id>-<md5(code + "sync") chars 1..4>  the visitor's ticket PDF.
// Dates are "yyyy-MM-dd HH:mm:ss". "{HOST}" in seed strings becomes this server's address in answers.
//
// Start by hand:  java -cp <gson.jar>:<classes> organiser.OrganiserServer [port, default 18080] [seed file]
package organiser;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

public class OrganiserServer {

    public static final String DEFAULT_SEED = "stubs/backend/seed.json";
    public static final int DEFAULT_PORT = 18080;
    private static final Set<String> PUBLIC_METHODS = new HashSet<>(Arrays.asList("login", "add_user", "reset_password"));

    private final JsonObject mData;
    private final Map<String, List<Map<String, String>>> mReceived = new LinkedHashMap<>();
    private final Map<String, String> mFailures = new HashMap<>();
    private final Map<String, byte[]> mUploads = new HashMap<>();
    private HttpServer mHttp;
    private long mNextId = 9000;

    public OrganiserServer() throws IOException {
        this(DEFAULT_SEED);
    }

    public OrganiserServer(String seedPath) throws IOException {
        mData = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        OrganiserServer server = new OrganiserServer(args.length > 1 ? args[1] : DEFAULT_SEED);
        server.start(port);
        System.out.println("Organiser server stand-in at " + server.baseUrl());
    }

    /** Listens on 127.0.0.1:port (0 = a free port) and returns the port. */
    public synchronized int start(int port) throws IOException {
        mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mHttp.createContext("/", this::handle);
        mHttp.setExecutor(Executors.newCachedThreadPool());
        mHttp.start();
        return mHttp.getAddress().getPort();
    }

    public void stop() {
        if (mHttp != null) {
            mHttp.stop(0);
            mHttp = null;
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + mHttp.getAddress().getPort();
    }

    /** The form fields of every call of this method received so far (login and password included). */
    public synchronized List<Map<String, String>> received(String method) {
        return new ArrayList<>(mReceived.getOrDefault(method, Collections.emptyList()));
    }

    /** The next call of this method answers {"RES":"ERROR","MESSAGE":message}. */
    public synchronized void failNext(String method, String message) {
        mFailures.put(method, message);
    }

    /** A copy of one section of the data the server holds now (seed plus what the app sent). */
    public synchronized JsonArray held(String section) {
        return array(section).deepCopy();
    }

    /** A copy of the user with this login, as the server holds it now; null if none. */
    public synchronized JsonObject user(String login) {
        JsonObject user = findUser(login);
        return user == null ? null : user.deepCopy();
    }

    // ------------------------------------------------------------------------------------------ HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
            if (path.startsWith("/api/")) {
                Map<String, String> params = new LinkedHashMap<>();
                Map<String, byte[]> files = new HashMap<>();
                parseUrlEncoded(exchange.getRequestURI().getRawQuery(), params);
                byte[] body = readAll(exchange.getRequestBody());
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.startsWith("multipart/form-data")) {
                    parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), params, files);
                } else {
                    parseUrlEncoded(new String(body, StandardCharsets.UTF_8), params);
                }
                int[] code = {200};
                JsonObject answer;
                synchronized (this) {
                    answer = api(path.substring(5), params, files, code);
                }
                send(exchange, code[0], "application/json; charset=utf-8",
                        withHost(answer, host).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/ticket/")) {
                boolean valid;
                synchronized (this) {
                    valid = isValidTicket(path.substring(8));
                }
                if (valid) {
                    send(exchange, 200, "application/pdf", PlaceholderFiles.pdf());
                } else {
                    send(exchange, 404, "text/plain", "no ticket".getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.startsWith("/files/")) {
                byte[] upload;
                synchronized (this) {
                    upload = mUploads.get(path);
                }
                if (upload != null) {
                    send(exchange, 200, "application/octet-stream", upload);
                } else if (path.endsWith(".pdf")) {
                    send(exchange, 200, "application/pdf", PlaceholderFiles.pdf());
                } else {
                    send(exchange, 200, "image/png", PlaceholderFiles.png(path));
                }
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseUrlEncoded(String text, Map<String, String> params) throws IOException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params,
                                       Map<String, byte[]> files) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2; // past the boundary and its CRLF
            int next = indexOf(body, delimiter, start);
            if (next < 0) break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            String name = headerValue(headers, "name");
            String filename = headerValue(headers, "filename");
            if (filename != null) {
                params.put(name, filename);
                files.put(name, content);
            } else if (name != null) {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerValue(String headers, String key) {
        int i = headers.indexOf(" " + key + "=\"");
        if (i < 0) i = headers.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int start = i + key.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------------------------------- API

    private JsonObject api(String method, Map<String, String> p, Map<String, byte[]> files, int[] code) {
        mReceived.computeIfAbsent(method, k -> new ArrayList<>()).add(new LinkedHashMap<>(p));
        JsonObject user = null;
        if (!PUBLIC_METHODS.contains(method)) {
            user = findUser(p.get("login"));
            if (user == null || !str(user, "password").equals(p.get("password"))) {
                code[0] = 401;
                return error("Wrong login or password");
            }
        }
        String failure = mFailures.remove(method);
        if (failure != null) return error(failure);
        long userId = user == null ? 0 : num(user, "user_id");
        switch (method) {
            case "login": return login(p);
            case "add_user": return addUser(p);
            case "reset_password": return resetPassword(p);
            case "update_user_profile": return updateUserProfile(user, p);
            case "get_next_expositions": return nextExpositions(user);
            case "get_expositions_data": return expositionsData(user, p);
            case "get_company":
                return list(filter("companies", o -> num(o, "id") == lng(p, "company_id")));
            case "get_exhibitors":
                return list(filter("exhibitors", o -> num(o, "exposition_id") == lng(p, "expo_id")));
            case "get_expo_program":
                return list(filter("programs", o -> num(o, "id") == lng(p, "id")));
            case "get_surveys":
                return list(filter("surveys", o -> num(o, "expo_id") == lng(p, "expo_id")
                        && num(o, "company_id") == lng(p, "company_id")));
            case "get_survey_questions":
                return list(filter("survey_questions", o -> num(o, "survey_id") == lng(p, "survey_id")));
            case "get_code_user_profile": return codeUserProfile(p);
            case "get_manager_meets": {
                String since = p.getOrDefault("date_start", "");
                return list(filter("manager_meets", o -> num(o, "user_id") == userId && changedSince(o, since)));
            }
            case "get_manager_meet_ext":
                return list(filter("manager_meet_ext", o -> num(o, "meet_id") == lng(p, "meet_id")));
            case "set_device_token":
                user.addProperty("device_token", p.get("token"));
                return ok();
            case "add_message":
                keep("support_messages", userId, p, "message");
                return ok();
            case "add_visit":
                keep("visits", userId, p, "card_key", "datecheck", "comp_id", "expo_id", "items");
                return ok();
            case "add_survey_answer":
                keep("survey_answers", userId, p, "company_id", "expo_id", "survey_id", "card_key", "question_id",
                        "answer_values", "answer_value_other", "date", "lang");
                return ok();
            case "add_cart":
                keep("carts", userId, p, p.keySet().stream().filter(k -> !k.equals("login") && !k.equals("password"))
                        .toArray(String[]::new));
                return ok();
            case "upd_fav_company": return updateFavourites("fav_comp", "company_id", userId, p);
            case "upd_fav_program": return updateFavourites("fav_progr", "program_id", userId, p);
            case "add_meet": {
                JsonObject meet = keep("manager_meets", userId, p, "meet_num", "cart_guid");
                meet.addProperty("exposition_id", lng(p, "expo_id"));
                meet.addProperty("company_id", lng(p, "company_id"));
                meet.addProperty("date", now());
                meet.addProperty("status", "0");
                meet.addProperty("other_manager", 0);
                meet.addProperty("trash", 0);
                JsonObject answer = ok();
                answer.addProperty("meet_id", num(meet, "id"));
                return answer;
            }
            case "add_meet_ext": return addMeetExt(userId, p, files);
            case "set_meet_status": {
                JsonObject meet = first("manager_meets", o -> num(o, "id") == lng(p, "meet_id")
                        && num(o, "user_id") == userId);
                if (meet == null) return error("Meeting not found");
                meet.addProperty("status", p.get("status"));
                meet.addProperty("modified", now());
                keep("meet_statuses", userId, p, "meet_id", "status", "message", "datecheck");
                return ok();
            }
            case "del_meet_ext": {
                JsonObject ext = first("manager_meet_ext", o -> num(o, "id") == lng(p, "meet_ext_id"));
                if (ext == null) return error("Entry not found");
                ext.addProperty("trash", 1);
                ext.addProperty("modified", now());
                return ok();
            }
            case "activate_promocode": return activatePromocode(user, p);
            default:
                code[0] = 404;
                return error("Unknown method " + method);
        }
    }

    private JsonObject login(Map<String, String> p) {
        JsonObject user = findUser(p.get("login"));
        if (user == null || !str(user, "password").equals(p.get("password"))) return error("Wrong login or password");
        JsonObject answer = ok();
        for (Map.Entry<String, JsonElement> e : user.entrySet()) {
            if (!e.getKey().equals("password") && !e.getKey().equals("expositions")) {
                answer.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        return answer;
    }

    private JsonObject addUser(Map<String, String> p) {
        String email = p.getOrDefault("email", "").trim();
        if (email.isEmpty()) return error("E-mail is required");
        if (findUser(email) != null) return error("A user with this e-mail already exists");
        JsonObject user = new JsonObject();
        long id = mNextId++;
        user.addProperty("id", id);
        user.addProperty("user_id", id);
        user.addProperty("login", email);
        user.addProperty("password", "pass" + id);
        user.addProperty("email", email);
        for (String key : new String[]{"lastname", "firstname", "secondname", "mobilephone"}) {
            user.addProperty(key, p.getOrDefault(key, ""));
        }
        user.addProperty("cart_guid", "cart-" + id);
        user.add("expositions", new JsonArray());
        array("users").add(user);
        return ok();
    }

    private JsonObject resetPassword(Map<String, String> p) {
        JsonObject user = findUser(p.getOrDefault("email", "").trim());
        if (user == null) return error("No user with this e-mail");
        String password = "reset" + (mNextId++);
        user.addProperty("password", password);
        JsonObject reset = new JsonObject();
        reset.addProperty("login", str(user, "login"));
        reset.addProperty("new_password", password);
        reset.addProperty("created", now());
        array("password_resets").add(reset);
        return ok();
    }

    private JsonObject updateUserProfile(JsonObject user, Map<String, String> p) {
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (!e.getKey().equals("login") && !e.getKey().equals("password")) {
                user.addProperty(e.getKey(), e.getValue());
            }
        }
        return ok();
    }

    private JsonObject nextExpositions(JsonObject user) {
        JsonArray items = new JsonArray();
        for (JsonElement e : array("expositions")) {
            JsonObject expo = e.getAsJsonObject().deepCopy();
            JsonObject reg = registration(user, num(expo, "id"));
            expo.addProperty("visitor_code", reg == null ? "" : str(reg, "visitor_code"));
            expo.addProperty("manager_comp_id", reg == null ? 0 : num(reg, "manager_comp_id"));
            expo.addProperty("is_visitor", reg == null ? 0 : num(reg, "is_visitor"));
            items.add(expo);
        }
        return list(items);
    }

    private JsonObject expositionsData(JsonObject user, Map<String, String> p) {
        Set<Long> expoIds = ids(p.getOrDefault("expo_ids", ""));
        String since = p.getOrDefault("date_start", "");
        long userId = num(user, "user_id");
        Set<Long> companyIds = new HashSet<>();
        for (JsonElement e : array("exhibitors")) {
            if (expoIds.contains(num(e.getAsJsonObject(), "exposition_id"))) {
                companyIds.add(num(e.getAsJsonObject(), "company_id"));
            }
        }
        Set<Long> itemIds = new HashSet<>();
        for (JsonElement e : array("items")) {
            if (expoIds.contains(num(e.getAsJsonObject(), "expo_id"))) itemIds.add(num(e.getAsJsonObject(), "id"));
        }
        JsonObject answer = ok();
        answer.addProperty("SERVER_DT", now());
        for (String type : p.getOrDefault("types", "").split(",")) {
            Predicate<JsonObject> which;
            String section;
            switch (type) {
                case "COMPANY": section = "companies"; which = o -> companyIds.contains(num(o, "id")); break;
                case "EXHIBITORS": section = "exhibitors"; which = byExpo("exposition_id", expoIds); break;
                case "PROGRAMS": section = "programs"; which = byExpo("exposition_id", expoIds); break;
                case "ITEMS": section = "items"; which = byExpo("expo_id", expoIds); break;
                case "ATTACHES": section = "attaches"; which = o -> itemIds.contains(num(o, "item_id")); break;
                case "BROADCASTS": section = "broadcasts"; which = byExpo("exposition_id", expoIds); break;
                case "RUBRICATORS": section = "rubricators"; which = byExpo("exposition_id", expoIds); break;
                case "CHATMSG":
                    section = "chatmsg";
                    which = o -> expoIds.contains(num(o, "expoId"))
                            && (num(o, "toUser") == userId || num(o, "fromUser") == userId);
                    break;
                case "FAV_COMP":
                case "FAV_PROGR":
                    section = type.equals("FAV_COMP") ? "fav_comp" : "fav_progr";
                    which = o -> num(o, "user_id") == userId && expoIds.contains(num(o, "expo_id"));
                    break;
                case "MOBAPPIMAGES":
                    section = "mobappimages";
                    which = o -> num(o, "exposition_id") == 0 || expoIds.contains(num(o, "exposition_id"));
                    break;
                case "NEWS": section = "news"; which = byExpo("exposition_id", expoIds); break;
                case "SPEAKERS": section = "speakers"; which = byExpo("exposition_id", expoIds); break;
                case "EXPO_GALLERY": section = "expo_gallery"; which = byExpo("expo_id", expoIds); break;
                case "COMP_GALLERY": section = "comp_gallery"; which = o -> companyIds.contains(num(o, "comp_id")); break;
                case "VISITORS": section = "visitors"; which = byExpo("exposition_id", expoIds); break;
                case "DIRECTORY": section = "directory"; which = o -> true; break;
                case "FAQ": section = "faq"; which = o -> true; break;
                case "COMP_CONTACTS":
                    section = "comp_contacts";
                    which = o -> companyIds.contains(num(o, "company_id"));
                    break;
                default: continue;
            }
            JsonObject part = new JsonObject();
            JsonArray items = filter(section, which.and(o -> changedSince(o, since)));
            part.addProperty("RECORDCOUNT", items.size());
            part.add("RECORDITEMS", items);
            answer.add(type, part);
        }
        return answer;
    }

    private JsonObject codeUserProfile(Map<String, String> p) {
        JsonObject profile = first("code_user_profiles", o -> num(o, "expo_id") == lng(p, "expo_id")
                && str(o, "code").equals(p.get("code")));
        if (profile == null) return error("Code not found");
        JsonObject answer = ok();
        answer.add("FIELDNAMES", profile.get("FIELDNAMES").deepCopy());
        answer.add("RECORDITEMS", profile.get("RECORDITEMS").deepCopy());
        return answer;
    }

    private JsonObject updateFavourites(String section, String idKey, long userId, Map<String, String> p) {
        long expoId = lng(p, "expo_id");
        JsonArray all = array(section);
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject o = all.get(i).getAsJsonObject();
            if (num(o, "user_id") == userId && num(o, "expo_id") == expoId) all.remove(i);
        }
        for (Long id : ids(p.getOrDefault("ids", ""))) {
            JsonObject fav = new JsonObject();
            fav.addProperty("id", mNextId++);
            fav.addProperty("user_id", userId);
            fav.addProperty("expo_id", expoId);
            fav.addProperty(idKey, id);
            fav.addProperty("trash", 0);
            fav.addProperty("modified", now());
            all.add(fav);
        }
        return ok();
    }

    private JsonObject addMeetExt(long userId, Map<String, String> p, Map<String, byte[]> files) {
        JsonObject meet = first("manager_meets", o -> num(o, "id") == lng(p, "meet_id") && num(o, "user_id") == userId);
        if (meet == null) return error("Meeting not found");
        JsonObject ext = keep("manager_meet_ext", userId, p, "msg", "datecheck");
        ext.addProperty("meet_id", lng(p, "meet_id"));
        ext.addProperty("type", lng(p, "type"));
        ext.addProperty("author_id", userId);
        ext.addProperty("trash", 0);
        String path = "";
        if (files.containsKey("file")) {
            String file = "/files/meet/" + num(ext, "id") + "-" + p.get("file");
            mUploads.put(file, files.get("file"));
            path = "{HOST}" + file;
        }
        ext.addProperty("filepath", path);
        meet.addProperty("modified", now());
        JsonObject answer = ok();
        answer.addProperty("meet_ext_id", num(ext, "id"));
        answer.addProperty("file", path);
        return answer;
    }

    private JsonObject activatePromocode(JsonObject user, Map<String, String> p) {
        JsonObject promo = first("promo_codes", o -> str(o, "code").equalsIgnoreCase(p.getOrDefault("code", "").trim()));
        if (promo == null) return error("Unknown promo code");
        long expoId = num(promo, "expo_id");
        JsonObject reg = registration(user, expoId);
        if (reg == null) {
            reg = new JsonObject();
            reg.addProperty("id", expoId);
            reg.addProperty("manager_comp_id", 0);
            user.getAsJsonArray("expositions").add(reg);
        }
        reg.addProperty("is_visitor", 1);
        reg.addProperty("visitor_code", str(promo, "visitor_code"));
        JsonObject answer = ok();
        answer.addProperty("expo_id", expoId);
        return answer;
    }

    private boolean isValidTicket(String name) {
        String[] parts = name.split("-");
        if (parts.length != 3) return false;
        for (JsonElement u : array("users")) {
            JsonObject reg = registration(u.getAsJsonObject(), Long.parseLong(parts[1]));
            if (reg != null && str(reg, "visitor_code").equals(parts[0])) {
                return md5(parts[0] + "sync").substring(1, 5).equals(parts[2]);
            }
        }
        return false;
    }

    // --------------------------------------------------------------------------------------- helpers

    private JsonArray array(String section) {
        if (!mData.has(section)) mData.add(section, new JsonArray());
        return mData.getAsJsonArray(section);
    }

    private JsonArray filter(String section, Predicate<JsonObject> which) {
        JsonArray out = new JsonArray();
        for (JsonElement e : array(section)) {
            if (which.test(e.getAsJsonObject())) out.add(e.deepCopy());
        }
        return out;
    }

    private JsonObject first(String section, Predicate<JsonObject> which) {
        for (JsonElement e : array(section)) {
            if (which.test(e.getAsJsonObject())) return e.getAsJsonObject();
        }
        return null;
    }

    /** Stores the given fields of a call as a new record of a section, with new id, user and time. */
    private JsonObject keep(String section, long userId, Map<String, String> p, String... keys) {
        JsonObject o = new JsonObject();
        o.addProperty("id", mNextId++);
        o.addProperty("user_id", userId);
        for (String key : keys) {
            o.addProperty(key, p.get(key));
        }
        o.addProperty("created", now());
        o.addProperty("modified", now());
        array(section).add(o);
        return o;
    }

    private JsonObject findUser(String login) {
        if (login == null) return null;
        for (JsonElement e : array("users")) {
            if (str(e.getAsJsonObject(), "login").equalsIgnoreCase(login.trim())) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject registration(JsonObject user, long expoId) {
        if (user == null || !user.has("expositions")) return null;
        for (JsonElement e : user.getAsJsonArray("expositions")) {
            if (num(e.getAsJsonObject(), "id") == expoId) return e.getAsJsonObject();
        }
        return null;
    }

    private static Predicate<JsonObject> byExpo(String key, Set<Long> expoIds) {
        return o -> expoIds.contains(num(o, key));
    }

    private static boolean changedSince(JsonObject o, String since) {
        return since == null || since.isEmpty() || str(o, "modified").compareTo(since) > 0;
    }

    private static Set<Long> ids(String csv) {
        Set<Long> ids = new java.util.LinkedHashSet<>();
        for (String s : csv.split(",")) {
            if (!s.trim().isEmpty()) ids.add(Long.parseLong(s.trim()));
        }
        return ids;
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("RES", "OK");
        o.addProperty("MESSAGE", "");
        return o;
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("RES", "ERROR");
        o.addProperty("MESSAGE", message);
        return o;
    }

    private static JsonObject list(JsonArray items) {
        JsonObject o = ok();
        o.addProperty("RECORDCOUNT", items.size());
        o.add("RECORDITEMS", items);
        return o;
    }

    private static long num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return 0;
        try {
            return e.getAsLong();
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static long lng(Map<String, String> p, String key) {
        try {
            return Long.parseLong(p.getOrDefault(key, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonElement withHost(JsonElement e, String host) {
        if (e.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                out.add(entry.getKey(), withHost(entry.getValue(), host));
            }
            return out;
        }
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement item : e.getAsJsonArray()) out.add(withHost(item, host));
            return out;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().contains("{HOST}")) {
            return new JsonPrimitive(e.getAsString().replace("{HOST}", host));
        }
        return e;
    }
}
