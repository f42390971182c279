package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.IsoFields;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the app's two backend servers, on 127.0.0.1: the web service under /vector/
 * (Config.WEB_SERVICE_URL: logins, profile, batch changes and sync, photos, messages, masquerade
 * ...) and the personal recruiting service under /pr (Config.PR_WEB_SERVICE_URL). Its data lives
 * in memory, loaded from a seed file (default stubs/server/seed.json), and every answer is worked
 * out from that data and from what the app sends. Answers are JSON: the entity, an array of
 * entities, or {"error": "..."} with a status other than 200.
 *
 * <p>Start from the project root, with no build: {@code java -cp <gson jar>
 * stubs/server/BackendServer.java [port] [seed path]}; once compiled: {@code java -cp
 * target/classes:<gson jar> server.BackendServer}; in a test: {@code BackendServer.start(8089,
 * "stubs/server/seed.json")} and {@code stop()}.
 */
public final class BackendServer {

    public static final int DEFAULT_PORT = 8089;
    public static final String DEFAULT_SEED = "stubs/server/seed.json";
    private static final String KEEPER_NAME = "BackendServer-keeper-";
    private static final String INACTIVE_MESSAGE = "Your account is not active. Please contact your manager.";

    /** An answer with a status other than 200 and the body {"error": message}. */
    static final class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** A stored entity: its type, JSON, server time of the last change and the profile that created it. */
    static final class Row {
        final String type;
        JsonObject data;
        long changed;
        String createdBy;

        Row(String type, JsonObject data, String createdBy) {
            this.type = type;
            this.data = data;
            this.createdBy = createdBy;
        }
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final Thread keeper;
    private final DataStore store;
    private final int port;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private boolean log;

    private BackendServer(int port, String seedPath) throws IOException {
        store = new DataStore(seedPath);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.port = http.getAddress().getPort();
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "BackendServer-" + this.port);
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
        // Waits until interrupted, then stops the server. Found by its name, it lets a copy of this
        // class from another class loader (each test sandbox loads its own) stop this server.
        keeper = new Thread(() -> {
            try {
                new CountDownLatch(1).await();
            } catch (InterruptedException e) {
                http.stop(0);
                executor.shutdownNow();
            }
        }, KEEPER_NAME + this.port);
        keeper.setDaemon(true);
        keeper.start();
    }

