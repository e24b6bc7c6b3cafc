/*
 * Stand-in for the ARTIK Cloud REST API v1.1 (the real service is gone), used by the tests and the launcher.
 * This class holds the in-memory state (seeded from seed.json) and does the work of every endpoint on it;
 * StandInCloud is the HTTP side. Every method runs with the state locked by the caller.
 */
package standin.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

final class CloudState {

    /** An error answered as {"error":{"code":N,"message":...}} with the HTTP status N. */
    static final class CloudException extends RuntimeException {
        final int code;

        CloudException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Answers the request with this error when bad is true. */
    static void refuseIf(boolean bad, int code, String message) {
        if (bad) {
            throw new CloudException(code, message);
        }
    }

    static final String APP_ID = "aOnboardingApp";
    private static final long ONLINE_WINDOW_MS = 10 * 60 * 1000L;
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final Gson GSON = new Gson();
    private static final Comparator<JsonObject> BY_TIME = Comparator.comparingLong(m -> m.get("ts").getAsLong());

    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, JsonObject> deviceTypes = new LinkedHashMap<>();
    private final Map<String, JsonObject> manifests = new HashMap<>();       // "dtid/version" -> {fields, actions}
    private final Map<String, JsonObject> devices = new LinkedHashMap<>();
    private final List<JsonObject> messages = new ArrayList<>();            // data and action messages
    private final Map<String, JsonObject> rules = new LinkedHashMap<>();
    private final List<JsonObject> registrations = new ArrayList<>();       // pending pins
    private final List<JsonObject> shares = new ArrayList<>();
    private final List<JsonObject> outbox = new ArrayList<>();              // e-mails sent by rules
    private final Map<String, String> userTokens = new HashMap<>();         // token -> uid
    private final Map<String, String> deviceTokens = new HashMap<>();       // token -> did

    CloudState(JsonObject seed) {
        JsonObject user = seed.getAsJsonObject("user");
        String uid = user.get("id").getAsString();
        users.put(uid, user.deepCopy());
        for (JsonElement e : seed.getAsJsonArray("deviceTypes")) {
            JsonObject type = e.getAsJsonObject().deepCopy();
            JsonObject versions = (JsonObject) type.remove("manifests");
            for (Map.Entry<String, JsonElement> v : versions.entrySet()) {
                manifests.put(type.get("id").getAsString() + "/" + v.getKey(), v.getValue().getAsJsonObject());
            }
            type.addProperty("uid", uid);
            deviceTypes.put(type.get("id").getAsString(), type);
        }
        for (JsonElement e : seed.getAsJsonArray("devices")) {
            JsonObject d = e.getAsJsonObject();
            addDevice(d.get("id").getAsString(), uid, d.get("dtid").getAsString(), d.get("name").getAsString(),
                    d.get("manifestVersion").getAsInt(), d.get("createdOn").getAsLong());
        }
        for (JsonElement e : seed.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            m.addProperty("type", "message");
            messages.add(m);
        }
        for (JsonElement e : seed.getAsJsonArray("rules")) {
            JsonObject r = e.getAsJsonObject().deepCopy();
            validateRule(r.get("rule"), uid);
            plus(r, obj("uid", uid, "scope", "user", "isTestable", true));
            rules.put(r.get("id").getAsString(), r);
        }
        for (JsonElement e : seed.getAsJsonArray("pendingRegistrations")) {
            registrations.add(e.getAsJsonObject().deepCopy());
        }
    }

    // ---- tokens

    String issueToken(String uid) {
        if (!users.containsKey(uid)) {
            throw new IllegalArgumentException("not a seeded user: " + uid);
        }
        // Tokens here come straight from issueToken and never expire, unlike ARTIK Cloud, which
        // issues them through its OAuth sign-in with a limited lifetime.
        String token = newId("");
        userTokens.put(token, uid);
        return token;
    }

    /** The user of a bearer token, or a 401. Device tokens are not user tokens. */
    String userOf(String authorization) {
        String token = authorization == null ? "" : authorization.trim();
        if (token.regionMatches(true, 0, "Bearer ", 0, 7)) {
            token = token.substring(7).trim();
            if (userTokens.containsKey(token)) {
                return userTokens.get(token);
            }
            refuseIf(deviceTokens.containsKey(token), 401, "A device token cannot be used for this call");
        }
        throw new CloudException(401, "Please provide a valid authorization header");
    }

