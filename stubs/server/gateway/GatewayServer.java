/*
 * Stand-in for the game's Gamebase gateway server (the WebSocket behind GamebaseSystemInfo's wss:// URLs), which
 * is not rebuilt: a WebSocket on 127.0.0.1 (okhttp's mockwebserver) that answers the launching, gateway and
 * presence frames from an in-memory member table. Launching data, bans and the kickout text come from the console
 * file beside it, stubs/server/console.json (the system property gamebase.console may name another). An idP
 * account is its idP code with the credential the client sends (access token, else authorization code).
 * Tests and the host example call start(), setStatus(), setNotice(), ban(), kickout() and lastTransferKey().
 */
package gateway;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class GatewayServer {
    private static final String KEY_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private static MockWebServer server;
    private static JSONObject console;
    private static final Map<String, Member> members = new HashMap<>();      // by userId
    private static final Map<String, Member> accounts = new HashMap<>();     // by "idPCode/idP user"
    private static final Map<String, Member> tokens = new HashMap<>();       // by access token
    private static final Map<String, JSONObject> transfers = new HashMap<>(); // by transfer key
    private static final Map<String, WebSocket> sockets = new HashMap<>();   // userId -> socket of its session
    private static String lastTransferKey;

    private static class Member {
        String userId;
        String appId;
        long regDate;
        long lastLoginDate;
        String token;
        final Map<String, String> auths = new LinkedHashMap<>(); // idPCode -> idP user
    }

    /** Starts the server once and returns its URL, the value for the setting gamebase.server.url. */
    public static synchronized String start() throws IOException, JSONException {
        if (server == null) {
            String file = System.getProperty("gamebase.console", "stubs/server/console.json");
            console = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
            server = new MockWebServer();
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    return new MockResponse().withWebSocketUpgrade(LISTENER);
                }
            });
            server.start(InetAddress.getByName("127.0.0.1"), 0);
        }
        return "ws://127.0.0.1:" + server.getPort() + "/lh";
    }

    /** The console's launching status, which getLaunching and getLaunchingStatus answer from now on. */
    public static synchronized void setStatus(int code, String message) throws JSONException {
        console.getJSONObject("launching").put("status", new JSONObject().put("code", code).put("message", message));
    }

    /** Posts a notice in the console; getLaunching hands it to each device that has not seen a newer one. */
    public static synchronized void setNotice(String title, String message) throws JSONException {
        setNotice(title, message, null);
    }

    /** A notice with a detail page at url. */
    public static synchronized void setNotice(String title, String message, String url) throws JSONException {
        console.getJSONObject("launching").put("notice", new JSONObject().put("title", title).put("message", message)
                .putOpt("url", url).put("registeredTime", System.currentTimeMillis()));
    }

    /** Bans a member for good, as an operator does in the console. */
    public static synchronized void ban(String userId, String message) throws JSONException {
        console.getJSONArray("bans").put(new JSONObject().put("userId", userId).put("banType", "PERMANENT")
                .put("beginDate", System.currentTimeMillis()).put("endDate", 0).put("message", message));
    }

    /** Pushes an appKickout frame to the member's session; false when the member has none. */
    public static synchronized boolean kickout(String userId, boolean popup) throws JSONException {
        WebSocket socket = sockets.get(userId);
        JSONObject push = new JSONObject().put("type", "appKickout").put("version", "1.0").put("stamp", UUID.randomUUID().toString())
                .put("disconnect", true).put("stopHeartbeat", true).put("popup", popup).put("logout", true);
        return socket != null && socket.send(new JSONObject().put("header", new JSONObject().put("isSuccessful", true)
                .put("resultCode", 0).put("resultMessage", "SUCCESS").put("serverPush", push)).put("popup", console.get("kickout")).toString());
    }

    /** The transfer key issued last, as the player reads it off the old device. */
    public static synchronized String lastTransferKey() {
        return lastTransferKey;
    }

    private static final WebSocketListener LISTENER = new WebSocketListener() {
        @Override
        public void onMessage(WebSocket socket, String text) {
            try {
                socket.send(answer(socket, new JSONObject(text)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            socket.close(code, null);
        }

        @Override
        public void onClosed(WebSocket socket, int code, String reason) {
            forget(socket);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            forget(socket);
        }
    };

    private static synchronized void forget(WebSocket socket) {
        sockets.values().remove(socket);
    }

    private static synchronized String answer(WebSocket socket, JSONObject frame) throws JSONException {
        JSONObject headers = frame.getJSONObject("headers");
        JSONObject parameters = frame.has("parameters") ? frame.getJSONObject("parameters") : new JSONObject();
        JSONObject payload = new JSONObject(frame.has("payload") ? frame.getString("payload") : "{}");
        Member session = tokens.get(headers.optString("X-TCGB-Access-Token"));
        if (session != null && !session.userId.equals(parameters.optString("userId", payload.optString("userId", session.userId)))) {
            session = null;
        }
        String api = frame.getString("productId") + "/" + frame.getString("apiId");
        JSONObject reply = new JSONObject();
        int code;
        switch (api) {
            case "launching/getLaunching":
            case "launching/getLaunchingStatus":
                code = launching(api.endsWith("Status"), parameters, reply);
                break;
            case "gateway/idPLogin":
                code = idPLogin(socket, frame.getString("appId"), payload.getJSONObject("idPInfo"), reply);
                break;
            case "gateway/tokenLogin":
                code = session == null ? -4010203 : login(socket, session, reply);
                break;
            case "gateway/addMapping":
                code = session == null ? -4010203 : addMapping(session, parameters.optBoolean("forcing"), payload.getJSONObject("idPInfo"), reply);
                break;
            case "gateway/removeMapping":
                code = session == null ? -4010203 : removeMapping(session, parameters.getString("idPCode"), reply);
                break;
            case "gateway/logout":
            case "gateway/withdraw":
                code = session == null ? -4010203 : logout(session, api.endsWith("withdraw"));
                break;
            case "gateway/issueTransferKey":
                code = session == null ? -4010203 : issueTransferKey(session, parameters.getLong("expiresIn"), reply);
                break;
            case "gateway/transferKeyWithIdPLogin":
                code = transfer(socket, parameters.optString("transferKey"), payload.getJSONObject("idPInfo"), reply);
                break;
            case "presence/heartbeat":
                code = session == null ? -4010204 : ban(session.userId) != null ? -4010205 : 0;
                break;
            default:
                code = -4040202;
        }
        reply.put("header", new JSONObject().put("isSuccessful", code == 0).put("resultCode", code)
                .put("resultMessage", code == 0 ? "SUCCESS" : "FAILED").put("transactionId", headers.getString("X-TCGB-Transaction-Id")));
        System.out.println("gateway: " + api + " -> " + code);
        return reply.toString();
    }

    private static int launching(boolean statusOnly, JSONObject parameters, JSONObject reply) throws JSONException {
        JSONObject launching = new JSONObject(console.getJSONObject("launching").toString());
        if (statusOnly) {
            reply.put("launching", new JSONObject().put("status", launching.get("status")));
            return 0;
        }
        String deviceLanguage = parameters.optString("deviceLanguage");
        launching.getJSONObject("app").put("language", new JSONObject().put("deviceLanguage", deviceLanguage));
        JSONObject notice = launching.optJSONObject("notice");
        if (notice != null && notice.optLong("registeredTime") < parameters.optLong("lastCheckedNoticeTime")) {
            launching.remove("notice");
        }
        String language = parameters.optString("displayLanguage");
        reply.put("launching", launching).put("tcProduct", console.get("tcProduct")).put("tcIap", console.get("tcIap"))
                .put("request", new JSONObject().put("language", language.isEmpty() ? deviceLanguage : language));
        return 0;
    }

    /** The idP user of an idPInfo whose client id is the console's for that idP, else null. */
    private static String idPUser(JSONObject idPInfo) throws JSONException {
        JSONObject idP = console.getJSONObject("launching").getJSONObject("app").getJSONObject("idP").optJSONObject(idPInfo.optString("idPCode"));
        String user = idPInfo.optString("accessToken", idPInfo.optString("authorizationCode"));
        return idP == null || user.isEmpty() || !idP.optString("clientId").equals(idPInfo.optString("clientId")) ? null : user;
    }

    private static int idPLogin(WebSocket socket, String appId, JSONObject idPInfo, JSONObject reply) throws JSONException {
        String user = idPUser(idPInfo);
        if (user == null) {
            return -4000404;
        }
        String idPCode = idPInfo.getString("idPCode");
        Member member = accounts.get(idPCode + "/" + user);
        if (member == null) {
            member = new Member();
            member.userId = newKey(12).toUpperCase();
            member.appId = appId;
            member.regDate = System.currentTimeMillis();
            members.put(member.userId, member);
            map(member, idPCode, user);
        }
        return login(socket, member, reply);
    }

    /** A banned member gets the ban; any other gets a new token, which ends the member's earlier session. */
    private static int login(WebSocket socket, Member member, JSONObject reply) throws JSONException {
        JSONObject ban = ban(member.userId);
        if (ban != null) {
            reply.put("ban", ban);
            return -4000405;
        }
        tokens.remove(member.token);
        member.token = UUID.randomUUID().toString();
        tokens.put(member.token, member);
        member.lastLoginDate = System.currentTimeMillis();
        sockets.put(member.userId, socket);
        return member(member, reply);
    }

    private static int addMapping(Member member, boolean forcing, JSONObject idPInfo, JSONObject reply) throws JSONException {
        String user = idPUser(idPInfo);
        String idPCode = idPInfo.getString("idPCode");
        Member owner = accounts.get(idPCode + "/" + user);
        if (user == null) {
            return -4000404;
        } else if (idPCode.equals("guest")) {
            return -4120405;
        } else if (member.auths.containsKey(idPCode)) {
            return -4120402;
        } else if (owner != null && !forcing) {
            return -4120401;
        }
        if (owner != null) {
            owner.auths.remove(idPCode);
        }
        map(member, idPCode, user);
        return member(member, reply);
    }

    private static int removeMapping(Member member, String idPCode, JSONObject reply) throws JSONException {
        if (!member.auths.containsKey(idPCode)) {
            return -4000404;
        } else if (member.auths.size() == 1) {
            return -4060401;
        }
        accounts.remove(idPCode + "/" + member.auths.remove(idPCode));
        return member(member, reply);
    }

    private static int logout(Member member, boolean withdraw) {
        tokens.remove(member.token);
        member.token = null;
        sockets.remove(member.userId);
        if (withdraw) {
            for (Map.Entry<String, String> auth : member.auths.entrySet()) {
                accounts.remove(auth.getKey() + "/" + auth.getValue());
            }
            member.auths.clear();
        }
        return 0;
    }

    private static int issueTransferKey(Member member, long expiresInSeconds, JSONObject reply) throws JSONException {
        long now = System.currentTimeMillis();
        lastTransferKey = newKey(8);
        JSONObject transfer = new JSONObject().put("transferKey", lastTransferKey).put("regDate", now)
                .put("expirationDate", now + expiresInSeconds * 1000);
        transfers.put(lastTransferKey, new JSONObject(transfer.toString()).put("userId", member.userId));
        reply.put("transfer", transfer);
        return 0;
    }

    /** Moves the key's member to the requesting device: the device's guest account becomes its guest account. */
    private static int transfer(WebSocket socket, String key, JSONObject idPInfo, JSONObject reply) throws JSONException {
        JSONObject transfer = transfers.get(key);
        String user = idPUser(idPInfo);
        if (transfer == null) {
            return -4040403;
        } else if (transfer.has("consumed")) {
            return -4000408;
        } else if (System.currentTimeMillis() > transfer.getLong("expirationDate")) {
            return -4000407;
        } else if (user == null || !idPInfo.getString("idPCode").equals("guest")) {
            return -4000404;
        }
        Member member = members.get(transfer.getString("userId"));
        Member device = accounts.get("guest/" + user);
        if (device == member) {
            return -4000409;
        } else if (member.auths.isEmpty()) {
            return -4040401;
        }
        if (device != null) {
            device.auths.remove("guest");
        }
        accounts.remove("guest/" + member.auths.remove("guest"));
        map(member, "guest", user);
        transfer.put("consumed", true);
        return login(socket, member, reply);
    }

    private static void map(Member member, String idPCode, String user) {
        member.auths.put(idPCode, user);
        accounts.put(idPCode + "/" + user, member);
    }

    private static int member(Member member, JSONObject reply) throws JSONException {
        JSONArray authList = new JSONArray();
        for (Map.Entry<String, String> auth : member.auths.entrySet()) {
            authList.put(new JSONObject().put("idPCode", auth.getKey()).put("userId", auth.getValue()));
        }
        reply.put("member", new JSONObject().put("userId", member.userId).put("valid", "Y").put("appId", member.appId)
                .put("regDate", member.regDate).put("lastLoginDate", member.lastLoginDate).put("authList", authList));
        reply.put("token", new JSONObject().put("accessToken", member.token));
        return 0;
    }

    /** The member's ban in the console that is in force now, else null. */
    private static JSONObject ban(String userId) throws JSONException {
        JSONArray bans = console.getJSONArray("bans");
        for (int i = 0; i < bans.length(); i++) {
            JSONObject ban = bans.getJSONObject(i);
            if (ban.getString("userId").equals(userId)
                    && (ban.getString("banType").equals("PERMANENT") || System.currentTimeMillis() < ban.getLong("endDate"))) {
                return ban;
            }
        }
        return null;
    }

    private static String newKey(int length) {
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < length; i++) {
            key.append(KEY_CHARACTERS.charAt(RANDOM.nextInt(KEY_CHARACTERS.length())));
        }
        return key.toString();
    }
}
