/*
 * Stand-in for the push server that the FCM push adapter registers device tokens with, which is not rebuilt: an
 * HTTP server on 127.0.0.1 (okhttp's mockwebserver) that keeps each token's settings (push type, user, agreements,
 * language) per app key, as posted to /push/v2/appkeys/{appKey}/tokens, and answers
 * GET /push/v2/appkeys/{appKey}/tokens/{token} with what was registered. Tests and the host example call start().
 */
package push;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class PushServer extends Dispatcher {
    private static final String TOKENS = "^/push/v2/appkeys/([^/]+)/tokens(/[^/?]+)?$";
    private static MockWebServer server;
    /** Settings by app key and token ("appKey/token"). */
    private static final Map<String, JSONObject> tokens = new ConcurrentHashMap<>();

    /** Starts the server once and returns its URL, the value for the setting push.server.url. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = new MockWebServer();
            server.setDispatcher(new PushServer());
            server.start(InetAddress.getByName("127.0.0.1"), 0);
        }
        String url = server.url("/").toString();
        return url.substring(0, url.length() - 1);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getPath();
        if (!path.matches(TOKENS)) {
            return new MockResponse().setResponseCode(404);
        }
        String appKey = path.replaceAll(TOKENS, "$1");
        try {
            if ("POST".equals(request.getMethod())) {
                JSONObject settings = new JSONObject(request.getBody().readUtf8());
                tokens.put(appKey + "/" + settings.getString("token"), settings);
                System.out.println("push server: registered " + settings);
                return reply(new JSONObject().put("header", header(true, "SUCCESS")));
            }
            JSONObject settings = tokens.get(appKey + URLDecoder.decode(path.replaceAll(TOKENS, "$2"), "UTF-8"));
            if (settings == null) {
                return reply(new JSONObject().put("header", header(false, "Token not registered")));
            }
            return reply(new JSONObject().put("header", header(true, "SUCCESS")).put("token", settings));
        } catch (JSONException | IOException e) {
            return new MockResponse().setResponseCode(400).setBody(e.getMessage());
        }
    }

    private static JSONObject header(boolean successful, String message) throws JSONException {
        return new JSONObject().put("isSuccessful", successful).put("resultCode", successful ? 0 : 1).put("resultMessage", message);
    }

    private static MockResponse reply(JSONObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
    }
}
