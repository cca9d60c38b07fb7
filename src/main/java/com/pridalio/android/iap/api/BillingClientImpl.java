/*
 * Implements the billing client by turning each call into an HTTP request against the base URL of
 * an environment chosen per call, then mapping the reply into result objects or a
 * BillingException. Each blocking method follows the same path: pick the environment, build a
 * request object, log it, run it through executeRequest, reject a reply the server flags as
 * failed, and parse the result. Every Async variant wraps its blocking twin in a Runnable on one
 * shared single-thread executor and reports through a callback instead of throwing. The
 * realAccount flag is the only mutable state and is read on each call.
 */
package com.pridalio.android.iap.api;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.support.annotation.WorkerThread;

import com.pridalio.android.iap.http.DefaultHttpResponse;
import com.pridalio.android.iap.http.HttpClient;
import com.pridalio.android.iap.http.HttpRequest;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

class BillingClientImpl implements BillingClient {

    private static final String TAG = "MobillClient";

    /**
     * One worker thread serves the whole client, so async calls run one at a time in the order
     * they were submitted, and every callback is invoked on this worker thread, not on the
     * caller's thread.
     */
    @NonNull
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @NonNull
    private final String appSeq;
    @NonNull
    private final String storeCode;
    @NonNull
    private final String serviceZone;

    /**
     * Defaults to false and matters only when serviceZone is neither ALPHA nor BETA.
     */
    private boolean realAccount;

    /**
     * BillingClientBuilder.build checks all three strings with Validate before calling this, so
     * serviceZone is non-null when getEnvironment switches on it.
     */
    BillingClientImpl(@NonNull String appSeq, @NonNull String storeCode, @NonNull String serviceZone) {
        this.appSeq = appSeq;
        this.storeCode = storeCode;
        this.serviceZone = serviceZone;
    }

    @NonNull
    @WorkerThread
    @Override
    public List<ItemInfo> queryItems(boolean includeAll) throws BillingException {
        try {
            // Chosen fresh for each request, so a setRealAccount call takes effect on the next
            // request built.
            Environment2 environment = getEnvironment();

            QueryItemsRequest request = new QueryItemsRequest(appSeq, environment, includeAll);
            Logger2.debug(TAG, "Query items request: " + request);

            // Transport failures and bodies that cannot be turned into a response object are
            // already converted to BillingException inside executeRequest and pass straight out of
            // this method.
            QueryItemsResponse response = executeRequest(request, QueryItemsResponse.class);
            Logger2.debug(TAG, "Query items response: " + response);

            // A reply that passed the HTTP check can still carry a server-side error; the server's
            // own result code and message are passed on instead of a fixed code.
            if (response.isError()) {
                throw new BillingException(response.getResultCode(), response.getResultMessage());
            }

            return response.parseResult();
        } catch (MalformedURLException e) {
            // Code 9 is used for a URL that cannot be built from the environment's base URL, and
            // code 8 for a JSONException, which here comes from building the request or from
            // parseResult, since executeRequest wraps its own JSON errors as code 9.
            throw new BillingException(9, e.toString(), e);
        } catch (JSONException e) {
            throw new BillingException(8, e.toString(), e);
        }
    }

    @Override
    public void queryItemsAsync(@NonNull final QueryItemsCallback callback, final boolean includeAll) {
        // The task calls the blocking method on the worker thread; the result starts as code 0
        // with a success message and is replaced by the exception's BillingResult on failure, in
        // which case the callback receives null items.
        runAsync(new Runnable() {
            @Override
            public void run() {
                BillingResult result = new BillingResult(0, "Query items successful.");
                List<ItemInfo> items;

                try {
                    items = queryItems(includeAll);
                } catch (BillingException e) {
                    result = e.getBillingResult();
                    items = null;
                }

                callback.onResult(result, items);
            }
        });
    }

    @NonNull
    @WorkerThread
    @Override
    public List<ItemInfo> queryItems() throws BillingException {
        // Both forms without the flag request the full item list.
        return queryItems(true);
    }

    @Override
    public void queryItemsAsync(@NonNull final QueryItemsCallback callback) {
        queryItemsAsync(callback, true);
    }