    // ---- users and device types

    JsonObject user(String who, String uid) {
        return data(users.get(self(who, uid)).deepCopy());
    }

    /** The user's own device types (nothing is shared with the user, so includeShared adds none). */
    JsonObject deviceTypesOf(String who, String uid, String offset, String count) {
        return page(ownedBy(deviceTypes.values(), self(who, uid), null), offset, count, "deviceTypes");
    }

    JsonObject deviceType(String dtid) {
        return data(type(dtid).deepCopy());
    }

    JsonObject manifestProperties(String dtid, String version) {
        JsonObject type = type(dtid);
        String v = "latest".equals(version) ? type.get("latestVersion").getAsString() : version;
        JsonObject manifest = manifests.get(dtid + "/" + v);
        refuseIf(manifest == null, 404, "No manifest version " + version + " for device type " + dtid);
        return data(obj("version", Integer.parseInt(v), "properties", manifest.deepCopy()));
    }

    // ---- devices

    JsonObject devicesOf(String who, String uid, String offset, String count) {
        return page(ownedBy(devices.values(), self(who, uid), null), offset, count, "devices");
    }

    JsonObject createDevice(JsonObject body, String uid) {
        String dtid = string(body, "dtid");
        String name = string(body, "name");
        String forUser = string(body, "uid");
        refuseIf(name == null || name.trim().isEmpty(), 400, "Missing name");
        refuseIf(dtid == null || !deviceTypes.containsKey(dtid), 400, "Unknown device type: " + dtid);
        refuseIf(forUser != null && !forUser.equals(uid), 403, "Cannot create a device for another user");
        int version = deviceTypes.get(dtid).get("latestVersion").getAsInt();
        return data(addDevice(newId("d"), uid, dtid, name.trim(), version, System.currentTimeMillis()).deepCopy());
    }

    JsonObject device(String did, String uid) {
        return data(owned(did, uid).deepCopy());
    }

    JsonObject deleteDevice(String did, String uid) {
        JsonObject d = owned(did, uid);
        devices.remove(did);
        messages.removeIf(m -> did.equals(m.get("sdid").getAsString()));
        deviceTokens.values().removeAll(Collections.singleton(did));
        return data(d);
    }

    JsonObject newDeviceToken(String did, String uid) {
        owned(did, uid);
        deviceTokens.values().removeAll(Collections.singleton(did));
        String token = newId("");
        deviceTokens.put(token, did);
        return data(obj("accessToken", token, "uid", uid, "did", did));
    }

    JsonObject presence(String did, String uid) {
        owned(did, uid);
        long lastSeen = lastTs(did, "message");
        return obj("sdid", did, "data", obj("connected", isOnline(lastSeen), "lastSeenOn", lastSeen));
    }

    JsonObject share(String did, JsonObject body, String uid) {
        owned(did, uid);
        String email = string(body, "email");
        refuseIf(email == null || !EMAIL.matcher(email.trim()).matches(), 400, "Invalid e-mail address: " + email);
        email = email.trim();
        refuseIf(email.equalsIgnoreCase(users.get(uid).get("email").getAsString()), 400,
                "A device cannot be shared with its owner");
        JsonObject share = null;
        for (JsonObject s : shares) {
            if (did.equals(s.get("did").getAsString()) && email.equalsIgnoreCase(s.get("email").getAsString())) {
                share = s;
            }
        }
        if (share == null) {
            share = obj("id", newId("s"), "did", did, "email", email, "sharedOn", System.currentTimeMillis());
            shares.add(share);
        }
        return data(obj("id", share.get("id")));
    }