    /**
     * Starts a server with fresh data from the seed. A server of this class already on the port,
     * in this JVM, is stopped first, so each call starts clean.
     */
    public static synchronized BackendServer start(int port, String seedPath) throws IOException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals(KEEPER_NAME + port)) {
                stopKeeper(thread);
            }
        }
        return new BackendServer(port, seedPath);
    }

    public void stop() {
        stopKeeper(keeper);
    }

    private static void stopKeeper(Thread keeper) {
        keeper.interrupt();
        try {
            keeper.join(5000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public int getPort() {
        return port;
    }

    /** Sets the app versions that public/1.0/mobileVersion.json answers, as a new release would. */
    public void setMobileVersion(String current, String next, String older, String oldest) {
        JsonObject version = new JsonObject();
        version.addProperty("currentAndroidVersion", current);
        version.addProperty("nextAndroidVersion", next);
        version.addProperty("olderAndroidVersion", older);
        version.addProperty("oldestAndroidVersion", oldest);
        version.addProperty("deleted", false);
        synchronized (store) {
            store.settings.add("mobileVersion", version);
        }
    }

    /** The push registration id that the user's device sent (profile/setdeviceid), or null. */
    public String deviceId(String profileId) {
        synchronized (store) {
            return str(store.accounts.get(profileId), "deviceId");
        }
    }

    /** The contacts that the recruiting service accepted, their fields decoded, oldest first. */
    public List<JsonObject> recruitSubmissions() {
        synchronized (store) {
            return new ArrayList<>(store.recruitSubmissions);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        String seed = args.length > 1 ? args[1] : DEFAULT_SEED;
        try {
            start(port, seed).log = true;
        } catch (BindException e) {
            System.err.println("Port " + port + " is in use.");
            System.exit(1);
        }
        System.out.println("Backend server on http://127.0.0.1:" + port + "/vector/ and /pr, seed " + seed);
    }

    // ========== HTTP ========== //

    /** One request: its path under /vector/ or /pr, body and the user of its token. */
    private final class Request {
        final String path;
        final byte[] body;
        final String token;
        final String[] groups;

        Request(HttpExchange exchange, String path) throws IOException {
            this.path = path;
            body = exchange.getRequestBody().readAllBytes();
            token = exchange.getRequestHeaders().getFirst("token");
            groups = new String[4];
        }

        /** Whether the path matches; the groups are then the decoded path parts. */
        boolean is(String regex) {
            Matcher matcher = Pattern.compile(regex).matcher(path);
            if (!matcher.matches()) {
                return false;
            }
            for (int i = 1; i <= matcher.groupCount(); i++) {
                groups[i] = URLDecoder.decode(matcher.group(i), StandardCharsets.UTF_8);
            }
            return true;
        }

        JsonObject json() {
            try {
                JsonElement json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (json.isJsonObject()) {
                    return json.getAsJsonObject();
                }
            } catch (JsonParseException e) {
                // answered below
            }
            throw new HttpError(400, "The request body must be a JSON object.");
        }

        /** The token's profile: 403 without a known token, 488 when the user is not active. */
        Row user() {
            String profileId = token == null ? null : store.tokens.get(token);
            Row profile = store.profile(profileId);
            if (profile == null) {
                throw new HttpError(403, "Access denied.");
            }
            if (!isTrue(profile.data, "active")) {
                throw new HttpError(488, INACTIVE_MESSAGE);
            }
            return profile;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] body;
        String contentType = "application/json; charset=UTF-8";
        String path = exchange.getRequestURI().getRawPath();
        try {
            boolean vector = path.startsWith("/vector/");
            if (!vector && !path.startsWith("/pr/")) {
                throw new HttpError(404, "Not found.");
            }
            Request request = new Request(exchange, path.substring(vector ? "/vector/".length() : "/pr/".length()));
            Object answer;
            synchronized (store) {
                answer = vector ? vector(request) : recruiting(request);
            }
            if (answer instanceof byte[]) {
                body = (byte[]) answer;
                contentType = "image/jpeg";
            } else {
                body = gson.toJson((JsonElement) answer).getBytes(StandardCharsets.UTF_8);
            }
        } catch (HttpError e) {
            status = e.status;
            body = error(e.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            body = error("Bad request: " + e);
        }
        if (log) {
            System.out.println(exchange.getRequestMethod() + " " + path + " -> " + status);
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error.toString().getBytes(StandardCharsets.UTF_8);
    }

    // ========== Web service (/vector/) ========== //

    private Object vector(Request request) {
        if (request.is("public/1\\.0/login\\.json")) {
            return repLogin(request.json());
        } else if (request.is("public/1\\.0/traineeFirstLogin\\.json")) {
            return traineeFirstLogin(request.json());
        } else if (request.is("public/1\\.0/traineeLogin\\.json")) {
            return traineeLogin(request.json());
        } else if (request.is("public/1\\.0/mobileVersion\\.json")) {
            return store.settings.get("mobileVersion");
        } else if (request.is("photos/([^/]+)")) {
            byte[] photo = store.photos.get(request.groups[1]);
            if (photo == null) {
                throw new HttpError(404, "No such photo.");
            }
            return photo;
        }
        Row user = request.user();
        String userId = str(user.data, "id");
        if (request.is("public/1\\.0/setTraineePassword\\.json")) {
            String password = str(request.json(), "password");
            if (password == null || !password.matches("(?=.*[A-Za-z])(?=.*\\d).{6,11}")) {
                throw new HttpError(400, "The password must be 6 to 11 characters long and contain letters and numbers.");
            }
            store.account(userId).addProperty("password", password);
            return user.data;
        } else if (request.is("api/1\\.0/profile\\.json")) {
            return user.data;
        } else if (request.is("api/1\\.0/batchProcess\\.json")) {
            return store.applyBatch(request.json(), userId);
        } else if (request.is("api/1\\.0/startSyncFixedEntitySize(?:FromDate)?/(\\d*)\\.json")) {
            int pageSize = Math.max(1, store.settings.get("syncPageSize").getAsInt());
            return DataStore.syncPage(store.startSync(request.token, user, request.groups[1], pageSize), 0);
        } else if (request.is("api/1\\.0/getSyncPage/(\\d+)\\.json")) {
            DataStore.SyncSession session = store.syncSessions.get(request.token);
            int page = Integer.parseInt(request.groups[1]);
            if (session == null || page >= session.pages.size()) {
                throw new HttpError(400, "No such sync page.");
            }
            return DataStore.syncPage(session, page);
        } else if (request.is("api/1\\.0/syncComplete\\.json")) {
            store.syncSessions.remove(request.token);
            return new JsonObject();
        } else if (request.is("api/1\\.0/uploadProfilePhoto\\.json")) {
            if (request.body.length == 0) {
                throw new HttpError(400, "No image was sent.");
            }
            String name = userId + "-" + store.tick() + ".jpg";
            store.photos.put(name, request.body);
            String url = "http://localhost:" + port + "/vector/photos/" + name;
            user.data.addProperty("photoS3Uri", url);
            store.touch(user);
            JsonObject answer = new JsonObject();
            answer.addProperty("url", url);
            return answer;
        } else if (request.is("api/1\\.0/profile/emails\\.json")) {
            return ownedBy("EmailAddress", userId);
        } else if (request.is("api/1\\.0/profile/phoneNumbers\\.json")) {
            return ownedBy("PhoneNumber", userId);
        } else if (request.is("api/1\\.0/office\\.json")) {
            Row office = store.get("Office", str(user.data, "officeId"));
            if (office == null) {
                throw new HttpError(404, "You are not in an office.");
            }
            return office.data;
        } else if (request.is("api/1\\.0/saleslevelcommissionsByFilter\\.json")) {
            return salesLevelCommissions(request.json());
        } else if (request.is("api/1\\.0/averageperfmetrics\\.json")) {
            return averagePerformance(user);
        } else if (request.is("api/1\\.0/message\\.json")) {
            JsonObject message = request.json();
            if (str(message, "dateTime") == null) {
                message.addProperty("dateTime", String.valueOf(System.currentTimeMillis()));
            }
            if (str(message, "profileId") == null) {
                message.addProperty("profileId", userId);
            }
            return store.put("Message", message, userId).data;
        } else if (request.is("api/1\\.0/searchzipcode/([^/]*)\\.json")) {
            return searchZipCodes(request.groups[1]);
        } else if (request.is("api/1\\.0/demo/([^/]+)/([^/]+)\\.json")) {
            JsonArray demos = new JsonArray();
            for (Row demo : store.rows("Demo")) {
                if (!isTrue(demo.data, "deleted") && request.groups[1].equals(str(demo.data, "profileId"))
                        && request.groups[2].equals(str(demo.data, "week"))) {
                    demos.add(demo.data);
                }
            }
            return demos;
        } else if (request.is("api/1\\.0/importinactiveprofile/([^/]+)\\.json")) {
            JsonArray reps = new JsonArray();
            String name = request.groups[1].trim().toLowerCase(Locale.US);
            for (Row profile : store.rows("Profile")) {
                if (!isTrue(profile.data, "active") && fullName(profile).toLowerCase(Locale.US).contains(name)) {
                    reps.add(importRep(profile));
                }
            }
            return reps;
        } else if (request.is("api/1\\.0/profile/setactive/([^/]+)/([^/]+)/([^/]+)\\.json")) {
            return activateRep(user, request.groups[1], request.groups[2], request.groups[3]);
        } else if (request.is("api/1\\.0/profile/setdeviceid/([^/]+)\\.json")) {
            store.account(userId).addProperty("deviceId", request.groups[1]);
            return user.data;
        } else if (request.is("api/1\\.0/profile/completeprofilesetup\\.json")) {
            store.account(userId).addProperty("completedProfileSetup", true);
            return user.data;
        } else if (request.is("api/1\\.0/profile/completeinitialnamesList\\.json")) {
            store.account(userId).addProperty("completedInitialNamesList", true);
            return user.data;
        } else if (request.is("api/1\\.0/masquerade/profile/queryNumber/([^/]+)\\.json")) {
            requireAdmin(user);
            JsonArray profiles = new JsonArray();
            String query = request.groups[1].trim().toUpperCase(Locale.US);
            for (Row profile : store.rows("Profile")) {
                if (!"ROLE_ADMIN".equals(str(profile.data, "role"))
                        && (contains(str(profile.data, "repNumber"), query) || contains(str(profile.data, "recruitID"), query))) {
                    profiles.add(profile.data);
                }
            }
            return profiles;
        } else if (request.is("api/1\\.0/masquerade/profile/([^/]+)/token\\.json")) {
            requireAdmin(user);
            Row profile = store.profile(request.groups[1]);
            if (profile == null) {
                throw new HttpError(404, "Can't find that user.");
            }
            return loginResponse(profile);
        }
        throw new HttpError(404, "Not found.");
    }

    private JsonObject repLogin(JsonObject login) {
        String repNumber = str(login, "repNumber");
        String password = str(login, "password");
        if (repNumber == null || password == null) {
            throw new HttpError(400, "Please enter your rep number and password.");
        }
        Row profile = findProfile("repNumber", repNumber);
        if (profile == null || !password.equals(str(store.accounts.get(str(profile.data, "id")), "password"))) {
            throw new HttpError(401, "The rep number or password is incorrect.");
        }
        return loginResponse(checkCanLogIn(profile));
    }

    private JsonObject traineeFirstLogin(JsonObject login) {
        Row profile = findProfile("recruitID", str(login, "recruitID"));
        if (profile == null || !startsLastName(profile, str(login, "name"))) {
            throw new HttpError(401, "The ID # or the first three letters of your last name are incorrect.");
        }
        if (!isTrue(profile.data, "firstLogin")) {
            throw new HttpError(465, "You have already logged in once. Please log in with your ID # and password.");
        }
        checkCanLogIn(profile);
        profile.data.addProperty("firstLogin", false);
        store.touch(profile);
        return loginResponse(profile);
    }

    private JsonObject traineeLogin(JsonObject login) {
        String password = str(login, "password");
        Row profile = findProfile("recruitID", str(login, "recruitID"));
        if (profile == null || password == null
                || !password.equals(str(store.accounts.get(str(profile.data, "id")), "password"))) {
            throw new HttpError(401, "The ID # or password is incorrect.");
        }
        return loginResponse(checkCanLogIn(profile));
    }

    private Row findProfile(String field, String value) {
        for (Row profile : store.rows("Profile")) {
            if (value != null && value.equalsIgnoreCase(str(profile.data, field)) && !isTrue(profile.data, "deleted")) {
                return profile;
            }
        }
        return null;
    }

    private Row checkCanLogIn(Row profile) {
        if (!isTrue(profile.data, "active")) {
            throw new HttpError(488, INACTIVE_MESSAGE);
        }
        if (isTrue(profile.data, "loginBlocked")) {
            throw new HttpError(489, "Your access to Aeva has been turned off. Please talk to your manager.");
        }
        return profile;
    }

    private JsonObject loginResponse(Row profile) {
        JsonObject account = store.accounts.get(str(profile.data, "id"));
        JsonObject response = new JsonObject();
        response.addProperty("token", store.issueToken(str(profile.data, "id")));
        response.addProperty("role", str(profile.data, "role"));
        response.addProperty("completedProfileSetup", account != null && isTrue(account, "completedProfileSetup"));
        response.addProperty("completedInitialNamesList", account != null && isTrue(account, "completedInitialNamesList"));
        return response;
    }

    private static void requireAdmin(Row user) {
        if (!"ROLE_ADMIN".equals(str(user.data, "role"))) {
            throw new HttpError(403, "Only an administrator can do that.");
        }
    }

    /** The profile's own e-mail addresses or phone numbers: the rows it owns. */
    private JsonArray ownedBy(String type, String profileId) {
        JsonArray rows = new JsonArray();
        for (Row row : store.rows(type)) {
            if (profileId.equals(str(row.data, "ownerId")) && !isTrue(row.data, "deleted")) {
                rows.add(row.data);
            }
        }
        return rows;
    }

    /** The first row that has every text field of the filter, e.g. titleCode and country. */
    private JsonObject salesLevelCommissions(JsonObject filter) {
        for (Row row : store.rows("SalesLevelCommissions")) {
            boolean matches = true;
            for (Map.Entry<String, JsonElement> field : filter.entrySet()) {
                JsonElement value = field.getValue();
                if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()
                        && !value.getAsString().equalsIgnoreCase(str(row.data, field.getKey()))) {
                    matches = false;
                }
            }
            if (matches) {
                return row.data;
            }
        }
        throw new HttpError(404, "No sales level matches.");
    }

    /**
     * From the demos that took place and the calls stored: CPO per demo and calls per demo of the
     * user, CPO per demo of the whole office; the seed's defaults while there is nothing to count.
     */
    private JsonObject averagePerformance(Row user) {
        JsonObject defaults = store.settings.getAsJsonObject("averagePerformanceMetricDefaults");
        Set<String> self = new HashSet<>();
        self.add(str(user.data, "id"));
        String officeId = str(user.data, "officeId");
        Set<String> office = new HashSet<>(self);
        for (Row profile : store.rows("Profile")) {
            if (officeId != null && officeId.equals(str(profile.data, "officeId"))) {
                office.add(str(profile.data, "id"));
            }
        }
        long[] own = demoTotals(self);
        long[] all = demoTotals(office);
        long calls = 0;
        for (Row call : store.rows("Call")) {
            if (!isTrue(call.data, "deleted") && DataStore.belongsTo(call, self)) {
                calls++;
            }
        }
        JsonObject metric = new JsonObject();
        metric.addProperty("cpoPerDemo", own[0] > 0 ? Math.round((double) own[1] / own[0])
                : defaults.get("cpoPerDemo").getAsLong());
        metric.addProperty("demoPerCall", own[0] > 0 && calls > 0 ? Math.round((double) calls / own[0])
                : defaults.get("demoPerCall").getAsLong());
        metric.addProperty("managersCpoPerDemo", all[0] > 0 ? Math.round((double) all[1] / all[0])
                : defaults.get("managersCpoPerDemo").getAsLong());
        return metric;
    }

    /** Number of demos that took place and their reported CPO in total. */
    private long[] demoTotals(Set<String> profileIds) {
        long[] totals = new long[2];
        for (Row demo : store.rows("Demo")) {
            if (!isTrue(demo.data, "deleted") && isTrue(demo.data, "occured") && DataStore.belongsTo(demo, profileIds)) {
                totals[0]++;
                JsonElement cpo = demo.data.get("reportedCPO");
                totals[1] += cpo != null && cpo.isJsonPrimitive() ? cpo.getAsLong() : 0;
            }
        }
        return totals;
    }

    /** Zip (postal) codes starting with the text, spaces and case ignored, at most 20. */
    private JsonArray searchZipCodes(String text) {
        String prefix = text.replace(" ", "").toUpperCase(Locale.US);
        JsonArray zipCodes = new JsonArray();
        for (Row zip : store.rows("ZipCode")) {
            String code = str(zip.data, "zipCode");
            if (zipCodes.size() < 20 && code != null && !isTrue(zip.data, "deleted")
                    && code.replace(" ", "").toUpperCase(Locale.US).startsWith(prefix)) {
                zipCodes.add(zip.data);
            }
        }
        return zipCodes;
    }

    /** An ImportRepEntity: the profile with its "emails" and "phones". */
    private JsonObject importRep(Row profile) {
        JsonObject rep = profile.data.deepCopy();
        rep.add("emails", ownedBy("EmailAddress", str(profile.data, "id")));
        rep.add("phones", ownedBy("PhoneNumber", str(profile.data, "id")));
        return rep;
    }

    /**
     * Makes the inactive profile of that rep number (or, when it is "null", recruit ID) active again
     * in the office of the caller, checking the name it was found by.
     */
    private JsonObject activateRep(Row user, String name, String repNumber, String recruitId) {
        Row profile = "null".equals(repNumber) ? findProfile("recruitID", recruitId) : findProfile("repNumber", repNumber);
        if (profile == null || isTrue(profile.data, "active")
                || !fullName(profile).toLowerCase(Locale.US).contains(name.trim().toLowerCase(Locale.US))) {
            throw new HttpError(404, "No inactive rep matches.");
        }
        profile.data.addProperty("active", true);
        for (String field : new String[] {"officeId", "officeNumber", "officeName", "companyNumber"}) {
            if (user.data.has(field)) {
                profile.data.add(field, user.data.get(field));
            }
        }
        store.touch(profile);
        return importRep(profile);
    }

    private static String fullName(Row profile) {
        String name = str(profile.data, "name");
        String lastName = str(profile.data, "lastName");
        return (name == null ? "" : name) + " " + (lastName == null ? "" : lastName);
    }

    /** Whether the letters are the first three of the last name (all of a shorter one), any case. */
    private static boolean startsLastName(Row profile, String letters) {
        String lastName = str(profile.data, "lastName");
        return lastName != null && letters != null && letters.length() == Math.min(3, lastName.length())
                && lastName.toLowerCase(Locale.US).startsWith(letters.toLowerCase(Locale.US));
    }

    private static boolean contains(String value, String query) {
        return value != null && value.toUpperCase(Locale.US).contains(query);
    }

    // ========== Personal recruiting service (/pr) ========== //

    private JsonObject recruiting(Request request) {
        JsonObject data = request.json().getAsJsonObject("personalRecruitData");
        if (data == null) {
            throw new HttpError(400, "personalRecruitData is missing.");
        }
        String recruitId = decode(str(data, "recruitId"));
        String letters = decode(str(data, "firstThreeLettersOfLastName"));
        Row recruit = findProfile("recruitID", recruitId);
        boolean known = recruit != null && startsLastName(recruit, letters);
        JsonObject answer = new JsonObject();
        answer.addProperty("errorId", known ? "-1" : "1");
        answer.addProperty("errorDescription", known ? "" : "We can't find a recruit with that ID # and last name.");
        if (request.is("rest/pr/v1\\.1/getRecruit\\.rest")) {
            JsonObject settings = store.settings.getAsJsonObject("recruiting");
            for (String field : new String[] {"canSendEmails", "emailSubject", "emailText", "relationshipData"}) {
                answer.add(field, known ? settings.get(field) : null);
            }
            answer.addProperty("recruitId", recruitId);
            answer.addProperty("firstThreeLettersOfLastName", letters);
            answer.addProperty("os", decode(str(data, "os")));
            answer.addProperty("officeId", recruit == null ? null : str(recruit.data, "officeId"));
        } else if (request.is("rest/pr/v1\\.1/processData\\.rest")) {
            JsonArray contactsWithErrors = new JsonArray();
            JsonElement recruits = data.get("personalRecruits");
            if (known && recruits != null && recruits.isJsonArray()) {
                for (JsonElement element : recruits.getAsJsonArray()) {
                    JsonObject contact = new JsonObject();
                    for (Map.Entry<String, JsonElement> field : element.getAsJsonObject().entrySet()) {
                        contact.addProperty(field.getKey(), decode(field.getValue().getAsString()));
                    }
                    // A contact needs a North American phone number (NXX NXX XXXX) or an e-mail.
                    if (!isPhone(contact, "phone1") && !isPhone(contact, "phone2") && isBlank(contact, "emailAddress")) {
                        contactsWithErrors.add(str(contact, "record"));
                    } else {
                        contact.addProperty("recruitId", recruitId);
                        store.recruitSubmissions.add(contact);
                    }
                }
            }
            answer.add("contactsWithErrors", contactsWithErrors);
        } else {
            throw new HttpError(404, "Not found.");
        }
        JsonObject response = new JsonObject();
        response.add("personalRecruitData", answer);
        return response;
    }

    private static String decode(String base64) {
        if (base64 == null) {
            return null;
        }
        try {
            return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new HttpError(400, "The fields must be Base64-encoded.");
        }
    }

    private static boolean isPhone(JsonObject object, String field) {
        String value = str(object, field);
        return value != null && value.matches("[2-9]\\d\\d[2-9]\\d{6}");
    }

    private static boolean isBlank(JsonObject object, String field) {
        String value = str(object, field);
        return value == null || value.trim().isEmpty();
    }

    static String str(JsonObject object, String name) {
        JsonElement value = object == null ? null : object.get(name);
        return value == null || !value.isJsonPrimitive() ? null : value.getAsString();
    }

    /** True for true, a non-zero number or the text "true". */
    static boolean isTrue(JsonObject object, String name) {
        JsonElement value = object.get(name);
        if (value == null || !value.isJsonPrimitive()) {
            return false;
        }
        JsonPrimitive primitive = value.getAsJsonPrimitive();
        return primitive.isNumber() ? primitive.getAsDouble() != 0 : "true".equalsIgnoreCase(primitive.getAsString());
    }

    /**
     * The replacement backend's data, all in memory: generic tables (entity type name, the simple
     * class name of the app's entity, to rows keyed by "id"), each row a JSON object shaped as that
     * entity with the server time of its last change and the profile that created it. Also the
     * accounts (passwords and setup flags, never synced), login tokens, sync sessions and uploaded
     * photos. Not thread-safe: the server calls it under one lock.
     */
    private static final class DataStore {

        /** Types every user gets in full on sync. */
        static final Set<String> REFERENCE_TYPES = new HashSet<>(Arrays.asList("Week", "CurrentWeek",
                "SalesLevelCommissions", "Product", "ProductPricing", "MessageTemplate", "QualifyAges",
                "QualifyIncomes", "QualifyLocations", "Occupation", "ZipCode"));

        /** Types whose rows a rep's activity reports count, and those that his lead report counts. */
        static final Set<String> ACTIVITY_TYPES = new HashSet<>(Arrays.asList("Call", "Demo", "RepDailyDemoGoal",
                "CollatedPdiActivityReport"));
        static final Set<String> LEAD_TYPES = new HashSet<>(Arrays.asList("Lead", "LeadSource"));
        /** The counts of a CollatedActivityReport that are split by the star ranking of the lead. */
        static final List<String> STARRED_COUNTS = Arrays.asList("calls", "reached", "scheduled", "demosScheduled",
                "demosCompleted", "sales", "cpoReported", "leads");
        /** The counts of a CollatedRepLeadsReport, in the order collateLeads keeps them. */
        static final List<String> LEADS_REPORT_COUNTS = Arrays.asList("leadSources", "leadToProcess",
                "qualified5StarLeads", "qualified4StarLeads", "qualified3StarLeads", "unknownLeads", "juiced",
                "bestToCallFirst");
        /**
         * The counts that a report also keeps as PDI figures (pdiDemosScheduled ...): the same
         * count, where a manager's CollatedPdiActivityReport of the day gives none instead.
         */
        static final List<String> PDI_COUNTS = Arrays.asList("demosScheduled", "demosCompleted", "sales", "cpoReported",
                "leads", "goal", "demosCancelled");
        /** Every count of a CollatedActivityReport that the server works out. */
        static final List<String> REPORT_COUNTS = new ArrayList<>(Arrays.asList("demosRemaining", "demosCancelled", "goal"));

        static {
            for (String field : PDI_COUNTS) {
                REPORT_COUNTS.add(pdi(field));
            }
            for (String field : STARRED_COUNTS) {
                REPORT_COUNTS.add(field);
                for (int stars = 1; stars <= 5; stars++) {
                    REPORT_COUNTS.add(field + stars + "Star");
                }
            }
        }

        /** A started sync: its pages of [type, entity] pairs, fixed when it started. */
        static final class SyncSession {
            final String startTimestamp;
            final long endTimestamp;
            final List<List<Object[]>> pages = new ArrayList<>();

            SyncSession(String startTimestamp, long endTimestamp) {
                this.startTimestamp = startTimestamp;
                this.endTimestamp = endTimestamp;
            }
        }

        private final Map<String, LinkedHashMap<String, Row>> tables = new LinkedHashMap<>();
        /** Profile id -> account: password, completedProfileSetup, completedInitialNamesList, deviceId. */
        final Map<String, JsonObject> accounts = new HashMap<>();
        /** Token -> profile id. */
        final Map<String, String> tokens = new HashMap<>();
        final Map<String, SyncSession> syncSessions = new HashMap<>();
        final Map<String, byte[]> photos = new HashMap<>();
        /** Seed sections that are settings rather than rows: mobileVersion, recruiting ... */
        final JsonObject settings;
        final List<JsonObject> recruitSubmissions = new ArrayList<>();
        private long clock;

        DataStore(String seedPath) throws IOException {
            JsonObject seed;
            try (Reader reader = Files.newBufferedReader(Paths.get(seedPath), StandardCharsets.UTF_8)) {
                seed = JsonParser.parseReader(reader).getAsJsonObject();
            }
            settings = seed.getAsJsonObject("settings");
            for (Map.Entry<String, JsonElement> table : seed.getAsJsonObject("tables").entrySet()) {
                for (JsonElement row : table.getValue().getAsJsonArray()) {
                    put(table.getKey(), row.getAsJsonObject(), null);
                }
            }
            for (JsonElement account : seed.getAsJsonArray("accounts")) {
                accounts.put(str(account.getAsJsonObject(), "profileId"), account.getAsJsonObject());
            }
            addWeeks(settings.get("weeksBefore").getAsInt(), settings.get("weeksAfter").getAsInt());
        }

        JsonObject account(String profileId) {
            return accounts.computeIfAbsent(profileId, k -> new JsonObject());
        }

        /** Server time of a change: epoch millis, strictly increasing. */
        long tick() {
            clock = Math.max(System.currentTimeMillis(), clock + 1);
            return clock;
        }

        Collection<Row> rows(String type) {
            LinkedHashMap<String, Row> table = tables.get(type);
            return table == null ? new ArrayList<Row>() : table.values();
        }

        Row get(String type, String id) {
            LinkedHashMap<String, Row> table = tables.get(type);
            return table == null || id == null ? null : table.get(id);
        }

        /** Stores the object as the row of its id (a new id if it has none), replacing an older one. */
        Row put(String type, JsonObject object, String createdBy) {
            JsonObject data = object.deepCopy();
            data.remove("_id");
            if (str(data, "id") == null) {
                data.addProperty("id", UUID.randomUUID().toString());
            }
            Row sender = "Message".equals(type) ? profile(str(data, "profileId")) : null;
            if (sender != null && str(data, "fromProfileName") == null) {
                // The receiver may not have the sender's profile: a message names its sender.
                data.addProperty("fromProfileName", fullName(sender).trim());
                data.add("fromProfilePhotoS3Uri", sender.data.get("photoS3Uri"));
            }
            LinkedHashMap<String, Row> table = tables.computeIfAbsent(type, k -> new LinkedHashMap<>());
            Row row = table.get(str(data, "id"));
            if (row == null) {
                row = new Row(type, data, createdBy);
                table.put(str(data, "id"), row);
            } else {
                row.data = data;
            }
            row.changed = tick();
            return row;
        }

        void touch(Row row) {
            row.changed = tick();
        }

        Row profile(String profileId) {
            return get("Profile", profileId);
        }

        String issueToken(String profileId) {
            String token = UUID.randomUUID().toString();
            tokens.put(token, profileId);
            return token;
        }

        boolean isOfficeStaff(Row profile) {
            String role = str(profile.data, "role");
            return "ROLE_MANAGER".equals(role) || "ROLE_ASSISTANT".equals(role);
        }

        /** Ids of the profiles whose rows the user sees: the own one, and for staff all of the office. */
        Set<String> teamOf(Row profile) {
            Set<String> team = new HashSet<>();
            team.add(str(profile.data, "id"));
            String officeId = str(profile.data, "officeId");
            if (isOfficeStaff(profile) && officeId != null) {
                for (Row other : rows("Profile")) {
                    if (officeId.equals(str(other.data, "officeId"))) {
                        team.add(str(other.data, "id"));
                    }
                }
            }
            return team;
        }

        static boolean belongsTo(Row row, Set<String> profileIds) {
            return profileIds.contains(row.createdBy) || profileIds.contains(str(row.data, "profileId"))
                    || profileIds.contains(str(row.data, "ownerId"))
                    || profileIds.contains(str(row.data, "toProfileId"));
        }

        /**
         * Which rows a user gets on sync: every row of the reference types; of Profile, the own one and,
         * for a manager or assistant, every profile of the office; of Office, the user's office; of any
         * other type, the rows whose profileId, ownerId or toProfileId is the user's profile id or that
         * the user created, the rows whose officeId is the user's office, and for a manager or
         * assistant the rows that belong in the same way to any profile of the office. A news-feed
         * read mark goes only to its own profile; a high five goes to everyone who gets its item.
         */
        boolean isVisible(Row row, Row profile, Set<String> team) {
            String officeId = str(profile.data, "officeId");
            switch (row.type) {
                case "Profile":
                    return team.contains(str(row.data, "id"));
                case "Office":
                    return str(row.data, "id").equals(officeId);
                case "NewsFeedItemRead":
                    return belongsTo(row, Collections.singleton(str(profile.data, "id")));
                case "HighFive":
                    Row feed = get("Newsfeed", str(row.data, "feedId"));
                    return belongsTo(row, team) || (feed != null && isVisible(feed, profile, team));
                default:
                    return REFERENCE_TYPES.contains(row.type) || belongsTo(row, team)
                            || (officeId != null && officeId.equals(str(row.data, "officeId")));
            }
        }

        /** Starts the user's sync session with every visible row changed after since (epoch millis). */
        SyncSession startSync(String token, Row profile, String since, int pageSize) {
            long after = since.isEmpty() ? 0 : Long.parseLong(since);
            Set<String> team = teamOf(profile);
            List<Row> changed = new ArrayList<>();
            for (LinkedHashMap<String, Row> table : tables.values()) {
                for (Row row : table.values()) {
                    if (row.changed > after && isVisible(row, profile, team)) {
                        changed.add(row);
                    }
                }
            }
            changed.sort(Comparator.comparingLong(row -> row.changed));
            SyncSession session = new SyncSession(since, tick());
            for (int i = 0; i < changed.size() || i == 0; i += pageSize) {
                List<Object[]> page = new ArrayList<>();
                for (Row row : changed.subList(i, Math.min(i + pageSize, changed.size()))) {
                    page.add(new Object[] {row.type, row.data.deepCopy()});
                }
                session.pages.add(page);
            }
            syncSessions.put(token, session);
            return session;
        }

        static JsonObject syncPage(SyncSession session, int number) {
            Map<String, JsonArray> byType = new LinkedHashMap<>();
            for (Object[] entry : session.pages.get(number)) {
                byType.computeIfAbsent((String) entry[0], k -> new JsonArray()).add((JsonObject) entry[1]);
            }
            JsonArray objects = new JsonArray();
            for (Map.Entry<String, JsonArray> entry : byType.entrySet()) {
                JsonObject object = new JsonObject();
                object.addProperty("type", entry.getKey());
                object.add("entities", entry.getValue());
                objects.add(object);
            }
            JsonObject page = new JsonObject();
            page.addProperty("startTimestamp", session.startTimestamp);
            page.addProperty("endTimestamp", String.valueOf(session.endTimestamp));
            page.addProperty("currentPage", number);
            page.addProperty("pageCount", session.pages.size());
            page.add("objects", objects);
            return page;
        }

        /**
         * Applies a BatchRequest of the user: a create stores its objects, an update sets each field
         * to its new value and marks the row deleted when "deleted" becomes true. An update of an unknown
         * row creates it. Answers a BatchResponse.
         */
        JsonObject applyBatch(JsonObject batch, String profileId) {
            Set<String> activityOf = new HashSet<>();
            Set<String> leadsOf = new HashSet<>();
            JsonArray createResults = new JsonArray();
            JsonArray updateResults = new JsonArray();
            JsonArray deleteResults = new JsonArray();
            for (JsonElement command : commands(batch, "batchCreateCommand")) {
                JsonArray results = new JsonArray();
                String type = str(command.getAsJsonObject(), "type");
                JsonElement objects = command.getAsJsonObject().get("objects");
                if (type != null && objects != null && objects.isJsonArray()) {
                    for (JsonElement object : objects.getAsJsonArray()) {
                        // A new row is the creator's unless it names its owner; the app takes a
                        // contact without one for a row that the server does not have yet.
                        if (str(object.getAsJsonObject(), "profileId") == null) {
                            object.getAsJsonObject().addProperty("profileId", profileId);
                        }
                        boolean wasLive = isLive(get(type, str(object.getAsJsonObject(), "id")));
                        Row row = put(type, object.getAsJsonObject(), profileId);
                        afterChange(row, wasLive, activityOf, leadsOf);
                        results.add(commandResult(row));
                    }
                }
                createResults.add(withCommands(results));
            }
            for (JsonElement element : commands(batch, "batchUpdateCommand")) {
                JsonObject command = element.getAsJsonObject();
                String type = str(command, "entityType");
                String id = str(command, "entityId");
                if (type == null || id == null) {
                    throw new HttpError(400, "An update command needs entityType and entityId.");
                }
                Row row = get(type, id);
                boolean wasLive = isLive(row);
                if (row == null) {
                    JsonObject data = new JsonObject();
                    data.addProperty("id", id);
                    row = put(type, data, profileId);
                }
                JsonElement changes = command.get("changeCommands");
                if (changes != null && changes.isJsonArray()) {
                    for (JsonElement change : changes.getAsJsonArray()) {
                        String field = str(change.getAsJsonObject(), "field");
                        if (field != null && !field.equals("id") && !field.equals("_id")) {
                            JsonElement newValue = change.getAsJsonObject().get("newValue");
                            String text = newValue == null || newValue.isJsonNull() ? null : newValue.getAsString();
                            row.data.add(field, typed(text, row.data.get(field)));
                        }
                    }
                }
                touch(row);
                afterChange(row, wasLive, activityOf, leadsOf);
                JsonArray results = new JsonArray();
                results.add(commandResult(row));
                JsonObject result = withCommands(results);
                result.addProperty("id", id);
                (isTrue(row.data, "deleted") ? deleteResults : updateResults).add(result);
            }
            for (String owner : activityOf) {
                collateActivity(owner);
            }
            // Calls and demos also move leads in or out of the call list's groups.
            leadsOf.addAll(activityOf);
            for (String owner : leadsOf) {
                collateLeads(owner);
            }
            JsonObject response = new JsonObject();
            response.add("createCommandResults", createResults);
            response.add("updateCommandResults", updateResults);
            response.add("deleteCommandResults", deleteResults);
            return response;
        }

        static boolean isLive(Row row) {
            return row != null && !isTrue(row.data, "deleted");
        }

        /**
         * Notes whose reports a stored row changes; a HighFive that comes or goes raises or lowers
         * its news-feed item's count, and the item goes out again at the next sync.
         */
        private void afterChange(Row row, boolean wasLive, Set<String> activityOf, Set<String> leadsOf) {
            String owner = str(row.data, "profileId");
            if (owner != null && ACTIVITY_TYPES.contains(row.type)) {
                activityOf.add(owner);
            } else if (owner != null && LEAD_TYPES.contains(row.type)) {
                leadsOf.add(owner);
            } else if ("HighFive".equals(row.type) && wasLive != isLive(row)) {
                Row feed = get("Newsfeed", str(row.data, "feedId"));
                if (feed != null) {
                    JsonElement count = feed.data.get("hiFiveCount");
                    int before = count == null || count.isJsonNull() ? 0 : count.getAsInt();
                    feed.data.addProperty("hiFiveCount", before + (isLive(row) ? 1 : -1));
                    touch(feed);
                }
            }
        }

        /**
         * Works out the rep's CollatedActivityReport rows from his stored calls, demos and daily
         * demo goals, keyed and counted as the app does on the rep's phone (UpdateReportHelper),
         * then his office's rows as the sums of its reps' rows.
         */
        void collateActivity(String profileId) {
            Row profile = profile(profileId);
            if (profile == null) {
                return;
            }
            Map<String, JsonObject> reports = new LinkedHashMap<>();
            for (Row call : rows("Call")) {
                if (isLive(call) && profileId.equals(str(call.data, "profileId"))) {
                    int stars = stars(str(call.data, "ownerId"));
                    String resolution = str(call.data, "resolution");
                    for (JsonObject report : periods(reports, profile, str(call.data, "callDate"))) {
                        add(report, "calls", 1, stars);
                        // Every resolution but NotHome reaches the lead, as on the phone.
                        if (!"NotHome".equals(resolution)) {
                            add(report, "reached", 1, stars);
                        }
                        if ("Scheduled".equals(resolution)) {
                            add(report, "scheduled", 1, stars);
                        }
                    }
                }
            }
            for (Row demo : rows("Demo")) {
                if (isLive(demo) && profileId.equals(str(demo.data, "profileId"))) {
                    int stars = stars(str(demo.data, "leadId"));
                    for (JsonObject report : periods(reports, profile, str(demo.data, "startTime"))) {
                        add(report, "demosScheduled", 1, stars);
                        if (isTrue(demo.data, "canceled")) {
                            add(report, "demosCancelled", 1, 0);
                            continue;
                        }
                        if (isTrue(demo.data, "occured")) {
                            add(report, "demosCompleted", 1, stars);
                        } else {
                            add(report, "demosRemaining", 1, 0);
                        }
                        if (isTrue(demo.data, "sale")) {
                            add(report, "sales", 1, stars);
                        }
                        add(report, "cpoReported", positive(demo.data, "reportedCPO"), stars);
                        add(report, "leads", positive(demo.data, "leads"), stars);
                    }
                }
            }
            for (Row goal : rows("RepDailyDemoGoal")) {
                if (isLive(goal) && profileId.equals(str(goal.data, "profileId")) && positive(goal.data, "demosGoal") > 0) {
                    for (JsonObject report : periods(reports, profile, str(goal.data, "demoDate"))) {
                        add(report, "goal", positive(goal.data, "demosGoal"), 0);
                    }
                }
            }
            Map<String, Row> pdiDays = new HashMap<>();
            for (Row pdi : rows("CollatedPdiActivityReport")) {
                if (isLive(pdi) && profileId.equals(str(pdi.data, "profileId"))) {
                    pdiDays.merge(str(pdi.data, "week") + "/" + str(pdi.data, "day"), pdi,
                            (a, b) -> a.changed >= b.changed ? a : b);
                }
            }
            for (Row pdi : pdiDays.values()) {
                for (Row week : rows("Week")) {
                    if (str(week.data, "companyNumber").equals(str(profile.data, "companyNumber"))
                            && str(week.data, "week").equals(str(pdi.data, "week"))) {
                        // Noon of the PDI report's day, counted from the week's Tuesday.
                        long noon = Long.parseLong(str(week.data, "startDate")) + (positive(pdi.data, "day") * 24 + 12) * 3600000L;
                        List<JsonObject> levels = periods(reports, profile, String.valueOf(noon));
                        for (String field : PDI_COUNTS) {
                            if (pdi.data.get(field) != null && !pdi.data.get(field).isJsonNull()) {
                                int change = positive(pdi.data, field) - positive(levels.get(0), pdi(field));
                                for (JsonObject report : levels) {
                                    report.addProperty(pdi(field), positive(report, pdi(field)) + change);
                                }
                            }
                        }
                    }
                }
            }
            storeReports(reports, "report:" + profileId + ":");

            String officeId = str(profile.data, "officeId");
            if (officeId == null) {
                return;
            }
            Map<String, JsonObject> officeReports = new LinkedHashMap<>();
            for (Row rep : rows("Profile")) {
                String prefix = "report:" + str(rep.data, "id") + ":";
                if (!officeId.equals(str(rep.data, "officeId"))) {
                    continue;
                }
                for (Row row : rows("CollatedActivityReport")) {
                    String id = str(row.data, "id");
                    if (id.startsWith(prefix)) {
                        // The app looks office rows up by officeId, with an empty profileId.
                        JsonObject sum = officeReports.computeIfAbsent("report:" + officeId + ":" + id.substring(prefix.length()), key -> {
                            JsonObject report = row.data.deepCopy();
                            report.addProperty("id", key);
                            report.addProperty("profileId", "");
                            report.addProperty("officeId", officeId);
                            return zeroCounts(report);
                        });
                        for (String field : REPORT_COUNTS) {
                            sum.addProperty(field, positive(sum, field) + positive(row.data, field));
                        }
                    }
                }
            }
            storeReports(officeReports, "report:" + officeId + ":");
        }

        /**
         * The rep's report rows of the time's day, week, month, campaign, year and career, made
         * when missing: each level keeps its own key and every coarser one, from the company's
         * week of that time, and the day (Tuesday 0 to Monday 6) in the office's time zone.
         */
        private List<JsonObject> periods(Map<String, JsonObject> reports, Row profile, String time) {
            long millis = time == null || time.isEmpty() ? System.currentTimeMillis() : Long.parseLong(time);
            Row office = get("Office", str(profile.data, "officeId"));
            ZoneId zone = ZoneId.of(office == null ? "UTC" : str(office.data, "timeZone"));
            int day = (Instant.ofEpochMilli(millis).atZone(zone).getDayOfWeek().getValue() + 5) % 7;
            JsonObject week = new JsonObject();
            for (Row row : rows("Week")) {
                if (str(row.data, "companyNumber").equals(str(profile.data, "companyNumber"))
                        && Long.parseLong(str(row.data, "startDate")) <= millis
                        && Long.parseLong(str(row.data, "endDate")) > millis) {
                    week = row.data;
                }
            }
            int[] keys = {day, positive(week, "week"), positive(week, "monthNumber"), positive(week, "campaignNumber"),
                    positive(week, "yearNumber")};
            String[] names = {"day", "week", "month", "campaign", "year"};
            String[] types = {"DAY", "WEEK", "MONTH", "CAMPAIGN", "YEAR", "CAREER"};
            List<JsonObject> levels = new ArrayList<>();
            for (int level = 0; level < types.length; level++) {
                StringBuilder id = new StringBuilder("report:" + str(profile.data, "id") + ":" + types[level]);
                for (int key = level; key < keys.length; key++) {
                    id.append('-').append(keys[key]);
                }
                final int first = level;
                final String type = types[level];
                levels.add(reports.computeIfAbsent(id.toString(), k -> {
                    JsonObject report = new JsonObject();
                    report.addProperty("id", k);
                    report.addProperty("profileId", str(profile.data, "id"));
                    report.addProperty("reportType", type);
                    for (int key = first; key < keys.length; key++) {
                        report.addProperty(names[key], keys[key]);
                    }
                    report.addProperty("deleted", false);
                    return zeroCounts(report);
                }));
            }
            return levels;
        }

        /**
         * Works out the rep's CollatedRepLeadsReport row from his leads and lead sources, with the
         * rules of the app's source list, lead list and call list groups (StoreReaderHelper): a
         * qualified lead counts in a group while it has no call answered NotInterested and its
         * latest demo, if any, was deleted without being held or cancelled. Leads that the phone
         * only hides still count here.
         */
        void collateLeads(String profileId) {
            Set<String> contacts = new HashSet<>();
            Set<String> referrers = new HashSet<>();
            for (String type : LEAD_TYPES) {
                for (Row row : rows(type)) {
                    contacts.add(str(row.data, "id"));
                    if ("Lead".equals(type) && str(row.data, "referredById") != null) {
                        referrers.add(str(row.data, "referredById"));
                    }
                }
            }
            Set<String> notInterested = new HashSet<>();
            for (Row call : rows("Call")) {
                if ("NotInterested".equals(str(call.data, "resolution"))) {
                    notInterested.add(str(call.data, "ownerId"));
                }
            }
            Map<String, Row> latestDemo = new HashMap<>();
            for (Row demo : rows("Demo")) {
                latestDemo.merge(str(demo.data, "leadId"), demo, (a, b) -> a.changed >= b.changed ? a : b);
            }
            int[] counts = new int[LEADS_REPORT_COUNTS.size()];
            for (Row source : rows("LeadSource")) {
                String id = str(source.data, "id");
                if (isLive(source) && profileId.equals(str(source.data, "profileId")) && !id.equals(profileId)
                        && !referrers.contains(id) && !isTrue(source.data, "unprocessed")) {
                    counts[0]++;
                }
            }
            for (Row lead : rows("Lead")) {
                if (!isLive(lead) || !profileId.equals(str(lead.data, "profileId"))) {
                    continue;
                }
                JsonObject data = lead.data;
                Row demo = latestDemo.get(str(data, "id"));
                if (!isTrue(data, "qualified")) {
                    if (contacts.contains(str(data, "referredById"))) {
                        counts[1]++;
                    }
                } else if (!isTrue(data, "callback") && !notInterested.contains(str(data, "id")) && (demo == null
                        || isTrue(demo.data, "deleted") && !isTrue(demo.data, "canceled") && !isTrue(demo.data, "occured"))) {
                    boolean unknown = isTrue(data, "unknown");
                    boolean juiced = isTrue(data, "juiced");
                    int stars = positive(data, "qualifiedRanking");
                    if (unknown) {
                        counts[5]++;
                    } else if (juiced) {
                        counts[6]++;
                    } else if (isTrue(data, "bestToCall")) {
                        counts[7]++;
                    } else if (stars >= 3 && stars <= 5) {
                        counts[7 - stars]++;
                    }
                }
            }
            JsonObject report = new JsonObject();
            report.addProperty("id", "leads-report:" + profileId);
            report.addProperty("profileId", profileId);
            for (int i = 0; i < counts.length; i++) {
                report.addProperty(LEADS_REPORT_COUNTS.get(i), counts[i]);
            }
            report.addProperty("deleted", false);
            putIfChanged("CollatedRepLeadsReport", report);
        }

        /**
         * Adds n to the report's field, to its PDI figure and, for a lead of 1 to 5 stars, to its
         * per-star field.
         */
        private static void add(JsonObject report, String field, int n, int stars) {
            report.addProperty(field, positive(report, field) + n);
            if (PDI_COUNTS.contains(field)) {
                report.addProperty(pdi(field), positive(report, pdi(field)) + n);
            }
            if (stars >= 1 && stars <= 5 && STARRED_COUNTS.contains(field)) {
                add(report, field + stars + "Star", n, 0);
            }
        }

        /** Sets every count of the activity report to 0 and gives the report back. */
        private static JsonObject zeroCounts(JsonObject report) {
            for (String field : REPORT_COUNTS) {
                report.addProperty(field, 0);
            }
            return report;
        }

        /** The name of a count's PDI figure: demosScheduled gives pdiDemosScheduled. */
        private static String pdi(String field) {
            return "pdi" + Character.toUpperCase(field.charAt(0)) + field.substring(1);
        }

        /** The field's number where it is above zero, else 0. */
        private static int positive(JsonObject object, String field) {
            JsonElement value = object.get(field);
            return value == null || value.isJsonNull() ? 0 : Math.max(0, value.getAsInt());
        }

        /** The star ranking of a lead, 0 when unknown. */
        private int stars(String leadId) {
            Row lead = get("Lead", leadId);
            return lead == null ? 0 : positive(lead.data, "qualifiedRanking");
        }

        /**
         * Stores the computed rows whose figures changed; an earlier computed row of the same
         * owner that has no activity any more goes back to zero.
         */
        private void storeReports(Map<String, JsonObject> reports, String prefix) {
            for (Row row : rows("CollatedActivityReport")) {
                if (str(row.data, "id").startsWith(prefix) && !reports.containsKey(str(row.data, "id"))) {
                    reports.put(str(row.data, "id"), zeroCounts(row.data.deepCopy()));
                }
            }
            for (JsonObject report : reports.values()) {
                putIfChanged("CollatedActivityReport", report);
            }
        }

        /** Stores a computed row only when it differs from the stored one, so only changes are sent. */
        private void putIfChanged(String type, JsonObject object) {
            Row stored = get(type, str(object, "id"));
            if (stored == null || !stored.data.equals(object)) {
                put(type, object, null);
            }
        }

        private static JsonArray commands(JsonObject batch, String name) {
            JsonElement wrapper = batch.get(name);
            if (wrapper != null && wrapper.isJsonObject()) {
                JsonElement commands = wrapper.getAsJsonObject().get("commands");
                if (commands != null && commands.isJsonArray()) {
                    return commands.getAsJsonArray();
                }
            }
            return new JsonArray();
        }

        private static JsonObject commandResult(Row row) {
            JsonObject result = new JsonObject();
            result.addProperty("id", str(row.data, "id"));
            result.addProperty("deleted", isTrue(row.data, "deleted"));
            return result;
        }

        private static JsonObject withCommands(JsonArray commands) {
            JsonObject result = new JsonObject();
            result.add("commands", commands);
            return result;
        }

        /**
         * The JSON value of a change command's text: of the type the field holds, or for a field the
         * row lacks, a boolean, number, object or array where the text reads as one.
         */
        static JsonElement typed(String text, JsonElement old) {
            if (text == null) {
                return JsonNull.INSTANCE;
            }
            if (old != null && old.isJsonPrimitive()) {
                JsonPrimitive primitive = old.getAsJsonPrimitive();
                if (primitive.isBoolean()) {
                    return new JsonPrimitive(Boolean.parseBoolean(text));
                }
                if (primitive.isString()) {
                    return new JsonPrimitive(text);
                }
            }
            if (text.equals("true") || text.equals("false")) {
                return new JsonPrimitive(Boolean.parseBoolean(text));
            }
            if (text.matches("-?(0|[1-9]\\d{0,14})(\\.\\d+)?")) {
                return new JsonPrimitive(new BigDecimal(text));
            }
            if (text.startsWith("{") || text.startsWith("[")) {
                try {
                    return JsonParser.parseString(text);
                } catch (JsonParseException e) {
                    // plain text after all
                }
            }
            return new JsonPrimitive(text);
        }

        /**
         * Week rows for each company of the offices, weeksBefore weeks back to weeksAfter weeks ahead of
         * the week of today in the office's time zone (Tuesday to Monday, the app's week: UIUtils
         * counts days from Tuesday), and the CurrentWeek row: the calendar stays current whenever the
         * server starts.
         */
        private void addWeeks(int weeksBefore, int weeksAfter) {
            DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd");
            boolean currentWeekSet = false;
            Set<String> companies = new HashSet<>();
            for (Row office : new ArrayList<>(rows("Office"))) {
                String company = str(office.data, "companyNumber");
                if (!companies.add(company)) {
                    continue;
                }
                ZoneId zone = ZoneId.of(str(office.data, "timeZone"));
                LocalDate tuesday = LocalDate.now(zone).with(TemporalAdjusters.previousOrSame(DayOfWeek.TUESDAY));
                for (int i = -weeksBefore; i <= weeksAfter; i++) {
                    LocalDate start = tuesday.plusWeeks(i);
                    LocalDate end = start.plusDays(6);
                    LocalDate thursday = start.plusDays(2);
                    int year = start.get(IsoFields.WEEK_BASED_YEAR);
                    // The app keeps a week as yyyyww (Week.getWeekNumber takes week % 100).
                    int week = year * 100 + start.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
                    JsonObject row = new JsonObject();
                    row.addProperty("id", "week-" + company + "-" + week);
                    row.addProperty("companyNumber", company);
                    row.addProperty("week", week);
                    row.addProperty("yearNumber", year);
                    row.addProperty("campaignNumber", (thursday.getMonthValue() - 1) / 3 + 1);
                    row.addProperty("monthNumber", thursday.getMonthValue());
                    row.addProperty("roloCutoff", end.format(dateFormat) + " 23:59:59");
                    row.addProperty("currentWeek", i == 0);
                    row.addProperty("startDate", String.valueOf(start.atStartOfDay(zone).toInstant().toEpochMilli()));
                    row.addProperty("endDate", String.valueOf(end.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli() - 1));
                    row.addProperty("startWeekDate", start.format(dateFormat) + " 00:00:00");
                    row.addProperty("endWeekDate", end.format(dateFormat) + " 23:59:59");
                    row.addProperty("deleted", false);
                    put("Week", row, null);
                    if (i == 0 && !currentWeekSet) {
                        JsonObject currentWeek = new JsonObject();
                        currentWeek.addProperty("id", "current-week");
                        currentWeek.addProperty("currentWeek", week);
                        currentWeek.addProperty("timezone", zone.getId());
                        currentWeek.addProperty("deleted", false);
                        put("CurrentWeek", currentWeek, null);
                        currentWeekSet = true;
                    }
                }
            }
        }
    }
}
