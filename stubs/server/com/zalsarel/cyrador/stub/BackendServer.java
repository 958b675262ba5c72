/*
 * Stand-in for the app's REST server (the backend behind app.net.ApiService), which cannot be had
 * here. A small working replacement on the JDK's HttpServer and Gson, with its state in memory:
 * seeded with an agent and a non-agent account, a business unit, pause reasons, agent and
 * customer dispose reasons, products and the custom-field mapping. Login checks the credentials
 * and hands out a token that every /api call must carry (else 401); the status, interaction,
 * meeting and profile calls change its state and answer from it, and its HAL links point back at
 * itself. Tests run it in their JVM (start(port), 0 for a free port) and may add an incoming call
 * (addInteraction); the start command runs main. The app finds it through R.string.api_base_url.
 */
package com.zalsarel.cyrador.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
    public static final String API = "/api/v1/assist/";

    /** Every request as "METHOD /path?query", in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private final HttpServer server;
    private final Gson gson = new Gson();
    private int nextId = 100;

    private final List<User> users = new ArrayList<>();
    private final Map<String, Login> logins = new HashMap<>();
    private final JsonObject businessUnit = new JsonObject();
    private final String organizationUid = "ORG-7";
    private final List<JsonObject> pauseReasons = new ArrayList<>();
    private final List<JsonObject> disposeReasons = new ArrayList<>();
    private final List<JsonObject> products = new ArrayList<>();
    private final JsonArray fieldCategories = new JsonArray();
    private final Map<Integer, JsonObject> activities = new HashMap<>();
    private final Map<Integer, Integer> currentActivity = new HashMap<>();
    private final Map<Integer, Interaction> interactions = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> customerInfo = new HashMap<>();
    private final List<JsonObject> interactionLog = new ArrayList<>();
    private final Map<Integer, JsonObject> meetings = new LinkedHashMap<>();
    private final List<JsonObject> meetingInvites = new ArrayList<>();
    private final Map<Integer, JsonObject> invitations = new HashMap<>();
    private final Map<Integer, JsonObject> participants = new HashMap<>();

    static class User {
        int id;
        String email, phone, password, firstName, lastName, role, uniqueCode, imageUrl;
        byte[] image;
        String lastLogin;
    }

    static class Login {
        User user;
        String jti;
        long since;
    }

    static class Interaction {
        int id, customerInfoId;
        String uuid, channelName, status = "RINGING";
        Integer agentId;
        long acceptedAt, disposedAt, remarkedAt;
        JsonObject data = new JsonObject();
    }

    private BackendServer(int port) throws IOException {
        seed();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts the server on 127.0.0.1:port (0 picks a free port). */
    public static BackendServer start(int port) throws IOException {
        BackendServer backend = new BackendServer(port);
        backend.server.start();
        return backend;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend replacement listening on " + backend.baseUrl());
    }

    private void seed() {
        businessUnit.addProperty("businessUnitUid", "BU-1001");
        businessUnit.addProperty("name", "Retail Support");
        addUser("agent@cyrador.test", "+919876543210", "Agent@123", "Asha", "Verma", "ROLE_AGENT");
        addUser("admin@cyrador.test", "+919876543211", "Admin@123", "Ravi", "Kumar", "ROLE_ADMIN");
        String[][] pauses = {{"Lunch", "LUNCH"}, {"Tea Break", "TEA"}, {"Team Meeting", "MEETING"}};
        for (String[] p : pauses) {
            JsonObject reason = new JsonObject();
            reason.addProperty("id", ++nextId);
            reason.addProperty("reason", p[0]);
            reason.addProperty("identifier", p[1]);
            reason.addProperty("uniqueCode", "PR-" + nextId);
            pauseReasons.add(reason);
        }
        // A third column marks a reason an admin has switched off: still listed, as inactive.
        String[][] disposes = {{"AGENT", "Issue resolved"}, {"AGENT", "Follow-up needed"},
                {"CUSTOMER", "Customer disconnected"}, {"CUSTOMER", "Call quality", "inactive"},
                {"CUSTOMER", "Wrong number"}};
        for (String[] d : disposes) {
            JsonObject reason = new JsonObject();
            reason.addProperty("id", ++nextId);
            reason.addProperty("type", d[0]);
            reason.addProperty("isActive", d.length < 3);
            reason.addProperty("callEndReason", d[1]);
            reason.addProperty("identifier", d[1].toUpperCase().replace(' ', '_'));
            reason.addProperty("uniqueCode", "DR-" + nextId);
            disposeReasons.add(reason);
        }
        String[] names = {"Home Loan", "Credit Card"};
        for (String name : names) {
            JsonObject product = new JsonObject();
            product.addProperty("id", ++nextId);
            product.addProperty("name", name);
            product.addProperty("productUniqueCode", "PRD-" + nextId);
            products.add(product);
        }
        JsonObject category = new JsonObject();
        category.addProperty("_id", "FC-1");
        category.addProperty("fieldCategory", "Customer Details");
        category.addProperty("customFieldMappingId", "CFM-1");
        category.addProperty("businessUnitId", 1001);
        category.addProperty("businessUnitUid", businessUnit.get("businessUnitUid").getAsString());
        JsonArray fields = new JsonArray();
        fields.add(field("customerName", "Name", "text", true, true, null, 1));
        JsonObject options = new JsonObject();
        options.addProperty("billing", "Billing");
        options.addProperty("support", "Support");
        options.addProperty("sales", "Sales");
        fields.add(field("callCategory", "Call Category", "dropDown", false, false, options, 2));
        JsonObject interests = new JsonObject();
        interests.addProperty("homeLoan", "Home Loan");
        interests.addProperty("creditCard", "Credit Card");
        fields.add(field("interests", "Interested In", "multipleDropdown", false, false, interests, 3));
        fields.add(field("followUpDate", "Follow-up Date", "Date", false, false, null, 4));
        fields.add(field("remarks", "Remarks", "text", false, false, null, 5));
        fields.add(field("email", "Email", "text", true, false, null, 6));
        fields.add(field("phone", "Phone", "Number", true, false, null, 7));
        category.add("fields", fields);
        fieldCategories.add(category);
    }

    private void addUser(String email, String phone, String password, String first, String last, String role) {
        User user = new User();
        user.id = users.size() + 1;
        user.email = email;
        user.phone = phone;
        user.password = password;
        user.firstName = first;
        user.lastName = last;
        user.role = role;
        user.uniqueCode = "USR-" + user.id;
        users.add(user);
    }

    private JsonObject field(String name, String label, String type, boolean isDefault, boolean mandatory,
                             JsonObject options, int order) {
        JsonObject f = new JsonObject();
        JsonObject id = new JsonObject();
        id.addProperty("timestamp", 1700000000 + order);
        id.addProperty("machineIdentifier", 1);
        id.addProperty("processIdentifier", 1);
        id.addProperty("counter", order);
        id.addProperty("date", "2023-11-14T22:13:20");
        f.add("_id", id);
        f.addProperty("fieldName", name);
        f.addProperty("fieldLabel", label);
        f.addProperty("fieldType", type);
        f.addProperty("isDefault", isDefault);
        f.addProperty("isMandatory", mandatory);
        f.addProperty("fieldNameValue", "");
        f.addProperty("lenght", 0);
        f.addProperty("fieldMaxLength", 50);
        f.addProperty("fieldOrder", order);
        f.addProperty("screenName", "CUSTOM_DATA");
        f.addProperty("businessUnitId", 1001);
        f.addProperty("isDelete", false);
        f.addProperty("status", true);
        f.addProperty("isMultiSelect", type.equals("multipleDropdown"));
        f.add("multiSelectValues", options == null ? JsonNull.INSTANCE : options);
        return f;
    }

    /** Adds an incoming call for the agents (it reaches the app over PubNub, not REST). */
    public synchronized JsonObject addInteraction(int callId) {
        Interaction it = new Interaction();
        it.id = callId;
        it.uuid = UUID.randomUUID().toString();
        it.channelName = "room-" + callId;
        it.customerInfoId = ++nextId;
        JsonObject customer = new JsonObject();
        customer.addProperty("id", it.customerInfoId);
        customerInfo.put(it.customerInfoId, customer);
        interactions.put(callId, it);
        return interactionJson(it);
    }

    /** The interaction as the server holds it now, or null. */
    public synchronized JsonObject interaction(int callId) {
        Interaction it = interactions.get(callId);
        if (it == null) {
            return null;
        }
        JsonObject json = interactionJson(it);
        for (Map.Entry<String, JsonElement> e : it.data.entrySet()) {
            json.add(e.getKey(), e.getValue());
        }
        json.addProperty("status", it.status);
        return json;
    }

    /** A customer's record as the server holds it now (an interaction's customerInfoId), or null. */
    public synchronized JsonObject customer(int id) {
        JsonObject customer = customerInfo.get(id);
        return customer == null ? null : customer.deepCopy();
    }

    /** A participant invitation with the invites sent for it, or null. */
    public synchronized JsonObject invitation(int id) {
        JsonObject invitation = invitations.get(id);
        return invitation == null ? null : invitation.deepCopy();
    }

    /** A participant as the agent last set it (133), or null. */
    public synchronized JsonObject participant(int id) {
        JsonObject participant = participants.get(id);
        return participant == null ? null : participant.deepCopy();
    }

    /** The interaction log lines (122) received so far, in order. */
    public synchronized List<JsonObject> interactionLog() {
        return new ArrayList<>(interactionLog);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String method = ex.getRequestMethod();
            String path = uri.getRawPath();
            requests.add(method + " " + uri);
            if (path.equals("/oauth/token") && method.equals("POST")) {
                login(ex, readBody(ex));
            } else if (path.equals(API + "forgot-password") && method.equals("POST")) {
                forgotPassword(ex, readBody(ex));
            } else if (path.startsWith("/api/")) {
                Login login = logins.get(bearer(ex));
                if (login == null) {
                    error(ex, 401, "invalid_token", "Invalid or missing access token");
                } else if (!path.startsWith(API)) {
                    error(ex, 404, "Not Found", "No endpoint " + path);
                } else {
                    api(ex, login, method, path.substring(API.length()), query(uri.getRawQuery()));
                }
            } else {
                error(ex, 404, "Not Found", "No endpoint " + path);
            }
        } catch (RuntimeException e) {
            error(ex, 400, "Bad Request", String.valueOf(e.getMessage()));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, Login login, String method, String route, Map<String, String> query)
            throws IOException {
        boolean get = method.equals("GET");
        boolean update = method.equals("PATCH") || method.equals("PUT") || method.equals("POST");
        String[] seg = route.split("/");
        User user = login.user;
        if (route.equals("agent/stats") && get) {
            send(ex, 200, stats(login));
        } else if (route.equals("sessionActivity") && method.equals("POST")) {
            String status = str(readBody(ex), "sessionActivityStatus");
            if (status == null) {
                error(ex, 400, "Bad Request", "sessionActivityStatus is missing");
            } else {
                send(ex, 200, ready(ex, user, status));
            }
        } else if (seg[0].equals("sessionActivity") && seg.length == 2) {
            JsonObject activity = activities.get(leadingInt(seg[1]));
            if (activity == null || activity.get("userId").getAsInt() != user.id) {
                error(ex, 404, "Not Found", "No session activity " + seg[1]);
            } else if (get) {
                send(ex, 200, activityJson(ex, activity));
            } else if (update) {
                JsonObject body = readBody(ex);
                if (str(body, "sessionActivityStatus") == null) {
                    error(ex, 400, "Bad Request", "sessionActivityStatus is missing");
                    return;
                }
                activity.addProperty("sessionActivityStatus", str(body, "sessionActivityStatus"));
                activity.add("reasonMaster", body.get("reasonMaster"));
                send(ex, 200, activityJson(ex, activity));
            }
        } else if (route.equals("reason") && get) {
            JsonArray list = new JsonArray();
            for (JsonObject r : pauseReasons) {
                JsonObject out = r.deepCopy();
                out.addProperty("isActive", true);
                out.add("_links", links("self", href(ex, "reason/" + r.get("id").getAsInt())));
                list.add(out);
            }
            send(ex, 200, embedded("reason", list));
        } else if (route.equals("logout")) {
            logins.remove(bearer(ex));
            Integer current = currentActivity.remove(user.id);
            if (current != null) {
                activities.get(current).addProperty("sessionActivityStatus", "LOGGED_OUT");
            }
            send(ex, 200, new JsonObject());
        } else if (route.equals("change-password") && method.equals("POST")) {
            JsonObject body = readBody(ex);
            JsonObject status = new JsonObject();
            status.addProperty("timestamp", now());
            if (!user.email.equals(str(body, "username")) || !user.password.equals(str(body, "oldPassword"))) {
                status.addProperty("status", "BAD_REQUEST");
                status.addProperty("message", "Current password is incorrect");
                status.addProperty("success", "false");
            } else if (str(body, "password") == null || str(body, "password").isEmpty()) {
                status.addProperty("status", "BAD_REQUEST");
                status.addProperty("message", "New password is empty");
                status.addProperty("success", "false");
            } else {
                user.password = str(body, "password");
                status.addProperty("status", "OK");
                status.addProperty("message", "Password changed");
                status.addProperty("success", "true");
            }
            send(ex, 200, status);
        } else if (route.equals("user/me") && get) {
            send(ex, 200, profile(user));
        } else if (route.equals("user/image") && method.equals("POST")) {
            user.image = filePart(ex);
            user.imageUrl = href(ex, "user/image/" + user.id);
            send(ex, 200, profile(user));
        } else if (route.equals("user/image/" + user.id) && get && user.image != null) {
            ex.sendResponseHeaders(200, user.image.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(user.image);
            }
        } else if (seg[0].equals("user") && seg.length == 2 && update) {
            if (leadingInt(seg[1]) != user.id) {
                error(ex, 403, "Forbidden", "Not your profile");
                return;
            }
            JsonObject body = readBody(ex);
            if (str(body, "firstName") != null) {
                user.firstName = str(body, "firstName");
            }
            if (str(body, "lastName") != null) {
                user.lastName = str(body, "lastName");
            }
            if (str(body, "phoneNumber") != null) {
                user.phone = str(body, "phoneNumber");
            }
            send(ex, 200, profile(user));
        } else if (route.equals("disposeReason") && get) {
            JsonArray list = new JsonArray();
            for (JsonObject d : disposeReasons) {
                if (d.get("type").getAsString().equals(query.get("type"))) {
                    list.add(disposeReasonJson(ex, d));
                }
            }
            send(ex, 200, embedded("disposeReason", list));
        } else if (route.equals("interaction/drop/event")) {
            Interaction it = byUuid(query.get("interactionUid"));
            if (it == null) {
                error(ex, 404, "Not Found", "No interaction " + query.get("interactionUid"));
            } else {
                it.status = "DROPPED";
                send(ex, 200, new JsonObject());
            }
        } else if (seg[0].equals("interaction") && seg.length == 2 && update) {
            updateInteraction(ex, user, leadingInt(seg[1]), readBody(ex));
        } else if (route.equals("fieldMapping/getCustomFieldsForUI") && get) {
            JsonArray list = new JsonArray();
            for (JsonElement c : fieldCategories) {
                if (c.getAsJsonObject().get("businessUnitUid").getAsString().equals(query.get("businessUnitUID"))) {
                    list.add(c);
                }
            }
            send(ex, 200, list);
        } else if (seg[0].equals("customerInfo") && seg.length == 2 && update) {
            JsonObject customer = customerInfo.get(leadingInt(seg[1]));
            if (customer == null) {
                error(ex, 404, "Not Found", "No customer " + seg[1]);
            } else {
                merge(customer, readBody(ex));
                send(ex, 200, customer);
            }
        } else if (route.equals("stream") && method.equals("POST")) {
            JsonObject body = readBody(ex);
            Interaction it = interactions.get(trailingId(str(body, "interaction")));
            if (it == null) {
                error(ex, 404, "Not Found", "No interaction " + str(body, "interaction"));
            } else {
                it.data.add("streamId", body.get("streamId"));
                it.data.add("streamStatus", body.get("status"));
                send(ex, 200, body);
            }
        } else if (route.equals("interactionLog") && method.equals("POST")) {
            JsonObject entry = readBody(ex);
            entry.addProperty("receivedAt", now());
            interactionLog.add(entry);
            send(ex, 200, new JsonObject());
        } else if (route.equals("product") && get) {
            JsonArray list = new JsonArray();
            for (JsonObject p : products) {
                JsonObject out = p.deepCopy();
                out.add("_links", links("self", href(ex, "product/" + p.get("id").getAsInt())));
                list.add(out);
            }
            send(ex, 200, embedded("product", list));
        } else if (route.equals("interactionEndPoint") && method.equals("POST")) {
            createMeeting(ex, user, readBody(ex));
        } else if (route.equals("interactionEndPoint") && get) {
            JsonArray list = new JsonArray();
            for (JsonObject m : meetings.values()) {
                if (m.get("agentId").getAsInt() == user.id && !m.get("isDeleted").getAsBoolean()) {
                    list.add(meetingEntry(ex, m));
                }
            }
            send(ex, 200, embedded("interactionEndPoint", list));
        } else if (seg[0].equals("interactionEndPoint") && seg.length == 2) {
            // A meeting's id only: an unexpanded template ("7%7B") names no meeting.
            JsonObject meeting = seg[1].matches("\\d+") ? meetings.get(Integer.parseInt(seg[1])) : null;
            if (meeting == null || meeting.get("agentId").getAsInt() != user.id) {
                error(ex, 404, "Not Found", "No meeting " + seg[1]);
            } else if (get) {
                send(ex, 200, meetingEntry(ex, meeting));
            } else if (update) {
                JsonObject body = readBody(ex);
                if (body.has("productId")) {
                    body.addProperty("productId", Integer.parseInt(body.get("productId").getAsString()));
                }
                merge(meeting, body);
                send(ex, 200, meetingInfo(meeting));
            }
        } else if (route.equals("agentMeetingLink") && method.equals("POST")) {
            JsonObject body = readBody(ex);
            JsonObject meeting = meetings.get(trailingId(str(body, "interactionEndPoint")));
            if (meeting == null || meeting.get("agentId").getAsInt() != user.id) {
                error(ex, 404, "Not Found", "No meeting " + str(body, "interactionEndPoint"));
                return;
            }
            meeting.addProperty("mobileNumber", str(body, "mobileNumber"));
            meeting.addProperty("email", str(body, "email"));
            meetingInvites.add(body);
            send(ex, 200, body);
        } else if (route.equals("participantInvitation") && method.equals("POST")) {
            JsonObject invitation = readBody(ex);
            int id = ++nextId;
            String code = UUID.randomUUID().toString().substring(0, 8);
            invitation.addProperty("id", id);
            invitation.addProperty("linkUniqueCode", code);
            invitation.addProperty("invitationUrl", "http://" + host(ex) + "/join/" + code);
            invitation.add("invites", new JsonArray());
            invitations.put(id, invitation);
            send(ex, 200, invitation);
        } else if (seg[0].equals("participantInvitation") && seg.length == 3 && seg[2].equals("invite")) {
            JsonObject invitation = invitations.get(leadingInt(seg[1]));
            if (invitation == null) {
                error(ex, 404, "Not Found", "No invitation " + seg[1]);
            } else {
                JsonObject invite = readBody(ex);
                invitation.getAsJsonArray("invites").add(invite);
                send(ex, 200, invite);
            }
        } else if (seg[0].equals("participant") && seg.length == 2 && update) {
            JsonObject participant = participants.get(leadingInt(seg[1]));
            if (participant == null) {
                participant = new JsonObject();
                participant.addProperty("id", leadingInt(seg[1]));
                participants.put(leadingInt(seg[1]), participant);
            }
            merge(participant, readBody(ex));
            send(ex, 200, participant);
        } else {
            error(ex, 404, "Not Found", "No endpoint " + method + " " + API + route);
        }
    }

    private void login(HttpExchange ex, JsonObject body) throws IOException {
        String username = str(body, "username");
        User user = null;
        for (User u : users) {
            if ((u.email.equalsIgnoreCase(String.valueOf(username)) || u.phone.equals(username))
                    && u.password.equals(str(body, "password"))) {
                user = u;
            }
        }
        if (user == null) {
            JsonObject error = new JsonObject();
            error.addProperty("error", "invalid_grant");
            error.addProperty("error_description", "Bad credentials");
            send(ex, 400, error);
            return;
        }
        Login login = new Login();
        login.user = user;
        login.jti = UUID.randomUUID().toString();
        login.since = System.currentTimeMillis();
        String token = UUID.randomUUID().toString();
        logins.put(token, login);
        JsonObject reply = new JsonObject();
        reply.addProperty("access_token", token);
        reply.addProperty("token_type", "bearer");
        reply.addProperty("expires_in", 43199);
        reply.addProperty("scope", "read write");
        reply.addProperty("jti", login.jti);
        reply.addProperty("userUniqueCode", user.uniqueCode);
        reply.addProperty("organizationUid", organizationUid);
        reply.addProperty("username", user.email);
        reply.addProperty("name", user.firstName + " " + user.lastName);
        reply.addProperty("businessUnitUid", businessUnit.get("businessUnitUid").getAsString());
        reply.addProperty("businessUnitName", businessUnit.get("name").getAsString());
        reply.addProperty("lastLogin", user.lastLogin);
        reply.addProperty("userLoginId", String.valueOf(++nextId));
        JsonArray roles = new JsonArray();
        roles.add(user.role);
        reply.add("roles", roles);
        reply.addProperty("email", user.email);
        user.lastLogin = now();
        send(ex, 200, reply);
    }

    private void forgotPassword(HttpExchange ex, JsonObject body) throws IOException {
        String email = str(body, "email") != null ? str(body, "email") : str(body, "username");
        JsonObject reply = new JsonObject();
        reply.addProperty("success", false);
        reply.addProperty("message", "No account for " + email);
        for (User u : users) {
            if (u.email.equalsIgnoreCase(String.valueOf(email))) {
                reply.addProperty("success", true);
                reply.addProperty("message", "A reset link has been sent to " + u.email);
            }
        }
        send(ex, 200, reply);
    }

    /** READY: a new session activity of the agent, which becomes the current one. */
    private JsonObject ready(HttpExchange ex, User user, String status) {
        Integer previous = currentActivity.get(user.id);
        if (previous != null) {
            activities.get(previous).addProperty("endMillis", System.currentTimeMillis());
        }
        JsonObject activity = new JsonObject();
        int id = ++nextId;
        activity.addProperty("id", id);
        activity.addProperty("userId", user.id);
        activity.addProperty("startMillis", System.currentTimeMillis());
        activity.addProperty("startDateTime", now());
        activity.addProperty("sessionActivityStatus", status);
        activities.put(id, activity);
        currentActivity.put(user.id, id);
        return activityJson(ex, activity);
    }

    private JsonObject activityJson(HttpExchange ex, JsonObject activity) {
        JsonObject out = new JsonObject();
        int id = activity.get("id").getAsInt();
        out.addProperty("id", id);
        out.addProperty("startDateTime", activity.get("startDateTime").getAsString());
        long end = activity.has("endMillis") ? activity.get("endMillis").getAsLong() : System.currentTimeMillis();
        out.addProperty("activityDuration", (end - activity.get("startMillis").getAsLong()) / 1000);
        out.addProperty("callReceivedDialled", acceptedBy(activity.get("userId").getAsInt()).size());
        out.add("sessionActivityStatus", activity.get("sessionActivityStatus"));
        out.add("reasonMaster", activity.get("reasonMaster"));
        out.add("_links", links("self", href(ex, "sessionActivity/" + id)));
        return out;
    }

    private void updateInteraction(HttpExchange ex, User user, int id, JsonObject body) throws IOException {
        Interaction it = interactions.get(id);
        if (it == null) {
            error(ex, 404, "Not Found", "No interaction " + id);
            return;
        }
        String status = str(body, "status");
        if (status == null) {
            error(ex, 400, "Bad Request", "status is missing");
            return;
        }
        if (status.equals("ACCEPTED")) {
            boolean free = it.status.equals("RINGING")
                    || (it.status.equals("ACCEPTED") && it.agentId == user.id);
            if (!free) {
                error(ex, 409, "Conflict", "The call is no longer available");
                return;
            }
            it.agentId = user.id;
            it.acceptedAt = System.currentTimeMillis();
        } else if (it.agentId == null || it.agentId != user.id) {
            error(ex, 403, "Forbidden", "The call is not yours");
            return;
        } else if (status.equals("DISPOSED")) {
            it.disposedAt = System.currentTimeMillis();
        } else {
            // AGENT_REMARK, or AUTO_DISPOSED when the agent gave no reason in time: wrap-up ends.
            it.remarkedAt = System.currentTimeMillis();
        }
        merge(it.data, body);
        it.status = status;
        send(ex, 200, interactionJson(it));
    }

    private JsonObject interactionJson(Interaction it) {
        JsonObject out = new JsonObject();
        out.addProperty("id", String.valueOf(it.id));
        out.addProperty("interactionUUID", it.uuid);
        out.addProperty("customerInfoId", it.customerInfoId);
        out.addProperty("channelName", it.channelName);
        return out;
    }

    private Interaction byUuid(String uuid) {
        for (Interaction it : interactions.values()) {
            if (it.uuid.equals(uuid)) {
                return it;
            }
        }
        return null;
    }

    private List<Interaction> acceptedBy(int userId) {
        List<Interaction> list = new ArrayList<>();
        for (Interaction it : interactions.values()) {
            if (it.agentId != null && it.agentId == userId && it.acceptedAt > 0) {
                list.add(it);
            }
        }
        return list;
    }

    /** Counters of the agent since login, from the calls it took. */
    private JsonObject stats(Login login) {
        long online = Math.max(1, (System.currentTimeMillis() - login.since) / 1000);
        long handle = 0, wrap = 0;
        int handled = 0, wrapped = 0;
        List<Interaction> calls = acceptedBy(login.user.id);
        for (Interaction it : calls) {
            if (it.disposedAt > 0) {
                handle += (it.disposedAt - it.acceptedAt) / 1000;
                handled++;
                if (it.remarkedAt > it.disposedAt) {
                    wrap += (it.remarkedAt - it.disposedAt) / 1000;
                    wrapped++;
                }
            }
        }
        Integer current = currentActivity.get(login.user.id);
        JsonObject out = new JsonObject();
        out.addProperty("status", current == null ? "LOGGED_IN"
                : activities.get(current).get("sessionActivityStatus").getAsString());
        out.addProperty("totalCalls", calls.size());
        out.addProperty("shiftHours", duration(online));
        out.addProperty("onlineTime", duration(online));
        out.addProperty("averageHandleTime", duration(handled == 0 ? 0 : handle / handled));
        out.addProperty("avgAcwTime", duration(wrapped == 0 ? 0 : wrap / wrapped));
        out.addProperty("timestamp", now());
        String busy = Math.min(100, handle * 100 / online) + "%";
        out.addProperty("occupancyPercentage", busy);
        out.addProperty("busyPercentage", busy);
        return out;
    }

    private JsonObject profile(User user) {
        JsonObject out = new JsonObject();
        out.addProperty("id", user.id);
        out.addProperty("firstName", user.firstName);
        out.addProperty("lastName", user.lastName);
        out.addProperty("email", user.email);
        out.addProperty("phoneNumber", user.phone);
        out.addProperty("imageUrl", user.imageUrl);
        return out;
    }

    private JsonObject disposeReasonJson(HttpExchange ex, JsonObject d) {
        JsonObject out = d.deepCopy();
        out.remove("type");
        out.addProperty("isDeleted", false);
        out.addProperty("lastUpdatedBy", "admin@cyrador.test");
        JsonObject unit = businessUnit.deepCopy();
        unit.add("_links", links("self", href(ex, "businessUnit/" + businessUnit.get("businessUnitUid").getAsString())));
        out.add("businessUnit", unit);
        out.add("_links", links("self", href(ex, "disposeReason/" + d.get("id").getAsInt())));
        return out;
    }

    private void createMeeting(HttpExchange ex, User user, JsonObject body) throws IOException {
        int productId = Integer.parseInt(String.valueOf(str(body, "productId")));
        JsonObject product = null;
        for (JsonObject p : products) {
            if (p.get("id").getAsInt() == productId) {
                product = p;
            }
        }
        if (product == null) {
            error(ex, 400, "Bad Request", "No product " + productId);
            return;
        }
        int id = ++nextId;
        String hashcode = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
        JsonObject meeting = new JsonObject();
        meeting.addProperty("id", id);
        meeting.addProperty("agentId", user.id);
        meeting.addProperty("hashcode", hashcode);
        meeting.addProperty("meetingLink", "http://" + host(ex) + "/meet/" + hashcode);
        meeting.addProperty("linkGenerationCode", hashcode);
        meeting.addProperty("fromDate", str(body, "fromDate"));
        meeting.addProperty("toDate", str(body, "toDate"));
        meeting.addProperty("vanityName", str(body, "name"));
        meeting.addProperty("isDeleted", false);
        meeting.addProperty("isActive", true);
        meeting.addProperty("productId", productId);
        meeting.addProperty("linkType", "AGENT");
        meeting.addProperty("name", str(body, "name"));
        meeting.add("duration", body.get("duration"));
        meeting.addProperty("agenda", str(body, "agenda"));
        meeting.addProperty("mobileNumber", "");
        meeting.addProperty("email", "");
        meetings.put(id, meeting);
        send(ex, 200, meetingInfo(meeting));
    }

    /** A meeting as a create or update reply (MeetingInfo). */
    private JsonObject meetingInfo(JsonObject meeting) {
        JsonObject out = meeting.deepCopy();
        out.remove("agentId");
        out.add("inviteLink", meeting.get("meetingLink"));
        return out;
    }

    /** A meeting in the list, with un-templated links back here. */
    private JsonObject meetingEntry(HttpExchange ex, JsonObject m) {
        JsonObject out = new JsonObject();
        String[] keys = {"duration", "fromDate", "toDate", "productId", "agenda", "isActive", "mobileNumber",
                "email", "name", "hashcode"};
        for (String key : keys) {
            out.add(key, m.get(key));
        }
        for (JsonObject p : products) {
            if (p.get("id").getAsInt() == m.get("productId").getAsInt()) {
                out.add("productName", p.get("name"));
            }
        }
        out.add("link", m.get("meetingLink"));
        String self = href(ex, "interactionEndPoint/" + m.get("id").getAsInt());
        JsonObject links = links("self", self);
        JsonObject agentLink = new JsonObject();
        agentLink.addProperty("href", self + "/agentMeetingLink{?projection}");
        agentLink.addProperty("templated", true);
        links.add("agentMeetingLink", agentLink);
        out.add("_links", links);
        return out;
    }

    // ---- HTTP helpers ----

    private String host(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host != null ? host : "127.0.0.1:" + port();
    }

    private String href(HttpExchange ex, String route) {
        return "http://" + host(ex) + API + route;
    }

    private static JsonObject links(String name, String href) {
        JsonObject link = new JsonObject();
        link.addProperty("href", href);
        link.addProperty("templated", false);
        JsonObject links = new JsonObject();
        links.add(name, link);
        return links;
    }

    private static JsonObject embedded(String name, JsonArray list) {
        JsonObject inner = new JsonObject();
        inner.add(name, list);
        JsonObject out = new JsonObject();
        out.add("_embedded", inner);
        return out;
    }

    private String bearer(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : "";
    }

    /** A JSON or form body as an object (empty when there is none). */
    private JsonObject readBody(HttpExchange ex) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("application/x-www-form-urlencoded")) {
            JsonObject form = new JsonObject();
            for (Map.Entry<String, String> e : query(text).entrySet()) {
                form.addProperty(e.getKey(), e.getValue());
            }
            return form;
        }
        if (text.isBlank()) {
            return new JsonObject();
        }
        JsonElement json = JsonParser.parseString(text);
        return json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
    }

    /** The bytes of the multipart part named "file". */
    private byte[] filePart(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(type));
        if (!m.find()) {
            throw new IllegalArgumentException("Not a multipart request");
        }
        String raw = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        String delimiter = "--" + m.group(1);
        for (String part : raw.split(Pattern.quote(delimiter))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd > 0 && part.substring(0, headerEnd).contains("name=\"file\"")) {
                String content = part.substring(headerEnd + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                return content.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        throw new IllegalArgumentException("No part named file");
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static String str(JsonObject body, String key) {
        JsonElement e = body.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static void merge(JsonObject target, JsonObject body) {
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            target.add(e.getKey(), e.getValue());
        }
    }

    /** The digits a path segment starts with ("7%7B" from a templated href gives 7). */
    private static int leadingInt(String segment) {
        Matcher m = Pattern.compile("^\\d+").matcher(segment);
        return m.find() ? Integer.parseInt(m.group()) : -1;
    }

    /** The id an URL ends with, whatever its host. */
    private static int trailingId(String url) {
        Matcher m = Pattern.compile("(\\d+)/?$").matcher(String.valueOf(url));
        return m.find() ? Integer.parseInt(m.group(1)) : -1;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
    }

    private static String duration(long seconds) {
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    private void send(HttpExchange ex, int code, JsonElement body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void error(HttpExchange ex, int code, String error, String message) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("timestamp", now());
        body.addProperty("status", code);
        body.addProperty("error", error);
        body.addProperty("message", message);
        body.addProperty("path", ex.getRequestURI().getPath());
        body.addProperty("error_description", message);
        send(ex, code, body);
    }
}
