/*
 * Implements the push module on FCM and a push server reached over HTTP. registerPush and
 * queryPush both go through request, which fetches the FCM token for the sender id on a new
 * thread. It then either posts the token with the user's settings or GETs the record stored for
 * that token, and checks the reply's header before handing the reply to a ServerCallback. The two
 * public methods only adapt that callback to the caller's, and querying turns the reply into a
 * PushConfiguration.
 */
package com.pridalio.android.gamebase.push.fcm;

import android.net.Uri;

import com.google.firebase.iid.FirebaseInstanceId;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.push.Pushable;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The FCM push module (PushProvider "FCM"). Registering sends this device's FCM token for the sender id, with the
 * user's agreements and language, to the push server under the push app key; querying reads them back. The token
 * and the server call run on a worker thread, and the callback is called there. PushFCMReceiver shows the messages.
 */
public class PushFCMAdapter implements Pushable {
    private static final String TAG = PushFCMAdapter.class.getSimpleName();
    /**
     * Used as the error domain, so errors from this module carry the class's full name.
     */
    private static final String DOMAIN = PushFCMAdapter.class.getCanonicalName();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One shared client for all requests, so connections and threads are pooled across calls
     * rather than made per request.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * Lets request serve both registering and querying. onResult may throw JSONException, which
     * request's catch turns into an error callback.
     */
    private interface ServerCallback {
        void onResult(JSONObject reply) throws JSONException;

        void onError(GamebaseException exception);
    }

    @Override
    public void init() {
        Logger.d(TAG, "init()");
    }

    @Override
    public void registerPush(final Map<String, Object> pushSettings, final PushCallback callback) {
        request(pushSettings, true, new ServerCallback() {
            @Override
            public void onResult(JSONObject reply) {
                // The reply body is not read; passing the header check is all registering needs.
                callback.onSuccess();
            }

            @Override
            public void onError(GamebaseException exception) {
                callback.onError(exception);
            }
        });
    }

    @Override
    public void queryPush(final Map<String, Object> pushSettings, final PushConfigurationCallback callback) {
        request(pushSettings, false, new ServerCallback() {
            @Override
            public void onResult(JSONObject reply) throws JSONException {
                // getJSONObject and getBoolean throw when a field is missing or of the wrong type,
                // and request reports that as an error. Only language is optional, and it becomes
                // an empty string when absent.
                JSONObject token = reply.getJSONObject("token");
                callback.onSuccess(new PushConfiguration(token.getBoolean("isNotificationAgreement"),
                        token.getBoolean("isAdAgreement"), token.getBoolean("isNightAdAgreement"),
                        token.optString("language")));
            }

            @Override
            public void onError(GamebaseException exception) {
                callback.onError(exception);
            }
        });
    }

    /** Gets the token, then registers it with the settings (register) or reads what the server keeps for it. */
    private void request(final Map<String, Object> settings, final boolean register, final ServerCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // getToken blocks on the network, so it has to run off the calling thread.
                    String token = FirebaseInstanceId.getInstance().getToken((String) settings.get("senderId"), "FCM");
                    // For example serverUrl S and appKey K give S + "/push/v2/appkeys/K/tokens". A
                    // setting missing from the map is concatenated as the text "null".
                    String url = settings.get("serverUrl") + "/push/v2/appkeys/" + settings.get("appKey") + "/tokens";
                    Request.Builder request = new Request.Builder();
                    if (register) {
                        // JSONObject.put with a null value removes the key, so a setting missing
                        // from the map is left out of the body rather than sent as null.
                        JSONObject body = new JSONObject()
                                .put("token", token)
                                .put("pushType", settings.get("pushType"))
                                .put("uid", settings.get("uid"))
                                .put("isNotificationAgreement", settings.get("isNotificationAgreement"))
                                .put("isAdAgreement", settings.get("isAdAgreement"))
                                .put("isNightAdAgreement", settings.get("isNightAdAgreement"))
                                .put("language", settings.get("language"));
                        request.url(url).post(RequestBody.create(JSON, body.toString()));
                    } else {
                        // Without a body the builder makes a GET. The token is percent-encoded
                        // because it becomes a path segment.
                        request.url(url + "/" + Uri.encode(token));
                    }

                    JSONObject reply;
                    // try-with-resources closes the response and returns its connection to the
                    // client, even when reading the body throws.
                    try (Response response = CLIENT.newCall(request.build()).execute()) {
                        reply = new JSONObject(response.body().string());
                    }
                    JSONObject header = reply.getJSONObject("header");
                    // An HTTP reply can still report failure here; the server's own header
                    // decides, and its resultMessage is appended to the error.
                    if (!header.getBoolean("isSuccessful")) {
                        callback.onError(GamebaseError.newErrorWithAppendMessage(DOMAIN,
                                GamebaseError.PUSH_EXTERNAL_LIBRARY_ERROR, header.optString("resultMessage")));
                        return;
                    }
                    callback.onResult(reply);
                } catch (IOException | JSONException e) {
                    Logger.w(TAG, "Push server request failed : " + e.getMessage());
                    callback.onError(GamebaseError.newError(DOMAIN, GamebaseError.PUSH_EXTERNAL_LIBRARY_ERROR, e));
                }
            }
        }).start();
    }
}