    JsonObject status(List<String> dids, boolean withSnapshot, boolean withTs, String uid) {
        JsonArray list = new JsonArray();
        for (String did : dids) {
            owned(did, uid);
            long lastMessage = lastTs(did, "message");
            JsonObject s = obj("lastMessageTs", lastMessage, "lastActionTs", lastTs(did, "action"),
                    "lastTimeOnline", lastMessage,
                    "availability", isOnline(lastMessage) ? "online" : lastMessage < 0 ? "unknown" : "offline");
            if (withSnapshot) {
                s.add("snapshot", snapshot(did, withTs));
            }
            list.add(obj("did", did, "data", s));
        }
        return obj("data", list);
    }

    JsonObject confirmPin(JsonObject body, String uid) {
        String forUser = string(body, "uid");
        String pin = string(body, "pin");
        refuseIf(forUser == null || pin == null, 400, "Both uid and pin are required");
        refuseIf(!forUser.equals(uid), 400, "The uid is not the signed-in user");
        for (Iterator<JsonObject> it = registrations.iterator(); it.hasNext(); ) {
            JsonObject r = it.next();
            if (forUser.equals(r.get("uid").getAsString()) && pin.trim().equalsIgnoreCase(r.get("pin").getAsString())) {
                it.remove();
                return data(plus(r, obj("status", "CONFIRMED")));
            }
        }
        throw new CloudException(404, "No pending device registration with pin " + pin);
    }

    // ---- messages and actions

    JsonObject lastMessages(List<String> sdids, int count, String uid) {
        refuseIf(count < 1 || count > 100, 400, "count must be between 1 and 100");
        List<JsonObject> out = new ArrayList<>();
        for (String sdid : sdids) {
            owned(sdid, uid);
            List<JsonObject> own = messagesOf(sdid, null);
            Collections.reverse(own);   // newest first
            out.addAll(own.subList(0, Math.min(count, own.size())));
        }
        Collections.sort(out, Collections.reverseOrder(BY_TIME));
        JsonArray list = new JsonArray();
        for (JsonObject m : out) {
            list.add(m.deepCopy());
        }
        return messageList(sdids, list);
    }

    JsonObject snapshots(List<String> sdids, boolean withTs, String uid) {
        JsonArray list = new JsonArray();
        for (String sdid : sdids) {
            owned(sdid, uid);
            list.add(obj("sdid", sdid, "data", snapshot(sdid, withTs)));
        }
        return messageList(sdids, list);
    }

    JsonObject postAction(JsonObject body, String uid) {
        String ddid = string(body, "ddid");
        refuseIf(ddid == null, 400, "Missing ddid");
        JsonObject device = owned(ddid, uid);
        refuseIf(!"action".equals(string(body, "type")), 400, "type must be \"action\"");
        JsonElement data = body.get("data");
        JsonElement actions = data != null && data.isJsonObject() ? data.getAsJsonObject().get("actions") : null;
        refuseIf(actions == null || !actions.isJsonArray() || actions.getAsJsonArray().size() == 0, 400,
                "data.actions must be a non-empty list");
        for (JsonElement a : actions.getAsJsonArray()) {
            refuseIf(!a.isJsonObject(), 400, "Every action must be an object");
            JsonElement params = a.getAsJsonObject().get("parameters");
            refuseIf(params != null && !params.isJsonNull() && !params.isJsonObject(), 400,
                    "Action parameters must be an object");
            checkAction(device, string(a.getAsJsonObject(), "name"));
        }
        return data(obj("mid", addAction(ddid, data.getAsJsonObject().deepCopy())));
    }

    // ---- rules

    JsonObject rulesOf(String who, String uid, String owner, String offset, String count) {
        String user = self(who, uid);
        refuseIf(owner != null && !owner.equals("thisApplication") && !owner.equals("any"), 400,
                "owner must be thisApplication or any");
        List<JsonObject> list = ownedBy(rules.values(), user, "thisApplication".equals(owner) ? APP_ID : null);
        JsonObject paged = page(list, offset, count, "rules");
        paged.add("data", paged.getAsJsonObject("data").get("rules"));
        return paged;
    }

