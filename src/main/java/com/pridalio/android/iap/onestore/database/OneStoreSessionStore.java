/*
 * Keeps ONE store purchase records in a local SQLite table, nhn_iap_onestore_v17, keyed by
 * orderId, using the query builders and execute methods of DatabaseHelper. Callers save a purchase
 * with savePurchase, which inserts and falls back to an update; they read rows for one user and
 * service zone with getPurchases and remove a row with deletePurchase. On a schema upgrade the
 * existing rows are copied as JSON into SharedPreferences. The table is then dropped, rebuilt from
 * getTables, and the rows are inserted back.
 */
package com.pridalio.android.iap.onestore.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.pridalio.android.iap.database.DatabaseHelper;
import com.pridalio.android.iap.database.Query;
import com.pridalio.android.iap.database.QueryResult;
import com.pridalio.android.iap.onestore.billing.model.OneStorePurchase;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OneStoreSessionStore extends DatabaseHelper {
    /**
     * The value handed to the DatabaseHelper constructor; every query in this class names
     * nhn_iap_onestore_v17, not this value.
     */
    private static final String tableName   = "nhn_iap_onestore";
    /**
     * Passed to the helper together with tableName; onUpgrade receives the stored version and this
     * one.
     */
    private static final int    dbVersion   = 1;

    private final String        tag           = OneStoreSessionStore.class.getSimpleName();
    /**
     * backupPurchases and restorePurchases both open this preferences file and key, so the two
     * values must stay the same for a backup to be found again.
     */
    private final String        backupPrefName = "backup_pref";
    private final String        backupDataKey = "backup_data";

    public OneStoreSessionStore(@NonNull Context context) {
        super(context, OneStoreSessionStore.tableName, OneStoreSessionStore.dbVersion);
    }

    @Override
    public List<Query> getTables() {
        // Builds a fresh list on every call, so onUpgrade can reuse it to recreate the same schema
        // after the drop. orderId is the primary key, which is what makes a second insert of the
        // same order fail in savePurchase.
        List<Query> tables = new LinkedList<Query>();
        // 결제 내역정보를 저장할 테이블을 정의합니다.
        tables.add(new Query.Table.Create("nhn_iap_onestore_v17")
                .column("orderId", "TEXT", "PRIMARY KEY")
                .column("userId", "TEXT")
                .column("paymentSeq", "TEXT")
                .column("price", "TEXT")
                .column("productSeq", "TEXT")
                .column("purchaseData", "TEXT")
                .column("purchaseSignature", "TEXT")
                .column("purchaseToken", "TEXT")
                .column("accessToken", "TEXT")
                .column("serviceZone", "TEXT")
                .build());
        return tables;
    }

    /**
     * The order is required: the backup must be read before the drop or the rows are lost, and the
     * restore can only run once the table exists again. Every step uses the db handle given to
     * this callback rather than opening another one.
     */
    @Override
    public void onUpgrade(@NonNull SQLiteDatabase db, int oldVersion, int newVersion) {
        // 업그레이드 하기 위하여 기 데이터를 백업하여 저장합니다.
        backupPurchases(db);

        // 빌링 내역 테이블 삭제
        execute(db, new Query.Table.Drop("nhn_iap_onestore_v17").build());

        // 새 빌링 내역 테이블 생성
        for (Query table : getTables()) {
            execute(db, table);
        }

        // 기존 데이터를 옮깁니다.
        restorePurchases(db);
    }

    /**
     * Selects every row and stores the whole result as one JSON array string. If the select fails
     * or returns no data array, it returns without writing anything. apply() updates the in-memory
     * preferences at once, so restorePurchases in the same upgrade can read the value back.
     */
    private void backupPurchases(@NonNull SQLiteDatabase db) {
        QueryResult result = execute(db, new Query.Select("nhn_iap_onestore_v17").build());
        JSONArray rows = result.getData();
        if (!result.isSuccess() || rows == null) {
            return;
        }

        SharedPreferences preferences = getContext().getSharedPreferences(backupPrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(backupDataKey, rows.toString());
        editor.apply();
    }

    /**
     * Reads the string that backupPurchases wrote; a missing key (null) or an empty string means
     * there is nothing to restore.
     */
    private void restorePurchases(@NonNull SQLiteDatabase db) {
        SharedPreferences preferences = getContext().getSharedPreferences(backupPrefName, Context.MODE_PRIVATE);
        String responseText = preferences.getString(backupDataKey, null);

        if (TextUtils.isEmpty(responseText)) {
            return;
        }
        try {
            // A single try covers the whole loop, so any parse or insert exception stops the
            // restore at that row; rows inserted before it stay in the table, and the error is
            // only printed.
            JSONArray jsonArray = new JSONArray(responseText);
            for (int i = 0 ; i < jsonArray.length() ; i++) {
                // Each element is turned back into text and parsed as an object, so an element
                // that is not a JSON object throws and ends the loop.
                JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
                // optString gives "" for a key missing from the backup, so such a column is
                // restored as an empty string rather than NULL. The result of each insert is not
                // checked.
                execute(db, new Query.Insert("nhn_iap_onestore_v17")
                        .value("orderId",           jsonObject.optString("orderId"))
                        .value("userId",            jsonObject.optString("userId"))
                        .value("paymentSeq",        jsonObject.optString("paymentSeq"))
                        .value("price",             jsonObject.optString("price"))
                        .value("productSeq",        jsonObject.optString("productSeq"))
                        .value("purchaseData",      jsonObject.optString("purchaseData"))
                        .value("purchaseSignature", jsonObject.optString("purchaseSignature"))
                        .value("purchaseToken",     jsonObject.optString("purchaseToken"))
                        .value("accessToken",       jsonObject.optString("accessToken"))
                        .value("serviceZone",       jsonObject.optString("serviceZone"))
                        .build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * in insert, if DB fail then try a update, it is because duplicated row.
     *
     * @param purchase ONE store purchase
     */
    public void savePurchase(
            @NonNull OneStorePurchase purchase,
            @NonNull String userId,
            @NonNull String paymentSeq,
            @NonNull String price,
            @NonNull String productSeq,
            @NonNull String purchaseToken,
            @NonNull String accessToken,
            @NonNull String serviceZone) {
        // Any failed insert leads to the update, not only a duplicate orderId. The method returns
        // nothing and throws nothing, so the caller cannot tell whether the row was stored.
        QueryResult result = execute(new Query.Insert("nhn_iap_onestore_v17")
                .value("orderId",           purchase.getOrderId())
                .value("userId",            userId)
                .value("paymentSeq",        paymentSeq)
                .value("price",             price)
                .value("productSeq",        productSeq)
                .value("purchaseData",      purchase.getPurchaseData())
                .value("purchaseSignature", purchase.getSignature())
                .value("purchaseToken",     purchaseToken)
                .value("accessToken",       accessToken)
                .value("serviceZone",       serviceZone)
                .build());
        if (!result.isSuccess()) {
            updatePurchase(purchase, userId, paymentSeq, price, productSeq, purchaseToken, accessToken, serviceZone);
        }
    }

    /**
     * Rewrites all ten columns of the row whose orderId matches; orderId is set to its own value,
     * so the key does not change.
     */
    private void updatePurchase(
            @NonNull OneStorePurchase purchase,
            @NonNull String userId,
            @NonNull String paymentSeq,
            @NonNull String price,
            @NonNull String productSeq,
            @NonNull String purchaseToken,
            @NonNull String accessToken,
            @NonNull String serviceZone) {
        QueryResult result = execute(new Query.Update("nhn_iap_onestore_v17")
                .value("orderId",           purchase.getOrderId())
                .value("userId",            userId)
                .value("paymentSeq",        paymentSeq)
                .value("price",             price)
                .value("productSeq",        productSeq)
                .value("purchaseData",      purchase.getPurchaseData())
                .value("purchaseSignature", purchase.getSignature())
                .value("purchaseToken",     purchaseToken)
                .where("orderId", "=",      purchase.getOrderId())
                .value("accessToken",       accessToken)
                .value("serviceZone",       serviceZone)
                .build());
        // A failed update is only logged under tag; the data is not stored and the caller is not
        // told.
        if (!result.isSuccess()) {
            Log.e(tag, "Update fail. " + result.getErrorMessage());
        }
    }

    public void deletePurchase(@NonNull String orderId) {
        // Removes at most the one row with this orderId, since orderId is the primary key. A
        // failure is only logged.
        QueryResult result = execute(new Query.Delete("nhn_iap_onestore_v17")
                .where("orderId", "=", orderId).build());
        if (!result.isSuccess()) {
            Log.e(tag, orderId + " delete fail. " + result.getErrorMessage());
        }
    }

    public JSONArray getPurchases(String userId, String serviceZone) {
        // Both conditions must hold, joined with AND. The method returns null when the query
        // fails, so callers must handle null as well as the data array.
        QueryResult result = execute(new Query.Select("nhn_iap_onestore_v17").where("userId", "=", userId).where("serviceZone", "=", serviceZone, "AND").build());
        if (result.isSuccess()) {
            return result.getData();
        }
        return null;
    }
}
