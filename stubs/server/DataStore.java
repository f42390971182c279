package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.IsoFields;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The replacement backend's data, all in memory: generic tables (entity type name, the simple
 * class name of the app's entity, to rows keyed by "id"), each row a JSON object shaped as that
 * entity with the server time of its last change and the profile that created it. Also the
 * accounts (passwords and setup flags, never synced), login tokens, sync sessions and uploaded
 * photos. Not thread-safe: the server calls it under one lock.
 */
final class DataStore {

    /** Types every user gets in full on sync. */
    static final Set<String> REFERENCE_TYPES = new HashSet<>(Arrays.asList("Week", "CurrentWeek",
            "SalesLevelCommissions", "Product", "ProductPricing", "MessageTemplate", "QualifyAges",
            "QualifyIncomes", "QualifyLocations", "Occupation", "ZipCode"));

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
     * assistant the rows that belong in the same way to any profile of the office.
     */
    boolean isVisible(Row row, Row profile, Set<String> team) {
        String officeId = str(profile.data, "officeId");
        switch (row.type) {
            case "Profile":
                return team.contains(str(row.data, "id"));
            case "Office":
                return str(row.data, "id").equals(officeId);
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
     * Applies a BatchRequest of the user: creates store their objects, updates set each field to
     * its new value and mark the row deleted when "deleted" becomes true. An update of an unknown
     * row creates it. Answers a BatchResponse.
     */
    JsonObject applyBatch(JsonObject batch, String profileId) {
        JsonArray createResults = new JsonArray();
        JsonArray updateResults = new JsonArray();
        JsonArray deleteResults = new JsonArray();
        for (JsonElement command : commands(batch, "batchCreateCommand")) {
            JsonArray results = new JsonArray();
            String type = str(command.getAsJsonObject(), "type");
            JsonElement objects = command.getAsJsonObject().get("objects");
            if (type != null && objects != null && objects.isJsonArray()) {
                for (JsonElement object : objects.getAsJsonArray()) {
                    results.add(commandResult(put(type, object.getAsJsonObject(), profileId)));
                }
            }
            createResults.add(withCommands(results));
        }
        for (JsonElement element : commands(batch, "batchUpdateCommand")) {
            JsonObject command = element.getAsJsonObject();
            String type = str(command, "entityType");
            String id = str(command, "entityId");
            if (type == null || id == null) {
                throw new BackendServer.HttpError(400, "An update command needs entityType and entityId.");
            }
            Row row = get(type, id);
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
            JsonArray results = new JsonArray();
            results.add(commandResult(row));
            JsonObject result = withCommands(results);
            result.addProperty("id", id);
            (isTrue(row.data, "deleted") ? deleteResults : updateResults).add(result);
        }
        JsonObject response = new JsonObject();
        response.add("createCommandResults", createResults);
        response.add("updateCommandResults", updateResults);
        response.add("deleteCommandResults", deleteResults);
        return response;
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
     * the week of today in the office's time zone (ISO weeks, Monday to Sunday), and the
     * CurrentWeek row: the calendar stays current whenever the server starts.
     */
    private void addWeeks(int weeksBefore, int weeksAfter) {
        DateTimeFormatter text = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        boolean currentWeekSet = false;
        Set<String> companies = new HashSet<>();
        for (Row office : new ArrayList<>(rows("Office"))) {
            String company = str(office.data, "companyNumber");
            if (!companies.add(company)) {
                continue;
            }
            ZoneId zone = ZoneId.of(str(office.data, "timeZone"));
            LocalDate monday = LocalDate.now(zone).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
            for (int i = -weeksBefore; i <= weeksAfter; i++) {
                LocalDate start = monday.plusWeeks(i);
                LocalDate end = start.plusDays(6);
                LocalDate thursday = start.plusDays(3);
                int week = start.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
                int year = start.get(IsoFields.WEEK_BASED_YEAR);
                JsonObject row = new JsonObject();
                row.addProperty("id", "week-" + company + "-" + year + "-" + week);
                row.addProperty("companyNumber", company);
                row.addProperty("week", week);
                row.addProperty("yearNumber", year);
                row.addProperty("campaignNumber", (thursday.getMonthValue() - 1) / 3 + 1);
                row.addProperty("monthNumber", thursday.getMonthValue());
                row.addProperty("roloCutoff", end.format(text) + " 23:59:59");
                row.addProperty("currentWeek", i == 0);
                row.addProperty("startDate", String.valueOf(start.atStartOfDay(zone).toInstant().toEpochMilli()));
                row.addProperty("endDate", String.valueOf(end.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli() - 1));
                row.addProperty("startWeekDate", start.format(text) + " 00:00:00");
                row.addProperty("endWeekDate", end.format(text) + " 23:59:59");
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
}