    JsonObject createRule(JsonObject body, String uid) {
        String name = string(body, "name");
        refuseIf(name == null || name.trim().isEmpty(), 400, "Missing name");
        validateRule(body.get("rule"), uid);
        checkEnabled(body);
        long now = System.currentTimeMillis();
        String description = string(body, "description");
        JsonObject r = obj("id", newId("r"), "aid", APP_ID, "uid", uid, "name", name.trim(),
                "description", description == null ? "" : description, "rule", body.get("rule").deepCopy(),
                "enabled", !body.has("enabled") || body.get("enabled").getAsBoolean(), "isTestable", true,
                "createdOn", now, "modifiedOn", now, "scope", "user");
        // Stored rules run only through testRule in this stub; ARTIK Cloud also runs a rule
        // whenever data matching its condition arrives.
        rules.put(r.get("id").getAsString(), r);
        return data(r.deepCopy());
    }

    JsonObject updateRule(String rid, JsonObject body, String uid) {
        JsonObject r = rule(rid, uid);
        refuseIf(body.has("name") && (string(body, "name") == null || string(body, "name").trim().isEmpty()), 400,
                "Missing name");
        if (body.has("rule")) {
            validateRule(body.get("rule"), uid);
        }
        checkEnabled(body);
        refuseIf(body.has("description") && string(body, "description") == null, 400, "description must be a string");
        for (String key : new String[] {"name", "description", "rule", "enabled"}) {
            if (body.has(key)) {
                r.add(key, key.equals("name") ? new JsonPrimitive(string(body, key).trim()) : body.get(key).deepCopy());
            }
        }
        r.addProperty("modifiedOn", System.currentTimeMillis());
        return data(r.deepCopy());
    }

    JsonObject deleteRule(String rid, String uid) {
        return data(rules.remove(rule(rid, uid).get("id").getAsString()));
    }

    /** Runs the rule's "then": device actions become action messages, e-mails go to the outbox. */
    JsonObject testRule(String rid, String uid) {
        JsonObject r = rule(rid, uid);
        validateRule(r.get("rule"), uid);   // its devices may be gone since
        JsonArray mids = new JsonArray();
        int emails = 0;
        for (JsonElement e : r.getAsJsonObject("rule").getAsJsonArray("then")) {
            JsonObject item = e.getAsJsonObject();
            JsonObject params = new JsonObject();
            if (item.has("parameters") && item.get("parameters").isJsonObject()) {
                for (Map.Entry<String, JsonElement> p : item.getAsJsonObject("parameters").entrySet()) {
                    JsonElement v = p.getValue();
                    boolean wrapped = v.isJsonObject() && v.getAsJsonObject().has("value");
                    params.add(p.getKey(), (wrapped ? v.getAsJsonObject().get("value") : v).deepCopy());
                }
            }
            if (item.has("ddid")) {
                JsonArray actions = new JsonArray();
                actions.add(obj("name", string(item, "action"), "parameters", params));
                mids.add(addAction(string(item, "ddid"), obj("actions", actions)));
            } else {
                // E-mails only go into this in-memory outbox in this stub, unlike ARTIK Cloud,
                // which sends them.
                outbox.add(plus(params, obj("rid", rid, "ts", System.currentTimeMillis())));
                emails++;
            }
        }
        return data(obj("rid", rid, "mids", mids, "emails", emails));
    }

    private static void checkEnabled(JsonObject body) {
        JsonElement e = body.get("enabled");
        refuseIf(e != null && !(e.isJsonPrimitive() && e.getAsJsonPrimitive().isBoolean()), 400,
                "enabled must be true or false");
    }

    /** 400 unless the rule has an "if" and a non-empty "then" on the user's own devices, fields and actions. */
    private void validateRule(JsonElement rule, String uid) {
        refuseIf(rule == null || !rule.isJsonObject(), 400, "Missing rule");
        JsonElement cond = rule.getAsJsonObject().get("if");
        JsonElement then = rule.getAsJsonObject().get("then");
        refuseIf(cond == null || !cond.isJsonObject() || cond.getAsJsonObject().size() == 0, 400,
                "The rule has no \"if\" condition");
        refuseIf(then == null || !then.isJsonArray() || then.getAsJsonArray().size() == 0, 400,
                "The rule has no \"then\" action");
        checkConditions(cond, uid);
        for (JsonElement e : then.getAsJsonArray()) {
            refuseIf(!e.isJsonObject(), 400, "Every \"then\" item must be an object");
            JsonObject item = e.getAsJsonObject();
            String action = string(item, "action");
            if (item.has("ddid")) {
                JsonObject device = devices.get(string(item, "ddid"));
                refuseIf(device == null || !uid.equals(device.get("uid").getAsString()), 400,
                        "Unknown destination device in the rule: " + string(item, "ddid"));
                checkAction(device, action);
            } else if ("sendEmail".equals(action)) {
                JsonElement to = item.has("parameters") && item.get("parameters").isJsonObject()
                        ? item.getAsJsonObject("parameters").get("to") : null;
                String address = to != null && to.isJsonObject() ? string(to.getAsJsonObject(), "value") : null;
                refuseIf(address == null || !EMAIL.matcher(address).matches(), 400,
                        "sendEmail needs a valid \"to\" address");
            } else {
                throw new CloudException(400, "A \"then\" item needs a ddid or the sendEmail action");
            }
        }
    }

