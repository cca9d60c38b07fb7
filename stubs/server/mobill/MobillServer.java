/*
 * Stand-in for the billing library's server (the IAP server that com.milevo.mobill calls at the setting
 * mobill.server.url), which is not rebuilt: HTTP on 127.0.0.1 (okhttp's mockwebserver) answering the calls of
 * InAppApi in the envelope {code, message, result} (code 0: success). Items come from the gateway stand-in's console
 * file (GatewayServer.console()): its key "mobill" holds each store code's market app id and items, its key "tcIap"
 * the app id of each store code. Reserve makes a payment with a new paymentSeq for the user; verify checks that the
 * payment was reserved for that user in that store, then: GG checks the receipt's signature with the Google Play
 * stand-in's key (InAppBillingService) and that it is the reserved item's, bound to this payment alone; ONGATE
 * debits the item's price from the member's OnGate cash, of which a member has none unless a test adds some
 * (addOnGateCash, not public, so a host script can't reach it), else answers 3402 (cash insufficient); TEST takes
 * its test store's receipt only for a member that a test lets pay with it (acceptTestReceipts, not public either),
 * else refuses it as any unpaid receipt. Tests and the host call start().
 */
package mobill;

import com.android.vending.billing.InAppBillingService;

import gateway.GatewayServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Signature;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class MobillServer {
    static final int CASH_INSUFFICIENT = 3402;
    private static MockWebServer server;
    private static JSONObject console;
    private static final AtomicLong paymentSeqs = new AtomicLong(System.currentTimeMillis());
    /** paymentSeq to the payment: store, app, user, item, and once verified its purchase token */
    private static final Map<String, JSONObject> payments = new HashMap<>();
    private static final Map<String, BigDecimal> onGateCash = new HashMap<>();
    private static final Set<String> testStorePayers = new HashSet<>();

    /** A refused call: its code and message go into the envelope. */
    private static class Refusal extends Exception {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Starts the server once and returns its URL, the value for the setting mobill.server.url. */
    public static synchronized String start() throws IOException, JSONException {
        if (server == null) {
            console = GatewayServer.console();
            server = new MockWebServer();
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    try {
                        return reply(0, "SUCCESS", answer(request.getRequestUrl(), request.getBody().readUtf8()));
                    } catch (Refusal refusal) {
                        return reply(refusal.code, refusal.getMessage(), null);
                    } catch (JSONException | RuntimeException e) {
                        return new MockResponse().setResponseCode(400).setBody(String.valueOf(e));
                    }
                }
            });
            server.start(InetAddress.getByName("127.0.0.1"), 0);
        }
        String url = server.url("/").toString();
        return url.substring(0, url.length() - 1);
    }

    /** A test's own call: the member charges OnGate cash. */
    static synchronized void addOnGateCash(String userKey, double amount) {
        onGateCash.put(userKey, onGateCash.getOrDefault(userKey, BigDecimal.ZERO).add(BigDecimal.valueOf(amount)));
    }

    /** A test's own call: the member's test store receipts are taken as paid. */
    static synchronized void acceptTestReceipts(String userKey) {
        testStorePayers.add(userKey);
    }

    private static synchronized Object answer(HttpUrl url, String body) throws Refusal, JSONException {
        String[] path = url.encodedPath().split("/");
        if (url.encodedPath().matches("/v1/apps/\\d+/items")) {
            return items(Long.parseLong(path[3]), "true".equals(url.queryParameter("isAllItem")));
        }
        JSONObject request = new JSONObject(body);
        if (url.encodedPath().startsWith("/v1/purchase/reserve/")) return reserve(path[4], request);
        if (url.encodedPath().matches("/v1/purchase/verify/[^/]+")) return verify(path[4], request);
        if (url.encodedPath().matches("/v1/purchase/verify/[^/]+/multiple")) {
            JSONArray list = request.getJSONArray("verfiyPaymentList");
            JSONArray results = new JSONArray();
            for (int i = 0; i < list.length(); i++) {
                JSONObject entry = list.getJSONObject(i);
                JSONObject result = new JSONObject().put("paymentSeq", entry.optString("paymentSeq"));
                try {
                    result = verify(path[4], entry).put("code", 0)
                            .put("consumeNecessity", "GG".equals(path[4]) && !"CONSUME".equals(entry.optString("verifyType")));
                } catch (Refusal refusal) {
                    result.put("code", refusal.code).put("message", refusal.getMessage());
                }
                results.put(result);
            }
            return results;
        }
        if (url.encodedPath().equals("/v1/purchase/unconsumed")) {
            JSONArray list = new JSONArray();
            for (JSONObject payment : payments.values()) {
                if (payment.has("purchaseToken") && payment.getLong("appSeq") == request.optLong("appSeq")
                        && payment.getString("userKey").equals(request.optString("userKey"))) {
                    list.put(receipt(payment));
                }
            }
            return list;
        }
        throw new Refusal(404, "No such call: " + url.encodedPath());
    }

    /** The store code whose app id this is (console "tcIap"). */
    private static String storeCode(long appSeq) throws Refusal, JSONException {
        JSONArray apps = console.getJSONArray("tcIap");
        for (int i = 0; i < apps.length(); i++) {
            if (apps.getJSONObject(i).optLong("id") == appSeq) return apps.getJSONObject(i).getString("storeCode");
        }
        throw new Refusal(1001, "No such app: " + appSeq);
    }

    private static JSONObject items(long appSeq, boolean all) throws Refusal, JSONException {
        JSONObject store = console.getJSONObject("mobill").getJSONObject(storeCode(appSeq));
        JSONArray items = store.getJSONArray("items");
        JSONArray list = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            if (all || "USE".equals(items.getJSONObject(i).optString("usingStatus"))) list.put(items.get(i));
        }
        return new JSONObject().put("itemList", list).put("marketAppId", store.getString("marketAppId"));
    }

    private static JSONObject reserve(String storeCode, JSONObject request) throws Refusal, JSONException {
        long appSeq = request.optLong("appSeq");
        if (!storeCode.equals(storeCode(appSeq))) throw new Refusal(1002, "App " + appSeq + " is not in store " + storeCode);
        if (request.optString("userKey").isEmpty()) throw new Refusal(1003, "No user");
        JSONArray items = items(appSeq, false).getJSONArray("itemList");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (item.getLong("itemSeq") != request.optLong("itemSeq")) continue;
            String paymentSeq = String.valueOf(paymentSeqs.incrementAndGet());
            payments.put(paymentSeq, new JSONObject().put("paymentSeq", paymentSeq).put("storeCode", storeCode)
                    .put("appSeq", appSeq).put("userKey", request.getString("userKey")).put("item", item));
            return new JSONObject().put("paymentSeq", paymentSeq).put("marketItemId", item.getString("marketItemId"))
                    .put("marketAppId", console.getJSONObject("mobill").getJSONObject(storeCode).getString("marketAppId"));
        }
        throw new Refusal(1004, "No such item on sale: " + request.optLong("itemSeq"));
    }

    /** Verifies one purchase of a reserved payment and gives its receipt. */
    private static JSONObject verify(String storeCode, JSONObject request) throws Refusal, JSONException {
        JSONObject payment = payments.get(request.optString("paymentSeq"));
        if (payment == null || !payment.getString("storeCode").equals(storeCode)
                || !payment.getString("userKey").equals(request.optString("userKey"))) {
            throw new Refusal(1101, "No payment " + request.optString("paymentSeq") + " reserved for this user");
        }
        JSONObject item = payment.getJSONObject("item");
        if (storeCode.equals("GG")) {
            JSONObject purchase = new JSONObject(request.optString("receipt", "{}"));
            String token = purchase.optString("purchaseToken");
            if ("CONSUME".equals(request.optString("verifyType"))) {
                if (!token.equals(payment.optString("purchaseToken"))) throw new Refusal(1102, "Purchase not verified");
            } else {
                if (!signedByStore(request.optString("receipt"), request.optString("signature"))) {
                    throw new Refusal(1103, "Bad receipt signature");
                }
                if (!purchase.optString("productId").equals(item.getString("marketItemId"))) {
                    throw new Refusal(1104, "Receipt is for another item");
                }
                for (JSONObject other : payments.values()) {
                    if (other != payment && token.equals(other.optString("purchaseToken"))) {
                        throw new Refusal(1105, "Receipt already used by payment " + other.getString("paymentSeq"));
                    }
                }
                payment.put("purchaseToken", token);
            }
        } else if (storeCode.equals("ONGATE")) {
            if (!payment.has("purchaseToken")) {
                String userKey = payment.getString("userKey");
                BigDecimal left = onGateCash.getOrDefault(userKey, BigDecimal.ZERO).subtract(new BigDecimal(item.getString("price")));
                if (left.signum() < 0) throw new Refusal(CASH_INSUFFICIENT, "OnGate cash is insufficient");
                onGateCash.put(userKey, left);
                payment.put("purchaseToken", UUID.randomUUID().toString());
            }
        } else if (storeCode.equals("TEST") && "receipt".equals(request.optString("receipt"))
                && testStorePayers.contains(payment.getString("userKey"))) {
            payment.put("purchaseToken", payment.optString("purchaseToken", UUID.randomUUID().toString()));
        } else {
            throw new Refusal(1103, "Bad receipt");
        }
        return receipt(payment);
    }

    private static boolean signedByStore(String data, String signature) {
        try {
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(InAppBillingService.getTestKey());
            verifier.update(data.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.getDecoder().decode(signature));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    private static JSONObject receipt(JSONObject payment) throws JSONException {
        JSONObject item = payment.getJSONObject("item");
        return new JSONObject().put("paymentSeq", payment.getString("paymentSeq")).put("itemSeq", item.getLong("itemSeq"))
                .put("marketItemId", item.getString("marketItemId")).put("price", item.getDouble("price"))
                .put("currency", item.getString("currency")).put("purchaseToken", payment.optString("purchaseToken"));
    }

    private static MockResponse reply(int code, String message, Object result) {
        try {
            JSONObject envelope = new JSONObject().put("code", code).put("message", message).put("result", result);
            return new MockResponse().setHeader("Content-Type", "application/json").setBody(envelope.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