    @NonNull
    @WorkerThread
    @Override
    public ReservationInfo reservePurchase(@NonNull ReservationRequest reservationRequest) throws BillingException {
        try {
            Environment2 environment = getEnvironment();

            // Reservation is the only call in this class that sends both appSeq and storeCode.
            ReservePurchaseRequest request = new ReservePurchaseRequest(appSeq, storeCode, environment, reservationRequest);
            Logger2.debug(TAG, "Reserve purchase request: " + request);

            ReservePurchaseResponse response = executeRequest(request, ReservePurchaseResponse.class);
            Logger2.debug(TAG, "Reserve purchase response: " + response);

            if (response.isError()) {
                throw new BillingException(response.getResultCode(), response.getResultMessage());
            }

            return response.parseResult();
        } catch (MalformedURLException e) {
            throw new BillingException(9, e.toString(), e);
        } catch (JSONException e) {
            throw new BillingException(8, e.toString(), e);
        }
    }

    @Override
    public void reservePurchaseAsync(@NonNull final ReservationRequest reservationRequest, @NonNull final ReserveCallback callback) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                BillingResult result = new BillingResult(0, "Reservation successful.");
                ReservationInfo reservationInfo;

                try {
                    reservationInfo = reservePurchase(reservationRequest);
                } catch (BillingException e) {
                    result = e.getBillingResult();
                    reservationInfo = null;
                }