    private void checkConditions(JsonElement e, String uid) {
        if (e.isJsonArray()) {
            for (JsonElement c : e.getAsJsonArray()) {
                checkConditions(c, uid);
            }
        } else if (e.isJsonObject()) {
            JsonObject c = e.getAsJsonObject();
            if (c.has("sdid")) {
                JsonObject device = devices.get(string(c, "sdid"));
                refuseIf(device == null || !uid.equals(device.get("uid").getAsString()), 400,
                        "Unknown source device in the rule: " + string(c, "sdid"));
                String field = string(c, "field");
                refuseIf(field == null || string(c, "operator") == null || !c.has("operand"), 400,
                        "A condition needs a field, an operator and an operand");
                JsonElement f = manifestOf(device).getAsJsonObject("fields");
                for (String part : field.split("\\.")) {
                    f = f != null && f.isJsonObject() ? f.getAsJsonObject().get(part) : null;
                }
                refuseIf(f == null || !f.isJsonObject() || !f.getAsJsonObject().has("type"), 400,
                        "Unknown field " + field + " of device " + string(c, "sdid"));
            } else {
                for (Map.Entry<String, JsonElement> child : c.entrySet()) {
                    checkConditions(child.getValue(), uid);
                }
            }
        }
    }

    // ---- helpers

    private JsonObject addDevice(String did, String uid, String dtid, String name, int version, long createdOn) {
        JsonObject d = obj("id", did, "uid", uid, "dtid", dtid, "name", name, "manifestVersion", version,
                "manifestVersionPolicy", "LATEST", "needProviderAuth", false, "createdOn", createdOn);
        devices.put(did, d);
        return d;
    }

    private String addAction(String ddid, JsonObject data) {
        JsonObject m = obj("mid", newId("m"), "sdid", ddid, "ddid", ddid, "type", "action",
                "ts", System.currentTimeMillis(), "data", data);
        messages.add(m);
        return m.get("mid").getAsString();
    }

    private void checkAction(JsonObject device, String name) {
        JsonObject actions = manifestOf(device).getAsJsonObject("actions");
        refuseIf(name == null || actions == null || !actions.has(name), 400,
                "Unknown action " + name + " for device " + device.get("id").getAsString());
    }

    private JsonObject manifestOf(JsonObject device) {
        return manifests.get(device.get("dtid").getAsString() + "/" + device.get("manifestVersion").getAsString());
    }

