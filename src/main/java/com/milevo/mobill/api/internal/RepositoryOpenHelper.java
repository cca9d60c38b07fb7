/*
 * Creates and upgrades the SQLite database that holds the purchase log table and the
 * active-search-unconsume table. SQLiteOpenHelper calls onCreate the first time the database file
 * is opened, and that builds both tables. When the stored version is lower than the requested one
 * it calls onUpgrade instead, and that only rebuilds the purchase log table. During the rebuild
 * the rows are read out, the table is dropped and created again, and the rows are written back.
 * All table work is synchronized on the helper instance.
 */
package com.milevo.mobill.api.internal;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.milevo.mobill.api.model.DBScheme;
import com.milevo.mobill.api.model.PurchaseLog;
import com.milevo.mobill.util.DebugLog;

import java.util.List;

class RepositoryOpenHelper extends SQLiteOpenHelper {

    private static final String TAG = "[" + RepositoryOpenHelper.class.getSimpleName() + "]";

    /**
     * Passes its arguments straight to SQLiteOpenHelper, so name and version decide whether
     * opening the database runs onCreate, onUpgrade or neither.
     */
    RepositoryOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        DebugLog.d("constructor() : database name = %s, version = %d", name, version);
    }

    /**
     * 디비가 생성되었을 때만 호출되어지는 메소드.
     *
     * @param database DB
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        DebugLog.d("onCreate() : database version = %d", database.getVersion());
        createAllTables(database);
    }

    /**
     * DB version변경시 호출, DB upgrade 및 데이터 Sync 실행.
     *
     * @param database DB
     * @param oldVersion 기존 version
     * @param newVersion 변경될 version
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        DebugLog.d("onUpgrade() : database version = %d -> %d", oldVersion, newVersion);
        // oldVersion and newVersion are only logged, so every upgrade does the same drop-and-copy,
        // whatever versions it goes between.
        syncDatabase(database);
    }

    /**
     * 필요한 모든 Table 생성.
     *
     * @param database DB
     */
    private synchronized void createAllTables(SQLiteDatabase database) {
        createPurchaseLogTables(database);
        createActiveSearchUnconsumeTables(database);
    }

    /**
     * 아이템 구매 이력 테이블 생성.
     *
     * @param database DB
     * @return 생성 실패시 false
     */
    private synchronized boolean createPurchaseLogTables(SQLiteDatabase database) {
        // The statement takes the form "create table if not exists T ( primarykey TYPE PRIMARY KEY
        // AUTOINCREMENT, paymentseq TYPE, ..., purchasetime TYPE);". The column names come from
        // each enum constant's name() and the SQL types from getType().
        StringBuilder strBuilder = new StringBuilder();
        // With "if not exists", a second call on a table that already exists leaves its columns
        // and rows as they are and does not fail.
        strBuilder.append("create table if not exists ");
        strBuilder.append(DBScheme.tablename.getType());
        strBuilder.append(" ( ");

        strBuilder.append(DBScheme.primarykey.name());
        strBuilder.append(" ");
        strBuilder.append(DBScheme.primarykey.getType());
        // SQLite accepts AUTOINCREMENT only on an INTEGER PRIMARY KEY column, so primarykey's type
        // must be INTEGER or execSQL throws and this method returns false.
        strBuilder.append(" PRIMARY KEY AUTOINCREMENT");
        strBuilder.append(", ");

        strBuilder.append(DBScheme.paymentseq.name());
        strBuilder.append(" ");
        strBuilder.append(DBScheme.paymentseq.getType());
        strBuilder.append(", ");

        strBuilder.append(DBScheme.receipt.name());
        strBuilder.append(" ");
        strBuilder.append(DBScheme.receipt.getType());
        strBuilder.append(", ");

        strBuilder.append(DBScheme.signature.name());
        strBuilder.append(" ");
        strBuilder.append(DBScheme.signature.getType());
        strBuilder.append(", ");

        strBuilder.append(DBScheme.marketitemid.name());
        strBuilder.append(" ");
        strBuilder.append(DBScheme.marketitemid.getType());
        strBuilder.append(", ");

        strBuilder.append(DBScheme.useridentifier.name());
        strBuilder.append(" ");
        strBuilder.append(DBScheme.useridentifier.getType());
        strBuilder.append(", ");

        strBuilder.append(DBScheme.markettype.name());
        strBuilder.append(" ");
        strBuilder.append(DBScheme.markettype.getType());
        strBuilder.append(", ");

        strBuilder.append(DBScheme.status.name());
        strBuilder.append(" ");
        strBuilder.append(DBScheme.status.getType());
        strBuilder.append(", ");

        strBuilder.append(DBScheme.purchasetime.name());
        strBuilder.append(" ");
        strBuilder.append(DBScheme.purchasetime.getType());
        strBuilder.append(");");

        // A failed statement is logged and reported as false rather than rethrown; syncDatabase
        // uses that result to decide whether to copy rows back.
        try {
            DebugLog.d("QUERY=%s", strBuilder.toString());
            database.execSQL(strBuilder.toString());
        } catch (SQLException exception) {
            DebugLog.e(exception);
            return false;
        }

        return true;
    }

    /**
     * Builds the active-search-unconsume table with a composite primary key, so it holds at most
     * one row per app id and user id pair. It returns false on an SQLException, the same way
     * createPurchaseLogTables does.
     */
    private synchronized boolean createActiveSearchUnconsumeTables(SQLiteDatabase database) {
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("create table if not exists ");
        strBuilder.append(DBScheme.table_activeSearchUnconsume.getName());
        strBuilder.append(" ( ");

        strBuilder.append(DBScheme.activeSearchUnconsume_appId.getName());
        strBuilder.append(" ");
        strBuilder.append(DBScheme.activeSearchUnconsume_appId.getType());
        strBuilder.append(", ");

        strBuilder.append(DBScheme.activeSearchUnconsume_userId.getName());
        strBuilder.append(" ");
        strBuilder.append(DBScheme.activeSearchUnconsume_userId.getType());
        strBuilder.append(", ");

        strBuilder.append(DBScheme.activeSearchUnconsume_activeYn.getName());
        strBuilder.append(" ");
        strBuilder.append(DBScheme.activeSearchUnconsume_activeYn.getType());
        strBuilder.append(", ");

        // The table-level key is the pair (appId, userId), so inserting a second row with the same
        // pair violates the primary key constraint.
        strBuilder.append("primary key (");
        strBuilder.append(DBScheme.activeSearchUnconsume_appId.getName());
        strBuilder.append(", ");
        strBuilder.append(DBScheme.activeSearchUnconsume_userId.getName());
        strBuilder.append(")");

        strBuilder.append(");");

        try {
            DebugLog.d("QUERY=%s", strBuilder.toString());
            database.execSQL(strBuilder.toString());
        } catch (SQLException exception) {
            DebugLog.e(exception);
            return false;
        }

        return true;
    }

    /**
     * DataBase버전별 데이터를 Sync하기 위한 method.
     *
     * @param database DB
     */
    private synchronized void syncDatabase(SQLiteDatabase database) {
        // The existing rows must be read before the DROP below, because once the table is dropped
        // they cannot be recovered.
        DebugLog.d("Sync DataBase");
        // 기존 Table에 존재하는 PurchaseLog Data를 가져온다.
        List<PurchaseLog> purchaseLogs = PurchaseLogDaoImpl.getAllPurchaseLog(database);

        // 기존 Table을 Drop시킨다.
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("DROP TABLE IF EXISTS ");
        strBuilder.append(DBScheme.tablename.getName());

        // A failed DROP is only logged; the steps below still run, and the "if not exists" create
        // then leaves the old table in place.
        try {
            DebugLog.d("QUERY=%s", strBuilder.toString());
            database.execSQL(strBuilder.toString());
        } catch (SQLException exception) {
            DebugLog.e(exception);
        }

        // If the create fails, the rows read above are not written back, because the old table has
        // already been dropped.
        if (createPurchaseLogTables(database)) {
            // A null or empty list means there is nothing to copy, so the new table is left empty.
            if (purchaseLogs != null && purchaseLogs.size() > 0) {
                DebugLog.d("Copy purchaseLogs : " + purchaseLogs.size());
                for (PurchaseLog purchaseLog : purchaseLogs) {
                    DebugLog.d("insert purchaseLog : " + purchaseLog.getPaymentSeq()
                        + ", " + purchaseLog.getMarketItemId() + ", "
                        + purchaseLog.getUserSession().getUserId());
                    // Rows are written back one at a time in list order, through the same database
                    // handle that onUpgrade received.
                    PurchaseLogDaoImpl.insertPurchaseLog(database, purchaseLog);
                }
            }
        }
    }

}
