/*
 * Stand-in for the IAP log collector server (the POST {collector}/v2/log API that the purchase SDK's logger
 * sends to), which is not rebuilt: an HTTP server on 127.0.0.1 (okhttp's mockwebserver) that accepts each posted
 * JSON array of logs, keeps the logs, prints one line a log, and answers every log as accepted. Tests and the
 * host example call start() and logs().
 */
package collector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class LogCollector {
    private static MockWebServer server;
    private static final List<JSONObject> logs = new CopyOnWriteArrayList<>();

    /** Starts the server once and returns its URL, the value for the setting iap.collector.url. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = new MockWebServer();
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    if (!"POST".equals(request.getMethod()) || !request.getPath().endsWith("/log")) {
                        return new MockResponse().setResponseCode(404);
                    }
                    try {
                        return accept(new JSONArray(request.getBody().readUtf8()));
                    } catch (JSONException e) {
                        return new MockResponse().setResponseCode(400).setBody(e.getMessage());
                    }
                }
            });
            server.start(InetAddress.getByName("127.0.0.1"), 0);
        }
        String url = server.url("/").toString();
        return url.substring(0, url.length() - 1);
    }

    /** The logs received so far, oldest first. */
    public static List<JSONObject> logs() {
        return logs;
    }

    private static MockResponse accept(JSONArray batch) throws JSONException {
        JSONArray results = new JSONArray();
        for (int i = 0; i < batch.length(); i++) {
            JSONObject log = batch.getJSONObject(i);
            logs.add(log);
            System.out.println("collector: " + log.optString("logLevel") + " " + log.optString("logSource") + " "
                    + log.optString("body"));
            results.put(result(true, 0, "SUCCESS"));
        }
        JSONObject reply = new JSONObject()
                .put("header", result(true, 0, "SUCCESS"))
                .put("body", new JSONObject().put("data", new JSONObject().put("resultList", results)));
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(reply.toString());
    }

    private static JSONObject result(boolean successful, int code, String message) throws JSONException {
        return new JSONObject().put("isSuccessful", successful).put("resultCode", code).put("resultMessage", message);
    }
}