    /** Messages of a device in the order they happened; type null for both kinds. */
    private List<JsonObject> messagesOf(String sdid, String type) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : messages) {
            if (sdid.equals(m.get("sdid").getAsString()) && (type == null || type.equals(m.get("type").getAsString()))) {
                list.add(m);
            }
        }
        Collections.sort(list, BY_TIME);   // equal times keep their arrival order
        return list;
    }

    private long lastTs(String did, String type) {
        List<JsonObject> list = messagesOf(did, type);
        return list.isEmpty() ? -1 : list.get(list.size() - 1).get("ts").getAsLong();
    }

    private static boolean isOnline(long lastSeen) {
        return lastSeen >= 0 && System.currentTimeMillis() - lastSeen < ONLINE_WINDOW_MS;
    }

    /** Latest value of every leaf over the device's data messages: {field:{value,ts}, group:{leaf:{value,ts}}}. */
    private JsonObject snapshot(String sdid, boolean withTs) {
        JsonObject snap = new JsonObject();
        for (JsonObject m : messagesOf(sdid, "message")) {
            if (m.get("data").isJsonObject()) {
                merge(snap, m.getAsJsonObject("data"), m.get("ts").getAsLong(), withTs);
            }
        }
        return snap;
    }

    private static void merge(JsonObject snap, JsonObject data, long ts, boolean withTs) {
        for (Map.Entry<String, JsonElement> e : data.entrySet()) {
            if (e.getValue().isJsonObject()) {
                JsonElement group = snap.get(e.getKey());
                if (!(group instanceof JsonObject) || isLeaf(group.getAsJsonObject())) {
                    group = new JsonObject();
                    snap.add(e.getKey(), group);
                }
                merge(group.getAsJsonObject(), e.getValue().getAsJsonObject(), ts, withTs);
            } else {
                JsonElement v = e.getValue().deepCopy();
                snap.add(e.getKey(), withTs ? obj("value", v, "ts", ts) : obj("value", v));
            }
        }
    }

    private static boolean isLeaf(JsonObject o) {
        return o.has("value") && !o.get("value").isJsonObject();
    }

    /** The items of user uid (and of application aid when it is not null). */
    private static List<JsonObject> ownedBy(Iterable<JsonObject> items, String uid, String aid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : items) {
            if (uid.equals(o.get("uid").getAsString()) && (aid == null || aid.equals(o.get("aid").getAsString()))) {
                list.add(o);
            }
        }
        return list;
    }

    private JsonObject owned(String did, String uid) {
        JsonObject d = devices.get(did);
        refuseIf(d == null || !uid.equals(d.get("uid").getAsString()), 404, "Device not found: " + did);
        return d;
    }

    private JsonObject type(String dtid) {
        JsonObject t = deviceTypes.get(dtid);
        refuseIf(t == null, 404, "Device type not found: " + dtid);
        return t;
    }

    private JsonObject rule(String rid, String uid) {
        JsonObject r = rules.get(rid);
        refuseIf(r == null || !uid.equals(r.get("uid").getAsString()), 404, "Rule not found: " + rid);
        return r;
    }

    /** "self" or the token's own user id; any other user is refused. */
    private static String self(String who, String uid) {
        refuseIf(!"self".equals(who) && !uid.equals(who), 403,
                "Access to user " + who + " is not allowed with this token");
        return uid;
    }

    private static JsonObject page(List<JsonObject> all, String offsetText, String countText, String key) {
        int offset = number(offsetText, 0, "offset");
        int count = number(countText, 100, "count");
        refuseIf(offset < 0 || count < 1 || count > 100, 400, "offset must be 0 or more and count between 1 and 100");
        JsonArray items = new JsonArray();
        for (int i = offset; i < Math.min(all.size(), offset + count); i++) {
            items.add(all.get(i).deepCopy());
        }
        return obj("data", obj(key, items), "total", all.size(), "offset", offset, "count", items.size());
    }

    static int number(String text, int fallback, String name) {
        if (text == null || text.isEmpty()) {
            return fallback;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            throw new CloudException(400, name + " must be a number: " + text);
        }
    }

    private static JsonObject messageList(List<String> sdids, JsonArray list) {
        return obj("sdids", String.join(",", sdids), "size", list.size(), "data", list);
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e instanceof JsonPrimitive ? e.getAsString() : null;
    }

    private static JsonObject data(JsonElement e) {
        return obj("data", e);
    }

    /** A JSON object from key, value, key, value... (values: JsonElement, String, Number or Boolean). */
    static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object v = keysAndValues[i + 1];
            o.add((String) keysAndValues[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    /** Copies the members of extra into o; returns o. */
    private static JsonObject plus(JsonObject o, JsonObject extra) {
        for (Map.Entry<String, JsonElement> e : extra.entrySet()) {
            o.add(e.getKey(), e.getValue());
        }
        return o;
    }

    private static String newId(String prefix) {
        return prefix + UUID.randomUUID().toString().replace("-", "").substring(prefix.length());
    }
}
