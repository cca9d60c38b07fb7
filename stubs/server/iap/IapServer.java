/*
 * Stand-in for the IAP server that the purchase SDK's ONE store path calls (api.BillingClient, the REST calls under
 * the setting iap.server.url), which is not rebuilt: HTTP on 127.0.0.1 (okhttp's mockwebserver) with an in-memory
 * payment table. Items come from the gateway stand-in's console file (GatewayServer.console(), key "iapItems"),
 * each app's name and store from its "tcIap" entry. Reserve makes a payment with a new paymentSeq and access
 * token; verify checks the receipt's signature against the ONE store stand-in's key (OneStoreHelper.getTestKey()),
 * that the payment was reserved for this user, app and product, and that the receipt was not used for another
 * payment, then gives a purchase token; the status change needs the payment's access token; the game server's
 * consume marks a verified payment consumed; the purchase list gives the user's verified payments not consumed.
 * Every reply is {header:{isSuccessful,resultCode,resultMessage}, result}. Tests and the host example call start()
 * and status().
 */
package iap;

import com.pridalio.android.iap.onestore.billing.helper.OneStoreHelper;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Signature;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import gateway.GatewayServer;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class IapServer {
    private static MockWebServer server;
    private static JSONObject console;
    private static final AtomicLong lastPaymentSeq = new AtomicLong(2000000000L);
    /**
     * Payments exist only in this map, so every paymentSeq, purchase token and consumed flag is
     * gone when the process ends, unlike the real IAP server, which keeps payments across
     * restarts. The counter also starts again each run, so the first reserve of every run gets
     * paymentSeq 2000000001.
     */
    private static final Map<String, Payment> payments = new LinkedHashMap<>(); // by paymentSeq

    private static class Payment {
        String paymentSeq, appSeq, storeCode, userKey, itemSeq, marketItemId, accessToken, purchaseId, purchaseToken, price, currency;
        String status = "RESERVED";
        boolean consumed;
    }

    /** A refused call: its result code and message. */
    private static class Refusal extends Exception {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Starts the server once and returns its URL, the value for the setting iap.server.url. */
    public static synchronized String start() throws IOException, JSONException {
        if (server == null) {
            console = GatewayServer.console();
            server = new MockWebServer();
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    return answer(request);
                }
            });
            server.start(InetAddress.getByName("127.0.0.1"), 0);
        }
        String url = server.url("/").toString();
        return url.substring(0, url.length() - 1);
    }

    /** A payment's state: RESERVED, VERIFIED, FINISH, USER_CLOSE or ITEM_FETCH_FAIL; null when there is none. */
    public static synchronized String status(String paymentSeq) {
        Payment payment = payments.get(paymentSeq);
        return payment == null ? null : payment.status;
    }

    private static synchronized MockResponse answer(RecordedRequest request) {
        List<String> path = request.getRequestUrl().pathSegments();
        String route = request.getMethod() + " " + String.join("/", path);
        JSONObject reply = new JSONObject();
        int code = 0;
        String message = "SUCCESS";
        try {
            JSONObject body = "POST".equals(request.getMethod()) ? new JSONObject(request.getBody().readUtf8()) : null;
            if (route.matches("GET v1/apps/[^/]+/items")) {
                reply.put("result", items(path.get(2), Boolean.parseBoolean(request.getRequestUrl().queryParameter("includeAll"))));
            } else if (route.matches("GET v1/apps/[^/]+/users/[^/]+/purchases")) {
                reply.put("result", purchases(path.get(2), path.get(4)));
            } else if (route.matches("POST v1/reserve/[^/]+")) {
                reply.put("result", reserve(path.get(2), body));
                route += " (payment " + reply.getJSONObject("result").getString("paymentSeq") + ")";
            } else if (route.matches("POST v1/verify/[^/]+")) {
                reply.put("result", verify(path.get(2), body));
            } else if (route.equals("POST v1/payment/change")) {
                route += " (payment " + body.optString("paymentSeq") + " to " + body.optString("status") + ")";
                change(body);
            } else if (route.matches("POST inapp/v3/consume/[^/]+/items/[^/]+")) {
                consume(path.get(3), path.get(5), body.getString("purchaseToken"));
            } else {
                return new MockResponse().setResponseCode(404);
            }
        } catch (Refusal e) {
            code = e.code;
            message = e.getMessage();
        } catch (JSONException e) {
            return new MockResponse().setResponseCode(400).setBody(e.getMessage());
        }
        System.out.println("iap server: " + route + " -> " + code + " " + message);
        try {
            reply.put("header", new JSONObject().put("isSuccessful", code == 0).put("resultCode", code).put("resultMessage", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(reply.toString());
    }

    /** The app's items in the console (only those in use unless includeAll), with the app's name and store. */
    private static JSONArray items(String appSeq, boolean includeAll) throws JSONException, Refusal {
        JSONObject app = app(appSeq);
        JSONArray items = new JSONArray();
        JSONArray all = console.optJSONArray("iapItems");
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject item = all.getJSONObject(i);
            if (!appSeq.equals(item.getString("appSeq")) || !includeAll && !"USE".equals(item.optString("usingStatus"))) continue;
            items.put(new JSONObject(item.toString()).put("appName", app.getString("name")).put("marketId", app.getString("storeCode")));
        }
        return items;
    }

    private static JSONObject app(String appSeq) throws JSONException, Refusal {
        JSONArray apps = console.getJSONArray("tcIap");
        for (int i = 0; i < apps.length(); i++) {
            if (appSeq.equals(apps.getJSONObject(i).getString("id"))) return apps.getJSONObject(i);
        }
        throw new Refusal(5001, "Unknown app " + appSeq);
    }

    private static JSONArray purchases(String appSeq, String userKey) throws JSONException {
        JSONArray list = new JSONArray();
        for (Payment payment : payments.values()) {
            if (payment.appSeq.equals(appSeq) && payment.userKey.equals(userKey) && payment.purchaseToken != null && !payment.consumed) {
                list.put(new JSONObject().put("paymentSeq", payment.paymentSeq).put("itemSeq", payment.itemSeq)
                        .put("purchaseToken", payment.purchaseToken).put("price", payment.price).put("currency", payment.currency));
            }
        }
        return list;
    }

    /** A payment of the user's that is still open (reserved or verified) is reused when its paymentSeq comes again. */
    private static JSONObject reserve(String storeCode, JSONObject body) throws JSONException, Refusal {
        String appSeq = body.getString("appSeq");
        String marketItemId = body.getString("marketItemId");
        String userKey = body.getString("userKey");
        if (!storeCode.equals(app(appSeq).getString("storeCode"))) throw new Refusal(5002, "The app does not sell in " + storeCode);
        JSONArray items = items(appSeq, false);
        JSONObject item = null;
        for (int i = 0; i < items.length(); i++) {
            if (marketItemId.equals(items.getJSONObject(i).getString("marketItemId"))) item = items.getJSONObject(i);
        }
        if (item == null) throw new Refusal(5003, "No item on sale for " + marketItemId);
        String paymentSeq = body.optString("paymentSeq");
        Payment payment = payments.get(paymentSeq);
        if (payment == null || !payment.userKey.equals(userKey) || !payment.marketItemId.equals(marketItemId)
                || !payment.appSeq.equals(appSeq) || !payment.status.equals("RESERVED") && !payment.status.equals("VERIFIED")) {
            payment = new Payment();
            payment.paymentSeq = String.valueOf(lastPaymentSeq.incrementAndGet());
            payment.appSeq = appSeq;
            payment.storeCode = storeCode;
            payment.userKey = userKey;
            payment.itemSeq = item.getString("itemSeq");
            payment.marketItemId = marketItemId;
            payment.accessToken = UUID.randomUUID().toString();
            payments.put(payment.paymentSeq, payment);
        }
        return new JSONObject().put("paymentSeq", payment.paymentSeq).put("itemSeq", payment.itemSeq).put("accessToken", payment.accessToken);
    }

    private static JSONObject verify(String storeCode, JSONObject body) throws JSONException, Refusal {
        String paymentSeq = body.getString("paymentSeq");
        Payment payment = payments.get(paymentSeq);
        if (payment == null || !payment.storeCode.equals(storeCode) || !payment.appSeq.equals(body.getString("appSeq"))
                || !payment.userKey.equals(body.getString("userKey"))) {
            throw new Refusal(5010, "No reserved payment " + paymentSeq + " of this user");
        }
        JSONObject receipt = body.getJSONObject("receipt");
        if (!signedByStore(receipt.toString(), body.getString("signature"))) throw new Refusal(5011, "The receipt's signature is not valid");
        String purchaseId = receipt.getString("purchaseId");
        if (!payment.marketItemId.equals(receipt.getString("productId"))) throw new Refusal(5012, "The receipt is for another product");
        for (Payment other : payments.values()) {
            if (other != payment && purchaseId.equals(other.purchaseId)) throw new Refusal(5013, "The receipt was used for another payment");
        }
        if (payment.purchaseToken != null && !purchaseId.equals(payment.purchaseId)) throw new Refusal(5014, "The payment was verified with another receipt");
        if (payment.purchaseToken == null) {
            if (!payment.status.equals("RESERVED")) throw new Refusal(5015, "The payment is " + payment.status);
            payment.purchaseId = purchaseId;
            payment.purchaseToken = UUID.randomUUID().toString();
            payment.price = body.getString("price");
            payment.currency = body.getString("currency");
            payment.status = "VERIFIED";
        }
        return new JSONObject().put("paymentSeq", paymentSeq).put("itemSeq", payment.itemSeq).put("purchaseToken", payment.purchaseToken)
                .put("price", payment.price).put("currency", payment.currency);
    }

    private static boolean signedByStore(String data, String signature) {
        try {
            Signature verifier = Signature.getInstance("SHA256withRSA");
            // The key is the one OneStoreHelper generates in this process, so only receipts its
            // payPending signed pass. Real ONE store receipts are signed with the store's key for
            // the app and would fail here.
            verifier.initVerify(OneStoreHelper.getTestKey());
            verifier.update(data.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    /** FINISH closes a verified payment; USER_CLOSE and ITEM_FETCH_FAIL close a reserved one. */
    private static void change(JSONObject body) throws JSONException, Refusal {
        Payment payment = payments.get(body.getString("paymentSeq"));
        String status = body.getString("status");
        if (payment == null) throw new Refusal(5025, "No payment " + body.getString("paymentSeq"));
        if (!payment.accessToken.equals(body.optString("accessToken"))) throw new Refusal(5020, "Wrong access token");
        if (!payment.status.equals("RESERVED") && !payment.status.equals("VERIFIED")) throw new Refusal(5024, "The payment is " + payment.status);
        boolean allowed = status.equals("FINISH") ? payment.status.equals("VERIFIED")
                : (status.equals("USER_CLOSE") || status.equals("ITEM_FETCH_FAIL")) && payment.status.equals("RESERVED");
        if (!allowed) throw new Refusal(5021, "A " + payment.status + " payment can't become " + status);
        payment.status = status;
    }

    private static void consume(String paymentSeq, String itemSeq, String purchaseToken) throws Refusal {
        Payment payment = payments.get(paymentSeq);
        if (payment == null || !payment.itemSeq.equals(itemSeq) || !purchaseToken.equals(payment.purchaseToken)) {
            throw new Refusal(5030, "No verified payment " + paymentSeq + " for item " + itemSeq);
        }
        if (payment.consumed) throw new Refusal(5031, "The payment was consumed");
        payment.consumed = true;
    }
}