                callback.onResult(result, reservationInfo);
            }
        });
    }

    @NonNull
    @WorkerThread
    @Override
    public PurchaseInfo verifyPurchase(@NonNull PurchaseVerification purchaseVerification) throws BillingException {
        try {
            Environment2 environment = getEnvironment();

            // Verification puts storeCode in the request but not this client's appSeq; the appSeq
            // sent comes from the PurchaseVerification itself.
            VerifyPurchaseRequest request = new VerifyPurchaseRequest(storeCode, environment, purchaseVerification);
            Logger2.debug(TAG, "Verify purchase request: " + request);

            VerifyPurchaseResponse response = executeRequest(request, VerifyPurchaseResponse.class);
            Logger2.debug(TAG, "Verify purchase response: " + response);

            if (response.isError()) {
                throw new BillingException(response.getResultCode(), response.getResultMessage());
            }

            return response.parseResult();
        } catch (MalformedURLException e) {
            throw new BillingException(9, e.toString(), e);
        } catch (JSONException e) {
            throw new BillingException(8, e.toString(), e);
        }
    }

    @Override
    public void verifyPurchaseAsync(@NonNull final PurchaseVerification purchaseVerification, @NonNull final VerifyCallback callback) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                BillingResult result = new BillingResult(0, "Verification successful.");
                PurchaseInfo purchaseInfo;

                try {
                    purchaseInfo = verifyPurchase(purchaseVerification);
                } catch (BillingException e) {
                    result = e.getBillingResult();
                    purchaseInfo = null;
                }

                callback.onResult(result, purchaseInfo);
            }
        });
    }

    @NonNull
    @WorkerThread
    @Override
    public List<PurchaseInfo> queryPurchases(@NonNull String userId) throws BillingException {
        try {
            Environment2 environment = getEnvironment();

            QueryPurchasesRequest request = new QueryPurchasesRequest(appSeq, userId, environment);
            Logger2.debug(TAG, "Query purchases request: " + request);

            QueryPurchasesResponse response = executeRequest(request, QueryPurchasesResponse.class);
            Logger2.debug(TAG, "Query purchases response: " + response);

            if (response.isError()) {
                throw new BillingException(response.getResultCode(), response.getResultMessage());
            }

            return response.parseResult();
        } catch (MalformedURLException e) {
            throw new BillingException(9, e.toString(), e);
        } catch (JSONException e) {
            throw new BillingException(8, e.toString(), e);
        }
    }

    @Override
    public void queryPurchasesAsync(@NonNull final String userId, @NonNull final QueryPurchasesCallback callback) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                BillingResult result = new BillingResult(0, "Query purchases successful.");
                List<PurchaseInfo> purchases;

                try {
                    purchases = queryPurchases(userId);
                } catch (BillingException e) {
                    result = e.getBillingResult();
                    purchases = null;
                }

                callback.onResult(result, purchases);
            }
        });
    }

    @Override
    @WorkerThread
    public void consumePurchase(@NonNull PurchaseInfo purchaseInfo) throws BillingException {
        try {
            Environment2 environment = getEnvironment();

            // The consume URL is built from the purchase's paymentSeq and itemSeq, so the
            // PurchaseInfo must have been parsed from a server reply, for example from
            // verifyPurchase, with those fields present.
            ConsumePurchaseRequest request = new ConsumePurchaseRequest(purchaseInfo, environment);
            Logger2.debug(TAG, "Consume purchase request: " + request);

            // Consumption parses only the header block of the reply, and success is judged by the
            // header's isSuccessful flag rather than by isError.
            ResponseHeader response = executeRequest(request, ResponseHeader.class);
            Logger2.debug(TAG, "Consume purchase response: " + response);

            if (!response.isSuccessful()) {
                throw new BillingException(response.getResultCode(), response.getResultMessage());
            }
        } catch (MalformedURLException e) {
            throw new BillingException(9, e.toString(), e);
        } catch (JSONException e) {
            throw new BillingException(8, e.toString(), e);
        }
    }

    @Override
    public void consumePurchaseAsync(@NonNull final PurchaseInfo purchaseInfo, @NonNull final ConsumeCallback callback) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                // Consumption returns no data, so only the result reaches the callback; it stays
                // code 0 unless consumePurchase throws a BillingException.
                BillingResult result = new BillingResult(0, "Consumption successful.");

                try {
                    consumePurchase(purchaseInfo);
                } catch (BillingException e) {
                    result = e.getBillingResult();
                }

                callback.onResult(result);
            }
        });
    }

    @Override
    @WorkerThread
    public void changePurchaseStatus(@NonNull PaymentStatusChange paymentStatusChange) throws BillingException {
        try {
            Environment2 environment = getEnvironment();

            // Neither appSeq nor storeCode is sent; the target payment is identified by the
            // PaymentStatusChange alone.
            ChangePurchaseStatusRequest request = new ChangePurchaseStatusRequest(environment, paymentStatusChange);
            Logger2.debug(TAG, "Change purchase status request: " + request);

            ChangePurchaseStatusResponse response = executeRequest(request, ChangePurchaseStatusResponse.class);
            Logger2.debug(TAG, "Change purchase status response: " + response);

            // As with consumption, success is judged by isSuccessful rather than isError.
            if (!response.isSuccessful()) {
                throw new BillingException(response.getResultCode(), response.getResultMessage());
            }
        } catch (MalformedURLException e) {
            throw new BillingException(9, e.toString(), e);
        } catch (JSONException e) {
            throw new BillingException(8, e.toString(), e);
        }
    }

    @Override
    public void changePurchaseStatusAsync(@NonNull final PaymentStatusChange paymentStatusChange, @NonNull final ChangeStatusCallback callback) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                BillingResult result = new BillingResult(0, "Purchase status change successful.");

                try {
                    changePurchaseStatus(paymentStatusChange);
                } catch (BillingException e) {
                    result = e.getBillingResult();
                }

                callback.onResult(result);
            }
        });
    }

    /**
     * Shared transport step: runs the request, turns a non-success HTTP outcome into a
     * BillingException, and otherwise hands the body string to the String constructor of clazz,
     * which getDeclaredConstructor finds even when it is package-private. Any failure creating the
     * instance, including a JSONException thrown inside that constructor, becomes code 9, and an
     * IOException from the transport becomes code 1. A new response class therefore needs a
     * constructor taking one String, or every call that uses it fails with code 9.
     */
    @NonNull
    private <T> T executeRequest(@NonNull HttpRequest request, @NonNull Class<T> clazz) throws BillingException {
        try {
            DefaultHttpResponse response = HttpClient.execute(request, DefaultHttpResponse.class);

            // The HTTP-level code and message are used here, before the body is parsed at all.
            if (!response.isSuccess()) {
                throw new BillingException(response.getCode(), response.getMessage());
            }

            try {
                // Response types are built reflectively from their (String json) constructor
                Constructor<T> constructor = clazz.getDeclaredConstructor(String.class);
                return constructor.newInstance(response.getBody());
            } catch (Exception e) {
                throw new BillingException(9, e.toString(), e);
            }
        } catch (IOException e) {
            throw new BillingException(1, e.toString(), e);
        }
    }

    /**
     * Only the exact strings ALPHA and BETA select those environments, whatever realAccount is;
     * any other zone, including the builder's default REAL or a lowercase beta, maps to REAL_ACC
     * when realAccount is set and to REAL otherwise. For example, zone BETA with realAccount true
     * gives BETA, while zone REAL with realAccount true gives REAL_ACC.
     */
    @VisibleForTesting
    @NonNull
    Environment2 getEnvironment() {
        switch (serviceZone) {
            case "ALPHA":
                return Environment2.ALPHA;
            case "BETA":
                return Environment2.BETA;
            default:
                if (isRealAccount()) {
                    return Environment2.REAL_ACC;
                }

                return Environment2.REAL;
        }
    }

    /**
     * Submits to the single worker, so a task waits behind any request already in progress.
     */
    private void runAsync(@NonNull Runnable runnable) {
        executor.execute(runnable);
    }

    @Override
    public void setRealAccount(boolean enable) {
        this.realAccount = enable;
    }

    @Override
    public boolean isRealAccount() {
        return realAccount;
    }
}
